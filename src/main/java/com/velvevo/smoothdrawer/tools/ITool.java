/*
 * Contract shared by the drawing tools: colour, alpha and width settings, touch input through
 * onNewPoint and onEndPoint, rendering through onDraw with base and work layer bitmaps, and
 * recording through DrawItem. PostDrawingListener lets a tool report when drawing is finished and
 * when the view should be invalidated. Custom pattern methods accept either a bitmap or a pattern
 * name.
 */
package com.velvevo.smoothdrawer.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.velvevo.smoothdrawer.format.DrawItem;

public interface ITool {
	/**
	 * Tools accept line widths from 1 to 90; the half value is 45.
	 */
	public static final int LINE_WIDTH_RANGE_MIN = 1;
	public static final int LINE_WIDTH_RANGE_MAX = 90;
	public static final int LINE_WIDTH_RANGE_HALF = (LINE_WIDTH_RANGE_MAX / 2);
	/**
	 * Alpha values run from 0 to 255.
	 */
	public static final int ALPHA_MIN = 0;
	public static final int ALPHA_MAX = 255;
	public static interface PostDrawingListener {
		public void onDrawingFinished();
		public void onInvalidate();
	}
	
	public void onRecreate();
    public void onRecreate(Bitmap bitmap);

	String getName();
	int getType();
	
	int getColor();
	void setColor(int color);	
	
	boolean setLineWidth(int width);
	
	boolean isAlphaSupported();
	boolean setAlpha(int value);
	int getAlpha();
	
	public boolean isLineWidthSupported();
	public int getLineWidth();
	public int getLineWidthPixels();
	
	boolean onNewPoint(MotionEvent event, VelocityTracker velocity);
	boolean onEndPoint(MotionEvent event, VelocityTracker velocity);
	void onDraw(Canvas canvas);
	void onNewBaseLayout(Bitmap bitmap);
	void onNewWorkLayout(Bitmap bitmap);
	/**
	 * Area the caller should redraw after a draw step.
	 */
	public Rect getUpdatedRegion();
	public void setLoading(boolean isLoading);
	
	public void setPostDrawingListener(PostDrawingListener listener);
	public boolean isPostDrawingFinished();
	public boolean isImageChanged();
	public boolean isPostDrawingTool();
	
	public DrawItem createDrawItem();
	public void onDrawItem(DrawItem item, Canvas canvas);
	
	public Bitmap getCustomPattern();
	public boolean setCustomPattern(Bitmap bitmap);
	public boolean setCustomPattern(String patternName);
	public void setCustomPatternSpacing(int percent);
	
	public void onDestroy();
}
