/*
 * Implements Logger without the Android log: every level goes through logForTest, which prints to
 * standard output, so the level itself is not shown in the output.
 */
package com.lge.qmemoplus.utils.log;

public class LogTest implements Logger {

	@Override
	public void logd(String tag, String message) {

		logForTest(tag, message);
	}

	@Override
	public void loge(String tag, String message) {

		logForTest(tag, message);
	}

	@Override
	public void logw(String tag, String message) {

		logForTest(tag, message);
	}

	@Override
	public void logi(String tag, String message) {

		logForTest(tag, message);
	}

	@Override
	public void logwtf(String tag, String message) {

		logForTest(tag, message);
	}

	@Override
	public void logv(String tag, String message) {

		logForTest(tag, message);
	}

	/**
	 * Joins tag and message with one space; a null argument prints as the text null.
	 */
	private void logForTest(String tag, String message) {

		System.out.println(tag + " " + message);
	}
}
