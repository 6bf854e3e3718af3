/* Stand-in for xUtils' HttpException (small working replacement): the failure of an HttpUtils request. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
