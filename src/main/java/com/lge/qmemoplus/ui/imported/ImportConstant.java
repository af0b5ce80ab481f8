/*
 * Shared string constants: one intent extra key and three path fragments under Android/data, named
 * as paths to ignore.
 */
package com.lge.qmemoplus.ui.imported;

public class ImportConstant {

    public static final String EXTRA_IMPORT_FROM = "importFrom";
    public static final String IGNORE_PATH_GOOGLE = "Android/data/com.google.android";
    public static final String IGNORE_PATH_CALENDAR = "Android/data/com.android.providers.calendar";
    public static final String IGNORE_PATH_CALENDAR2 = "Android/data/com.android.calendar";
}
