/* Stand-in for the UMeng social SDK's exception (handed to onError when the stand-in's authorization fails). */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

	public SocializeException(String msg) {
		super(msg);
	}
}
