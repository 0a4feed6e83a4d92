package com.dordavo.android.util;

import android.util.Log;

public class LogUtil {

	private final static boolean IS_LOG = true;

	/*
	 * Send a VERBOSE log message.
	 */
	public static void Verbose(String tag, String msg) {

		if (IS_LOG) {

			Log.v(tag, msg);

		}
	}

	/*
	 * Send a VERBOSE log message.
	 */
	public static void Verbose(String tag, String msg, Throwable tr) {

		if (IS_LOG) {

			Log.v(tag, msg, tr);

		}
	}

	/*
	 * Send a DEBUG log message.
	 */
	public static void Debug(String tag, String msg) {

		if (IS_LOG) {

			Log.d(tag, msg);

		}
	}

	/*
	 * Send a DEBUG log message.
	 */
	public static void Debug(String tag, String msg, Throwable tr) {

		if (IS_LOG) {

			Log.d(tag, msg, tr);

		}
	}

	/*
	 * Send an INFO log message.
	 */
	public static void Info(String tag, String msg) {

		if (IS_LOG) {

			Log.i(tag, msg);

		}
	}

	/*
	 * Send an INFO log message.
	 */
	public static void Info(String tag, String msg, Throwable tr) {

		if (IS_LOG) {

			Log.i(tag, msg, tr);

		}
	}

	/*
	 * Send a WARN log message.
	 */
	public static void Warn(String tag, String msg) {

		if (IS_LOG) {

			Log.w(tag, msg);

		}
	}

	/*
	 * Send a WARN log message.
	 */
	public static void Warn(String tag, String msg, Throwable tr) {

		if (IS_LOG) {

			Log.w(tag, msg, tr);

		}
	}

	/*
	 * Send an ERROR log message.
	 */
	public static void Error(String tag, String msg) {

		if (IS_LOG) {

			Log.e(tag, msg);

		}
	}

	/*
	 * Send an ERROR log message.
	 */
	public static void Error(String tag, String msg, Throwable tr) {

		if (IS_LOG) {

			Log.e(tag, msg, tr);

		}
	}

}
