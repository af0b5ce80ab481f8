package com.lge.qmemoplus.database;

import com.lge.qmemoplus.database.helper.DatabaseHelper;

import java.lang.reflect.Field;

/**
 * Tests share one JVM, and DatabaseHelper keeps its instance in a static field; each test gets a
 * new application with new files, so the old helper is closed and dropped before a test begins.
 */
public final class StoreReset {
    private StoreReset() {
    }

    public static void reset() {
        try {
            Field field = DatabaseHelper.class.getDeclaredField("sInstance");
            field.setAccessible(true);
            DatabaseHelper helper = (DatabaseHelper) field.get(null);
            if (helper != null) {
                helper.close();
            }
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
