/*
 * Draws a fixed bitmap at the top-left corner of a target rectangle and reports that rectangle as
 * the area it changed. The bitmap is a copy of the source transformed by a matrix. The constructor
 * does all the work and draw only blits the prepared copy. Callers check isSuccessful first,
 * because a failed pen holds no bitmap, matrix or region.
 */
package com.lge.qmemoplus.ui.editor.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.widget.Toast;

import com.lge.qmemoplus.R;

public class StampPen extends PathBasePen {
    private static final String TAG = StampPen.class.getSimpleName();
    private Bitmap mBitmap;
    private Matrix mMatrix;
    private Rect mUpdatedRegion;
    private boolean mIsSuccessful = true;

    public StampPen(Context context, Bitmap bitmap, Matrix m, RectF rect) {
        super(context, null, 1.0f);
        // A null bitmap leaves the bitmap, matrix and region null and marks the pen unsuccessful.
        if (bitmap == null) {
            mIsSuccessful = false;
            return;
        }
        try {
            // Copies the whole source through m with filtering on. The copy can be larger than the
            // source when m scales it, which is where memory can run out.
            mBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            Log.d(TAG, "OutOfMemory");
            Log.d(TAG, "" + e.getLocalizedMessage());
            String type = mContext.getResources().getString(R.string.not_enough_memory_for_lasso, mContext.getResources().getString(R.string.lasso));
            Toast.makeText(mContext, type, Toast.LENGTH_SHORT).show();
            mIsSuccessful = false;
            return;
        }
        mPaint = new Paint();
        mMatrix = new Matrix();
        mMatrix.postTranslate(rect.left, rect.top);
        mUpdatedRegion = new Rect();
        // RectF.round rounds each edge, so (10.4, 20.6, 110.5, 220.2) becomes (10, 21, 111, 220).
        rect.round(mUpdatedRegion);
    }

    public boolean isSuccessful() {
        return mIsSuccessful;
    }

    @Override
    public Rect getUpdatedRegion() {
        return mUpdatedRegion;
    }

    @Override
    public void draw(Canvas c) {
        c.drawBitmap(mBitmap, mMatrix, null);
    }
}
