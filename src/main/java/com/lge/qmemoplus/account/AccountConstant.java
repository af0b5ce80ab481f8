/*
 * Holds the shared string keys and values for account handling: the settings preferences file and
 * its keys, the local default account name, mail domain suffixes, and intent action and extra
 * names.
 */
package com.lge.qmemoplus.account;

public class AccountConstant {
    /**
     * Name of the local account row used when no Google account is configured; AccountManager
     * renames rows to and from this name.
     */
    public static final String DEFAULT_ACCOUNT = "phone";

    public static final String ACTION_SYNC_DONE = "syncDone";
    public static final String PREF_NAME = "settings";
    public static final String PREF_KEY_ACCOUNT_INIT_NEEDED = "accountInitialNeeded";
    public static final String PREF_KEY_ACCOUNT_CURRENT = "accountCurrent";
    public static final String PREF_KEY_SYNC_SETTING_INIT_NEEDED
            = "syncInitialNeeded";
    public static final String PREF_KEY_SYNC_SETTING_INIT_IMPORT_RICHNOTE
            = "syncImportNeeded";
    public static final String PREF_KEY_SYNC_MODE = "syncMode";
    public static final String PREF_KEY_SYNC_LAST_CHANGE_ID = "largest_change_";

    public static final String ACCOUNT_TYPE_GMAIL = "@gmail.com";
    public static final String ACCOUNT_TYPE_GOOGLEMAIL = "@googlemail.com";
    public static final String ACCOUNT_TYPE_EVERNOTE = "\u00a0";

    public static final String PREF_KEY_CHANGED_TRASH_CATEGORY_ORDER
            = "changedTrashCategoryOrder";

    public static final String EXTRA_ACCOUNT_NAME
            = "EXTRA_ACCOUNT_NAME";

    public static final String ACTION_ACCOUNT_CHANGED
            = "com.lge.qmemoplus.intent.action.ACCOUNT_CHANGED";
}
