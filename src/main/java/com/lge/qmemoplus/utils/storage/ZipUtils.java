/*
 * Packs a file or directory tree into one zip archive for backup, and unpacks an archive from a
 * file path or content Uri into a freshly emptied directory for restore. zip turns the exclusion
 * list into a set of absolute paths, then zipEntry walks the tree recursively, writing each file
 * under its path relative to the source root. Both unZipFile overloads clear and recreate the
 * target, then pass an opened stream to the stream-based unZip, which writes out each entry.
 * Failures are logged and come back as null or false instead of being thrown. isValidZip only
 * checks whether a path opens as a zip file.
 */
package com.lge.qmemoplus.utils.storage;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip-file utils.
 * Support zip operation for backup operation
 * Support unzip operation for restore operation
 */
public class ZipUtils {

    private static final String TAG = ZipUtils.class.getSimpleName();

    /**
     * Zip-file operation
     * @param sourcePath file or folder
     * @param zipPath zipfile path & name
     * @return zipfile path when success, return null when fail
     */
    public static String zip(String sourcePath, String zipPath, ArrayList<File> filterFiles) {
        // A missing source returns null before zipPath is created, so no empty archive is left
        // behind.
        File inFile = new File(sourcePath);
        if (!inFile.exists()) { // zip source not exists
            return null;
        }
        final HashSet<String> filterPaths = convertListToSet(filterFiles);
        BufferedOutputStream buffOutStream = null;
        ZipOutputStream outStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(zipPath);
            buffOutStream = new BufferedOutputStream(fileOutputStream);
            outStream = new ZipOutputStream(buffOutStream);
            // STORED has the value 0, so this call sets compression level 0.
            outStream.setLevel(ZipOutputStream.STORED);

            zipEntry(outStream, inFile, sourcePath, filterPaths);
            // finish writes the archive's central directory. The finally block then closes the
            // streams from outermost to innermost, so buffered bytes reach the file before it
            // closes.
            outStream.finish();
        } catch (IOException e) {
            Log.d(TAG, "[zip] getMessage : " + e.getLocalizedMessage());
            // Because zipEntry replaces its failures with a generic IOException, only that message
            // is logged here. A partly written file may remain at zipPath.
            return null;
        } finally {
            FileUtils.closeStream(outStream);
            FileUtils.closeStream(buffOutStream);
            FileUtils.closeStream(fileOutputStream);
        }
        return zipPath;
    }

    /**
     * Returns null rather than an empty set when files is null, and skips null elements. zipEntry
     * treats a null set as "exclude nothing".
     */
    private static HashSet<String> convertListToSet(final ArrayList<File> files) {
        HashSet<String> paths = null;
        if (files != null) {
            paths = new HashSet<>();
            for (final File forExceptFile : files) {
                if (forExceptFile != null) {
                    paths.add(forExceptFile.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    /**
     * Recurses depth-first: each regular file becomes one entry, and an empty subdirectory becomes
     * a name ending in a separator. rootPath stays fixed through the recursion so that every entry
     * name is relative to the original source.
     */
    public static void zipEntry(ZipOutputStream out, File inFile, String rootPath, HashSet<String> filterPaths)
            throws IOException {
        if (!inFile.isDirectory()) {
            BufferedInputStream bufferIn = null;
            FileInputStream fileIn = null;
            try {
                final String inFilePath = inFile.getPath();
                // Matching is an exact string comparison between inFile.getPath() and the stored
                // absolute paths.
                if (filterPaths != null && filterPaths.contains(inFilePath)) {
                    // filtered files are left out of the archive
                    Log.d(TAG, "zip:unused file passed:");
                } else {
                    // The entry name is the path relative to rootPath without its leading
                    // separator, e.g. rootPath "/a/b" and file "/a/b/c/d.txt" give "c/d.txt".
                    // When inFile is rootPath itself, its own name is used.
                    String entryName = inFilePath.length() > rootPath.length()
                            ? inFilePath.substring(rootPath.length() + 1, inFilePath.length())
                            : inFile.getName();
                    fileIn = new FileInputStream(inFile);
                    bufferIn = new BufferedInputStream(fileIn);
                    ZipEntry entry = new ZipEntry(entryName);
                    // The file's modification time is kept on the entry so that restored files can
                    // carry it.
                    entry.setTime(inFile.lastModified());
                    out.putNextEntry(entry);
                    int count;
                    final int bufferLength = 2048;
                    final byte data[] = new byte[bufferLength];
                    // Copies in 2048-byte chunks until read reports end of stream with -1.
                    while ((count = bufferIn.read(data, 0, bufferLength)) != -1) {
                        out.write(data, 0, count);
                    }
                    out.closeEntry();
                }
            } catch (IOException e) {
                // Any read or write failure is rethrown as a new IOException, which aborts the
                // whole recursion and makes zip return null.
                throw new IOException("failed to compress file.");
            } finally {
                FileUtils.closeStream(bufferIn);
                FileUtils.closeStream(fileIn);
            }
            return;
        }

        final File[] contents = inFile.listFiles();
        // listFiles gives null when the directory cannot be listed. Such a directory is skipped
        // silently rather than failing the archive.
        if (contents == null) {
            return;
        }
        if (contents.length > 0) {
            for (int i = 0; i < contents.length; i++) {
                zipEntry(out, contents[i], rootPath, filterPaths);
            }
        } else {
            final String inFilePath = inFile.getPath();
            // An empty source root has no relative name, so it adds no entry, and the archive ends
            // up with no entries.
            if (inFilePath.length() > rootPath.length()) {
                final String entryName =
                        inFilePath.substring(rootPath.length() + 1, inFilePath.length());
                out.putNextEntry(new ZipEntry(entryName + File.separator));
                out.closeEntry();
            }
        }
    }

    /**
     * Unzip-file operation
     * @param zipPath zipfilen path & name
     * @param rootPath unzip-file path
     * @return unzip-file path when success, return null when fail
     */
    public static String unZipFile(String zipPath, String rootPath) {
        // Anything already at rootPath is deleted first, so the result holds only the archive's
        // contents.
        File rootDir = new File(rootPath);
        if (rootDir.exists()) {
            FileUtils.delete(rootDir);
        }
        rootDir.mkdirs();
        // Returns null on any extraction failure. Files already written stay in rootPath.
        if (unZip(zipPath, rootPath) == false) {
            return null;
        }
        return rootPath;
    }

    public static String unZipFile(Context context, Uri zipUri, String rootPath) {
        File rootDir = new File(rootPath);
        if (rootDir.exists()) {
            FileUtils.delete(rootDir);
        }
        rootDir.mkdirs();
        // Same flow as the path version, but the archive is read through the content resolver.
        if (unZip(context, zipUri, rootPath) == false) {
            return null;
        }
        return rootPath;
    }

    private static boolean unZip(Context context, Uri zipUri, String rootPath) {
        try {
            // A Uri the resolver cannot open raises FileNotFoundException and is reported as
            // false.
            return unZip(context.getContentResolver().openInputStream(zipUri), rootPath);
        } catch (FileNotFoundException e) {
            Log.d(TAG, "unZip: failed");
            return false;
        }
    }

    private static boolean unZip(String zipPath, String rootPath) {
        try {
            return unZip(new FileInputStream(zipPath), rootPath);
        } catch (FileNotFoundException e) {
            Log.d(TAG, "unZip: failed");
            return false;
        }
    }

    /**
     * Takes ownership of fileInput and closes it in finally on every path.
     */
    private static boolean unZip(InputStream fileInput, String rootPath) {
        ZipInputStream zipIn = null;
        FileOutputStream fileOut = null;
        BufferedOutputStream buffOutStream = null;
        BufferedInputStream buffInStream = null;
        try {
            final int BUFFER = 2048;

            buffInStream = new BufferedInputStream(fileInput, BUFFER);
            zipIn = new ZipInputStream(buffInStream);
            ZipEntry movieEntry = null;
            // Reads entries in stream order without using the archive's central directory.
            while ((movieEntry = zipIn.getNextEntry()) != null) {
                String temp = movieEntry.getName();
                File file = new File(rootPath + File.separator + temp);
                // skip entries that would land outside the target directory
                if (!file.getCanonicalPath().startsWith(
                        new File(rootPath).getCanonicalPath() + File.separator)) {
                    Log.d(TAG, "[unZip] entry outside target skipped");
                    continue;
                }
                File dir = new File(file.getParent());
                dir.exists();
                // Parents are created up front because an archive may list a file before its
                // directory entry, or leave the directory entry out.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // if entry is Directory
                if (movieEntry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }

                int count;
                byte data[] = new byte[BUFFER];
                // Each file gets its own pair of output streams, closed after the copy so that
                // handles do not pile up across entries.
                fileOut = new FileOutputStream(file);
                buffOutStream = new BufferedOutputStream(fileOut,
                        BUFFER);
                // zipIn.read returns -1 at the end of the current entry, not the end of the
                // archive.
                while ((count = zipIn.read(data, 0, BUFFER)) != -1) {
                    buffOutStream.write(data, 0, count);
                }
                buffOutStream.flush();

                FileUtils.closeStream(buffOutStream);
                FileUtils.closeStream(fileOut);
            }

        } catch (IOException e) {
            Log.d(TAG, "[unZip] IOException");
            Log.d(TAG, "[unZip] " + e.getLocalizedMessage());
            // The first IOException stops extraction of all remaining entries.
            return false;
        } finally {
            FileUtils.closeStream(zipIn);
            FileUtils.closeStream(buffInStream);
            FileUtils.closeStream(fileInput);
            FileUtils.closeStream(buffOutStream);
            FileUtils.closeStream(fileOut);
        }
        return true;
    }

    /**
     * A null or empty path is invalid without touching the disk.
     */
    public static boolean isValidZip(String zipPath) {
        ZipFile zipFile = null;
        if (TextUtils.isEmpty(zipPath)) {
            return false;
        }
        try {
            // The ZipFile constructor reads the central directory, so success means the archive's
            // structure can be parsed. Entry data is not checked.
            zipFile = new ZipFile(zipPath);
            return true;
        } catch (ZipException e) {
            Log.d(TAG, "[isValidZip] ZipException : " + e.getLocalizedMessage());
        } catch (IOException e) {
            Log.d(TAG, "[isValidZip] IOException : " + e.getLocalizedMessage());
        } finally {
            FileUtils.closeStream(zipFile);
        }
        return false;
    }
}
