/*
 * Handles an import request for a single memo file given by the intent's URI. For content URIs,
 * onCreate checks the MIME type and reads the provider's display name, falling back to a timestamp
 * name when there is no extension. It rejects anything other than .lqm or .lqx, and rejects .lqx
 * on devices without pen support. Requests that pass, and any non-content URI, get the import
 * dialog. doImport copies content URIs into the external cache, or uses a file URI's path
 * directly, then hands the path and MIME type to CompatibilityImportTask.
 */
package com.lge.qmemoplus.ui.imported;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LQMImportActivity extends CompatibilityActivity {
    private static final String TAG = LQMImportActivity.class.getSimpleName();

    private Uri mUri;
    private String mImportFileName;
    private String mMimeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have decided to finish, in which case no intent parsing
        // happens.
        if (mIsFinishForError) {
            return;
        }

        Intent intent = getIntent();
        mUri = intent.getData();
        mMimeType = intent.getType();

        boolean isError = false;

        String scheme = mUri.getScheme();
        Log.d(TAG, "SCHEME " + scheme);
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String type = getContentResolver().getType(mUri);

            Log.d(TAG, "TYPE " + type);

            // Pen-only types are refused before any query is made.
            if (supportLQX(type) == false) {
                showErrorToastAndFinish();
                return;
            }

            Cursor cursor = null;
            try {
                // Any failure here, including a null cursor, is only logged and leaves the name
                // unset, so the fallback below may still supply one.
                cursor = getContentResolver().query(mUri, new String[]{ MediaStore.MediaColumns.DISPLAY_NAME }, null, null, null);
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);

                if (index >= 0) {
                    mImportFileName = cursor.getString(index);
                }
            } catch (Exception e) {
                Log.d(TAG, "[LQMImportActivity] exception " + e.getMessage());
            } finally {
                if ( cursor != null && !cursor.isClosed() ) {
                    cursor.close();
                }
            }

            String extension = FileUtils.getExtension(mImportFileName);

            // With no usable extension, the MIME type picks the name: the qmemoplus type or no
            // type gives current milliseconds plus ".lqm", and the penux type gives ".lqx".
            if (TextUtils.isEmpty(extension) && (("application/x-qmemoplus".equals(type) || type == null))) {
                mImportFileName = System.currentTimeMillis() + ".lqm";
                extension = ".lqm";
            } else if (TextUtils.isEmpty(extension) && "application/x-penux".equals(type)) {
                mImportFileName = System.currentTimeMillis() + ".lqx";
                extension = ".lqx";
            }

            // Only content URIs get this check; other schemes go straight to the dialog.
            if (mImportFileName == null || !(".lqm".equalsIgnoreCase(extension) || ".lqx".equalsIgnoreCase(extension))
                    || (".lqx".equalsIgnoreCase(extension) &&
                    !SystemPropertyInfoUtils.isPenSupported(LQMImportActivity.this))) {
                isError = true;
                showErrorToastAndFinish();
            }
        }

        if (isError == false) {
            showImportDialog();
        }
    }

    @Override
    void doImport() {
        String filePath = null;
        if (ContentResolver.SCHEME_CONTENT.equals(mUri.getScheme())) {
            InputStream inputStm = null;
            FileOutputStream output = null;
            try {
                File cacheDir = getExternalCacheDir();
                if (cacheDir == null) {
                    throw new IOException("External cache directory unavailable");
                }
                File tmpfile = new File(cacheDir.getAbsolutePath());
                // The copy happens only if the cache directory exists or can be created. Otherwise
                // filePath stays null and that null is passed to the task.
                if (FileUtils.makeDir(tmpfile)) {
                    // Keep only the last path segment so the provider's name cannot leave the cache dir
                    String safeName = mImportFileName == null ? null : new File(mImportFileName).getName();
                    filePath = tmpfile.getAbsolutePath() + File.separator + safeName;

                    inputStm = getContentResolver().openInputStream(mUri);
                    output = new FileOutputStream(filePath);
                    byte[] buf = new byte[4096];
                    int len;
                    // Copies in 4 KB chunks until read returns 0 or -1 at end of stream.
                    while ((len = inputStm.read(buf)) > 0) {
                        output.write(buf, 0, len);
                    }
                }
            } catch (IOException e) {
                Log.d(TAG, "[onPositiveButtonSelected] IOException");
                Log.d(TAG, "[onPositiveButtonSelected] " + e.getLocalizedMessage());
                Toast.makeText(LQMImportActivity.this, R.string.failed_to_import, Toast.LENGTH_SHORT).show();
                finish();
                return;
            } catch (SecurityException e) {
                Log.d(TAG, "[doImport] " + e.getLocalizedMessage());
                Toast.makeText(LQMImportActivity.this, R.string.failed_to_import, Toast.LENGTH_SHORT).show();
                finish();
                return;
            } finally {
                // Both streams are closed on every path, including the early returns above.
                FileUtils.closeStream(inputStm);
                FileUtils.closeStream(output);
            }
        } else {
            filePath = mUri.getPath();
        }

        CompatibilityImportTask task = new CompatibilityImportTask();
        task.setMimeType(mMimeType);
        task.execute(filePath);
    }

    /**
     * Only the penux type depends on pen support; every other type, including null, is accepted.
     */
    private boolean supportLQX(String type) {
        if ("application/x-penux".equals(type)) {
            return SystemPropertyInfoUtils.isPenSupported(getApplicationContext());
        } else {
            return true;
        }
    }
}
