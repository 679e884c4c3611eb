package com.game.lib;

/**
 * Log
 */
public class Log {

	/**
	 * Debug调试模式开启(true)/关闭(false)
	 */
	static Boolean debugOpen = false;

	/**
	 * Information --> 信息
	 * @param Tag
	 * @param msg
	 */
	public static void i(String Tag, String msg)
	{
		// All three methods drop the message unless debugOpen is true; it starts false, so nothing
		// reaches android.util.Log.
		if (debugOpen)
		{
			android.util.Log.i(Tag, msg);
		}
	}

	/**
	 * Debug --> 调试
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg)
	{
		if (debugOpen)
		{
			android.util.Log.d(tag, msg);
		}
	}

	/**
	 * Error --> 错误
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg)
	{
		if (debugOpen)
		{
			android.util.Log.e(tag, msg);
		}
	}

}
