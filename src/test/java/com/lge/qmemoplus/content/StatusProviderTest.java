/*
 * Checks the status provider. getType on a flag path returns its value as a string ("true",
 * "false", an account name or a mode), or null for paths it does not answer. insert on setter
 * paths changes the pen flags, and call returns Bundles with memo counts and sizes, or null for an
 * unknown method. setUp registers both providers because the count test saves memos through
 * Provider at ProviderTest.BASE.
 */
package com.lge.qmemoplus.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;


import com.lge.qmemoplus.database.StoreReset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The status provider com.lge.qmemoplus.status: flags through getType, pen flags through insert, counts through call. */
@RunWith(RobolectricTestRunner.class)
public class StatusProviderTest {
    private static final Uri STATUS = Uri.parse("content://com.lge.qmemoplus.status");
    private final Context mContext = RuntimeEnvironment.getApplication();
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        StoreReset.reset();
        Robolectric.buildContentProvider(Provider.class).create("com.lge.qmemoplus.provider");
        Robolectric.buildContentProvider(StatusProvider.class).create("com.lge.qmemoplus.status");
        StoreReset.mountStorage();
        mResolver = mContext.getContentResolver();
    }

    private String type(String path) {
        return mResolver.getType(Uri.withAppendedPath(STATUS, path));
    }

    @Test
    public void penFlagsAreSetByInsertAndAnsweredByGetType() {
        // The pen sound flag reads "true" until it is set; the value "off" under the key "enable"
        // turns it to "false".
        assertEquals("true", type("isEnablePenSound"));
        ContentValues off = new ContentValues();
        off.put("enable", "off");
        mResolver.insert(Uri.withAppendedPath(STATUS, "setEnablePenSound"), off);
        assertEquals("false", type("isEnablePenSound"));

        ContentValues on = new ContentValues();
        on.put("enable_pen", "on");
        // "on" under "enable_pen" turns the flag on. Any other value, here "yes", turns it back to
        // "false".
        mResolver.insert(Uri.withAppendedPath(STATUS, "setEnableDrawOnlyPen"), on);
        assertEquals("true", type("isEnableDrawOnlyPen"));
        on.put("enable_pen", "yes");
        mResolver.insert(Uri.withAppendedPath(STATUS, "setEnableDrawOnlyPen"), on);
        assertEquals("false", type("isEnableDrawOnlyPen"));
    }

    @Test
    public void statusAnswersAndUnknownPaths() {
        assertEquals("phone", type("accountName"));
        assertEquals("NONE", type("syncMode"));
        assertEquals("false", type("isShowPopAni"));
        assertEquals("false", type("isScreenMemoTranslucent"));
        // A setter path gives no answer through getType, just like an unknown path.
        assertNull(type("setEnablePenSound"));
        assertNull(type("noSuchFlag"));
    }

    @Test
    public void callCountsTheAccountsMemosAndTheirSize() {
        // With no memos saved, the count Bundle reports 0 under "memo_count".
        Bundle empty = mResolver.call(STATUS, "getAllMemosCount", null, null);
        assertEquals(0, empty.getInt("memo_count"));

        ContentValues values = new ContentValues();
        values.put("memoObject/text/0", "one");
        mResolver.insert(Uri.withAppendedPath(ProviderTest.BASE, "save"), values);
        values.put("memoObject/text/0", "two");
        mResolver.insert(Uri.withAppendedPath(ProviderTest.BASE, "save"), values);

        assertEquals(2, mResolver.call(STATUS, "getAllMemosCount", null, null).getInt("memo_count"));
        // Only a size of at least 1 is checked; its unit is not asserted.
        assertTrue(mResolver.call(STATUS, "getAllMemosFileSize", null, null).getInt("memo_size") >= 1);
        assertNull(mResolver.call(STATUS, "noSuchMethod", null, null));
    }
}
