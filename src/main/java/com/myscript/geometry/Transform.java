package com.myscript.geometry;

/**
 * <i>Structure</i> that represents an affine transform as a standard 3x3 matrix
 * of real numbers, where the bottom row is assumed to be 0 0 1, <i>i.e.</i>
 * <br>
 * a b c <br>
 * d e f <br>
 * 0 0 1 <br>
 * and whose general form applied to a 2D point x y is <br>
 * xnew = a*x + b*y + c <br>
 * ynew = d*x + e*y + f <br>
 * 
 */
public final class Transform
{
  public float a;
  public float b;
  public float c;
  public float d;
  public float e;
  public float f;

  /**
   * <p>
   * Creates a new initialized {@code Transform} instance implementing the
   * identity transform.
   * </p>
   * 
   * @see #setIdentity()
   */
  public Transform()
  {
    // Identity: a = e = 1 and all else 0, so every point maps to itself.
    a = 1.0f;
    b = 0.0f;
    c = 0.0f;
    d = 0.0f;
    e = 1.0f;
    f = 0.0f;
  }

  /**
   * <p>
   * Creates a new initialized {@code Transform} instance with the specified
   * internal values.
   * </p>
   * <p>
   * In the general case, the new instance implements the linear transform with
   * the following coefficients:
   * </p>
   * <code><br>
	a &nbsp b &nbsp c<br>
	d &nbsp e &nbsp f<br>
	0 &nbsp 0 &nbsp 1<br><br>
	</code>
   * 
   * @param a
   *          the first coefficient of the resulting matrix
   * @param b
   *          the second coefficient of the resulting matrix
   * @param c
   *          the third coefficient of the resulting matrix
   * @param d
   *          the fourth coefficient of the resulting matrix
   * @param e
   *          the fifth coefficient of the resulting matrix
   * @param f
   *          the last coefficient of the resulting matrix
   * 
   * @see #Transform(float[])
   * @see #Transform(Transform)
   */
  public Transform(float a, float b, float c, float d, float e, float f)
  {
    this.a = a;
    this.b = b;
    this.c = c;
    this.d = d;
    this.e = e;
    this.f = f;
  }

  /**
   * <p>
   * Creates a new initialized {@code Transform} instance that implements the
   * same transform as the specified one.
   * </p>
   * 
   * @param other
   *          the transform to copy
   * 
   * @throws NullPointerException
   *           if <i>other</i> is <i>null</i>
   * @see #Transform(float[])
   * @see #Transform(float, float, float, float, float, float)
   */
  public Transform(Transform other) throws NullPointerException
  {
    if (other == null)
    {
      throw new NullPointerException(
          "invalid transform: null is not allowed");
    }
    // Values are copied, so later changes to other do not affect the new instance.
    a = other.a;
    b = other.b;
    c = other.c;
    d = other.d;
    e = other.e;
    f = other.f;
  }

  /**
   * <p>
   * Creates a new initialized transform instance with the specified internal
   * values.
   * </p>
   * <p>
   * In the general case, the new instance implements the linear transform with
   * the following coefficients:
   * </p>
   * <code>
    m[0] &nbsp m[1] &nbsp m[2]<br>
	m[3] &nbsp m[4] &nbsp m[5]<br>
	0 &nbsp 0 &nbsp 1<br><br>
	</code>
   * 
   * @param m
   *          the array of coefficients of the resulting matrix (must have 6
   *          elements)
   * 
   * @throws NullPointerException
   *           if <i>m</i> is null
   * @throws IllegalArgumentException
   *           if <i>m</i> is an array that does not have 6 elements
   * @see #Transform()
   * @see #Transform(Transform)
   * @see #Transform(float, float, float, float, float, float)
   */
  public Transform(float[] m) throws NullPointerException,
      IllegalArgumentException
  {
    if (m == null)
    {
      throw new NullPointerException("invalid m: null is not allowed");
    }
    if (m.length != 6)
    {
      throw new IllegalArgumentException("invalid m: must have 6 elements");
    }
    // Row-major order: m[0..2] fill the top row (a, b, c) and m[3..5] the second row (d, e, f).
    this.a = m[0];
    this.b = m[1];
    this.c = m[2];
    this.d = m[3];
    this.e = m[4];
    this.f = m[5];
  }

  /**
   * <p>
   * Multiplies the internal matrix with the one made with the specified
   * coefficients.
   * </p>
   * 
   * @param a
   *          the first coefficient of the matrix to multiply with
   * @param b
   *          the second coefficient of the matrix to multiply with
   * @param c
   *          the third coefficient of the matrix to multiply with
   * @param d
   *          the fourth coefficient of the matrix to multiply with
   * @param e
   *          the fifth coefficient of the matrix to multiply with
   * @param f
   *          the last coefficient of the matrix to multiply with
   * 
   * @see #multiply(Transform)
   */
  private final void multiply_(
    double a,
    double b,
    double c,
    double d,
    double e,
    double f)
  {
    // The old values are copied first because each new coefficient reads several old ones after
    // earlier fields have already been overwritten. Products run in double and are rounded to
    // float once per field.
    double my_a = this.a;
    double my_b = this.b;
    double my_c = this.c;
    double my_d = this.d;
    double my_e = this.e;
    double my_f = this.f;

    // This computes this = this * M, so M acts on a point before the existing transform does.
    // Example: identity, then translate(2, 3), then scale(2, 2) maps (1, 1) first to (2, 2), then
    // to (4, 5).
    this.a = (float)(my_a * a + my_b * d);
    this.b = (float)(my_a * b + my_b * e);
    this.c = (float)(my_a * c + my_b * f + my_c);
    this.d = (float)(my_d * a + my_e * d);
    this.e = (float)(my_d * b + my_e * e);
    this.f = (float)(my_d * c + my_e * f + my_f);
  }

  /**
   * <p>
   * Internally combines the current transform with a rotation transform.
   * </p>
   * 
   * @param sa
   *          the sine of the rotation angle (in radian)
   * @param ca
   *          the cosine of the rotation angle (in radian)
   * @param x
   *          the first coordinate of the rotation center
   * @param y
   *          the second coordinate of the rotation center
   * 
   * @see #rotate(double, double, double)
   * @see #rotate(float, float, float)
   */
  private final void rotate_(double sa, double ca, double x, double y)
  {
    // Rotation about (x, y), not the origin. Example: sa = 1, ca = 0 and center (1, 0) give c = 1
    // and f = -1, mapping (2, 0) to (1, 1).
    multiply_(ca, -sa, -ca * x + sa * y + x, sa, ca, -sa * x - ca * y + y);
  }

  /**
   * <p>
   * Internally combines the current transform with an x-axis shear transform.
   * </p>
   * 
   * @param ta
   *          the tangent of sheer angle (in radian)
   * @param y
   *          the second coordinate of the shearing center
   * 
   * @see #shearX(double, double)
   * @see #shearX(float, float)
   */
  private final void shearX_(double ta, double y)
  {
    // A point (px, py) moves to px + ta * (py - y), so points whose Y equals y stay fixed.
    multiply_(1.0, ta, -ta * y, 0.0, 1.0, 0.0);
  }

  /**
   * <p>
   * Internally combines the current transform with a y-axis shear transform.
   * </p>
   * 
   * @param ta
   *          the tangent of sheer angle (in radian)
   * @param x
   *          the first coordinate of the shearing center
   * 
   * @see #shearY(double, double)
   * @see #shearY(float, float)
   */
  private final void shearY_(double ta, double x)
  {
    // A point (px, py) moves to py + ta * (px - x), so points whose X equals x stay fixed.
    multiply_(1.0, 0.0, 0.0, ta, 1.0, -ta * x);
  }

  /**
   * <p>
   * Inverts the transform w.r.t. the geometric transform composition law.
   * </p>
   * 
   * @throws IllegalStateException
   *           if this transform is not invertible
   */
  public void invert() throws IllegalStateException
  {
    double my_a = this.a;
    double my_b = this.b;
    double my_c = this.c;
    double my_d = this.d;
    double my_e = this.e;
    double my_f = this.f;
    double determinant = my_a * my_e - my_b * my_d;

    // Rejects a determinant that is small relative to its two products: it must be at least (|a*e|
    // + |b*d|) / 8388608. Example: a = b = d = e = 1 gives 0 and throws, while a = 2, e = 3, b = d
    // = 1 gives 5 and passes. The check comes before any field is written, so a throw leaves the
    // transform unchanged.
    if (determinant == 0 || Math.abs(determinant) * 8388608 < Math.abs(my_a * my_e)
        + Math.abs(my_b * my_d))
    {
      throw new IllegalStateException("this transform is not invertible");
    }
    // Inverse of the 2x2 linear part, with the translation mapped back through it. Example: a pure
    // translation by (2, 3) inverts to one by (-2, -3).
    this.a = (float)(my_e / determinant);
    this.b = (float)(-my_b / determinant);
    this.c = (float)((my_b * my_f - my_e * my_c) / determinant);
    this.d = (float)(-my_d / determinant);
    this.e = (float)(my_a / determinant);
    this.f = (float)(-(my_a * my_f - my_c * my_d) / determinant);
  }

  /**
   * <p>
   * Multiplies the internal matrix with the specified transform matrix.
   * </p>
   * <p>
   * Multiplying a transform with another transform matrix has the effect of
   * adding the deformation operated by the incoming transform to the existing
   * deformation operated by the transform.
   * </p>
   * 
   * @param other
   *          the transform matrix to multiply with (cannot be <i>null</i>)
   * 
   * @throws NullPointerException
   *           if <i>other</i> is <i>null</i>
   */
  public final void multiply(Transform other) throws NullPointerException
  {
    if (other == null)
    {
      throw new NullPointerException(
          "invalid transform: null is not allowed");
    }
    // Only the values of other are read, so later changes to other do not affect this transform.
    multiply_(other.a, other.b, other.c, other.d, other.e, other.f);
  }

  /**
   * <p>
   * Internally combines the current transform with a rotation transform.
   * </p>
   * 
   * @param angle
   *          the rotation angle (in radian)
   * @param x
   *          the first coordinate of the rotation center
   * @param y
   *          the second coordinate of the rotation center
   * 
   * @see #rotate(float, float, float)
   */
  public final void rotate(double angle, double x, double y)
  {
    // Post-multiplied like every combinator here: the rotation acts on points before the existing
    // transform.
    rotate_(Math.sin(angle), Math.cos(angle), x, y);
  }

  /**
   * <p>
   * Internally combines the current transform with a rotation transform.
   * </p>
   * 
   * @param angle
   *          the rotation angle (in radian)
   * @param x
   *          the first coordinate of the rotation center
   * @param y
   *          the second coordinate of the rotation center
   * 
   * @see #rotate(double, double, double)
   */
  public final void rotate(float angle, float x, float y)
  {
    // The float arguments are widened and the trigonometry runs in double, as in the double
    // overload.
    rotate_(Math.sin(angle), Math.cos(angle), x, y);
  }

  /**
   * <p>
   * Internally combines the current transform with a scale transform.
   * </p>
   * 
   * @param sx
   *          the x-scale value
   * @param sy
   *          the y-scale value
   * 
   * @see #scale(float, float)
   */
  public final void scale(double sx, double sy)
  {
    // A zero factor makes the matrix singular, after which invert throws.
    multiply_(sx, 0.0, 0.0, 0.0, sy, 0.0);
  }

  /**
   * <p>
   * Internally combines the current transform with a scale transform.
   * </p>
   * 
   * @param sx
   *          the x-scale value
   * @param sy
   *          the y-scale value
   * 
   * @see #scale(double, double)
   */
  public final void scale(float sx, float sy)
  {
    multiply_(sx, 0.0, 0.0, 0.0, sy, 0.0);
  }

  /**
   * <p>
   * Sets the internal values of the transform to the identity transform. The
   * identity transform does not transform any point.
   * </p>
   * 
   * @see #Transform()
   */
  public void setIdentity()
  {
    this.a = 1.0f;
    this.b = 0.0f;
    this.c = 0.0f;
    this.d = 0.0f;
    this.e = 1.0f;
    this.f = 0.0f;
  }

  /**
   * <p>
   * Internally combines the current transform with an x-axis shear transform.
   * </p>
   * 
   * @param angle
   *          the shear angle (in radian)
   * @param y
   *          the second coordinate of the shearing center
   * 
   * @see #shearX(float, float)
   */
  public final void shearX(double angle, double y)
  {
    // Angles near plus or minus pi/2 give very large tangents and therefore extreme shears.
    shearX_(Math.tan(angle), y);
  }

  /**
   * <p>
   * Internally combines the current transform with an x-axis shear transform.
   * </p>
   * 
   * @param angle
   *          the shear angle (in radian)
   * @param y
   *          the second coordinate of the shearing center
   * 
   * @see #shearX(double, double)
   */
  public final void shearX(float angle, float y)
  {
    shearX_(Math.tan(angle), y);
  }

  /**
   * <p>
   * Internally combines the current transform with an y-axis shear transform.
   * </p>
   * 
   * @param angle
   *          the shear angle (in radian)
   * @param x
   *          the first coordinate of the shearing center
   * 
   * @see #shearY(float, float)
   */
  public final void shearY(double angle, double x)
  {
    shearY_(Math.tan(angle), x);
  }

  /**
   * <p>
   * Internally combines the current transform with an y-axis shear transform.
   * </p>
   * 
   * @param angle
   *          the shear angle (in radian)
   * @param x
   *          the first coordinate of the shearing center
   * 
   * @see #shearY(double, double)
   */
  public final void shearY(float angle, float x)
  {
    shearY_(Math.tan(angle), x);
  }

  /**
   * <p>
   * Internally combines the current transform with a translation transform.
   * </p>
   * 
   * @param x
   *          the x-translation value
   * @param y
   *          the y-translation value
   * 
   * @see #translate(float, float)
   */
  public final void translate(double x, double y)
  {
    // The translation acts on points before the existing transform. Example: after scale(2, 2),
    // translate(1, 0) moves points by 2 in X in the final result.
    multiply_(1.0, 0.0, x, 0.0, 1.0, y);
  }

  /**
   * <p>
   * Internally combines the current transform with a translation transform.
   * </p>
   * 
   * @param x
   *          the x-translation value
   * @param y
   *          the y-translation value
   * 
   * @see #translate(double, double)
   */
  public final void translate(float x, float y)
  {
    multiply_(1.0, 0.0, x, 0.0, 1.0, y);
  }
}
