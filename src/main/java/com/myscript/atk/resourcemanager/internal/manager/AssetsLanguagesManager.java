/*
 * Copies the asset tree under ResourceManagerConf.getAssetsFolder() into a local folder and
 * returns how many files it wrote. copyAssets times the whole copy and logs the duration, and
 * copyAssetsFolder walks the tree recursively, creating each target folder before copying its
 * entries. copyFile moves the bytes of one asset through NIO channels.
 */
package com.myscript.atk.resourcemanager.internal.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.myscript.atk.resourcemanager.ResourceManagerConf;
import com.myscript.atk.resourcemanager.internal.utils.LogUtil;
import com.myscript.atk.resourcemanager.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

public class AssetsLanguagesManager
{

  private static final boolean DBG = false;

  private static final String TAG = LogUtil.makeLogTag("AssetsLanguagesManager");

  /**
   * Copy assets folder in application local folder
   */
  public int copyAssets(Context context, File languagesLocalFolder) throws IOException
  {
    long start = System.currentTimeMillis();

    int nbFiles = 0;
    nbFiles += copyAssetsFolder(context.getResources().getAssets(),
        ResourceManagerConf.getAssetsFolder(), languagesLocalFolder.getAbsolutePath());

    long end = System.currentTimeMillis();
    // Milliseconds divided by 1000.0 give seconds with a fraction, so 1500 ms logs as 1.5.
    Log.d(TAG, "Duration : " + ((end - start) / 1000.0));

    return nbFiles;
  }

  private static int copyAssetsFolder(AssetManager assetManager, String fromAssetPath, String toPath) throws IOException
  {
    int nbFiles = 0;

    File targetFolder = new File(toPath);
    targetFolder.mkdirs();

    // Folders and files get read and execute permission for everyone and write permission for the
    // owner only.
    targetFolder.setReadable(true, false);
    targetFolder.setWritable(true);
    targetFolder.setExecutable(true, false);

    String[] files = assetManager.list(fromAssetPath);

    for (String filename : files)
    {
      String fullFilename = fromAssetPath + File.separator + filename;
      String[] afiles = assetManager.list(fullFilename);

      // AssetManager.list returns the children of a path; an entry with children is recursed into
      // as a directory, while one with none, including an empty asset folder, takes the file
      // branch.
      if (afiles.length > 0)
      { // directory
        nbFiles += copyAssetsFolder(assetManager, fromAssetPath + File.separator + filename, toPath + File.separator + filename);
      }
      else
      { // file
        InputStream in = assetManager.open(fromAssetPath + File.separator + filename);

        File out = new File(toPath, filename);

        copyFile(in, out);

        out.setReadable(true, false);
        out.setWritable(true);
        out.setExecutable(true, false);
        // Only files are counted, so the total covers files in all nested folders but not the
        // folders themselves.
        nbFiles++;
      }
    }

    return nbFiles;
  }

  private static void copyFile(InputStream in, File out) throws IOException
  {
    ReadableByteChannel readableByteChannel = null;
    FileChannel fileChannel = null;
    try
    {
      // A failure to create the file is only logged; opening the FileOutputStream below then
      // decides whether the copy goes ahead.
      if (!out.isFile() && !out.createNewFile())
        Log.e(TAG, "Unable to create file " + out.getAbsolutePath());

      readableByteChannel = Channels.newChannel(in);
      fileChannel = new FileOutputStream(out).getChannel();

      // Transfers at most the number of bytes that in.available() reports at this point, writing
      // from offset 0 of the target.
      fileChannel.transferFrom(readableByteChannel, 0, in.available());
    }
    finally
    {
      // Closing both channels in finally also runs when the transfer throws.
      IOUtils.closeQuietly(readableByteChannel);
      IOUtils.closeQuietly(fileChannel);
    }
  }

}
