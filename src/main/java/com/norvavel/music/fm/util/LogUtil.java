/*
 * Thin wrappers around android.util.Log for each level, with and without a Throwable, all gated by
 * the IS_LOG constant. Because IS_LOG is true, every call is forwarded. Two helpers add a
 * formatted timestamp to the message and log it under this class's own tag, not the caller's.
 */
package com.norvavel.music.fm.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {

	/**
	 * Compile-time switch: setting it to false silences every method in this class.
	 */
	private final static boolean IS_LOG = true;

	private final static String TAG = "LogUtil";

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

	/*
	 * Send a VERBOSE log message that starts with the current date and time.
	 */
	public static void VerboseWithCurrentDate(String msg) {

		// Creates a new SimpleDateFormat on each call. The timestamp has millisecond precision,
		// and the message is logged under the tag LogUtil.
		Verbose(TAG, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date()) + " " + msg);
	}

	/*
	 * Send a VERBOSE log message marking when the tag's page starts.
	 */
	public static void startRecord(String tag) {

		// The given tag becomes part of the message, not the log tag.
		VerboseWithCurrentDate(tag + " start");
	}

}
