/*
 * Tracks a batch of file downloads keyed by long download id. addDownloadId registers an id as
 * pending under a destination folder, setDownloadComplete moves it to the completed set, and
 * isDownloadComplete compares the completed ids with the number of registrations. Per-id maps hold
 * the latest byte count, the destination file, the local file and the hash.
 * findLocalFileDyDestinationName joins these maps with the folder grouping to find a file by name
 * within one folder.
 */
package com.myscript.atk.resourcemanager.internal.bean;

import android.util.ArrayMap;
import android.util.ArraySet;

import androidx.collection.LongSparseArray;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DownloadInfo
{
  private final Set<Long> mDownloadPending = new HashSet<>();

  private final Set<Long> mDownloadCompleted = new HashSet<>();

  private final LongSparseArray<Integer> mDownloadedSoFar = new LongSparseArray<>();

  private final LongSparseArray<File> mDestinationFiles = new LongSparseArray<>();

  private final LongSparseArray<File> mLocalFiles = new LongSparseArray<>();

  private final LongSparseArray<String> mFilesHash = new LongSparseArray<>();

  /**
   * Groups download ids by the destination folder passed to addDownloadId; a folder's set is
   * created when its first id is added.
   */
  private final Map<String, Set<Long>> mFolderDownloadIds = new ArrayMap<>();

  /**
   * Counts addDownloadId calls rather than distinct ids, so registering the same id twice raises
   * it by two while the pending set keeps one entry.
   */
  private int mFileCount;

  private int mAlreadyExistSize;

  private int mSize;

  public long[] getDownloadPendingIds()
  {
    return toArray(mDownloadPending);
  }

  public long[] getDownloadCompleted()
  {
    return toArray(mDownloadCompleted);
  }

  public long[] getDownloadIds()
  {
    long[] downloadIds = new long[mDownloadPending.size() + mDownloadCompleted.size()];

    int i = 0;
    for (long downloadId : mDownloadPending)
    {
      downloadIds[i++] = downloadId;
    }
    for (long downloadId : mDownloadCompleted)
    {
      downloadIds[i++] = downloadId;
    }

    return downloadIds;
  }

  /**
   * Returns the stored set itself, so changes made through it alter this object's grouping; an
   * unknown folder yields a new empty set that is not stored.
   */
  public Set<Long> getDownloadIds(String folderName)
  {
    Set<Long> longs = mFolderDownloadIds.get(folderName);

    return longs == null ? new ArraySet<Long>() : longs;
  }

  /**
   * Emptiness follows the destination files only: ids added without setDestinationFile still leave
   * this true.
   */
  public boolean isEmpty()
  {
    return (mDestinationFiles.size() == 0);
  }

  public void addDownloadId(long downloadId, String destFolder)
  {
    mFileCount++;
    mDownloadPending.add(downloadId);

    Set<Long> folderDownloadIds = mFolderDownloadIds.get(destFolder);
    if (folderDownloadIds == null)
    {
      folderDownloadIds = new ArraySet<>();
      mFolderDownloadIds.put(destFolder, folderDownloadIds);
    }
    folderDownloadIds.add(downloadId);
  }

  public void setDownloadComplete(long downloadId)
  {
    mDownloadCompleted.add(downloadId);
    mDownloadPending.remove(downloadId);
  }

  /**
   * Overwrites the previous value for the id, so each id keeps only its latest byte count and the
   * sum below does not count an update twice.
   */
  public void setDownloadedSoFar(long downloadId, int downloadedSoFar)
  {
    mDownloadedSoFar.put(downloadId, downloadedSoFar);
  }

  /**
   * Sums the latest count of every id; for example, ids reporting 100 and 250 give 350.
   */
  public int getDownloadedSoFar()
  {
    int downloadedSoFar = 0;

    for (int i = 0; i < mDownloadedSoFar.size(); i++)
    {
      downloadedSoFar += mDownloadedSoFar.valueAt(i);
    }

    return downloadedSoFar;
  }

  public void setAlreadyExistSize(int alreadyExistSize)
  {
    mAlreadyExistSize = alreadyExistSize;
  }

  public int getAlreadyExistSize()
  {
    return mAlreadyExistSize;
  }

  /**
   * True when as many ids have completed as were registered; with no registration both are zero,
   * so an untouched object reports complete.
   */
  public boolean isDownloadComplete()
  {
    return mDownloadCompleted.size() == mFileCount;
  }

  public void setDestinationFile(long downloadId, File destinationFile)
  {
    mDestinationFiles.put(downloadId, destinationFile);
  }

  public File getDestinationFile(long downloadId)
  {
    return mDestinationFiles.get(downloadId);
  }

  public void setLocalFile(long downloadId, File localFile)
  {
    mLocalFiles.put(downloadId, localFile);
  }

  public File getLocalFile(long downloadId)
  {
    return mLocalFiles.get(downloadId);
  }

  public void setFileHash(long downloadId, String hash)
  {
    mFilesHash.put(downloadId, hash);
  }

  public String getFileHash(long downloadId)
  {
    return mFilesHash.get(downloadId);
  }

  public int getSize()
  {
    return mSize;
  }

  public void setSize(int size)
  {
    mSize = size;
  }

  private long[] toArray(Set<Long> set)
  {
    if (set == null)
    {
      return new long[0];
    }

    long[] array = new long[set.size()];

    int i = 0;
    for (long value : set)
    {
      array[i++] = value;
    }

    return array;
  }

  public Set<String> getFolders()
  {
    return mFolderDownloadIds.keySet();
  }

  /**
   * Scans every destination file, keeps those whose id belongs to the folder and whose name equals
   * filename, and returns the local file of the last such match; no match, or a match without a
   * local file, gives null.
   */
  public File findLocalFileDyDestinationName(String filename, String folder)
  {
    File localFile = null;
    Set<Long> folderDownloadIds = getDownloadIds(folder);

    for (int i = 0; i < mDestinationFiles.size(); i++)
    {
      if (folderDownloadIds.contains(mDestinationFiles.keyAt(i)))
      {
        if (mDestinationFiles.valueAt(i).getName().equals(filename))
        {
          long langDownloadId = mDestinationFiles.keyAt(i);
          localFile = mLocalFiles.get(langDownloadId);
        }
      }
    }

    return localFile;
  }
}
