/*
 * Stream and file helpers that log IOExceptions through android.util.Log instead of throwing,
 * apart from FileNotFoundException when opening a file to read.
 */
package com.myscript.atk.resourcemanager.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public final class IOUtils {
    private static final String TAG = "IOUtils";

    private IOUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    public static String fileToString(File file) throws FileNotFoundException {
        FileInputStream ismis = null;
        try {
            ismis = new FileInputStream(file);
            // streamToString closes the stream itself; closeQuietly in finally covers the case
            // where it throws first.
            return streamToString(ismis);
        } finally {
            closeQuietly(ismis);
        }
    }

    /**
     * Decodes the stream as UTF-8 line by line. Each line is re-terminated with '\n', so "\r\n"
     * endings become "\n" and a non-empty result always ends with a newline. On a read error, the
     * text read so far is returned.
     */
    public static String streamToString(InputStream stream) {
        final StringBuilder strBuilder = new StringBuilder();
        String strLine;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            while ((strLine = reader.readLine()) != null) {
                strBuilder.append(strLine);
                strBuilder.append('\n');
            }
            stream.close();
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return strBuilder.toString();
    }

    public static void write(String data, File file) {
        FileWriter fwtr = null;
        try {
            // FileWriter uses the platform default charset; write errors are logged, so callers
            // cannot tell whether the file was written.
            fwtr = new FileWriter(file);
            fwtr.write(data);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            closeQuietly(fwtr);
        }
    }
}
