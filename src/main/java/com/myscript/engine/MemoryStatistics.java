package com.myscript.engine;

/**
 * <p>
 * This class represents the runtime memory statistics of the
 * {@link com.myscript.engine.Engine Engine} instance.
 * </p>
 * 
 */
public final class MemoryStatistics
{
  /**
   * All four values are fixed at construction, so an instance is a snapshot and never reflects
   * later allocations.
   */
  private final long currentMemoryUsage;
  private final long maximumMemoryUsage;
  private final long currentAllocationCount;
  private final long totalAllocationCount;

  /**
   * Package-private, so only code in this package builds snapshots.
   */
  MemoryStatistics(
    long currentMemoryUsage,
    long maximumMemoryUsage,
    long currentAllocationCount,
    long totalAllocationCount)
  {
    this.currentMemoryUsage = currentMemoryUsage;
    this.maximumMemoryUsage = maximumMemoryUsage;
    this.currentAllocationCount = currentAllocationCount;
    this.totalAllocationCount = totalAllocationCount;
  }

  public final boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj != null && obj instanceof MemoryStatistics)
    {
      MemoryStatistics other = (MemoryStatistics)obj;
      // Equal only when all four counters match, which keeps equals in line with hashCode, since
      // it mixes the same four fields.
      return this.currentMemoryUsage == other.currentMemoryUsage
          && this.maximumMemoryUsage == other.maximumMemoryUsage
          && this.currentAllocationCount == other.currentAllocationCount
          && this.totalAllocationCount == other.totalAllocationCount;
    }
    return false;
  }

  /**
   * <p>
   * Returns the total number of engine objects that are currently allocated.
   * </p>
   * 
   * @return the total number of engine objects that are currently allocated
   * 
   * @see #getCurrentMemoryUsage()
   */
  public final long getCurrentAllocationCount()
  {
    return currentAllocationCount;
  }

  /**
   * <p>
   * Returns the total amount of memory, in bytes, that is currently allocated
   * for hosting engine objects.
   * </p>
   * 
   * @return the total amount of currently allocated memory, in bytes
   * 
   * @see #getCurrentAllocationCount()
   */
  public final long getCurrentMemoryUsage()
  {
    return currentMemoryUsage;
  }

  /**
   * <p>
   * Returns the maximum amount of memory used, in bytes, for hosting engine
   * objects.
   * </p>
   * 
   * @return the maximum amount of memory used, in bytes, for hosting engine
   *         objects
   */
  public final long getMaximumMemoryUsage()
  {
    return maximumMemoryUsage;
  }

  /**
   * <p>
   * Returns the total number of engine objects that have already been
   * allocated.
   * </p>
   * 
   * @return the total number of engine objects that have already been allocated
   */
  public final long getTotalAllocationCount()
  {
    return totalAllocationCount;
  }

  public final int hashCode()
  {
    final int seed1 = 629;
    final int seed2 = 37;
    int hashCode;
    // Each long is folded to an int by XOR of its high and low halves, then mixed with multiplier
    // 37 from seed 629 (17 * 37). With all counters zero the result is 629 * 37 * 37 * 37 =
    // 31860737.
    hashCode = seed1 + (int)(currentMemoryUsage ^ (currentMemoryUsage >>> 32));
    hashCode *= seed2;
    hashCode += (int)(maximumMemoryUsage ^ (maximumMemoryUsage >>> 32));
    hashCode *= seed2;
    hashCode += (int)(currentAllocationCount ^ (currentAllocationCount >>> 32));
    hashCode *= seed2;
    hashCode += (int)(totalAllocationCount ^ (totalAllocationCount >>> 32));
    return hashCode;
  }

  public final String toString()
  {
    StringBuffer result = new StringBuffer();

    // Values are listed in constructor order: current usage, maximum usage, current count, total
    // count.
    result.append("MemoryStatistics(");
    result.append(currentMemoryUsage);
    result.append(',');
    result.append(maximumMemoryUsage);
    result.append(',');
    result.append(currentAllocationCount);
    result.append(',');
    result.append(totalAllocationCount);
    result.append(')');
    return result.toString();
  }
}
