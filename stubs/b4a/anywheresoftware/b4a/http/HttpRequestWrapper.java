// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// An HTTP request: its url, method, headers and body.  (skeleton: to be completed)
package anywheresoftware.b4a.http;

public class HttpRequestWrapper {
	public void SetHeader(String name, String value) {
	}

	public void SetContentType(String contentType) {
	}

	public void SetContentEncoding(String encoding) {
	}
}
