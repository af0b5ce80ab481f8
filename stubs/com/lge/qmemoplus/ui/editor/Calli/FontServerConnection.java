// Stand-in for the LG device's font server client (com.lge.qmemoplus.ui.editor.Calli.FontServerConnection,
// a binder connection to the system font service that lists the installed fonts). Here it
// "connects" at once and lists the font files in the system font directory.
package com.lge.qmemoplus.ui.editor.Calli;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FontServerConnection {
    /** Messages sent to the caller's handler, as FontManager reads them. */
    public static final int MSG_CONNECTED = 1010;
    public static final int MSG_TIMEOUT = 1011;
    public static final int MSG_DISCONNECTED = 1012;

    private static final String FONT_DIR = "/system/fonts";

    private final Context mContext;
    private final Handler mHandler;
    private boolean mConnected;
    private File[] mFonts = new File[0];

    public FontServerConnection(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void connectFontServerService() {
        mConnected = true;
        updateFontServer();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_CONNECTED);
        }
    }

    public void disconnectFontServerService() {
        if (mConnected && mHandler != null) {
            mHandler.sendEmptyMessage(MSG_DISCONNECTED);
        }
        mConnected = false;
    }

    /** Re-reads the font directory. */
    public void updateFontServer() {
        File[] files = new File(FONT_DIR).listFiles((dir, name) ->
                name.endsWith(".ttf") || name.endsWith(".otf") || name.endsWith(".ttc"));
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        mFonts = files;
    }

    public int getNumAllFonts() {
        return mFonts.length;
    }

    public String[] getAllFontNames() {
        List<String> names = new ArrayList<>();
        for (File f : mFonts) {
            names.add(baseName(f).replace('-', ' '));
        }
        return names.toArray(new String[0]);
    }

    public String[] getAllFontWebFaceNames() {
        List<String> names = new ArrayList<>();
        for (File f : mFonts) {
            names.add(baseName(f).toLowerCase());
        }
        return names.toArray(new String[0]);
    }

    public String[] getAllFontFullPath() {
        List<String> paths = new ArrayList<>();
        for (File f : mFonts) {
            paths.add(f.getAbsolutePath());
        }
        return paths.toArray(new String[0]);
    }

    private static String baseName(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
