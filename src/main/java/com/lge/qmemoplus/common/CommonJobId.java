package com.lge.qmemoplus.common;

/**
 * Integer ids for jobs, grouped into blocks of 1000 above a shared base, with jobs 100 apart
 * inside each block. For example, REMINDER_SET_TIME is 354260000 + 2000 + 200 = 354262200. Blocks
 * 1000 to 5000 with offsets up to 500 keep every id distinct, so a new job needs an unused block
 * or an unused offset below 1000.
 */
public final class CommonJobId {
    private static final int BASE_ID = 354260000;
    private static final int CLEAR_DATA_BASE_ID = BASE_ID + 1000;
    public static final int CLEAR_DATA_TEMP_DIR_DEL = CLEAR_DATA_BASE_ID + 100;
    public static final int CLEAR_DATA_MODE = CLEAR_DATA_BASE_ID + 200;
    public static final int CLEAR_DATA_SHARE_DIR_DEL = CLEAR_DATA_BASE_ID + 300;

    private static final int REMINDER_BASE_ID = BASE_ID + 2000;
    public static final int REMINDER_SET_ALL = REMINDER_BASE_ID + 100;
    public static final int REMINDER_SET_TIME = REMINDER_BASE_ID + 200;
    public static final int REMINDER_SET_LOCATION = REMINDER_BASE_ID + 300;
    public static final int REMINDER_SET_ALL_LOCATION_RESISTER = REMINDER_BASE_ID + 400;
    public static final int REMINDER_SET_ALL_LOCATION_UNRESISTER = REMINDER_BASE_ID + 500;

    private static final int LGBACKUP_BASE_ID = BASE_ID + 4000;
    public static final int LGBACKUP_BACKUP = LGBACKUP_BASE_ID + 100;
    public static final int LGBACKUP_RESTORE = LGBACKUP_BASE_ID + 200;

    private static final int PEN_THUMBNAIL_BASE_ID = BASE_ID + 5000;
    public static final int PEN_THUMBNAIL_CREATE = PEN_THUMBNAIL_BASE_ID + 100;

    private static final int AUDIO_BASE_ID = BASE_ID + 3000;
    public static final int AUDIO_PLAY = AUDIO_BASE_ID + 100;
}
