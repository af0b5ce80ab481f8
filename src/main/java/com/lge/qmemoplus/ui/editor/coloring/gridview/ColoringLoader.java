/*
 * Loads coloring image files off the main thread and hands them to the loader framework as one
 * list. It recursively scans two folders under the app's external data path for jpg and png files
 * and keeps every outline. It then swaps out each outline that has a background named after it
 * plus "_bg", and sorts the result by last-modified time. loadInBackground caches the list so
 * onStartLoading can deliver it again without rescanning.
 */
package com.lge.qmemoplus.ui.editor.coloring.gridview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.commons.io.FilenameUtils;

public class ColoringLoader extends AsyncTaskLoader<LinkedList<File>> {
    public static final String[] IMAGE_EXTENSIONS = new String[]{"jpg","png"};
    private static final String TAG = ColoringLoader.class.getSimpleName();

    private Context mContext;
    private LinkedList<File> mFileList;

    public ColoringLoader(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Called on a background thread to build the list of coloring files
     * published by the loader.
     */
    @Override
    public LinkedList<File> loadInBackground() {
        // Caching the result here lets onStartLoading deliver it again without another disk scan.
        mFileList = getOpenCVFileList(getContext());

        return mFileList;
    }

    /**
     * A folder that does not exist adds nothing, so the returned list can be empty.
     */
    public LinkedList<File> getOpenCVFileList(Context context) {
        final String coloringMyDesign = FileUtils.getExternalDataAbsolutePath(context)
                + File.separator + "ColoringMyDesign";
        final String coloringMyDesignBackground = FileUtils.getExternalDataAbsolutePath(context)
                + File.separator + "ColoringMyDesignBackground";

        if(TextUtils.isEmpty(coloringMyDesign))
            return null;

        final LinkedList<File> ret = new LinkedList<>();
        final HashMap<String, File> myDesignSets = new HashMap<>();
        final String[] extensions = IMAGE_EXTENSIONS;

        if(new File(coloringMyDesign).exists()) {
            final Collection<File> myDesigns = org.apache.commons.io.FileUtils
                    .listFiles(new File(coloringMyDesign), extensions, true);

            for (File f : myDesigns) {
                // Keys are names without their extension, so when two files share one, such as
                // cat.jpg and cat.png or the same name in two subfolders, only the last one listed
                // can be replaced.
                String fileName = FilenameUtils.removeExtension(f.getName());
                myDesignSets.put(fileName, f);
            }
            ret.addAll(myDesigns);
            Log.d(TAG, "outline files " + myDesigns.size());
        }

        if(new File(coloringMyDesignBackground).exists()) {
            final Collection<File> myDesignBackgrounds = org.apache.commons.io.FileUtils
                    .listFiles(new File(coloringMyDesignBackground), extensions, true);

            // A background replaces its outline file ("<name>_bg" matches "<name>")
            for (File bg : myDesignBackgrounds) {
                String fileName = FilenameUtils.removeExtension(bg.getName());
                // For example, cat_bg.png gives the name cat_bg, the suffix at index 3 and the
                // outline name cat.
                int suffixIndex = fileName.lastIndexOf("_bg");
                if (suffixIndex < 0)
                    continue;
                String outlineFileName = fileName
                        .substring(0, suffixIndex);

                // A background with no matching outline is never added.
                if(myDesignSets.containsKey(outlineFileName)) {
                    ret.remove(myDesignSets.get(outlineFileName));
                    ret.add(bg);
                }
            }
            Log.d(TAG, "background files " + myDesignBackgrounds.size());
        }

        Collections.sort(ret, sFileComparator);

        return ret;
    }

    /**
     * Delivers a cached result right away and starts a load when the
     * content changed or nothing was loaded yet.
     */
    @Override
    protected void onStartLoading() {
        // The null check keeps a not-yet-loaded list from being delivered.
        if (mFileList != null)
            deliverResult(mFileList);

        if (takeContentChanged() || mFileList == null)
            forceLoad();
    }

    // Newest first, by last modified time
    private static Comparator<File> sFileComparator = new Comparator<File>() {
        private final Collator mCollector = Collator.getInstance();
        @Override
        public int compare(File file1, File file2) {
            // The arguments are swapped, so the larger time sorts first, and the Collator compares
            // the times as decimal text.
            String name1 = Long.toString(file2.lastModified());
            String name2 = Long.toString(file1.lastModified());
            return mCollector.compare(name1, name2);
        }
    };
}
