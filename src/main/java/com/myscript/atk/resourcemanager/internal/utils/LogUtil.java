/*
 * Builds log tags by putting the 16-character "resourcemanager:" prefix before a name or class
 * simple name; a name longer than 34 characters is cut to its first 33, giving a 49-character tag.
 */
package com.myscript.atk.resourcemanager.internal.utils;

public class LogUtil {
	private static final int MAX_LOG_TAG_LENGTH = 50;
	private static final String LOG_PREFIX = "resourcemanager:";
	private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();

	private LogUtil() {
	}

	public static String makeLogTag(String str) {
		if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
			return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
		}
		return LOG_PREFIX + str;
	}

	public static String makeLogTag(Class<?> cls) {
		return makeLogTag(cls.getSimpleName());
	}
}
