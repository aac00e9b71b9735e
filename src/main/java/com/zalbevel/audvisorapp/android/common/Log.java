/*
 * Wraps android.util.Log so that each level forwards its message only when the LOG flag is true;
 * with LOG false, every method does nothing.
 */
package com.zalbevel.audvisorapp.android.common;

public class Log {

	/**
	 * One switch for all five levels.
	 */
	final static boolean LOG = false;
	
	public static void i(String tag, String string) {
		if (LOG)
			android.util.Log.i(tag, string);
	}
	
	public static void e(String tag, String string) {
		if (LOG)
			android.util.Log.e(tag, string);
	}
	
	public static void d(String tag, String string) {
		if (LOG)
			android.util.Log.d(tag, string);
	}
	
	public static void v(String tag, String string) {
		if (LOG)
			android.util.Log.v(tag, string);
	}
	
	public static void w(String tag, String string) {
		if (LOG)
			android.util.Log.w(tag, string);
	}

}
