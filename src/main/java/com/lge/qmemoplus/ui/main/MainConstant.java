/*
 * Holds the intent action and extra names and the shared-preference key strings used by the main
 * screen. They are plain string constants with no logic.
 */
package com.lge.qmemoplus.ui.main;

public class MainConstant {
    // intent actions and extras.
    /** Select memos to export intent */
    public static final String ACTION_EXPORT = "com.lge.qmemoplus.intent.action.SELECT_EXPORT_MEMOS";
    /** Google Search intent */
    public static final String ACTION_GOOGLE_SEARCH = "com.google.android.gms.actions.SEARCH_ACTION";
    /** LG Search intent */
    public static final String ACTION_LG_SEARCH = "com.lge.qmemoplus.intent.action.VIEW_LIST";
    /** Search query extra */
    public static final String EXTRA_QUERY = "query";

    /**
     * Action for opening the main screen; the extra carries the original name of a category.
     */
    public static final String ACTION_OPEN_MAIN = "com.lge.qmemoplus.action.OPEN_MAIN";
    public static final String EXTRA_OPEN_MAIN_ORIGINAL_CATEGORY_NAME = "original_category_name";

    /**
     * Preference keys; values are stored under these exact strings, so renaming one makes values
     * saved under the old key unreachable.
     */
    public static final String PREF_ANALYTICS_KEY = "pref_analytics_key";
    public static final String PREF_ANALYTICS_DATE_KEY = "pref_analytics_date_key";
    public static final String PREF_LOCAL_ANALYTICS_KEY = "pref_local_analytics_key";
    public static final String PREF_CONTENT_SERVICE_KEY = "pref_content_service_key";
    public static final String PREF_CONTENT_SERVICE_DATE_KEY = "pref_content_service_date_key";
    public static final String PREF_LOCAL_CONTENT_SERVICE_KEY = "pref_local_content_service_key";
    public static final String PREF_EU_GDPR_KEY = "pref_eu_gdpr_key";

    /**
     * Keys for the ADEULA agreement and request values, used like the keys above.
     */
    public static final String PREF_ADEULA_AGREE_AGE = "pref_adeula_agree_age";
    public static final String PREF_ADEULA_CONTENT_AGREE = "pref_adeula_content_agree";
    public static final String PREF_ADEULA_ANALYTICS_AGREE = "pref_adeula_analytics_agree";
    public static final String PREF_ADEULA_REQUEST_MARK = "pref_adeula_request_mark";


    /**
     * Keys for whether the coloring and scratch coach marks should be shown.
     */
    public static final String PREF_SHOW_COLORING_COACH_MARK = "pref_show_coloring_coach_mark";
    public static final String PREF_SHOW_SCRATCH_COACH_MARK = "pref_show_scratch_coach_mark";
}
