/*
 * Estimates how far a touch stroke will travel in the next display frame. predictionFilter must
 * get ACTION_DOWN first, which clears the filters and records the start point. Each ACTION_MOVE
 * then measures the step from the last point and smooths its speed and turning angle. Only after
 * six fast, nearly straight steps in a row does it set a nonzero offset. getPredictedX and
 * getPredictedY return that offset as a pixel displacement from the current point, or 0 when no
 * prediction holds.
 */
package com.lge.qmemoplus.ui.editor.pen.util;

import android.content.Context;
import android.view.MotionEvent;

public class Prediction {
    private float mPredictedX = 0, mPredictedY = 0;
    private final int PREDICT_CHECK_EVENT_COUNT = 5;
    /**
     * Taken as the time between move events. Dividing a step by it gives pixels per millisecond,
     * and multiplying back gives one frame's travel.
     */
    private final float VSYNC_TIMING = 16.6F;

    private float mPrevVelocX;

    private float mPrevVelocY;

    private float mCurVelocX;

    private float mCurVelocY;

    private float mLastPosX;

    private float mLastPosY;

    private int mCount = 0;

    private double xdpi;

    private double ydpi;

    private float x_est_last;
    private float y_est_last;

    private float mLastdX;

    private float mLastdY;

    private float ratio_est = 0;

    private float distance_est = 0;

    private float mLastDegree = 0;

    public Prediction(Context context) {

        xdpi = context.getResources().getDisplayMetrics().xdpi;
        ydpi = context.getResources().getDisplayMetrics().ydpi;

        init();
    }

    public void init() {
        mCurVelocX = 0;
        mCurVelocY = 0;
        mPrevVelocX = 0;
        mPrevVelocY = 0;

        mCount = 0;

        x_est_last = 0;
        y_est_last = 0;
        mLastDegree = 0;
        distance_est = 0;
        ratio_est = 0;

    }

    public float getPredictedX() {
        return mPredictedX;
    }

    public float getPredictedY() {
        return mPredictedY;
    }
    private float getDegree(float dx, float dy) {
        // Maps the direction into [0, 360). For example, dx = -1 and dy = -1 give atan2 = -135
        // degrees, which is stored as 225.
        float degree = (float) Math.atan2(dy, dx) * 180 / (float) Math.PI;
        if (degree < 0) {
            degree += 360;
        }
        return degree;
    }
    /**
     * Adds the previous step, still held in mLastdX/mLastdY, to the current one. It returns how
     * far the direction of that two-step sum turns from lastDegree, wrapped to [-180, 180], so a
     * turn from 350 to 10 counts as 20, not -340.
     */
    private float getDeltaDegree(float dx, float dy, float lastDegree) {
        float curDegree;
        float deltaDegree = 0;

        mLastdX += dx;
        mLastdY += dy;

        curDegree = getDegree(mLastdX, mLastdY);
        deltaDegree = curDegree - lastDegree;
        if (deltaDegree > 180) {
            deltaDegree -= 360;
        } else if (deltaDegree < -180) {
            deltaDegree += 360;
        }
        mLastdX = dx;
        mLastdY = dy;

        return deltaDegree;
    }

    private float distance_filter(float distance) {
        final float filter_depth = 0.5f;
        // Moves the estimate halfway toward each new sample; starting from 0 after ACTION_DOWN, an
        // input of 144 gives 72.
        distance_est = distance_est + (distance - distance_est) * filter_depth;
        return distance_est;
    }
    private float ratio_filter(float ratio) {
        final float filter_depth = 0.2f;
        // Moves a fifth of the way toward each sample, so the ratio reacts more slowly than the
        // distance does; starting from 0, an input of 5 gives 1.
        ratio_est = ratio_est + (ratio - ratio_est) * filter_depth;
        return ratio_est;
    }
    public void predictionFilter(MotionEvent event, float x, float y) {
        // Other actions, such as ACTION_UP, change nothing, so the last offset can still be read
        // until the next ACTION_DOWN.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mCount = 0;
            x_est_last = 0;
            y_est_last = 0;

            mLastDegree = 0;
            distance_est = 0;
            ratio_est = 0;
            mPredictedX = mPredictedY = 0;

            mLastPosX = x;
            mLastPosY = y;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaX = x - mLastPosX;
            float deltaY = y - mLastPosY;

            float degree = getDegree(deltaX, deltaY);
            float deltaDegree = 0;

            float x_est;
            float y_est;

            // x, y distance on 1000 frame per second
            x_est = deltaX / VSYNC_TIMING;
            y_est = deltaY / VSYNC_TIMING;

            float distanceX = (float) (deltaX * 25.4f / xdpi);
            float distanceY = (float) (25.4f * deltaY / ydpi);
            float distanceD = (float) Math.sqrt(distanceX * distanceX + distanceY
                    * distanceY);

            // Converts the step from millimetres into the scale of the thresholds below. On a 420
            // dpi screen, a 10 pixel step is about 0.60 mm, which gives 144 before filtering.
            float distanceFrame = distance_filter(distanceD * 1000 / 4.2F);

            // Shrinks as the step grows: 1000 / (50 + 100) is about 6.7, while 1000 / (900 + 100)
            // is 1.
            float ratio = ratio_filter(1000 / (distanceFrame + 100));

            deltaDegree = getDeltaDegree(deltaX, deltaY, mLastDegree);

            // Equals x_est_last + 0.8 * (x_est - x_est_last), so the smoothed velocity moves 80
            // percent of the way toward the new one.
            x_est_last = (x_est_last * 100 + (x_est - x_est_last) * 80) / 100;
            y_est_last = (y_est_last * 100 + (y_est - y_est_last) * 80) / 100;

            int distanceThreshold = 50;
            int thetaThreshold = 4;
            // Once a run is under way, a shorter step (30) and a wider turn (5 degrees) are enough
            // to keep it going.
            if (mCount > PREDICT_CHECK_EVENT_COUNT) {
                // High speed condition
                distanceThreshold = 30;
                thetaThreshold = 5;
            }
            if (distanceFrame > distanceThreshold && Math.abs(deltaDegree) < thetaThreshold) {
                mCount++;
                if (mCount > PREDICT_CHECK_EVENT_COUNT) {

                    // The target is one frame of smoothed travel scaled by ratio, and the offset
                    // moves 80 percent of the way toward it on each step.
                    mPredictedX = (mPredictedX * 100
                            + (x_est_last * VSYNC_TIMING * ratio - mPredictedX) * 80) / 100;
                    mPredictedY = (mPredictedY * 100
                            + (y_est_last * VSYNC_TIMING * ratio - mPredictedY) * 80) / 100;
                } else {
                    mPredictedX = mPredictedY = 0;
                }
            } else {
                // A slow or turning step ends the run, so a prediction appears again only after
                // six more qualifying steps.
                mCount = 0;
                mPredictedX = mPredictedY = 0;
            }
            mLastPosX = x;
            mLastPosY = y;
            mLastDegree = degree;
        }
    }

}
