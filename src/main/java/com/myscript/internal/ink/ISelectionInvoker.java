/*
 * Drives a selection object in the native engine through its VO_ISelection interface: selecting by
 * rectangle, polygon or circle, selecting everything or nothing, combining with another object,
 * testing emptiness and adding or removing change listeners. Every method takes the engine and
 * target references from the target EngineObject, looks up the interface on the target, packs the
 * arguments into a private ParameterList subclass and invokes one numbered slot. A false boolean
 * result, or -1 from the int call, leads to Library.getError on the engine. A SelectionModifier is
 * passed as its int value, and other engine objects as their native references.
 */
package com.myscript.internal.ink;

import com.myscript.engine.EngineObject;
import com.myscript.ink.SelectionModifier;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.geometry.voCircle;
import com.myscript.internal.geometry.voPoint;
import com.myscript.internal.geometry.voRectangle;

public final class ISelectionInvoker
{
  private static final int IFACE = VO_INK_I.VO_ISelection.getValue();

  /**
   * Function slot indices in VO_ISelection, 0 through 8; each method passes exactly one of them,
   * so a wrong value silently calls a different native function.
   */
  private static final int ADD_CHANGE_LISTENER = 0;

  private static final int REMOVE_CHANGE_LISTENER = 1;

  private static final int SELECT_RECTANGLE = 2;

  private static final int SELECT_POLYGON = 3;

  private static final int SELECT_CIRCLE = 4;

  private static final int SELECT_ALL = 5;

  private static final int SELECT_NONE = 6;

  private static final int COMBINE = 7;

  private static final int IS_EMPTY = 8;

  /**
   * Layout shared in spirit by the select methods: engine and target references first, then the
   * shape, then the modifier as Int32.
   */
  private static final class SelectRectangleParameters extends ParameterList
  {
    final OpaquePointer engine  = new OpaquePointer();
    final OpaquePointer target  = new OpaquePointer();
    final Pointer       rectangle   = new Pointer();
    final Int32         modifier      = new Int32();
  }

  /**
   * The rectangle Structure goes in by Pointer and the modifier as modifier.getValue(), so a null
   * modifier throws NullPointerException before any native call.
   */
  public final void selectRectangle(EngineObject target, voRectangle rectangle, SelectionModifier modifier)
  {
    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engine, targetRef, IFACE);
    SelectRectangleParameters parameters = new SelectRectangleParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    parameters.rectangle.set(rectangle);
    parameters.modifier.set(modifier.getValue());

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, SELECT_RECTANGLE, parameters))
    {
      Library.getError(engine);
    }
  }

  private static final class SelectPolygonParameters extends ParameterList
  {
    final OpaquePointer engine      = new OpaquePointer();
    final OpaquePointer target      = new OpaquePointer();
    final Pointer       vertices     = new Pointer();
    final Int32         vertexCount  = new Int32();
    final Int32         modifier       = new Int32();
  }

  /**
   * vertices must hold at least one point: the Pointer gets vertices[0] and the count gets
   * vertices.length, so an empty array throws ArrayIndexOutOfBoundsException before the engine is
   * reached; for a triangle the call passes the first voPoint and a count of 3.
   */
  public final void selectPolygon(EngineObject target, voPoint[] vertices, SelectionModifier modifier)
  {
    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engine, targetRef, IFACE);
    SelectPolygonParameters parameters = new SelectPolygonParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    // Only the first element goes into the Pointer; vertexCount carries the array length alongside
    // it.
    parameters.vertices.set(vertices[0]);
    parameters.vertexCount.set(vertices.length);
    parameters.modifier.set(modifier.getValue());

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, SELECT_POLYGON, parameters))
    {
      Library.getError(engine);
    }
  }

  private static final class SelectCircleParameters extends ParameterList
  {
    final OpaquePointer engine  = new OpaquePointer();
    final OpaquePointer target  = new OpaquePointer();
    final Pointer       circle      = new Pointer();
    final Int32         modifier      = new Int32();
  }

  /**
   * Same pattern as selectRectangle with a voCircle in the shape slot, invoking SELECT_CIRCLE.
   */
  public final void selectCircle(EngineObject target, voCircle circle, SelectionModifier modifier)
  {
    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engine, targetRef, IFACE);
    SelectCircleParameters parameters = new SelectCircleParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    parameters.circle.set(circle);
    parameters.modifier.set(modifier.getValue());

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, SELECT_CIRCLE, parameters))
    {
      Library.getError(engine);
    }
  }

  /**
   * Used by combine, where the object slot holds the other object's native reference in place of a
   * shape.
   */
  private static final class SelectObjectParameters extends ParameterList
  {
    final OpaquePointer engine  = new OpaquePointer();
    final OpaquePointer target  = new OpaquePointer();
    final OpaquePointer object  = new OpaquePointer();
    final Int32         modifier      = new Int32();
  }

  /**
   * Both target and other must be non-null; other's reference is read before the interface lookup,
   * so a null other fails before any native call.
   */
  public final void combine(EngineObject target, EngineObject other, SelectionModifier modifier)
  {
    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long otherRef = other.getNativeReference();

    long iface = Library.getInterface(engine, targetRef, IFACE);
    SelectObjectParameters parameters = new SelectObjectParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    parameters.object.set(otherRef);
    parameters.modifier.set(modifier.getValue());

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, COMBINE, parameters))
    {
      Library.getError(engine);
    }
  }

  /**
   * Shared by addChangeListener and removeChangeListener, which send identical arguments and
   * differ only in the slot index.
   */
  private static final class DefaultWithObjectParameters extends ParameterList
  {
    final OpaquePointer engine  = new OpaquePointer();
    final OpaquePointer target  = new OpaquePointer();
    final OpaquePointer object  = new OpaquePointer();
  }

  /**
   * Passes the listener's native reference in the object slot; removeChangeListener sends the same
   * arguments to slot REMOVE_CHANGE_LISTENER.
   */
  public final void addChangeListener(EngineObject target, EngineObject listener)
  {
    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long listenerRef = listener.getNativeReference();

    long iface = Library.getInterface(engine, targetRef, IFACE);
    DefaultWithObjectParameters parameters = new DefaultWithObjectParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    parameters.object.set(listenerRef);

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, ADD_CHANGE_LISTENER, parameters))
    {
      Library.getError(engine);
    }
  }

  public final void removeChangeListener(EngineObject target, EngineObject listener)
  {
    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();
    long listenerRef = listener.getNativeReference();

    long iface = Library.getInterface(engine, targetRef, IFACE);
    DefaultWithObjectParameters parameters = new DefaultWithObjectParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);
    parameters.object.set(listenerRef);

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, REMOVE_CHANGE_LISTENER, parameters))
    {
      Library.getError(engine);
    }
  }

  private static final class DefaultParameters extends ParameterList
  {
    final OpaquePointer engine  = new OpaquePointer();
    final OpaquePointer target  = new OpaquePointer();
  }

  /**
   * The only method here that checks its target up front, throwing NullPointerException with a
   * message; the others fail with a bare NullPointerException at target.getEngine().
   */
  public final boolean isEmpty(EngineObject target) throws IllegalStateException
  {
    if (target == null)
    {
      throw new NullPointerException("invalid target: null is not allowed");
    }

    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engine, targetRef, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);

    // The int result is tri-state: -1 means failure, 1 means empty, and 0 or any other value
    // yields false, including -1 once getError has returned.
    int empty = Library.invokeIntInterfaceFunction(engine, iface, IS_EMPTY, parameters);
    if (empty == -1)
    {
      Library.getError(engine);
    }
    return (empty == 1) ? true : false;
  }

  /**
   * selectAll and selectNone send only engine and target in DefaultParameters and differ only in
   * slot index.
   */
  public final void selectAll(EngineObject target)
  {
    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engine, targetRef, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, SELECT_ALL, parameters))
    {
      Library.getError(engine);
    }
  }

  public final void selectNone(EngineObject target)
  {
    long engine = target.getEngine().getNativeReference();
    long targetRef = target.getNativeReference();

    long iface = Library.getInterface(engine, targetRef, IFACE);
    DefaultParameters parameters = new DefaultParameters();
    parameters.engine.set(engine);
    parameters.target.set(targetRef);

    if (!Library.invokeBooleanInterfaceFunction(engine, iface, SELECT_NONE, parameters))
    {
      Library.getError(engine);
    }
  }
}
