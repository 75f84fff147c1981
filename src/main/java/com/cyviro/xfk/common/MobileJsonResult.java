/*
 * Reply envelope with capitalized field names; XFJActivity parses each reply into it and reads
 * StatusCode first.
 */
package com.cyviro.xfk.common;

public class MobileJsonResult {
	public String Content;
	public String Extend;
	public int ResultCode;
	public int StatusCode;
	public String Title;
}
