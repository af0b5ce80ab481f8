/*
 * Widget panel that shows a drawing read from a content URI, or plain paper color when there is
 * none. initiate and setDrawUri are invoked remotely by the names in the constants, and both
 * lazily find the image_layout child. setDrawUri opens the URI read-only, decodes a bitmap and
 * closes the descriptor. It then shows the bitmap on a transparent background, or clears the image
 * and paints the default paper color when the URI is null or opening or decoding fails.
 */
package com.lge.qmemoplus.appwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.RemotableViewMethod;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.lge.qmemoplus.R;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

@RemoteViews.RemoteView
public class HomePanelView extends RelativeLayout {
    private static final String TAG = "HomePanelView";
    /**
     * These strings must match the remotable method names, since RemoteViews invokes the methods
     * by name.
     */
    protected static final String METHOD_SET_DRAW_URI = "setDrawUri";
    protected static final String METHOD_INITIATE= "initiate";
    /**
     * Resolved on first use by whichever remote call arrives first, then cached.
     */
    private ImageView mImageLayout;

    public HomePanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public HomePanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HomePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePanelView(Context context) {
        super(context);
    }

    @Override
    public boolean performClick() {
        Log.d(TAG, "Homepanel Clicked");
        return super.performClick();
    }

    @RemotableViewMethod
    public void initiate(boolean isInitial) {
        Log.d(TAG, ":initiate:");
        if (mImageLayout == null) {
            mImageLayout = (ImageView) findViewById(R.id.image_layout);
        }
    }

    @RemotableViewMethod
    public void setDrawUri(Uri fileUri) {
        if (mImageLayout == null) {
            mImageLayout = (ImageView) findViewById(R.id.image_layout);
        }

        // A null URI clears the image and restores the paper color, leaving the panel empty.
        if (fileUri == null) {
            mImageLayout.setImageBitmap(null);
            setBackgroundColor(getResources().getColor(R.color.default_paper_color));
        } else {
            ParcelFileDescriptor parcelFileDescriptor = null;
            // A missing file or denied access is only logged. The descriptor stays null, and the
            // fallback below shows paper color.
            try {
                parcelFileDescriptor = getContext().getContentResolver().openFileDescriptor(
                        fileUri, "r");
            } catch (FileNotFoundException e) {
                Log.d(TAG, "FileNotFoundException : " + e.getMessage());
            } catch (SecurityException e) {
                Log.d(TAG, "SecurityException : " + e.getMessage());
            }
            Bitmap image = null;
            if (parcelFileDescriptor != null) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                BitmapFactory.Options options = null;
                // Null options mean default decoding. An unreadable stream yields a null bitmap,
                // which is handled below.
                image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                try {
                    // The descriptor is closed straight after decoding because the bitmap no
                    // longer needs it. A close failure is logged and the bitmap is still used.
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    Log.d(TAG, "IOException : " + e.getMessage());
                }
            }
            // The background is transparent whenever a bitmap is shown and paper color whenever
            // none is, so the two always stay paired.
            if (image == null) {
                mImageLayout.setImageBitmap(null);
                setBackgroundColor(getResources().getColor(R.color.default_paper_color));
            } else {
                mImageLayout.setImageBitmap(image);
                setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
