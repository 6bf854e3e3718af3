/* Stand-in for xUtils' HttpRequest (small working replacement): only the HttpMethod names. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		/**
		 * Only GET and POST exist here; xUtils' HttpMethod also has PUT, DELETE and other methods.
		 */
		GET, POST
	}
}
