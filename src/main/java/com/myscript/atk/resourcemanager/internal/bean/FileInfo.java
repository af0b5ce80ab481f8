/*
 * Holds the file name, hash, int size and Uri of one file as plain mutable fields with getters and
 * setters, and applies no checks to the values set.
 */
package com.myscript.atk.resourcemanager.internal.bean;

import android.net.Uri;

public class FileInfo
{

  private String mFilename;

  private String mHash;

  private int mSize;

  private Uri mUri;

  public String getFilename()
  {
    return mFilename;
  }

  public void setFilename(String filename)
  {
    mFilename = filename;
  }

  public String getHash()
  {
    return mHash;
  }

  public void setHash(String hash)
  {
    mHash = hash;
  }

  public int getSize()
  {
    return mSize;
  }

  public void setSize(int size)
  {
    mSize = size;
  }

  public Uri getUri()
  {
    return mUri;
  }

  public void setUri(Uri mUri)
  {
    this.mUri = mUri;
  }
}
