/*
 * Static helpers and constants for the apps this memo app works with: package names, window-title
 * strings and the icon and label for each attachment source. Most get*Info methods ask
 * DeviceInfoUtils for the installed app's icon. If that gives null, they use a bundled mipmap
 * passed through PackageManagerEx icon-frame theming. The result is wrapped in a CommonListItem
 * with a fixed string resource as its label. The gallery label and icon check GALLERY_PACKAGE
 * first and PHOTO_PACKAGE second, and use whichever is enabled. The class keeps no mutable state,
 * so its methods can be called in any order.
 */
package com.lge.qmemoplus.data;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.lge.content.pm.PackageManagerEx;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.CommonListItem;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.StringUtils;

public class RelatedPackages {
    private static final String TAG = RelatedPackages.class.getSimpleName();

    public static final String HOME_PACKAGE2 = "com.lge.launcher2";
    public static final String HOME_PACKAGE3 = "com.lge.launcher3";
    public static final String HOME_PACKAGE_DUAL_DISPLAY = "com.lge.secondlauncher";

    public static final String CALLIGRAPHY_DICTIONARY = "com.lge.calligraphydictionary";
    public static final String COLLAPSE_QUICK_TASKTOOL = "com.lge.quicktasktools.fab.collapse";
    public static final String EASYHOME_PACKAGE = "com.lge.easyhome";
    public static final String EVERNOTE_PACKAGE = "com.evernote";
    public static final String GOOGLE_AUTH_TYPE = "com.google";
    public static final String LG_IME_PACKAGE = "com.lge.ime";
    public static final String LG_SMARTSHARE_BEAM = "com.lge.wfds.service.v3";

    //for SnapPage
    public static final String SNAPPAGE = "com.lge.snappage.SnapPageActivity";
    public static final String SNAPPAGE_PACKAGE = "com.lge.snappage";
    public static final String QSLIDE_PACKAGE = "com.lge";
    /**
     * Prefix of the window titles below: each QSLIDE_* title is this prefix plus a package name.
     * For example, QSLIDE_TITLE + MESSAGE_PACKAGE gives "DockView: for com.android.mms", which
     * equals QSLIDE_MESSAGE.
     */
    public static final String QSLIDE_TITLE = "DockView: for ";
    public static final String EXTRA_FLOATING_STATE = "state";

    //QSLIDE list (actual window title)
    public static final String QSLIDE_QMEMOPLUS = "DockView: for com.lge.qmemoplus";
    public static final String QSLIDE_VIDEO = "DockView: for com.lge.videoplayer";
    public static final String QSLIDE_MESSAGE = "DockView: for com.android.mms";
    public static final String QSLIDE_CALENDAR = "DockView: for com.android.calendar";
    public static final String QSLIDE_EMAIL = "DockView: for com.lge.email";
    public static final String QSLIDE_CONTACT = "DockView: for com.android.contacts";
    public static final String QSLIDE_FILEMANAGER = "DockView: for com.lge.filemanager";
    public static final String QSLIDE_LATINDBM = "DockView: for com.lge.latindmb";
    public static final String QSLIDE_TDBM = "DockView: for com.lge.tdmb";
    public static final String QSLIDE_VIDEOCALL = "DockView: for com.lge.ltecall";

    //Quick task tool and related
    public static final int SHOW_FLOATING_BAR = 0;
    public static final int HIDE_FLOATING_BAR = 1;
    public static final String HIFIRECORDER_PACKAGE = "com.lge.hifirecorder";
    public static final String MUSIC_PACKAGE = "com.lge.music";
    public static final String VIDEO_PLAYER_PACKAGE = "com.lge.videoplayer";
    public static final String VOICERECORDER_PACKAGE = "com.lge.voicerecorder";
    public static final String VOICERECORDER_CLASS = "com.lge.voicerecorder.VoiceRecorder";

    public static final String QUICKTASK_PACKAGE = "com.lge.floatingbar";
    public static final String QUICKTASK_ICON_TITLE = "quicktasktools_floating_icon";
    public static final String QUICKTASK_EXPANDED_TITLE = "quicktasktools_expanded_panel";
    public static final String QUICKTASK_TRASH_TITLE = "quicktasktools_trash_box";

    public static final String CHROME_PACKAGE = "com.android.chrome";
    private static final String FILE_MANAGER_PACKAGE = "com.lge.filemanager";
    private static final String MESSAGE_PACKAGE = "com.android.mms";
    private static final String CALENDAR_PACKAGE = "com.android.calendar";
    private static final String EMAIL_PACKAGE = "com.lge.email";
    private static final String CONTACT_PACKAGE = "com.android.contacts";
    private static final String LATINDMB_PACKAGE = "com.lge.latindmb";
    private static final String TDMB_PACKAGE = "com.lge.tdmb";
    private static final String VIDEO_CALL_PACKAGE = "com.lge.ltecall";

    public static final String QMEMO_PACKAGE = "com.lge.qmemoplus";

    public static final String GALLERY_PACKAGE = "com.android.gallery3d";
    public static final String PHOTO_PACKAGE = "com.google.android.apps.photos";
    public static final String CAMERA_PACKAGE = "com.lge.camera";
    public static final String MUSIC_PICKER_PACKAGE = "com.lge.musicpicker";
    public static final String LGMAPUI_PACKAGE = "com.lge.lgmapui";
    public static final String QLENS_PACKAGE = "com.lge.qlens";
    public static final String GOOGLE_LENS_PACKAGE = "com.google.ar.lens";

    public static final String NOTEBOOK_PACKAGE = "com.lge.Notebook";
    public static final String MIRRORCALL_PACKAGE = "com.lguplus.rms";

    public static final String PENPRIME_PACKAGE = "com.lge.penprime";
    public static final String PENPRIME_SERVICE = "com.lge.penprime.PenService";

    /**
     * Scans the registered authenticators for the first whose type equals GOOGLE_AUTH_TYPE and
     * loads its iconId from that authenticator's own package resources. It falls back to
     * ic_app_google_now and then rescales the result to a square of setting_google_icon_size
     * pixels.
     */
    public static Drawable getGoogleAccountIcon(Context context) {
        AuthenticatorDescription[] authDescs = AccountManager.get(context).getAuthenticatorTypes();
        Drawable drawable = null;
        for (int i = 0; i < authDescs.length; i++) {
            if (GOOGLE_AUTH_TYPE.equals(authDescs[i].type)) {
                try {
                    // A package context is needed because iconId is a resource id of the
                    // authenticator's package, not of this app. It throws NameNotFoundException if
                    // that package cannot be opened.
                    Context googleContext = context.createPackageContext(authDescs[i].packageName, 0);
                    drawable = googleContext.getDrawable(authDescs[i].iconId);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d(TAG, "[getGoogleAccountIcon] NameNotFoundException "+e.getMessage());
                    // Left null so the default icon is chosen by the check after the loop.
                    drawable = null;
                } catch (Resources.NotFoundException e) {
                    Log.d(TAG, "[getGoogleAccountIcon] Resources.NotFoundException "+e.getMessage());
                    //if we doesn't have Drawable, set default drawable.
                    drawable = context.getDrawable(R.drawable.ic_app_google_now);
                }
                // Only the first matching authenticator is used; any later entries with the same
                // type are ignored.
                break;
            }
        }
        // Covers an empty authenticator array, no matching type and a missing package.
        if (drawable == null) {
            drawable = context.getDrawable(R.drawable.ic_app_google_now);
        }

        if (drawable != null) {
            // The drawable is cast to BitmapDrawable so its bitmap can be scaled; scaling uses no
            // filtering and gives an s-by-s square.
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            int s = context.getResources().getDimensionPixelSize(R.dimen.setting_google_icon_size);
            drawable = new BitmapDrawable(context.getResources(),
                    Bitmap.createScaledBitmap(bitmap, s, s, false));
        }
        return drawable;
    }

    /**
     * Builds the gallery entry from GALLERY_PACKAGE only; unlike getGalleryIcon it does not check
     * whether the app is enabled or try PHOTO_PACKAGE. The label is the int resource id returned
     * by StringUtils.getImageString.
     */
    public static CommonListItem getGalleryInfo(Context context) {
        Drawable iconDrawable = DeviceInfoUtils.getAppIcon(context.getApplicationContext(), GALLERY_PACKAGE);
        if (iconDrawable == null) {
            iconDrawable = context.getDrawable(R.mipmap.lg_iconframe_gallery);
            // Themed framing is applied only to the bundled fallback; an icon returned for the
            // installed app is used as it is.
            iconDrawable = PackageManagerEx.getDefault().getIconDrawableAsIconFrameTheme(context, iconDrawable, null, 0);
        }
        int labelString = StringUtils.getImageString(context.getApplicationContext());
        return new CommonListItem(iconDrawable, labelString, null, null);
    }

    /**
     * Takes the label of GALLERY_PACKAGE if that app is enabled, otherwise the label of
     * PHOTO_PACKAGE if that one is enabled. For example, with the gallery disabled and the photo
     * app enabled, the photo app's label is returned. A null or empty label from either source
     * falls back to R.string.gallery.
     */
    public static String getGalleryLabel(Context context) {
        String galleryLabel = null;

        // A missing or disabled package does not match APP_STATE_ENABLED, so the next candidate is
        // tried.
        if (DeviceInfoUtils.APP_STATE_ENABLED == DeviceInfoUtils.getAppState(context, GALLERY_PACKAGE)) {
            galleryLabel = DeviceInfoUtils.getAppLable(context, GALLERY_PACKAGE);
        } else if (DeviceInfoUtils.APP_STATE_ENABLED == DeviceInfoUtils.getAppState(context, PHOTO_PACKAGE)) {
            galleryLabel = DeviceInfoUtils.getAppLable(context, PHOTO_PACKAGE);
        }

        if (TextUtils.isEmpty(galleryLabel)) {
            galleryLabel = context.getString(R.string.gallery);
        }

        return galleryLabel;
    }

    /**
     * Uses the same precedence as getGalleryLabel, so the label and icon describe the same app. If
     * the chosen app yields a null icon, the other package is not tried; the themed
     * lg_iconframe_gallery mipmap is used instead.
     */
    public static Drawable getGalleryIcon(Context context) {
        Drawable icon = null;

        if (DeviceInfoUtils.APP_STATE_ENABLED == DeviceInfoUtils.getAppState(context, GALLERY_PACKAGE)) {
            icon = DeviceInfoUtils.getAppIcon(context, GALLERY_PACKAGE);
        } else if (DeviceInfoUtils.APP_STATE_ENABLED == DeviceInfoUtils.getAppState(context, PHOTO_PACKAGE)) {
            icon = DeviceInfoUtils.getAppIcon(context, PHOTO_PACKAGE);
        }

        if (icon == null) {
            icon = context.getDrawable(R.mipmap.lg_iconframe_gallery);
            icon = PackageManagerEx.getDefault().getIconDrawableAsIconFrameTheme(context, icon, null, 0);
        }

        return icon;
    }

    /**
     * Follows the same pattern as the other entries: the camera app's icon, else the themed
     * bundled frame, with R.string.take_photo as the label.
     */
    public static CommonListItem getCameraInfo(Context context) {
        Drawable iconDrawable = DeviceInfoUtils.getAppIcon(context.getApplicationContext(), CAMERA_PACKAGE);
        if (iconDrawable == null) {
            iconDrawable = context.getDrawable(R.mipmap.lg_iconframe_camera);
            iconDrawable = PackageManagerEx.getDefault().getIconDrawableAsIconFrameTheme(context, iconDrawable, null, 0);
        }
        return new CommonListItem(iconDrawable, R.string.take_photo, null, null);
    }

    /**
     * Icon comes from VIDEO_PLAYER_PACKAGE, with the themed lg_iconframe_video as fallback; the
     * label is R.string.video.
     */
    public static CommonListItem getVideoInfo(Context context) {
        Drawable iconDrawable = DeviceInfoUtils.getAppIcon(context.getApplicationContext(), VIDEO_PLAYER_PACKAGE);
        if (iconDrawable == null) {
            iconDrawable = context.getDrawable(R.mipmap.lg_iconframe_video);
            iconDrawable = PackageManagerEx.getDefault().getIconDrawableAsIconFrameTheme(context, iconDrawable, null, 0);
        }
        return new CommonListItem(iconDrawable, R.string.video, null, null);
    }

    /**
     * Looks up no package: the icon is the bundled recording-video mipmap after theming. It shares
     * the label style of the other entries through R.string.record_video.
     */
    public static CommonListItem getRecodingVideoInfo(Context context) {
        Drawable recodingVideoIcon = context.getDrawable(R.mipmap.lg_iconframe_recording_video);
        recodingVideoIcon = PackageManagerEx.getDefault().getIconDrawableAsIconFrameTheme(context, recodingVideoIcon, null, 0);
        return new CommonListItem(recodingVideoIcon, R.string.record_video, null, null);
    }

    /**
     * Icon comes from MUSIC_PACKAGE, not MUSIC_PICKER_PACKAGE, with the themed lg_iconframe_music
     * as fallback.
     */
    public static CommonListItem getMusicInfo(Context context) {
        Drawable iconDrawable = DeviceInfoUtils.getAppIcon(context.getApplicationContext(), MUSIC_PACKAGE);
        if (iconDrawable == null) {
            iconDrawable = context.getDrawable(R.mipmap.lg_iconframe_music);
            iconDrawable = PackageManagerEx.getDefault().getIconDrawableAsIconFrameTheme(context, iconDrawable, null, 0);
        }
        return new CommonListItem(iconDrawable, R.string.audio, null, null);
    }

    /**
     * Icon comes from VOICERECORDER_PACKAGE, with the themed lg_iconframe_voice_recorder as
     * fallback; the label is R.string.record_voice.
     */
    public static CommonListItem getVoiceRecorderInfo(Context context) {
        Drawable iconDrawable = DeviceInfoUtils.getAppIcon(context.getApplicationContext(), VOICERECORDER_PACKAGE);
        if (iconDrawable == null) {
            iconDrawable = context.getDrawable(R.mipmap.lg_iconframe_voice_recorder);
            iconDrawable = PackageManagerEx.getDefault().getIconDrawableAsIconFrameTheme(context, iconDrawable, null, 0);
        }
        return new CommonListItem(iconDrawable, R.string.record_voice, null, null);
    }

    /**
     * The location entry takes its icon from LGMAPUI_PACKAGE, with the themed
     * lg_iconframe_location as fallback.
     */
    public static CommonListItem getLocationInfo(Context context) {
        Drawable iconDrawable = DeviceInfoUtils.getAppIcon(context.getApplicationContext(), LGMAPUI_PACKAGE);
        if (iconDrawable == null) {
            iconDrawable = context.getDrawable(R.mipmap.lg_iconframe_location);
            iconDrawable = PackageManagerEx.getDefault().getIconDrawableAsIconFrameTheme(context, iconDrawable, null, 0);
        }
        return new CommonListItem(iconDrawable, R.string.location, null, null);
    }
}
