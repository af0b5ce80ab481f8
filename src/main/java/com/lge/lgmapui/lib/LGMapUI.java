/*
 * Defines the action strings and extra keys shared between callers and a map screen, plus an
 * IntentBuilder that collects options through chained setters and packs them into an Intent. A
 * caller creates a builder, calls any setters in any order, then calls one of the two create
 * methods. Each create call reads the current fields and returns a new Intent, so one builder can
 * produce several intents. The view intent carries only colors, theme and coordinates, while the
 * attach intent adds the search keyword, snapshot flags and string resource ids.
 */
package com.lge.lgmapui.lib;

import android.content.Intent;

public class LGMapUI {
    public static final String ACTION_VIEW_LOCATION = "com.lge.lgmapui.intent.action.VIEW_LOCATION";
    public static final String ACTION_ATTACH_LOCATION = "com.lge.lgmapui.intent.action.ATTACH_LOCATION";

    /**
     * Keys are plain strings shared with the receiving side, so changing any value here stops a
     * receiver that uses the old string from reading the extras IntentBuilder writes.
     */
    public static final String EXTRA_DEFAULT_SEARCH_KEYWORD = "extra_default_search_keyword";
    public static final String EXTRA_LOC_LATITUDE = "extra_loc_latitude";
    public static final String EXTRA_LOC_LONGITUDE = "extra_loc_longitude";
    public static final String EXTRA_ADDRESS = "extra_address";
    public static final String EXTRA_NEED_SNAPSHOT = "extra_need_snapshot";
    public static final String EXTRA_SHOW_MARKER_ON_SNAPSHOT = "extra_show_marker_on_snapshot";
    public static final String EXTRA_SHOW_INFO_WINDOW_ON_SNAPSHOT = "extra_show_info_window_on_snapshot";
    public static final String EXTRA_STATUSBAR_COLOR = "extra_statusbar_color";
    public static final String EXTRA_ACTIONBAR_COLOR = "extra_actionbar_color";
    public static final String EXTRA_PACKAGE_NAME = "extra_package_name";
    public static final String EXTRA_RIGHT_BUTTON_STRING_RES_ID = "extra_right_button_string_res_id";
    public static final String EXTRA_PROGRESS_STRING_RES_ID = "extra_progress_string_res_id";
    public static final String EXTRA_LOAD_MAP_BY_FORCE = "extra_load_map_by_force";
    public static final String EXTRA_SET_OPERATOR_BY_FORCE = "set_operator_by_force";
    public static final String EXTRA_THEME_TYPE = "extra_theme_type";

    public static final String MAP_THEME_FFA300 = "map_theme_ffa300";
    public static final String MAP_THEME_009599 = "map_theme_009599";
    public static final String MAP_THEME_9B8464 = "map_theme_9b8464";
    public static final String MAP_THEME_E36A48 = "map_theme_e36a48";
    public static final String MAP_THEME_E58D00 = "map_theme_e58d00";

    public static final int ID_GOOGLE_MAP = 1;
    public static final int ID_AMAP = 2;

    /**
     * Setters return this for chaining, and fields keep their defaults until set. Every field a
     * create method reads is written even when still at its default, so each key that method puts
     * is always present in the result.
     */
    public static class IntentBuilder {
        /**
         * Colors default to 0 and are put as int extras unchanged; the builder does not check the
         * value.
         */
        private int mActionbarColor = 0;
        private int mStatusbarColor = 0;

        /**
         * Unset coordinates stay at Integer.MIN_VALUE widened to -2147483648.0, far outside any
         * real latitude or longitude, so a reader can tell that setLatLng was never called.
         */
        private double mDefaultLocLatitude = Integer.MIN_VALUE;
        private double mDefaultLocLongitude = Integer.MIN_VALUE;
        private String mDefaultSearchKeyword = null;
        /**
         * Snapshot and both overlay flags default to true and reach only the attach intent.
         */
        private boolean mNeedSnapshot = true;
        private boolean mShowMarkerOnSnapshot = true;
        private boolean mShowInfoWindowOnSnapshot = true;
        private int mRightButtonStringResId = 0;
        private int mProgressStringResId = 0;
        /**
         * Left null when setThemeType is not called, in which case the theme extra is put with a
         * null value.
         */
        private String mThemeType;

        public IntentBuilder setActionbarColor(int color) {
            mActionbarColor = color;
            return this;
        }

        public IntentBuilder setStatusbarColor(int color) {
            mStatusbarColor = color;
            return this;
        }

        /**
         * Sets both coordinates together; there is no check that lat lies in -90..90 or lng in
         * -180..180.
         */
        public IntentBuilder setLatLng(double lat, double lng) {
            mDefaultLocLatitude = lat;
            mDefaultLocLongitude = lng;
            return this;
        }

        public IntentBuilder setDefaultSearchKeyword(String defaultKeyword) {
            mDefaultSearchKeyword = defaultKeyword;
            return this;
        }

        public IntentBuilder setNeedSnapshot(boolean needSnapshot) {
            mNeedSnapshot = needSnapshot;
            return this;
        }

        /**
         * Both ids default to 0, which is never a valid Android resource id. They are put only by
         * createIntentToAttachLocaton.
         */
        public IntentBuilder setCustomStringResId(int rightButtonStringId, int progressStringId) {
            mRightButtonStringResId = rightButtonStringId;
            mProgressStringResId = progressStringId;
            return this;
        }

        public IntentBuilder setShowMarkerOnSnapshotEnabled(boolean enable) {
            mShowMarkerOnSnapshot = enable;
            return this;
        }

        public IntentBuilder setShowInfoWindowOnSnapshotEnabled(boolean enable) {
            mShowInfoWindowOnSnapshot = enable;
            return this;
        }

        public IntentBuilder setThemeType(String type) {
            mThemeType = type;
            return this;
        }

        public Intent createIntentToViewLocation() {
            Intent intent = new Intent(ACTION_VIEW_LOCATION);
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the intent match components of apps in the
            // stopped state, which intents skip by default.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra(EXTRA_ACTIONBAR_COLOR, mActionbarColor);
            intent.putExtra(EXTRA_STATUSBAR_COLOR, mStatusbarColor);
            intent.putExtra(EXTRA_THEME_TYPE, mThemeType);
            intent.putExtra(EXTRA_LOC_LATITUDE, mDefaultLocLatitude);
            intent.putExtra(EXTRA_LOC_LONGITUDE, mDefaultLocLongitude);
            return intent;
        }

        /**
         * Writes the same five extras under the same keys as the view intent, then the attach-only
         * options.
         */
        public Intent createIntentToAttachLocaton() {
            Intent intent = new Intent(ACTION_ATTACH_LOCATION);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra(EXTRA_ACTIONBAR_COLOR, mActionbarColor);
            intent.putExtra(EXTRA_STATUSBAR_COLOR, mStatusbarColor);
            intent.putExtra(EXTRA_THEME_TYPE, mThemeType);
            intent.putExtra(EXTRA_LOC_LATITUDE, mDefaultLocLatitude);
            intent.putExtra(EXTRA_LOC_LONGITUDE, mDefaultLocLongitude);
            intent.putExtra(EXTRA_DEFAULT_SEARCH_KEYWORD, mDefaultSearchKeyword);
            intent.putExtra(EXTRA_NEED_SNAPSHOT, mNeedSnapshot);
            intent.putExtra(EXTRA_SHOW_MARKER_ON_SNAPSHOT, mShowMarkerOnSnapshot);
            intent.putExtra(EXTRA_SHOW_INFO_WINDOW_ON_SNAPSHOT, mShowInfoWindowOnSnapshot);
            intent.putExtra(EXTRA_RIGHT_BUTTON_STRING_RES_ID, mRightButtonStringResId);
            intent.putExtra(EXTRA_PROGRESS_STRING_RES_ID, mProgressStringResId);
            return intent;
        }
    }
}
