package com.evernote.intentsync;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Utility functions.
 */
public class Util {

    private static final String EDAM_HASH_ALGORITHM = "MD5";
    
    /**
     * Convert an array of bytes into a hex string.
     * 
     * @param bytes
     *            the array of bytes to convert.
     * @return a dense hex string without spaces.
     */
    public static String bytesToHex(byte[] bytes) {
        return bytesToHex(bytes, false);
    }

    /**
     * Convert an array of bytes into a hex string.
     * 
     * @param bytes
     *            the array of bytes to convert.
     * @param spaces
     *            <code>true</code> to add spaces between the hex bytes for
     *            readability.
     * @return the hex representation of the byte array.
     */
    public static String bytesToHex(byte[] bytes, boolean spaces) {
        // With spaces, a trailing space also follows the last byte. An empty array gives "".
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            // Masking turns the signed byte into 0..255, so -1 becomes 0xff and prints "ff" rather
            // than "ffffffff".
            int val = b & 0xff;
            // Pads one-digit values so each byte takes two characters: 0x0a gives "0a". A 16-byte
            // MD5 digest therefore gives 32 characters.
            if (val < 0x10) {
                out.append('0');
            }
            out.append(Integer.toHexString(val));
            if (spaces) {
                out.append(' ');
            }
        }
        return out.toString();
    }

    /*
     * Read an input stream and compute the hash.
     * 
     * @param in
     *            input stream.
     * @return the EDAM-style MD5 based on the content.
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    public static byte[] hash(InputStream in) throws IOException, NoSuchAlgorithmException {
        // Reads the stream to its end but leaves closing to the caller. Returns the 16-byte MD5
        // digest.
        MessageDigest md = null;
        md = MessageDigest.getInstance(EDAM_HASH_ALGORITHM);

        byte[] buf = new byte[4096];
        int len;

        while ((len = in.read(buf)) != -1) {
            md.update(buf, 0, len);
        }

        return md.digest();
    }
    
    /**
     * Returns null if the uri cannot be opened or read. The stream is always closed here.
     */
    public static byte[] getMD5(Context ctx, Uri uri) {
        ContentResolver cr = ctx.getContentResolver();
        BufferedInputStream bis = null;
        byte[] hashValue = null;
        
        try {
            bis = new BufferedInputStream(cr.openInputStream(uri), 4096);
            
            hashValue = hash(bis);
        } catch (Exception e) {
            Log.e("Util", "Unable to open uri: " + uri, e);
        } finally {
            if (null != bis) {
                try {
                    bis.close();
                } catch (IOException e) {
                    Log.e("Util", "bis.close()::error" + e.toString(), e);
                }
            }
        }
        
        return hashValue;
    }

    /**
     * Overwrites outFile and returns the bytes copied: 0 for an empty source, or -1 on an I/O
     * error. Both src and the output file are closed in every case, so the caller must not reuse
     * src.
     */
    public static long copyFile(InputStream src, File outFile) {
        FileOutputStream fos = null;
        long totalBytes = 0;
        try {
            if(!outFile.exists()) {
                outFile.createNewFile();
            }
            fos = new FileOutputStream(outFile, false);

            byte[] buf = new byte[1024];
            int i = 0;
            // read may return 0 without reaching the end. Only -1 ends the loop.
            while ((i = src.read(buf)) >= 0) {
                if(i > 0) {
                    totalBytes += i;
                    fos.write(buf, 0, i);
                }
            }
            fos.flush();

            return totalBytes;
        } catch (IOException e) {
            return -1;
        } finally {
            if (fos != null) {
                try {
                    // sync pushes the written bytes to storage before the file is closed.
                    fos.getFD().sync();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (src != null) {
                try {
                    src.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * A random UUID string is 36 characters, which matches the VARCHAR(36) local_id column.
     */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
