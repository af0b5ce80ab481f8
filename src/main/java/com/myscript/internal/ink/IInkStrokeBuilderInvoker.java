/*
 * Routes stroke building to the native stroke-builder interface by the same steps: resolve the
 * engine and target handles, look up the interface, fill a parameter block and invoke a function
 * by index. Samples can be added either as a plain float array or as a mixed array of Float,
 * Integer and Long values. The mixed form is described to the native side by a zero-terminated
 * format with one letter per value. clear and createStroke take no extra arguments; createStroke
 * returns the native reference of the new stroke, and a zero result is treated as failure.
 */
package com.myscript.internal.ink;

import com.myscript.engine.EngineObject;
import com.myscript.internal.engine.Float32;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.UInt8;

import java.util.ArrayList;

/**
 * Internal use only.
 */
public class IInkStrokeBuilderInvoker
{
  private static final int IFACE = VO_INK_I.VO_IInkStrokeBuilder.getValue();

  private static final int CLEAR         = 0;
  private static final int ADD_SAMPLE    = 1;
  /**
   * Index 2 is not used here; the all-float sample path calls function 3.
   */
  private static final int ADD_SAMPLE_A_F = 3;
  private static final int CREATE_STROKE = 4;

  /**
   * Converts the floats into a Float32 array and passes a pointer to its first element together
   * with the element count.
   */
  public final void addSample(EngineObject arg0, float[] arg1)
  {
    final long engine = arg0.getEngine().getNativeReference();
    final long wrapper = arg0.getNativeReference();
    final long iface = Library.getInterface(engine, wrapper, IFACE);

    final Float32[] _values = Float32.newArray(arg1);

    final AddSampleA_fParameters parameters = new AddSampleA_fParameters();
    parameters.engine.set(engine);
    parameters.target.set(wrapper);
    parameters.values.set(_values[0]);
    parameters.count.set(_values.length);

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, ADD_SAMPLE_A_F, parameters))
      Library.getError(engine);
  }

  /**
   * Makes two passes over the values: the first checks each value and adds both a format letter
   * and a matching typed slot, the second fills the slots, so slot i always has the type chosen
   * for value i.
   */
  public final void addSample(EngineObject arg0, Object[] arg1)
  {
    final long engine = arg0.getEngine().getNativeReference();
    final long wrapper = arg0.getNativeReference();
    final long iface = Library.getInterface(engine, wrapper, IFACE);

    // Allocates one extra byte for the terminating zero; an empty input gives a format holding
    // only that zero and no slots.
    final UInt8 format[] = UInt8.newArray(arg1.length + 1);

    final AddSampleParameters parameters = new AddSampleParameters();
    for (int i = 0; i < arg1.length; ++i) {
      if (arg1[i] == null)
        throw new NullPointerException("invalid values[" + i + "]: null is not allowed");
      else if (arg1[i] instanceof Float) {
        // Example: {1.5f, 2, 3L} yields format F, I, J, zero, and slots Float64, Int32, Int64 in
        // that order.
        format[i].set('F');
        parameters.addArgF();
      }
      else if (arg1[i] instanceof Integer) {
        format[i].set('I');
        parameters.addArgI();
      }
      else if (arg1[i] instanceof Long) {
        format[i].set('J');
        parameters.addArgJ();
      }
      else {
        throw new IllegalArgumentException("invalid values[" + i + "]: allowed Float, Integer, or Long");
      }
    }
    format[arg1.length].set('\0');

    parameters.engine.set(engine);
    parameters.target.set(wrapper);
    parameters.format.set(format[0]);
    for (int i = 0; i < arg1.length; ++i) {
      // The casts inside getArgF, getArgI and getArgJ succeed because the first loop added the
      // slot type matching each value's class at the same index.
      if (arg1[i] instanceof Float)
        parameters.getArgF(i).set(((Float)arg1[i]).floatValue());
      else if (arg1[i] instanceof Integer)
        parameters.getArgI(i).set(((Integer)arg1[i]).intValue());
      else if (arg1[i] instanceof Long)
        parameters.getArgJ(i).set(((Long)arg1[i]).longValue());
    }

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, ADD_SAMPLE, parameters))
      Library.getError(engine);
  }

  public final void clear(EngineObject arg0)
  {
    final long engine = arg0.getEngine().getNativeReference();
    final long wrapper = arg0.getNativeReference();
    final long iface = Library.getInterface(engine, wrapper, IFACE);

    final DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engine);
    parameters.target.set(wrapper);

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, CLEAR, parameters))
      Library.getError(engine);
  }

  /**
   * A zero result means failure and is handed to Library.getError; the result is returned
   * unchanged.
   */
  public final long createStroke(EngineObject arg0)
  {
    final long engine = arg0.getEngine().getNativeReference();
    final long wrapper = arg0.getNativeReference();
    final long iface = Library.getInterface(engine, wrapper, IFACE);

    final DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engine);
    parameters.target.set(wrapper);

    long result = Library.invokePointerInterfaceFunction(engine, iface, CREATE_STROKE, parameters);
    if (result == 0)
      Library.getError(engine);

    return result;
  }

  private static final class AddSampleA_fParameters extends com.myscript.internal.engine.ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer values = new Pointer();
    final Int32 count = new Int32();
  }

  private static final class AddSampleParameters extends com.myscript.internal.engine.ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
    final Pointer format = new Pointer();

    /**
     * Untyped list of per-value slots in input order; the getters cast by index, so addArgF,
     * addArgI and addArgJ must have been called in the same order as the values.
     */
    final ArrayList varargs = new ArrayList();

    public final void addArgF()
    {
      // Float values are held in a 64-bit Float64 slot, not a Float32.
      Float64 v = new Float64();
      this.varargs.add(v);
    }

    public final void addArgI()
    {
      Int32 v = new Int32();
      this.varargs.add(v);
    }

    public final void addArgJ()
    {
      Int64 v = new Int64();
      this.varargs.add(v);
    }

    public final Float64 getArgF(int i)
    {
      return (Float64) this.varargs.get(i);
    }

    public final Int32 getArgI(int i)
    {
      return (Int32) this.varargs.get(i);
    }

    public final Int64 getArgJ(int i)
    {
      return (Int64) this.varargs.get(i);
    }
  }

  /**
   * Engine and target only, used by clear and createStroke.
   */
  private static final class DefaultParameters extends com.myscript.internal.engine.ParameterList
  {
    final OpaquePointer engine = new OpaquePointer();
    final OpaquePointer target = new OpaquePointer();
  }
}
