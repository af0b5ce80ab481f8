package com.lge.qmemoplus;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Host stand-in for LG's framework resource package (package id 0x02), which the code names by number
 * (dialog rows, preference rows, list-row foregrounds, the select title's text size, the device's memory tier)
 * and which a plain Android host lacks. Each LG id is answered with the app's own lge_* placeholder resource, or,
 * where LG's resource has a namesake in the platform (the storage-full alert's layout and icon), with the platform's
 * own. Registered for every run in robolectric.properties, so the start command and the tests see the same host.
 */
@Implements(Resources.class)
public class LgFrameworkResources extends ShadowResources {
    private static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        NAMES.put(0x02030015, "layout/lge_dialog_content");
        NAMES.put(0x02030005, "layout/lge_dialog_message");
        NAMES.put(0x0203000c, "layout/lge_dialog_checkbox");
        NAMES.put(0x02030010, "layout/lge_dialog_hint");
        NAMES.put(0x02030077, "layout/lge_preference");
        NAMES.put(0x02030093, "layout/lge_preference");
        NAMES.put(0x02020646, "drawable/lge_list_row_single");
        NAMES.put(0x02020647, "drawable/lge_list_row_bottom");
        NAMES.put(0x02020648, "drawable/lge_list_row_middle");
        NAMES.put(0x02020649, "drawable/lge_list_row_top");
        NAMES.put(0x020a01b6, "style/lge_dialog_coach_mark");
        NAMES.put(0x020c0129, "dimen/lge_dynamic_title_text_size");
        NAMES.put(0x020d002f, "string/lge_memory_tier");
    }

    /**
     * LG framework resources the code looks up by name in package "com.lge"; a value that names its package
     * ("android:layout/...") is the platform's own resource of that name.
     */
    private static final Map<String, String> BY_NAME = new HashMap<>();

    static {
        BY_NAME.put("layout/dialog_c_22", "layout/lge_progress_horizontal");
        BY_NAME.put("layout/dialog_c_15", "layout/lge_progress_spinner");
        BY_NAME.put("layout/dialog_init_guide", "layout/lge_dialog_init_guide");
        BY_NAME.put("layout/dialog_c_2", "layout/lge_dialog_two_line");
        BY_NAME.put("layout/dialog_c_4", "layout/lge_dialog_icon_line");
        BY_NAME.put("layout/alert_dialog_material", "android:layout/alert_dialog_material");
        BY_NAME.put("drawable/ic_dialog_alert_material", "android:drawable/ic_dialog_alert_material");
        BY_NAME.put("style/Theme.LGE.White.Dialog.MinWidth.Initial", "style/lge_dialog_initial");
    }

    @RealObject
    private Resources realResources;

    private int local(int id) {
        String name = NAMES.get(id);
        if (name == null) {
            return id;
        }
        return realResources.getIdentifier(name, null, "com.lge.qmemoplus");
    }

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        if ("com.lge".equals(defPackage)) {
            String local = BY_NAME.get(defType + "/" + name);
            if (local != null) {
                return realResources.getIdentifier(local, null, "com.lge.qmemoplus");
            }
        }
        return reflector(ResourcesDirect.class, realResources).getIdentifier(name, defType, defPackage);
    }

    @Implementation
    protected XmlResourceParser getLayout(int id) {
        return reflector(ResourcesDirect.class, realResources).getLayout(local(id));
    }

    @Implementation
    protected Drawable getDrawable(int id, Resources.Theme theme) {
        return reflector(ResourcesDirect.class, realResources).getDrawable(local(id), theme);
    }

    @Implementation
    protected float getDimension(int id) {
        return reflector(ResourcesDirect.class, realResources).getDimension(local(id));
    }

    @Implementation
    protected CharSequence getText(int id) {
        return reflector(ResourcesDirect.class, realResources).getText(local(id));
    }

    /** LG framework themes the code applies by number (a dialog's theme), answered the same way. */
    @Implements(Resources.Theme.class)
    public static class Themes {
        @RealObject
        private Resources.Theme realTheme;

        @Implementation
        protected void applyStyle(int resId, boolean force) {
            String name = NAMES.get(resId);
            int id = name == null ? resId : realTheme.getResources().getIdentifier(name, null, "com.lge.qmemoplus");
            reflector(ThemeDirect.class, realTheme).applyStyle(id, force);
        }
    }

    @ForType(Resources.Theme.class)
    interface ThemeDirect {
        @Direct
        void applyStyle(int resId, boolean force);
    }

    @ForType(Resources.class)
    interface ResourcesDirect {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);

        @Direct
        XmlResourceParser getLayout(int id);

        @Direct
        Drawable getDrawable(int id, Resources.Theme theme);

        @Direct
        float getDimension(int id);

        @Direct
        CharSequence getText(int id);
    }
}
