/*
 * Values for the envelope's StatusCode field; XFJActivity tests against a literal zero instead.
 */
package com.cyviro.xfk.common;

public class StatusCode {
	public static final int FAIL = 0;
	public static final int SUCCESS = 1;
}
