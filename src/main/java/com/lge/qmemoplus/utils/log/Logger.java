/*
 * Six logging levels, each taking a tag and message, so callers can swap Log and LogTest.
 */
package com.lge.qmemoplus.utils.log;

public interface Logger {

	void logd(String tag, String message);
	void loge(String tag, String message);
	void logw(String tag, String message);
	void logi(String tag, String message);
	void logwtf(String tag, String message);
	void logv(String tag, String message);
}
