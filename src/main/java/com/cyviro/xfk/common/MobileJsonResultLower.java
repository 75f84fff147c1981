/*
 * Same envelope with lower-case field names, which XFJActivity falls back to when the capitalized
 * StatusCode parses as zero.
 */
package com.cyviro.xfk.common;

public class MobileJsonResultLower {
	public String content;
	public String extend;
	public int resultCode;
	public int statusCode;
	public String title;
}
