/*
 * Holds one note's id, title, tags, attachments, app data, content class, update time and usn so
 * it can be passed between Android components as a Parcelable. writeToParcel and the private
 * Parcel constructor must handle the fields in the same order, because a Parcel is read back by
 * position. deepCopy builds a new Note with fresh attachment and tag lists, so changing the copy's
 * lists leaves the original alone.
 */
package com.evernote.intentsync;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Note implements Parcelable {

    String mId;
    ArrayList<Attachment> mAttachments;
    String mTitle;
    ArrayList<String> mTags;
    String mAppData;
    String mContentClass;
    /**
     * Has no accessor; it moves only through the Parcel, toString and deepCopy.
     */
    int mUsn;
    long mUpdated;
    
    public Note() {
    }

    public String getId() {
        return mId;
    }
    
    public void setId(String id) {
        mId = id;
    }
    
    /**
     * Returns the note's own list, so changes made through it change this note.
     */
    public ArrayList<Attachment> getAttachments() {
        return mAttachments;
    }
    
    public void setAttachments(ArrayList<Attachment> attachments) {
        mAttachments = attachments;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public void setTitle(String title) {
        mTitle = title;
    }

    public ArrayList<String> getTags() { return mTags; }
    
    public void setTags(ArrayList<String> tags) {
        mTags = tags;
    }
    
    public long getUpdated() {
        return mUpdated;
    }
    
    public void setUpdated(long updated) {
        mUpdated = updated;
    }
    
    public String getAppData() {
        return mAppData;
    }

    public void setAppData(String appData) {
        mAppData = appData;
    }
    
    public String getContentClass() {
        return mContentClass;
    }
    
    public void setContentClass(String contentClass) {
        mContentClass = contentClass;
    }
    
    //Parcelable implementation
    public static final Parcelable.Creator<Note> CREATOR =
            new Parcelable.Creator<Note>() {
                // Android calls this to rebuild a Note from a Parcel; it hands off to the private
                // constructor, which reads fields in write order.
                public Note createFromParcel(Parcel in) {
                    return new Note(in);
                }
 
                public Note[] newArray(int size) {
                    return new Note[size];
                }
            };
    
    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is id, attachments, title, app data, content class, updated, tags, usn; changing
     * it here without the same change in Note(Parcel) shifts every later field on read.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mId);
        out.writeTypedList(mAttachments);
        out.writeString(mTitle);
        out.writeString(mAppData);
        out.writeString(mContentClass);
        out.writeLong(mUpdated);
        out.writeStringList(mTags);
        out.writeInt(mUsn);
    }
    
    private Note(Parcel in) {
        mId = in.readString();
        // readTypedList fills a list it is given rather than returning one, so the list must exist
        // before reading.
        mAttachments = new ArrayList<Attachment>();
        in.readTypedList(mAttachments, Attachment.CREATOR);
        mTitle = in.readString();
        mAppData = in.readString();
        mContentClass = in.readString();
        mUpdated = in.readLong();
        mTags = in.createStringArrayList();
        mUsn = in.readInt();
    }
    
    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("[");
        strBuilder.append("mId=").append(mId);
        strBuilder.append(" mAttachments=[").append("");
        // A null attachments list prints the same as an empty one, as a bare pair of brackets.
        if(mAttachments != null) {
            for(Attachment attach : mAttachments) {
                strBuilder.append(attach).append(" ");
            }
        }
        strBuilder.append("] mTitle=").append(mTitle);
        strBuilder.append(" mAppData=").append(mAppData);
        strBuilder.append(" mContentClass=").append(mContentClass);
        strBuilder.append(" mUpdated=").append(mUpdated);
        strBuilder.append(" mTags=").append(mTags);
        strBuilder.append(" mUsn=").append(mUsn);
        return strBuilder.toString();
    }

    public Note deepCopy(){
        Note dupe = new Note();

        // Strings are immutable, so id, title, app data and content class are shared rather than
        // copied.
        dupe.mId = mId;

        if(mAttachments != null) {
            dupe.mAttachments = new ArrayList<>();
            for (Attachment attach : mAttachments) {
                // Only file name, file uri and mime are set on each new Attachment.
                Attachment dupeAttach = new Attachment();
                dupeAttach.setFileName(attach.getFileName());
                dupeAttach.setFileUri(attach.getFileUri());
                dupeAttach.setMime(attach.getMime());
                dupe.mAttachments.add(dupeAttach);
            }
        }

        dupe.mTitle = mTitle;
        dupe.mAppData = mAppData;

        // A null tag list stays null in the copy instead of becoming an empty list.
        if(mTags != null) {
            dupe.mTags = new ArrayList<>();
            dupe.mTags.addAll(mTags);
        }
        dupe.mContentClass = mContentClass;
        dupe.mUpdated = mUpdated;
        dupe.mUsn = mUsn;

        return dupe;
    }
}
