/* Stand-in for xUtils' ResponseInfo (small working replacement): the reply body of an HttpUtils request. */
package com.lidroid.xutils.http;

/**
 * Only result is kept here; xUtils' ResponseInfo also carries the status code and the reply
 * headers.
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
