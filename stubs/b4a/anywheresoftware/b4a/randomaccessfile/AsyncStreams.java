// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// Reads a stream on its own thread and raises <EventName>_NewData(bytes) on the main thread,
// <EventName>_Terminated at its end and <EventName>_Error on a failure (the exception is the
// last exception). A null input is not read and a null output is not written.
package anywheresoftware.b4a.randomaccessfile;

import android.os.Handler;
import android.os.Looper;

import anywheresoftware.b4a.BA;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class AsyncStreams {
	private BA ba;
	private String eventName;
	private InputStream in;
	private OutputStream out;
	private volatile boolean closed;

	public void Initialize(BA ba, InputStream in, OutputStream out, String eventName) {
		this.ba = ba;
		this.in = in;
		this.out = out;
		this.eventName = eventName.toLowerCase();
		closed = false;
		if (in != null) {
			Thread reader = new Thread(new Runnable() {
				public void run() {
					read();
				}
			}, "AsyncStreams");
			reader.setDaemon(true);
			reader.start();
		}
	}

	private void read() {
		byte[] buffer = new byte[8192];
		try {
			int n;
			while ((n = in.read(buffer)) >= 0) {
				if (n > 0)
					raise("_newdata", null, Arrays.copyOf(buffer, n));
			}
			raise("_terminated", null);
		} catch (IOException e) {
			raise("_error", e);
		}
	}

	/** Raises the event on the main thread, unless the streams were closed meanwhile. */
	private void raise(final String event, final Exception error, final Object... params) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (closed)
					return;
				if (error != null)
					ba.setLastException(error);
				ba.raiseEvent(AsyncStreams.this, eventName + event, params);
			}
		});
	}

	public boolean Write(byte[] data) throws IOException {
		// Writes at once on the caller's thread and flushes. B4A's AsyncStreams instead queues the
		// bytes and writes them from its own thread. Here the result is always true.
		if (out != null) {
			out.write(data);
			out.flush();
		}
		return true;
	}

	public void Close() throws IOException {
		closed = true;
		try {
			if (in != null)
				in.close();
		} finally {
			if (out != null)
				out.close();
		}
	}
}
