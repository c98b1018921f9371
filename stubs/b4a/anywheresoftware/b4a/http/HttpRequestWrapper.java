// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// An HTTP request: its url, method, headers and body (bytes or a stream), sent by HttpClientWrapper.
package anywheresoftware.b4a.http;

import java.io.InputStream;
import java.util.LinkedHashMap;

public class HttpRequestWrapper {
	String url;
	String method;
	byte[] data;
	InputStream in;
	long length;
	final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

	public void InitializeGet(String url) {
		init(url, "GET");
	}

	/** A POST whose body is the given bytes. */
	public void InitializePost2(String url, byte[] data) {
		init(url, "POST");
		this.data = data;
		this.length = data.length;
	}

	/** A POST whose body is read from the stream (length bytes), which is closed once sent. */
	public void InitializePost(String url, InputStream in, long length) {
		init(url, "POST");
		this.in = in;
		this.length = length;
	}

	private void init(String url, String method) {
		this.url = url;
		this.method = method;
		data = null;
		in = null;
		length = 0;
		headers.clear();
	}

	/** A later value for the same header replaces the earlier one. */
	public void SetHeader(String name, String value) {
		headers.put(name, value);
	}

	public void SetContentType(String contentType) {
		headers.put("Content-Type", contentType);
	}

	public void SetContentEncoding(String encoding) {
		headers.put("Content-Encoding", encoding);
	}
}
