/*
 * Implements Logger by forwarding each level's tag and message straight to the matching
 * android.util.Log call, so code holding a Logger writes to the platform log.
 */
package com.lge.qmemoplus.utils.log;

public class Log implements Logger {

	@Override
	public void logd(String tag, String message) {

		android.util.Log.d(tag, message);
	}

	@Override
	public void loge(String tag, String message) {

		android.util.Log.e(tag, message);
	}

	@Override
	public void logw(String tag, String message) {

		android.util.Log.w(tag, message);
	}

	@Override
	public void logi(String tag, String message) {

		android.util.Log.i(tag, message);		
	}

	@Override
	public void logwtf(String tag, String message) {

		android.util.Log.wtf(tag, message);
	}

	@Override
	public void logv(String tag, String message) {

		android.util.Log.v(tag, message);
	}
}
