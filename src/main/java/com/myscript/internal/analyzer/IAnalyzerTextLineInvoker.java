/*
 * Forwards calls on an analyzed text line to the engine's native text-line interface. Each public
 * method rejects a null target and resolves the interface with Library.getInterface on the
 * target's native object. It packs the engine and target references, plus any index or output
 * struct, into a ParameterList subclass and invokes one function slot by number. Counts come back
 * as ints with -1 for failure, data and ink ranges are written into Java structs passed by
 * pointer, and underlines and the recognition result are native handles wrapped through
 * EngineObjectFactory.
 */
package com.myscript.internal.analyzer;

import com.myscript.analyzer.AnalyzerUnderline;
import com.myscript.engine.Engine;
import com.myscript.engine.EngineObject;
import com.myscript.engine.InvalidOperationException;
import com.myscript.engine.LimitExceededException;
import com.myscript.internal.engine.EngineObjectFactory;
import com.myscript.internal.engine.Library;
import com.myscript.internal.engine.ParameterList;
import com.myscript.internal.text.VO_TEXT_T;
import com.myscript.text.RecognitionResult;

/**
 * Invoker wrapper for the Interface_IAnalyzerTextLine
 * 
 */
public final class IAnalyzerTextLineInvoker
{

   /**
    * Selects the text-line interface on the native object, and the slot numbers below are
    * meaningful only relative to it.
    */
   private static final int INTERFACE_ID    = VO_ANALYZER_I.VO_IAnalyzerTextLine
                                                  .getValue();

   /**
    * Slot numbers here differ from the table interface: GET_INK_RANGE_COUNT is 4 here but 1 for
    * tables, so constants cannot be shared between the two invokers.
    */
   private static final int GET_DATA        = 0;

   private static final int GET_RESULT      = 1;

   private static final int GET_UNDERLINE_COUNT = 2;

   private static final int GET_UNDERLINE_AT   = 3;

   private static final int GET_INK_RANGE_COUNT = 4;

   private static final int GET_INK_RANGE_AT   = 5;

   /**
    * Engine and target only, reused by getUnderlineCount, getResult and getInkRangeCount, whose
    * native functions take no further arguments.
    */
   private final static class GetCountResultParameters
         extends
            ParameterList
   {
      final OpaquePointer engine = new OpaquePointer();
      final OpaquePointer target = new OpaquePointer();
   }

   /**
    * Returns the number of underlines attached to the line, where a native -1 signals failure and
    * goes to Library.getError.
    */
   public int getUnderlineCount(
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
      GetCountResultParameters p = new GetCountResultParameters();
      p.engine.set( engineRef );
      p.target.set( objectRef );
      int res = Library.invokeIntInterfaceFunction( engineRef,
            iRef, GET_UNDERLINE_COUNT, p );
      if ( -1 == res )
      {
         Library.getError( engineRef );
      }
      return res;
   }

   /**
    * Returns the line's recognition result wrapped for the target's engine, or null when the
    * native function returns no handle.
    */
   public RecognitionResult getResult( EngineObject target )
         throws NullPointerException, IllegalStateException,
         InvalidOperationException, LimitExceededException
   {
      if ( null == target )
      {
         throw new NullPointerException(
               "invalid target: null is not allowed" );
      }
      Engine engine = target.getEngine();
      long engineRef = engine.getNativeReference();
      long objectRef = target.getNativeReference();
      long iRef = Library.getInterface( engineRef, objectRef,
            INTERFACE_ID );
      GetCountResultParameters p = new GetCountResultParameters();
      p.engine.set( engineRef );
      p.target.set( objectRef );
      long resultRef = Library.invokePointerInterfaceFunction(
            engineRef, iRef, GET_RESULT, p );
      // Unlike getUnderlineAt, a zero handle is treated as an absent result rather than a failure,
      // so no error lookup happens and callers must handle null.
      if ( 0 == resultRef )
      {
         return null;
      }
      else
      {
         // Assertion-only check that the handle's type is a recognition result, whose identifier
         // comes from the text type enumeration rather than the analyzer one.
         assert (VO_TEXT_T.VO_RecognitionResult
               .getValue() == Library.getType( engineRef,
                     resultRef ));
         return (RecognitionResult) EngineObjectFactory
               .create( engine,
                     VO_TEXT_T.VO_RecognitionResult
                           .getValue(), resultRef );
      }
   }

   /**
    * Layout for GET_UNDERLINE_AT: engine, target and the underline index.
    */
   private final static class GetUnderlineAtParameters
         extends
            ParameterList
   {
      final OpaquePointer engine = new OpaquePointer();
      final OpaquePointer target = new OpaquePointer();
      final UInt32        index  = new UInt32();
   }

   /**
    * Returns the underline at index wrapped as an AnalyzerUnderline tied to the target's engine.
    */
   public AnalyzerUnderline getUnderlineAt(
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
      // Only the lower bound is checked in Java, and an index past the underline count is left to
      // the native function.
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
      GetUnderlineAtParameters p = new GetUnderlineAtParameters();
      p.engine.set( engineRef );
      p.target.set( objectRef );
      p.index.set( index );
      long obj = Library.invokePointerInterfaceFunction(
            engineRef, iRef, GET_UNDERLINE_AT, p );
      // Here a zero handle is a failure, so the engine's error is looked up before wrapping.
      if ( 0 == obj )
      {
         Library.getError( engineRef );

      }
      assert (VO_ANALYZER_T.VO_AnalyzerUnderline
            .getValue() == Library.getType( engineRef, obj ));
      return (AnalyzerUnderline) EngineObjectFactory
            .create( engine,
                  VO_ANALYZER_T.VO_AnalyzerUnderline
                        .getValue(), obj );
   }

   /**
    * Layout for GET_INK_RANGE_AT: an index plus a pointer to the range struct the native function
    * fills.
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
    * Returns the number of ink ranges of the line, with the same layout and -1 convention as
    * getUnderlineCount.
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
      GetCountResultParameters p = new GetCountResultParameters();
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
    * Layout for GET_DATA, whose third field points at the Java struct the native function fills.
    */
   private final static class GetDataParameters extends ParameterList
   {
      final OpaquePointer engine = new OpaquePointer();
      final OpaquePointer target = new OpaquePointer();
      final Pointer       data   = new Pointer();
   }

   /**
    * Allocates an empty voAnalyzerTextLineData, lets the native function write into it through the
    * pointer and returns that same object.
    */
   public voAnalyzerTextLineData getData(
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
      voAnalyzerTextLineData data = new voAnalyzerTextLineData();
      p.data.set( data );
      boolean res = Library.invokeBooleanInterfaceFunction(
            engineRef, iRef, GET_DATA, p );
      // A false return marks failure and triggers the engine's error lookup before the struct is
      // returned.
      if ( false == res )
      {
         Library.getError( engineRef );
      }
      return data;
   }

   /**
    * Fills and returns a voAnalyzerInkRange for the range at index. Negative indexes are refused
    * before the interface is even resolved.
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
      // A new struct on each call, so ranges returned by earlier calls keep their values.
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

}
