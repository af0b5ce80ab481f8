/*
 * Exposes the engine's analyzer table interface to Java by forwarding each call to native code.
 * Every public method rejects a null target and resolves the table interface on the target's
 * native object with Library.getInterface. It then fills a ParameterList subclass with the engine
 * reference, the object reference and any index or output struct, and invokes one function slot by
 * number. Count methods return an int, the data and ink-range methods fill a Java struct passed by
 * pointer, and the line and cell methods wrap a returned native handle as an engine object.
 */
package com.myscript.internal.analyzer;

import com.myscript.analyzer.AnalyzerCell;
import com.myscript.analyzer.AnalyzerLine;
import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.InvalidOperationException;
import com.myscript.engine.LimitExceededException;
import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;

/**
 * Invoker wrapper for the Interface_IAnalyzerTable
 * 
 */
public final class IAnalyzerTableInvoker
{

   /**
    * Interface identifier passed to Library.getInterface, so that the native object is queried for
    * its table interface and the slot numbers below are read relative to it.
    */
   private static final int INTERFACE_ID    = VO_ANALYZER_I.VO_IAnalyzerTable
                                                  .getValue();

   /**
    * Function slot numbers within the table interface, and each invoke call passes one of them.
    * For example, GET_CELL_AT = 6 selects the function used by getCellAt, so these values must
    * follow the native function order.
    */
   private static final int GET_DATA        = 0;

   private static final int GET_INK_RANGE_COUNT = 1;

   private static final int GET_INK_RANGE_AT   = 2;

   private static final int GET_LINE_COUNT     = 3;

   private static final int GET_LINE_AT        = 4;

   private static final int GET_CELL_COUNT     = 5;

   private static final int GET_CELL_AT        = 6;

   /**
    * Argument layout shared by the three count methods: the engine and target references in that
    * order, since counting needs no index or output buffer.
    */
   private final static class GetCountParameters extends ParameterList
   {
      final OpaquePointer engine = new OpaquePointer();
      final OpaquePointer target = new OpaquePointer();
   }

   /**
    * Returns the number of cells in the table, using the target's engine for the native reference
    * that every call below passes along.
    */
   public int getCellCount( EngineObject target )
         throws NullPointerException, IllegalStateException,
         InvalidOperationException
   {
      if ( null == target )
      {
         throw new NullPointerException(
               "invalid target: null is not allowed" );
      }
      Engine engine = target.getEngine();
      long engineRef = engine.getNativeReference();
      long objectRef = target.getNativeReference();
      // The interface reference must be resolved before invoking, because the slot number
      // GET_CELL_COUNT only has meaning for this interface.
      long iRef = Library.getInterface( engineRef, objectRef,
            INTERFACE_ID );
      GetCountParameters p = new GetCountParameters();
      p.engine.set( engineRef );
      p.target.set( objectRef );
      int res = Library.invokeIntInterfaceFunction( engineRef,
            iRef, GET_CELL_COUNT, p );
      // -1 is the failure marker for native count functions and hands the engine reference to
      // Library.getError. A count of 0 is an ordinary empty table and passes straight through.
      if ( -1 == res )
      {
         Library.getError( engineRef );
      }
      return res;
   }

   /**
    * Layout for GET_DATA: the third field carries a pointer to a Java struct that the native
    * function writes into.
    */
   private static final class GetDataParameters extends ParameterList
   {
      final OpaquePointer engine = new OpaquePointer();
      final OpaquePointer target = new OpaquePointer();
      final Pointer       data   = new Pointer();
   }

   /**
    * Allocates an empty voAnalyzerTableData, passes it by pointer and returns the same object
    * afterwards, so its contents are whatever the native function wrote.
    */
   public voAnalyzerTableData getData(
         EngineObject target ) throws NullPointerException,
         IllegalStateException, InvalidOperationException
   {
      if ( null == target )
      {
         throw new NullPointerException(
               "invalid target: null is not allowed" );
      }
      long engineRef = target.getEngine().getNativeReference();
      long objectRef = target.getNativeReference();
      long iRef = Library.getInterface( engineRef, objectRef,
            INTERFACE_ID );
      GetDataParameters p = new GetDataParameters();
      p.engine.set( engineRef );
      p.target.set( objectRef );
      voAnalyzerTableData data = new voAnalyzerTableData();
      p.data.set( data );
      boolean res = Library.invokeBooleanInterfaceFunction(
            engineRef, iRef, GET_DATA, p );
      // A false result marks failure, and the engine's error is looked up before the struct is
      // returned.
      if ( false == res )
      {
         Library.getError( engineRef );
      }
      return data;
   }

   /**
    * Shared by getCellAt and getLineAt, whose native functions both take engine, target and an
    * index.
    */
   private final static class GetLineCellAtParameters
         extends
            ParameterList
   {
      final OpaquePointer engine = new OpaquePointer();
      final OpaquePointer target = new OpaquePointer();
      final UInt32        index  = new UInt32();
   }

   /**
    * Returns the cell at index as an AnalyzerCell wrapping the native handle the engine hands
    * back.
    */
   public AnalyzerCell getCellAt( EngineObject target,
         int index ) throws NullPointerException,
         IllegalStateException, InvalidOperationException,
         IndexOutOfBoundsException, LimitExceededException
   {
      if ( null == target )
      {
         throw new NullPointerException(
               "invalid target: null is not allowed" );
      }
      // Only the lower bound is checked in Java, so a negative index never reaches native code. An
      // index past the cell count is left to the native function.
      if ( index < 0 )
      {
         throw new IndexOutOfBoundsException(
               "invalid index: must be >= 0" );
      }
      Engine engine = target.getEngine();
      long engineRef = engine.getNativeReference();
      long objectRef = target.getNativeReference();
      long iRef = Library.getInterface( engineRef, objectRef,
            INTERFACE_ID );
      GetLineCellAtParameters p = new GetLineCellAtParameters();
      p.engine.set( engineRef );
      p.target.set( objectRef );
      p.index.set( index );
      long obj = Library.invokePointerInterfaceFunction(
            engineRef, iRef, GET_CELL_AT, p );
      // A zero handle means no cell was produced, and the engine's error is then looked up.
      if ( 0 == obj )
      {
         Library.getError( engineRef );
      }
      // Evaluated only when assertions are enabled; confirms the handle's native type tag is the
      // cell type before the factory result is cast.
      assert (VO_ANALYZER_T.VO_AnalyzerCell
            .getValue() == Library.getType( engineRef, obj ));
      // The factory binds the handle to the target's engine. The cast depends on the cell type
      // identifier passed here matching the assertion above.
      return (AnalyzerCell) EngineObjectFactory.create(
            engine, VO_ANALYZER_T.VO_AnalyzerCell
                  .getValue(), obj );
   }

   /**
    * Layout for GET_INK_RANGE_AT: an index plus a pointer to the range struct to fill.
    */
   private final static class GetInkRangeAtParameters
         extends
            ParameterList
   {
      final OpaquePointer engine = new OpaquePointer();
      final OpaquePointer target = new OpaquePointer();
      final UInt32        index  = new UInt32();
      final Pointer       range  = new Pointer();
   }

   /**
    * Returns how many ink ranges the table covers, with the same argument layout and -1 failure
    * convention as getCellCount.
    */
   public int getInkRangeCount(
         EngineObject target ) throws NullPointerException,
         IllegalStateException, InvalidOperationException
   {
      if ( null == target )
      {
         throw new NullPointerException(
               "invalid target: null is not allowed" );
      }
      long engineRef = target.getEngine().getNativeReference();
      long objectRef = target.getNativeReference();
      long iRef = Library.getInterface( engineRef, objectRef,
            INTERFACE_ID );
      GetCountParameters p = new GetCountParameters();
      p.engine.set( engineRef );
      p.target.set( objectRef );
      int res = Library.invokeIntInterfaceFunction( engineRef,
            iRef, GET_INK_RANGE_COUNT, p );
      if ( -1 == res )
      {
         Library.getError( engineRef );
      }
      return res;
   }

   /**
    * Fills and returns a new voAnalyzerInkRange for the range at index, for example index 0 for
    * the first range. Negative indexes are refused before any native call.
    */
   public voAnalyzerInkRange getInkRangeAt(
         EngineObject target, int index )
         throws NullPointerException, IllegalStateException,
         InvalidOperationException, IndexOutOfBoundsException,
         LimitExceededException
   {
      if ( null == target )
      {
         throw new NullPointerException(
               "invalid target: null is not allowed" );
      }
      if ( index < 0 )
      {
         throw new IndexOutOfBoundsException(
               "invalid index: must be >= 0" );
      }
      long engineRef = target.getEngine().getNativeReference();
      long objectRef = target.getNativeReference();
      long iRef = Library.getInterface( engineRef, objectRef,
            INTERFACE_ID );
      GetInkRangeAtParameters p = new GetInkRangeAtParameters();
      p.engine.set( engineRef );
      p.target.set( objectRef );
      p.index.set( index );
      // A new struct on each call, so ranges returned by earlier calls are not overwritten.
      voAnalyzerInkRange range = new voAnalyzerInkRange();
      p.range.set( range );
      boolean res = Library.invokeBooleanInterfaceFunction(
            engineRef, iRef, GET_INK_RANGE_AT, p );
      if ( false == res )
      {
         Library.getError( engineRef );
      }
      return range;
   }

   /**
    * Returns the number of lines, differing from the other count methods only in the
    * GET_LINE_COUNT slot.
    */
   public int getLineCount( EngineObject target )
         throws NullPointerException, IllegalStateException,
         InvalidOperationException
   {
      if ( null == target )
      {
         throw new NullPointerException(
               "invalid target: null is not allowed" );
      }
      long engineRef = target.getEngine().getNativeReference();
      long objectRef = target.getNativeReference();
      long iRef = Library.getInterface( engineRef, objectRef,
            INTERFACE_ID );
      GetCountParameters p = new GetCountParameters();
      p.engine.set( engineRef );
      p.target.set( objectRef );
      int res = Library.invokeIntInterfaceFunction( engineRef,
            iRef, GET_LINE_COUNT, p );
      if ( -1 == res )
      {
         Library.getError( engineRef );
      }
      return res;
   }

   /**
    * Returns the line at index with the same validation, zero-handle check and factory wrapping as
    * getCellAt, but using the line type identifier.
    */
   public AnalyzerLine getLineAt( EngineObject target,
         int index ) throws NullPointerException,
         IllegalStateException, InvalidOperationException,
         IndexOutOfBoundsException, LimitExceededException
   {
      if ( null == target )
      {
         throw new NullPointerException(
               "invalid target: null is not allowed" );
      }
      if ( index < 0 )
      {
         throw new IndexOutOfBoundsException(
               "invalid index: must be >= 0" );
      }
      Engine engine = target.getEngine();
      long engineRef = engine.getNativeReference();
      long objectRef = target.getNativeReference();
      long iRef = Library.getInterface( engineRef, objectRef,
            INTERFACE_ID );
      GetLineCellAtParameters p = new GetLineCellAtParameters();
      p.engine.set( engineRef );
      p.target.set( objectRef );
      p.index.set( index );
      long obj = Library.invokePointerInterfaceFunction(
            engineRef, iRef, GET_LINE_AT, p );
      if ( 0 == obj )
      {
         Library.getError( engineRef );
      }
      assert (VO_ANALYZER_T.VO_AnalyzerLine
            .getValue() == Library.getType( engineRef, obj ));
      return (AnalyzerLine) EngineObjectFactory.create(
            engine, VO_ANALYZER_T.VO_AnalyzerLine
                  .getValue(), obj );
   }

}
