// Stand-in for the LG backup-and-restore framework's media scanner helper: after a restore it has
// the platform's media scanner index the restored files, so they show in the gallery again.
package com.lge.bnr.framework;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LGBackupMediaScanner {
    private final Context mContext;
    private final List<String> mPaths;

    public LGBackupMediaScanner(Context context, ArrayList<String> paths) {
        mContext = context;
        mPaths = paths;
    }

    /** Scans every listed regular file; a null or empty list scans nothing. */
    public void runMediaScan() {
        if (mPaths == null || mPaths.isEmpty()) {
            return;
        }
        List<String> files = new ArrayList<>();
        for (String path : mPaths) {
            if (path != null && new File(path).isFile()) {
                files.add(path);
            }
        }
        if (!files.isEmpty()) {
            MediaScannerConnection.scanFile(mContext, files.toArray(new String[0]), null, null);
        }
    }
}
