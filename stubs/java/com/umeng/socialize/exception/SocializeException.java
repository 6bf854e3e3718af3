/* Stand-in for the UMeng social SDK's exception (never thrown by the stand-in). */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

	public SocializeException(String msg) {
		super(msg);
	}
}
