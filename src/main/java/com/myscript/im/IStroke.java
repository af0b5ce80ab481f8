package com.myscript.im;

/**
 * One pen stroke as the recognizer reads it: an ordered list of points.
 *
 * Recognizer.addStroke reads getPointCount once, then getX and getY for each index from 0 to
 * getPointCount() - 1.
 */
public interface IStroke
{
  /**
   * @return the number of points in the stroke, 0 or more.
   */
  int getPointCount();

  /**
   * @param index [in] point index, from 0 to getPointCount() - 1.
   * @return the horizontal coordinate of the point.
   * @throws IndexOutOfBoundsException when index is out of range.
   */
  float getX(int index) throws IndexOutOfBoundsException;

  /**
   * @param index [in] point index, from 0 to getPointCount() - 1.
   * @return the vertical coordinate of the point.
   * @throws IndexOutOfBoundsException when index is out of range.
   */
  float getY(int index) throws IndexOutOfBoundsException;
}
