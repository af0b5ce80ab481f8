package com.myscript.shape;

/**
 * ShapeDecoratedLineData encapsulates the data of a decorated line shape primitive.
 */
public final class ShapeDecoratedLineData
{

	/**
	 * The fields are never null after construction or after a setter. equals, hashCode and
	 * toString rely on this.
	 */
	private ShapeLineData line;
	private DecorationType p1Decoration;
	private DecorationType p2Decoration;

	/**
	 * Constructor.
	 * @param p1X : The x-coordinate of the first point of the line (P1).
	 * @param p1Y : The y-coordinate of the first point of the line (P1).
	 * @param p2X : The x-coordinate of the second point of the line (P2).
	 * @param p2Y : The y-coordinate of the second point of the line (P2).
	 * @param p1Decoration : The decoration at the P1 endpoint of the line.
	 * @param p2Decoration : The decoration at the P2 endpoint of the line.
   * @throws NullPointerException :      p1Decoration==null or p2Decoration==null.
	 */
	public ShapeDecoratedLineData(
			float p1X,
			float p1Y,
			float p2X,
			float p2Y,
			DecorationType p1Decoration,
			DecorationType p2Decoration)
					throws NullPointerException
	{
		if (p1Decoration == null)
		{
			throw new NullPointerException("invalid p1Decoration: null is not allowed");
		}
		if (p2Decoration == null)
		{
			throw new NullPointerException("invalid p2Decoration: null is not allowed");
		}
		// This constructor builds its own ShapeLineData from the four coordinates. The other
		// constructor stores the given line by reference.
		this.line = new ShapeLineData(p1X, p1Y, p2X, p2Y);
		this.p1Decoration = p1Decoration;
		this.p2Decoration = p2Decoration;
	}

	/**
	 * Constructor.
	 * @param line : The line.
	 * @param p1Decoration : The decoration at the P1 endpoint of the line.
	 * @param p2Decoration : The decoration at the P2 endpoint of the line.
   * @throws NullPointerException :      line==null or p1Decoration==null or p2Decoration==null.
	 */
	public ShapeDecoratedLineData(
			ShapeLineData line,
			DecorationType p1Decoration,
			DecorationType p2Decoration)
					throws NullPointerException
	{
    if (line == null)
    {
      throw new NullPointerException("invalid line: null is not allowed");
    }
		if (p1Decoration == null)
		{
			throw new NullPointerException("invalid p1Decoration: null is not allowed");
		}
		if (p2Decoration == null)
		{
			throw new NullPointerException("invalid p2Decoration: null is not allowed");
		}
		// The line is stored by reference, not copied.
		this.line = line;
		this.p1Decoration = p1Decoration;
		this.p2Decoration = p2Decoration;
	}

	public final boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}

		// The class is final, so the exact class match is equivalent to instanceof for non-null
		// arguments.
		if (o == null || o.getClass() != this.getClass())
		{
			return false;
		}

		ShapeDecoratedLineData obj = (ShapeDecoratedLineData)o;
		return this.line.equals(obj.line)
				&& this.p1Decoration.equals(obj.p1Decoration)
				&& this.p2Decoration.equals(obj.p2Decoration);
	}

  public final ShapeLineData getLine()
  {
    // Returns the stored instance rather than a copy.
    return this.line;
  }
  
	/**
	* Gets the decoration at the P1 endpoint of the line.
	*/
	public final DecorationType getP1Decoration()
	{
		return this.p1Decoration;
	}

	/**
	* Gets the decoration at the P2 endpoint of the line.
	*/
	public final DecorationType getP2Decoration()
	{
		return this.p2Decoration;
	}

	/**
	 * Starts at 17, then folds in line, p1Decoration and p2Decoration as 37 * result + hash, with
	 * int overflow wrapping. If all three hashes are 0 the result is 17 * 37 * 37 * 37 = 861101.
	 */
	public final int hashCode()
	{
		int result = 17;
		result = 37 * result + this.line.hashCode();
		result = 37 * result + this.p1Decoration.hashCode();
		result = 37 * result + this.p2Decoration.hashCode();
		return result;
	}

  /**
   * Every setter changes the hash code, so an instance mutated while it is a key in a hash-based
   * collection can no longer be found there.
   */
  public final void setLine(ShapeLineData line)
          throws NullPointerException
  {
    if (line == null)
    {
      throw new NullPointerException("invalid line: null is not allowed");
    }
    this.line = line;
  }

	/**
	* Sets the decoration at the P1 endpoint of the line.
	*/
	public final void setP1Decoration(DecorationType p1Decoration)
			throws NullPointerException
	{
		if (p1Decoration == null)
		{
			throw new NullPointerException("invalid decoration: null is not allowed");
		}
		this.p1Decoration = p1Decoration;
	}

	/**
	 * Sets the decoration at the P2 endpoint of the line.
	 */
	public final void setP2Decoration(DecorationType p2Decoration)
			throws NullPointerException
	{
		if (p2Decoration == null)
		{
			throw new NullPointerException("invalid decoration: null is not allowed");
		}
		this.p2Decoration = p2Decoration;
	}

	/**
	 * Produces "(line,p1,p2)" from each field's own toString.
	 */
	public final String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append('(');
    buffer.append(this.line);
		buffer.append(',');
		buffer.append(this.p1Decoration);
		buffer.append(',');
		buffer.append(this.p2Decoration);
		buffer.append(')');
		return buffer.toString();
	}
}
