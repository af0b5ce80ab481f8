package com.myscript.atk.resourcemanager.exception;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An error of the resource manager service that can cross the binder to a client: only its
 * message goes through the parcel.
 */
public class ResourceManagerThrowable extends Throwable implements Parcelable {

    private static final long serialVersionUID = 1L;

    public ResourceManagerThrowable(String message) {
        super(message);
    }

    /**
     * Keeps the cause's message, so the client sees it after the parcel.
     */
    public ResourceManagerThrowable(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    protected ResourceManagerThrowable(Parcel in) {
        super(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getMessage());
    }

    public static final Parcelable.Creator<ResourceManagerThrowable> CREATOR = new Parcelable.Creator<ResourceManagerThrowable>() {
        @Override
        public ResourceManagerThrowable createFromParcel(Parcel in) {
            return new ResourceManagerThrowable(in);
        }

        @Override
        public ResourceManagerThrowable[] newArray(int size) {
            return new ResourceManagerThrowable[size];
        }
    };
}
