// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// Sends each request with the JDK's HttpURLConnection on a thread of its own, then raises, on the
// main thread, <EventName>_ResponseSuccess(response, taskId) for a 2xx reply, otherwise
// <EventName>_ResponseError(response, reason, statusCode, taskId) (status -1 when nothing came back).
package anywheresoftware.b4a.http;

import android.os.Handler;
import android.os.Looper;

import anywheresoftware.b4a.BA;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

public class HttpClientWrapper {
	private String eventName;

	public void Initialize(String eventName) {
		this.eventName = eventName.toLowerCase();
	}

	public void Execute(final BA ba, final HttpRequestWrapper request, final int taskId) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				final HttpResponse response = new HttpResponse();
				String reason;
				try {
					reason = send(request, response);
				} catch (IOException e) {
					response.status = -1;
					reason = e.toString();
				}
				final String error = reason;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (error == null)
							ba.raiseEvent(null, eventName + "_responsesuccess", response, taskId);
						else
							ba.raiseEvent(null, eventName + "_responseerror", response, error, response.status, taskId);
					}
				});
			}
		}, "http task " + taskId);
		thread.setDaemon(true);
		thread.start();
	}

	/** Sends the request and reads the whole reply into response: null for a 2xx status, else the reason. */
	private static String send(HttpRequestWrapper request, HttpResponse response) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(request.url).openConnection();
		try {
			c.setRequestMethod(request.method);
			c.setConnectTimeout(30000);
			c.setReadTimeout(30000);
			for (Map.Entry<String, String> h : request.headers.entrySet())
				c.setRequestProperty(h.getKey(), h.getValue());
			if (request.method.equals("POST")) {
				c.setDoOutput(true);
				c.setFixedLengthStreamingMode(request.length);
				try (OutputStream out = c.getOutputStream()) {
					if (request.data != null)
						out.write(request.data);
					else
						request.in.transferTo(out);
				}
			}
			response.status = c.getResponseCode();
			boolean ok = response.status >= 200 && response.status < 300;
			InputStream body = ok ? c.getInputStream() : c.getErrorStream();
			response.body = body == null ? new byte[0] : body.readAllBytes();
			return ok ? null : response.status + " " + c.getResponseMessage();
		} finally {
			if (request.in != null)
				request.in.close();
			c.disconnect();
		}
	}

	/** A reply: its status and its body, held in memory until released. */
	public static class HttpResponse {
		int status;
		byte[] body = new byte[0];

		public String GetString(String charset) {
			return new String(body, Charset.forName(charset));
		}

		public InputStream GetInputStream() {
			return new ByteArrayInputStream(body);
		}

		public void Release() {
			body = new byte[0];
		}
	}
}
