package com.myscript.atk.resourcemanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A description for a language languageKey like "fr_FR","en_EN" along with the display name and information on
 * the state of download
 */
public class Language implements Comparable<Language>, Parcelable {

    /**
     * The language code + country code
     * e.g : "fr_FR"
     */
    private String mLanguageKey;

    /**
     * The displayed name of the languageKey
     * e.g :"French"
     */
    private String mDisplayName;

    /**
     * Indicate if the current files of the languageKey are up to date for the ATK
     */
    private Boolean mIsUpToDate;

    /**
     * Indicate if the languageKey is available to download on the server
     */
    private boolean mIsAvailable;

    /**
     * Indicate if the languageKey is copied in cache
     */
    private boolean mIsPreloaded;

    /**
     * Leaves the key and name null and mIsUpToDate null, meaning unknown, until the setters are
     * called.
     */
    public Language() {

    }

    /**
     * Copies every field, including the nullable mIsUpToDate, from a non-null source; a null
     * argument throws NullPointerException.
     */
    public Language(Language clone) {
        mLanguageKey = clone.getLanguageKey();
        mDisplayName = clone.getDisplayName();
        mIsUpToDate = clone.isUpToDate();
        mIsAvailable = clone.isAvailable();
        mIsPreloaded = clone.isPreloaded();
    }

    /**
     * @return the language code + country code
     */
    public String getLanguageKey() {
        return mLanguageKey;
    }

    /**
     * Sets the language code + country code
     *
     * @param languageKey e.g. "fr_FR"
     */
    public void setLanguageKey(String languageKey) {
        this.mLanguageKey = languageKey;
    }

    /**
     * @return the displayed name of the languageKey
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Sets the displayed name of the languageKey
     *
     * @param displayName e.g. "French"
     */
    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    /**
     * Sets if the files of the languageKey is up to date
     *
     * @param isUpToDate true if the files of the languageKey is up to date
     */
    public void setIsUpToDate(Boolean isUpToDate) {
        this.mIsUpToDate = isUpToDate;
    }

    /**
     * @return true if the files of the languageKey is up to date
     */
    public Boolean isUpToDate() {
        // May return null when never set; unboxing the result directly throws
        // NullPointerException.
        return mIsUpToDate;
    }

    /**
     * Sets if the languageKey is available from the server
     *
     * @param isAvailable true if the languageKey is available from the server
     */
    public void setIsAvailable(boolean isAvailable) {
        this.mIsAvailable = isAvailable;
    }

    /**
     * @return true if the languageKey is available from the server
     */
    public boolean isAvailable() {
        return mIsAvailable;
    }

    /**
     * Sets if the languageKey has been copied in cache
     *
     * @param isPreloaded true if the languageKey has been copied in cache
     */
    public void setIsPreloaded(boolean isPreloaded) {
        this.mIsPreloaded = isPreloaded;
    }

    /**
     * @return true if the languageKey has been copied in cache
     */
    public boolean isPreloaded() {
        return mIsPreloaded;
    }

    @Override
    public int compareTo(Language other) {
        // Ordering uses the display name, while equality uses the key. Two languages with the same
        // name and different keys compare as 0 without being equal. A null display name on either
        // side throws NullPointerException.
        return this.mDisplayName.compareTo(other.mDisplayName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Language language = (Language) o;

        // Identity is the language key alone; name and flags are ignored, and two null keys are
        // equal.
        return mLanguageKey != null ? mLanguageKey.equals(language.mLanguageKey) : language.mLanguageKey == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so a Set of Language keeps one entry per
        // key.
        return mLanguageKey != null ? mLanguageKey.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Language{" +
                "mLanguageKey='" + mLanguageKey + '\'' +
                ", mDisplayName='" + mDisplayName +
                '}';
    }


    protected Language(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; changing one side
        // requires the same change on the other.
        mLanguageKey = in.readString();
        mDisplayName = in.readString();
        byte mIsUpToDateVal = in.readByte();
        // Tri-state byte: 0x02 restores null, 0x00 false, any other value true.
        mIsUpToDate = mIsUpToDateVal == 0x02 ? null : mIsUpToDateVal != 0x00;
        mIsAvailable = in.readByte() != 0x00;
        mIsPreloaded = in.readByte() != 0x00;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLanguageKey);
        dest.writeString(mDisplayName);
        // The Boolean takes one byte, with 0x02 reserved for null so the unknown state survives
        // the parcel.
        if (mIsUpToDate == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (mIsUpToDate ? 0x01 : 0x00));
        }
        dest.writeByte((byte) (mIsAvailable ? 0x01 : 0x00));
        dest.writeByte((byte) (mIsPreloaded ? 0x01 : 0x00));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Language> CREATOR = new Parcelable.Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };

    /**
     * Exact, case-sensitive match against the fixed list; a null filename returns false.
     */
    public static boolean isSpecialResources(String filename) {
        boolean isSpecial =  false;
        for (String language : getSpecialResources()) {
            if (language.equals(filename)) {
                isSpecial = true;
                break;
            }
        }
        return isSpecial;
    }

    /**
     * Builds a new list on every call, so a caller may modify it without affecting any other
     * caller.
     */
    public static List<String> getSpecialResources() {
        List <String> resources = new ArrayList<>();
        resources.add("mul");
        resources.add("cyrillic");
        resources.add("latin");
        return resources;
    }
}
