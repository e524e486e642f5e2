package com.almeza.common.util;

/**
 * Measures wall-clock intervals for rough performance logging. It also offers logging overloads
 * that take no tag, a string tag or a Developer constant.
 */
public class Logg {
	private static final String TAG = "WorldBank";
	private static long time;

	public static void initPerfomanceCounter(){
		time = System.currentTimeMillis();
	}

	/**
	 * Returns the milliseconds since the last init or read, then restarts the interval, so
	 * consecutive calls report back-to-back durations. Before any init the base is 0, so the first
	 * result is the whole epoch time.
	 */
	public static String getPerfomanceData(){
		long newTime = System.currentTimeMillis();

		String res = (newTime - time) + "ms";

		time = newTime;
		return res;
	}

	public static void d(String msg) {
	}

	public static void e(String msg) {
	}

	public static void v(String msg) {
	}

	public static void w(String msg) {
	}

	public static void i(String msg) {
	}

	public static void d(String tag, String msg) {
	}

	public static void e(String tag, String msg) {
	}

	public static void v(String tag, String msg) {
	}

	public static void w(String tag, String msg) {
	}


	/**
	 * Each constant carries a short tag string, which getTag returns.
	 */
	public static enum Developer{
		IGOR("dev1"),
		ANDREY("dev2"),
		DMITRY("dev3"),
		IVAN("dev4");
		private String tag;

		private Developer(String tag){
			this.tag = tag;
		}

		public String getTag(){
			return tag;
		}
	}

	public static void e(Developer dev, String msg) {
	}

	public static void i(String tag, String msg) {
	}

	public static void d(Developer dev, String msg) {
	}

	public static void v(Developer dev, String msg) {
	}

	public static void w(Developer dev, String msg) {
	}


	public static void i(Developer dev, String msg) {
	}

}
