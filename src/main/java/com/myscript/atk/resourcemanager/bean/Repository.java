package com.myscript.atk.resourcemanager.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * This class represents data information about a repository.
 */
public class Repository implements android.os.Parcelable {

    /**
     * Name of the repository.
     */
    private String mName;

    /**
     * URL from which we fetch the list of available languages.
     */
    private Uri mRemoteUri;
    /**
     * Folder to which the downloaded languages should be copied.
     */
    private File mLocalFolder;
    /**
     * Folder to move into the local folder when we build this folder. Can be null.
     */
    private File mPreloadFolder;
    /**
     * Folder where built-in languages live. Can be null.
     */
    private String mAssetsFolder;

    /**
     * Creates a new Repository.
     *
     * @param name         Name of the repo
     * @param remoteUrl    the URL from which we fetch the list of available languages
     * @param localFolder  absolute path to the folder to which the downloaded languages should be copied
     * @param preloadFolder absolute path to the folder to move into the local folder when we build this folder. Can be null
     * @param assetsFolder relative path to the assets folder where built-in languages live. Can be null
     */
    public Repository(String name, Uri remoteUrl, File localFolder, File preloadFolder, String assetsFolder) {
        mName = name;
        mRemoteUri = remoteUrl;
        mLocalFolder = localFolder;
        mPreloadFolder = preloadFolder;
        mAssetsFolder = assetsFolder;
    }

    /**
     * Get the name of the repository.
     *
     * @return the name of the repository.
     */
    public String getName() {
        return mName;
    }

    /**
     * Get the remote URI of the repository. This represents the URI that will be used to obtain the list of available languages.
     *
     * @return the remote URI of the repository.
     */
    public Uri getRemoteUri() {
        return mRemoteUri;
    }

    /**
     * Get the local folder of the repository.
     *
     * @return the local folder of the repository.
     */
    public File getLocalFolder() {
        return mLocalFolder;
    }

    public File getPreloadFolder() {
        return mPreloadFolder;
    }

    public String getAssetsFolder() {
        return mAssetsFolder;
    }

    /**
     * No file descriptors are written into the parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that Repository(Parcel) reads back in the same
        // order, so adding, removing or reordering a field here must be mirrored there. writeValue
        // and writeString both record null, so a null preload or assets folder survives the round
        // trip.
        dest.writeString(mName);
        dest.writeValue(mRemoteUri);
        dest.writeValue(mLocalFolder);
        dest.writeValue(mPreloadFolder);
        dest.writeString(mAssetsFolder);
    }

    /**
     * Creator of this parcelable.
     */
    public static final Parcelable.Creator<Repository> CREATOR = new Parcelable.Creator<Repository>() {
        // Android requires this static CREATOR to rebuild a Repository from a parcel. It delegates
        // to the protected Parcel constructor.
        @Override
        public Repository createFromParcel(Parcel in) {
            return new Repository(in);
        }

        @Override
        public Repository[] newArray(int size) {
            return new Repository[size];
        }
    };

    /**
     * Two repositories are equal only when all five fields match, with two nulls counting as a
     * match. hashCode uses the same five fields, so equal objects hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Repository that = (Repository) o;

        if (mAssetsFolder != null ? !mAssetsFolder.equals(that.mAssetsFolder) : that.mAssetsFolder != null)
            return false;
        if (mLocalFolder != null ? !mLocalFolder.equals(that.mLocalFolder) : that.mLocalFolder != null)
            return false;
        if (mPreloadFolder != null ? !mPreloadFolder.equals(that.mPreloadFolder) : that.mPreloadFolder != null)
            return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null)
            return false;
        if (mRemoteUri != null ? !mRemoteUri.equals(that.mRemoteUri) : that.mRemoteUri != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // This is the usual 31-multiplier combination, where a null field contributes 0. With
        // every field null the result is 0.
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + (mRemoteUri != null ? mRemoteUri.hashCode() : 0);
        result = 31 * result + (mLocalFolder != null ? mLocalFolder.hashCode() : 0);
        result = 31 * result + (mPreloadFolder != null ? mPreloadFolder.hashCode() : 0);
        result = 31 * result + (mAssetsFolder != null ? mAssetsFolder.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Repository{" + "mName='" + mName + '\'' + ", mRemoteUri=" + mRemoteUri + ", mLocalFolder=" + mLocalFolder + ", mPreloadFolder="
                + mPreloadFolder + ", mAssetsFolder='" + mAssetsFolder + '\'' + '}';
    }

    protected Repository(Parcel in) {
        mName = in.readString();
        // readValue reads back the type tag that writeValue stored. The Uri is rebuilt as a
        // Parcelable and each File through Java serialization, which is why a class loader is
        // passed.
        mRemoteUri = (Uri) in.readValue(Uri.class.getClassLoader());
        mLocalFolder = (File) in.readValue(File.class.getClassLoader());
        mPreloadFolder = (File) in.readValue(File.class.getClassLoader());
        mAssetsFolder = in.readString();
    }
}
