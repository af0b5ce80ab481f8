/*
 * Holds the integer points of one stroke in input order and hands them to the recognizer through
 * the IStroke accessors. startStroke drops earlier points before adding the first one, addPoint
 * appends, and clearStroke empties the list.
 */
package com.lge.qmemoplus.myscript;

import android.graphics.Point;

import com.myscript.im.IStroke;

import java.util.ArrayList;
import java.util.List;

public class StrokeHolder implements IStroke {

	private final List<Point> mPoints = new ArrayList<>();

	void startStroke(final int x, final int y) {
		mPoints.clear();
		addPoint(x, y);
	}

	void addPoint(final int x, final int y) {
		mPoints.add(new Point(x, y));
	}

	void clearStroke() {
		mPoints.clear();
	}


	@Override
	public int getPointCount() {
		return mPoints.size();
	}


	/**
	 * An index outside 0 to getPointCount()-1 throws IndexOutOfBoundsException from the list; getY
	 * behaves the same.
	 */
	@Override
	public float getX(final int index) throws IndexOutOfBoundsException {
		final Point point = mPoints.get(index);
		float x = 0;
		if (point != null) {
			x = point.x;
		}
		return x;
	}


	@Override
	public float getY(final int index) throws IndexOutOfBoundsException {
		final Point point = mPoints.get(index);
		float y = 0;
		if (point != null) {
			y = point.y;
		}
		return y;
	}


}
