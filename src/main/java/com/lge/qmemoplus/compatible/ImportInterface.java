/*
 * Contract for format importers whose start calls return a long; negative constants mark failure.
 */
package com.lge.qmemoplus.compatible;

import android.net.Uri;

public interface ImportInterface {
    int FAILED_IMPORT = -1;
    int FAILED_IMPORT_STORAGE_FULL = -2;
    int VALID_LQM = 0;

    long start(String filePath);
    long start(Uri fileUri);
}
