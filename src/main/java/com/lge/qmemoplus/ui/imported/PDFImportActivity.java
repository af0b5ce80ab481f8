/*
 * Takes a PDF named by the launching intent's URI and copies it into the app's external cache so
 * an import task can read it from a local file. onCreate stores the URI in mUri and checks it. For
 * a file URI whose path is missing it shows the error toast and finishes; otherwise it calls
 * showImportDialog. doImport, an override of a base-class hook, reads mUri, so onCreate must have
 * set it first. It copies the data and passes the cached path, or null, to
 * CompatibilityImportTask.
 */
package com.lge.qmemoplus.ui.imported;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFImportActivity extends CompatibilityActivity {
    private static final String TAG = PDFImportActivity.class.getSimpleName();
    private Uri mUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class has already flagged an error, nothing below runs and mUri stays
        // unset.
        if (mIsFinishForError) {
            return;
        }

        boolean error = false;

        mUri = getIntent().getData();
        String uriScheme = mUri.getScheme();
        String uriPath = mUri.getPath();
        // Only file URIs are checked here; a content URI that cannot be opened fails later inside
        // doImport.
        if ("file".equals(uriScheme)) {
            if (uriPath == null || !new File(uriPath).exists()) {
                error = true;
                showErrorToastAndFinish();
            }
        }

        if (!error) {
            showImportDialog();
        }
    }

    @Override
    void doImport() {
        String filePath = null;
        FileOutputStream fos = null;
        InputStream is = null;

        String uriScheme = mUri.getScheme();
        // Any other scheme skips the copy, so the task is started with a null path.
        if ("content".equals(uriScheme) || "file".equals(uriScheme)) {
            try {
                File externalCacheDir = getExternalCacheDir();
                String cacheDir = externalCacheDir != null ? externalCacheDir.getAbsolutePath() : null;
                // Without a usable cache directory the import task runs without a file path
                if (cacheDir != null && FileUtils.makeDir(new File(cacheDir))) {
                    // The name is the current time in milliseconds, for example 12345.pdf inside
                    // the cache directory.
                    filePath = cacheDir + File.separator + System.currentTimeMillis() + ".pdf";

                    is = getContentResolver().openInputStream(mUri);
                    fos = new FileOutputStream(filePath);

                    // The copy uses a 4096-byte buffer and stops when read returns -1 at the end
                    // of the stream.
                    byte[] buf = new byte[1024 * 4];
                    int read = 0;
                    while ((read = is.read(buf)) > 0) {
                        fos.write(buf, 0, read);
                    }
                }
            } catch (IOException e) {
                Log.d(TAG, "[onPositiveButtonSelected] IOException");
                Log.d(TAG, "[onPositiveButtonSelected] " + e.getLocalizedMessage());
                // The path is cleared so the task receives null rather than a partly written file.
                filePath = null;
            } catch (SecurityException se) {
                Log.d(TAG, "[doImport] " + se.getLocalizedMessage());
                Toast.makeText(this, R.string.failed_to_import, Toast.LENGTH_SHORT).show();
                finish();
                return;
            } finally {
                // Both streams are closed on every path; either may still be null if the failure
                // came before it was opened.
                FileUtils.closeStream(is);
                FileUtils.closeStream(fos);
            }
        }

        new CompatibilityImportTask().execute(filePath);
    }
}
