package com.lge.qmemoplus.database;

import android.net.Uri;

public final class DataContract
{
    public static final String AUTHORITY = "com.lge.qmemoplus.provider";
    /**
     * Every nested CONTENT_URI, CATEGORY_URI and ACCOUNT_URI is derived from this base. Changing
     * AUTHORITY therefore moves all of them together.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);


    /**
     * This authority is distinct from AUTHORITY and is not used to build any URI in this class.
     */
    public static final String AUTHORITY_FILE_PROVIDER = "com.lge.files.qmemoplus.fileprovider";

    public static final class Memo
    {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI, "memo");
        /**
         * Follows the Android cursor MIME convention: the "dir" type describes a set of rows and
         * the "item" type describes a single row. The vendor part of these strings is written out
         * literally and does not come from AUTHORITY.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.lge.provider.memo";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.lge.provider.memo";
    }

    public static final class MemoPath
    {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI, "memoPath");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.lge.provider.memoPath";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.lge.provider.memoPath";
    }

    public static final class MemoObject
    {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI, "memoObject");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.lge.provider.memoObject";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.lge.provider.memoObject";
    }

    public static final class Reminder
    {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI,
                "reminder");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.lge.provider.reminder";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.lge.provider.reminder";
    }

    /**
     * Unlike the other tables, FavoritePen defines only a URI and no MIME types.
     */
    public static final class FavoritePen
    {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI,
                "favoritePen");
    }

    public static final class Category
    {
        /**
         * Category exposes two URIs on the same base, ending in "category" and "account". The
         * DATA_TYPE strings below equal those last path segments.
         */
        public static final Uri CATEGORY_URI = Uri.withAppendedPath(DataContract.CONTENT_URI, "category");
        public static final Uri ACCOUNT_URI = Uri.withAppendedPath(DataContract.CONTENT_URI, "account");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.lge.provider.category";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.lge.provider.category";

        public static final String DATA_TYPE_CATEGORY = "category";
        public static final String DATA_TYPE_ACCOUNT = "account";
    }
}
