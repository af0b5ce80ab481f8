/*
 * Caches the list of fonts reported by a bound font-server connection and refreshes it on request.
 * Connecting binds the service and hands it mHandler, whose connection messages set mIsConnected
 * and fire at most one deferred query. A query request either runs now or is parked until the next
 * connected message. A query asks the server to update, waits 30 ms on the local handler, rebuilds
 * mSystemFonts from the server's arrays and then sends QUERY_DONE to the caller's handler.
 */
package com.lge.qmemoplus.ui.editor.font;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lge.qmemoplus.ui.editor.Calli.FontServerConnection;

import java.util.ArrayList;

public class FontManager {
    private static final String TAG = "[FontManager] ";
    /**
     * Web face name of the entry left out of the list, compared ignoring case.
     */
    private static final String DEFAULT_SYSTEM_FONT_NAME = "default_lgsmartui";

    /**
     * Message code sent to the caller's handler once a query has replaced the cached list.
     */
    public static final int QUERY_DONE = 1;

    public static class Font {
        String mName;
        String mFontPath;

        public Font(String name, String path) {
            mName = name;
            mFontPath = path;
        }

        public String getName() {
            return mName;
        }

        public String getPath() {
            return mFontPath;
        }
    }

    private static FontManager sInstance;

    ArrayList<Font> mSystemFonts = null;
    private Context mApplicationContext;

    private boolean mIsConnected = false;
    private FontServerConnection mConnection = null;

    /**
     * Created with the looper of the constructing thread, so connection messages and the parked
     * query run on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // disconnected
                case 1012 : {
                    mIsConnected = false;
                    Log.d(TAG, "== [FontManager] dis-connected");
                    break;
                }

                // connected
                case 1010 : {
                    // Runs the parked query once and clears it, so a later reconnect does not
                    // repeat it.
                    mIsConnected = true;
                    if (mNeedToRun != null) {
                        mNeedToRun.run();
                        mNeedToRun = null;
                    }
                    Log.d(TAG, "== [FontManager] connected");
                    break;
                }

                // timeout
                case 1011 : {
                    mIsConnected = false;
                    Log.d(TAG, "== [FontManager] timeout");
                    break;
                }
            }
        }
    };

    Handler mLocalHandler = new Handler();
    Runnable mNeedToRun = null;

    /** system fonts */
    public ArrayList<Font> getSystemFonts() {
        // Loads synchronously on first use. The list stays null if no connection exists yet,
        // because querySystemFont then does nothing.
        if (mSystemFonts == null) {
            querySystemFont();
        }

        return mSystemFonts;
    }

    private void doQuery(final Handler handler) {
        if (mConnection == null) {
            Log.w(TAG, "== [doQuery] query failed. mConnection is null");
            return;
        }
        mConnection.updateFontServer();
        // The read happens 30 ms after the update request, on mLocalHandler rather than on the
        // caller's stack.
        mLocalHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "== [doQuery] start query");
                querySystemFont();
                handler.sendEmptyMessage(QUERY_DONE);
            }
        }, 30);
    }

    public void queryFonts(final Handler handler) {
        Log.d(TAG, "== [queryFonts] in");

        if (!mIsConnected) {
            Log.d(TAG, "== [queryFonts] font server disconnected. try connect and query.");
            // Only the latest request is kept: a second call before the connection arrives
            // replaces the first, and only its handler gets QUERY_DONE.
            mNeedToRun = () -> doQuery(handler);
        } else {
            Log.d(TAG, "== [queryFonts] font server connected. try query.");
            doQuery(handler);
        }
    }

    // private constructor
    private FontManager(Context context) {
        mApplicationContext = context;
    }

    /**
     * Throws for a null context; the first context given is kept for binding the service.
     */
    public static FontManager getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        if (sInstance == null) {
            synchronized (FontManager.class) {
                sInstance = new FontManager(context);
            }
        }
        return sInstance;
    }

    public void connect() {
        // Binds only when no connection object exists, so repeated calls do nothing.
        if (mConnection == null) {
            Log.d(TAG, "[server] try connect");
            mConnection = new FontServerConnection(mApplicationContext, mHandler);
            mConnection.connectFontServerService();
        }
    }

    public void disconnect() {
        if (mConnection != null) {
            Log.d(TAG, "[server] try disconnect");
            mConnection.disconnectFontServerService();
            // Clearing the field makes the next update bind again through connect.
            mConnection = null;
        }
    }

    public void update() {
        Log.d(TAG, "[server] update");

        if (mConnection == null) {
            Log.d(TAG, "[server] update - connect again");
            connect();
        } else {
            Log.d(TAG, "[server] update - server connected. just update.");
            mConnection.updateFontServer();
        }
    }

    private void querySystemFont() {
        if (mConnection != null) {
            ArrayList<Font> fonts = new ArrayList<Font>();

            try {
                String[] fontNames = mConnection.getAllFontNames();
                String[] fontFaceNames = mConnection.getAllFontWebFaceNames();
                String[] fontPaths = mConnection.getAllFontFullPath();
                // Names, face names and paths are read at the same index, up to the reported
                // count.
                int cnt = mConnection.getNumAllFonts();

                Log.d(TAG, "[querySystemFont] all fonts cnt : " + cnt);

                for (int i = 0; i < cnt; i++) {
                    // For example, a count of 3 where one face name matches
                    // DEFAULT_SYSTEM_FONT_NAME in any letter case yields 2 fonts.
                    if (!DEFAULT_SYSTEM_FONT_NAME.equalsIgnoreCase(fontFaceNames[i])) {
                        fonts.add(new Font(fontNames[i], fontPaths[i]));
                    }
                }
            } catch (Exception e) {
                // If reading fails part way, the fonts gathered so far still replace the cached
                // list below.
                Log.w(TAG, "[querySystemFont] failed");
                e.printStackTrace();
            }

            synchronized (FontManager.class) {
                mSystemFonts = null;
                mSystemFonts = fonts;
            }
            Log.d(TAG, "[querySystemFont] done!!! " + mSystemFonts.size());
        }
    }
}
