/*
 * Binds numeric engine type identifiers and error codes to Java classes when this class is first
 * initialized. The static initializer resolves each class by its fully qualified name through
 * loadClass and caches it in a matching static field. Object type identifiers go to
 * EngineObjectFactory.register, and error codes go to ExceptionFactory.register. The JVM runs this
 * initialization once, triggered by initialize() or any other first active use. If a named class
 * cannot be found, initialization stops at that entry and no later registration runs.
 */
package com.myscript.internal.engine;

import com.myscript.internal.configurationmanager.VO_CONFIGURATIONMANAGER_ERR;
import com.myscript.internal.configurationmanager.VO_CONFIGURATIONMANAGER_T;
import com.myscript.internal.json.VO_JSON_T;

/**
 * Final with a private constructor, so it is neither instantiated nor subclassed; all its work
 * happens in the static initializer.
 */
final public class ServiceInitializer
{
	/**
	 * Each package-private field caches the Class resolved for one registration below. The fields
	 * have no initializers, so they are null when the static block starts and hold the resolved
	 * classes once it finishes.
	 */
	static Class charsetClass;
	static Class inputClass;
	static Class structuredInputClass;
	static Class floatStructuredInputClass;
	/**
	 * Shared by five registrations: the first one fills it, and the other four find it non-null
	 * and pass the cached class, so DeprecatedInput is looked up by name only once.
	 */
	static Class deprecatedInputClass;
	static Class inputCharacterClass;
	static Class historyManagerClass;
	static Class userObjectClass;
	static Class inputStringClass;
	static Class jsonClass;
	static Class jsonObjectIteratorClass;
	static Class configurationManagerClass;
	static Class configurerClass;
	/**
	 * Four of the exception caches hold standard library types (IllegalArgumentException,
	 * IllegalStateException, IndexOutOfBoundsException, NoSuchElementException); the rest hold
	 * classes from the engine and configurationmanager packages.
	 */
	static Class illegalArgumentExceptionClass;
	static Class invalidOperationExceptionClass;
	static Class illegalStateExceptionClass;
	static Class runtimeErrorExceptionClass;
	static Class noSuchReferenceExceptionClass;
	static Class noSuchEngineExceptionClass;
	static Class noSuchObjectExceptionClass;
	static Class invalidVersionExceptionClass;
	static Class invalidCertificateExceptionClass;
	static Class indexOutOfBoundsExceptionClass;
	static Class invalidObjectExceptionClass;
	static Class invalidOptionExceptionClass;
	static Class invalidSizeExceptionClass;
	static Class noSuchElementExceptionClass;
	static Class invalidUserBufferExceptionClass;
	static Class invalidCallbackExceptionClass;
	static Class noSuchTypeExceptionClass;
	static Class typeNotConcreteExceptionClass;
	static Class noSuchConstructorExceptionClass;
	static Class noSuchInterfaceExceptionClass;
	static Class noSuchPropertyExceptionClass;
	static Class readOnlyPropertyExceptionClass;
	static Class unsupportedSerializationExceptionClass;
	static Class limitExceededExceptionClass;
	static Class notCompiledExceptionClass;
	static Class modificationAccessDeniedExceptionClass;
	static Class unmatchedInputUnitExceptionClass;
	static Class notPermittedFromThisThreadExceptionClass;
	static Class outOfMemoryExceptionClass;
	static Class ioFailureExceptionClass;
	static Class prematureEndOfDataExceptionClass;
	static Class internalErrorExceptionClass;
	static Class canceledExceptionClass;
	static Class noSuchFileExceptionClass;
	static Class configurationBundleNotFoundExceptionClass;
	static Class configurationNotFoundExceptionClass;
	static Class resourceNotFoundExceptionClass;
	static Class invalidConfigurationExceptionClass;

	/**
	 * Runs top to bottom during class initialization. Each entry tests its cache field, loads the
	 * class when the field is null, stores it, and registers the identifier with that class. The
	 * cached branch only matters where a field is reused, as deprecatedInputClass is. The
	 * one-argument Class.forName inside loadClass also initializes each target class, so their own
	 * static initializers run during this block.
	 */
	static
	{
		// Object type identifiers here come from three enumerations, VO_ENGINE_T, VO_JSON_T and
		// VO_CONFIGURATIONMANAGER_T, and all of them go to the same EngineObjectFactory.
		EngineObjectFactory.register(VO_ENGINE_T.VO_Charset.getValue(),
				                     charsetClass == null ? (charsetClass = loadClass("com.myscript.engine.Charset")) : charsetClass);		
		EngineObjectFactory.register(VO_ENGINE_T.VO_Input.getValue(),
				                     inputClass == null ? (inputClass = loadClass("com.myscript.engine.Input")) : inputClass);		
		EngineObjectFactory.register(VO_ENGINE_T.VO_StructuredInput.getValue(),
				                     structuredInputClass == null ? (structuredInputClass = loadClass("com.myscript.engine.StructuredInput")) : structuredInputClass);		
		EngineObjectFactory.register(VO_ENGINE_T.VO_FloatStructuredInput.getValue(),
				                     floatStructuredInputClass == null ? (floatStructuredInputClass = loadClass("com.myscript.engine.FloatStructuredInput")) : floatStructuredInputClass);		
		// This key and the four after it are computed as offsets from other enumeration values
		// instead of being named constants, and all five resolve to DeprecatedInput. For example,
		// if VO_FloatStructuredInput were 10, the keys here and on the next entry would be 11 and
		// 12. Changing a base value therefore shifts these keys along with it.
		EngineObjectFactory.register(VO_ENGINE_T.VO_FloatStructuredInput.getValue()+1,
				                     deprecatedInputClass == null ? (deprecatedInputClass = loadClass("com.myscript.internal.engine.DeprecatedInput")) : deprecatedInputClass);		
		// By this point deprecatedInputClass is already set, so the conditional passes the cached
		// class without another lookup.
		EngineObjectFactory.register(VO_ENGINE_T.VO_FloatStructuredInput.getValue()+2,
				                     deprecatedInputClass == null ? (deprecatedInputClass = loadClass("com.myscript.internal.engine.DeprecatedInput")) : deprecatedInputClass);		
		// These three keys are VO_Input plus 2, 3 and 4. If VO_Input were 2, they would be 4, 5
		// and 6; VO_Input plus 1 gets no entry in this block.
		EngineObjectFactory.register(VO_ENGINE_T.VO_Input.getValue()+2,
				                     deprecatedInputClass == null ? (deprecatedInputClass = loadClass("com.myscript.internal.engine.DeprecatedInput")) : deprecatedInputClass);		
		EngineObjectFactory.register(VO_ENGINE_T.VO_Input.getValue()+3,
				                     deprecatedInputClass == null ? (deprecatedInputClass = loadClass("com.myscript.internal.engine.DeprecatedInput")) : deprecatedInputClass);		
		EngineObjectFactory.register(VO_ENGINE_T.VO_Input.getValue()+4,
				                     deprecatedInputClass == null ? (deprecatedInputClass = loadClass("com.myscript.internal.engine.DeprecatedInput")) : deprecatedInputClass);		
		EngineObjectFactory.register(VO_ENGINE_T.VO_InputCharacter.getValue(),
				                     inputCharacterClass == null ? (inputCharacterClass = loadClass("com.myscript.engine.InputCharacter")) : inputCharacterClass);		
		EngineObjectFactory.register(VO_ENGINE_T.VO_HistoryManager.getValue(),
				                     historyManagerClass == null ? (historyManagerClass = loadClass("com.myscript.engine.HistoryManager")) : historyManagerClass);		
		EngineObjectFactory.register(VO_ENGINE_T.VO_UserObject.getValue(),
				                     userObjectClass == null ? (userObjectClass = loadClass("com.myscript.engine.UserObject")) : userObjectClass);		
		EngineObjectFactory.register(VO_ENGINE_T.VO_InputString.getValue(),
				                     inputStringClass == null ? (inputStringClass = loadClass("com.myscript.engine.InputString")) : inputStringClass);		
		// JSON types use identifiers from VO_JSON_T but register with the same EngineObjectFactory
		// as the engine types above.
		EngineObjectFactory.register(VO_JSON_T.VO_Json.getValue(),
				                     jsonClass == null ? (jsonClass = loadClass("com.myscript.json.Json")) : jsonClass);		
		EngineObjectFactory.register(VO_JSON_T.VO_JsonObjectIterator.getValue(),
				                     jsonObjectIteratorClass == null ? (jsonObjectIteratorClass = loadClass("com.myscript.json.JsonObjectIterator")) : jsonObjectIteratorClass);		
		// Configuration manager object types follow the same pattern, keyed by
		// VO_CONFIGURATIONMANAGER_T values.
		EngineObjectFactory.register(VO_CONFIGURATIONMANAGER_T.VO_ConfigurationManager.getValue(),
				                     configurationManagerClass == null ? (configurationManagerClass = loadClass("com.myscript.configurationmanager.ConfigurationManager")) : configurationManagerClass);		
		EngineObjectFactory.register(VO_CONFIGURATIONMANAGER_T.VO_Configurer.getValue(),
				                     configurerClass == null ? (configurerClass = loadClass("com.myscript.configurationmanager.Configurer")) : configurerClass);		
		// From here on the keys are error codes from VO_ENGINE_ERR, and each code is paired with
		// an exception class through ExceptionFactory instead of EngineObjectFactory. This first
		// code maps to a standard JDK exception rather than an engine-specific one.
		ExceptionFactory.register(VO_ENGINE_ERR.VO_INVALID_ARGUMENT.getValue(),
				                     illegalArgumentExceptionClass == null ? (illegalArgumentExceptionClass = loadClass("java.lang.IllegalArgumentException")) : illegalArgumentExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_INVALID_OPERATION.getValue(),
				                     invalidOperationExceptionClass == null ? (invalidOperationExceptionClass = loadClass("com.myscript.engine.InvalidOperationException")) : invalidOperationExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_INVALID_STATE.getValue(),
				                     illegalStateExceptionClass == null ? (illegalStateExceptionClass = loadClass("java.lang.IllegalStateException")) : illegalStateExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_RUNTIME_ERROR.getValue(),
				                     runtimeErrorExceptionClass == null ? (runtimeErrorExceptionClass = loadClass("com.myscript.engine.RuntimeErrorException")) : runtimeErrorExceptionClass);		
		// Several error codes resolve to classes in com.myscript.internal.engine rather than
		// com.myscript.engine. Every class is found only through the string here, so moving or
		// renaming one means updating its name in this block, or initialization fails at this
		// entry.
		ExceptionFactory.register(VO_ENGINE_ERR.VO_NO_SUCH_REFERENCE.getValue(),
				                     noSuchReferenceExceptionClass == null ? (noSuchReferenceExceptionClass = loadClass("com.myscript.internal.engine.NoSuchReferenceException")) : noSuchReferenceExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_NO_SUCH_ENGINE.getValue(),
				                     noSuchEngineExceptionClass == null ? (noSuchEngineExceptionClass = loadClass("com.myscript.internal.engine.NoSuchEngineException")) : noSuchEngineExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_NO_SUCH_OBJECT.getValue(),
				                     noSuchObjectExceptionClass == null ? (noSuchObjectExceptionClass = loadClass("com.myscript.internal.engine.NoSuchObjectException")) : noSuchObjectExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_INVALID_VERSION.getValue(),
				                     invalidVersionExceptionClass == null ? (invalidVersionExceptionClass = loadClass("com.myscript.engine.InvalidVersionException")) : invalidVersionExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_INVALID_CERTIFICATE.getValue(),
				                     invalidCertificateExceptionClass == null ? (invalidCertificateExceptionClass = loadClass("com.myscript.engine.InvalidCertificateException")) : invalidCertificateExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_INDEX_OUT_OF_BOUNDS.getValue(),
				                     indexOutOfBoundsExceptionClass == null ? (indexOutOfBoundsExceptionClass = loadClass("java.lang.IndexOutOfBoundsException")) : indexOutOfBoundsExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_INVALID_OBJECT.getValue(),
				                     invalidObjectExceptionClass == null ? (invalidObjectExceptionClass = loadClass("com.myscript.engine.InvalidObjectException")) : invalidObjectExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_INVALID_OPTION.getValue(),
				                     invalidOptionExceptionClass == null ? (invalidOptionExceptionClass = loadClass("com.myscript.internal.engine.InvalidOptionException")) : invalidOptionExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_INVALID_SIZE.getValue(),
				                     invalidSizeExceptionClass == null ? (invalidSizeExceptionClass = loadClass("com.myscript.internal.engine.InvalidSizeException")) : invalidSizeExceptionClass);		
		// This mapping takes its class from java.util rather than java.lang, unlike the other
		// standard exceptions registered here.
		ExceptionFactory.register(VO_ENGINE_ERR.VO_NO_SUCH_ELEMENT.getValue(),
				                     noSuchElementExceptionClass == null ? (noSuchElementExceptionClass = loadClass("java.util.NoSuchElementException")) : noSuchElementExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_INVALID_USER_BUFFER.getValue(),
				                     invalidUserBufferExceptionClass == null ? (invalidUserBufferExceptionClass = loadClass("com.myscript.internal.engine.InvalidUserBufferException")) : invalidUserBufferExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_INVALID_CALLBACK.getValue(),
				                     invalidCallbackExceptionClass == null ? (invalidCallbackExceptionClass = loadClass("com.myscript.internal.engine.InvalidCallbackException")) : invalidCallbackExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_NO_SUCH_TYPE.getValue(),
				                     noSuchTypeExceptionClass == null ? (noSuchTypeExceptionClass = loadClass("com.myscript.engine.NoSuchTypeException")) : noSuchTypeExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_TYPE_NOT_CONCRETE.getValue(),
				                     typeNotConcreteExceptionClass == null ? (typeNotConcreteExceptionClass = loadClass("com.myscript.internal.engine.TypeNotConcreteException")) : typeNotConcreteExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_NO_SUCH_CONSTRUCTOR.getValue(),
				                     noSuchConstructorExceptionClass == null ? (noSuchConstructorExceptionClass = loadClass("com.myscript.internal.engine.NoSuchConstructorException")) : noSuchConstructorExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_NO_SUCH_INTERFACE.getValue(),
				                     noSuchInterfaceExceptionClass == null ? (noSuchInterfaceExceptionClass = loadClass("com.myscript.internal.engine.NoSuchInterfaceException")) : noSuchInterfaceExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_NO_SUCH_PROPERTY.getValue(),
				                     noSuchPropertyExceptionClass == null ? (noSuchPropertyExceptionClass = loadClass("com.myscript.internal.engine.NoSuchPropertyException")) : noSuchPropertyExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_READ_ONLY_PROPERTY.getValue(),
				                     readOnlyPropertyExceptionClass == null ? (readOnlyPropertyExceptionClass = loadClass("com.myscript.engine.ReadOnlyPropertyException")) : readOnlyPropertyExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_UNSUPPORTED_SERIALIZATION.getValue(),
				                     unsupportedSerializationExceptionClass == null ? (unsupportedSerializationExceptionClass = loadClass("com.myscript.engine.UnsupportedSerializationException")) : unsupportedSerializationExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_LIMIT_EXCEEDED.getValue(),
				                     limitExceededExceptionClass == null ? (limitExceededExceptionClass = loadClass("com.myscript.engine.LimitExceededException")) : limitExceededExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_NOT_COMPILED.getValue(),
				                     notCompiledExceptionClass == null ? (notCompiledExceptionClass = loadClass("com.myscript.engine.NotCompiledException")) : notCompiledExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_MODIFICATION_ACCESS_DENIED.getValue(),
				                     modificationAccessDeniedExceptionClass == null ? (modificationAccessDeniedExceptionClass = loadClass("com.myscript.engine.ModificationAccessDeniedException")) : modificationAccessDeniedExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_UNMATCHED_INPUT_UNIT.getValue(),
				                     unmatchedInputUnitExceptionClass == null ? (unmatchedInputUnitExceptionClass = loadClass("com.myscript.engine.UnmatchedInputUnitException")) : unmatchedInputUnitExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_NOT_PERMITTED_FROM_THIS_THREAD.getValue(),
				                     notPermittedFromThisThreadExceptionClass == null ? (notPermittedFromThisThreadExceptionClass = loadClass("com.myscript.engine.NotPermittedFromThisThreadException")) : notPermittedFromThisThreadExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_OUT_OF_MEMORY.getValue(),
				                     outOfMemoryExceptionClass == null ? (outOfMemoryExceptionClass = loadClass("com.myscript.engine.OutOfMemoryException")) : outOfMemoryExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_IO_FAILURE.getValue(),
				                     ioFailureExceptionClass == null ? (ioFailureExceptionClass = loadClass("com.myscript.engine.IOFailureException")) : ioFailureExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_PREMATURE_END_OF_DATA.getValue(),
				                     prematureEndOfDataExceptionClass == null ? (prematureEndOfDataExceptionClass = loadClass("com.myscript.engine.PrematureEndOfDataException")) : prematureEndOfDataExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_INTERNAL_ERROR.getValue(),
				                     internalErrorExceptionClass == null ? (internalErrorExceptionClass = loadClass("com.myscript.engine.InternalErrorException")) : internalErrorExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_CANCELED.getValue(),
				                     canceledExceptionClass == null ? (canceledExceptionClass = loadClass("com.myscript.engine.CanceledException")) : canceledExceptionClass);		
		ExceptionFactory.register(VO_ENGINE_ERR.VO_NO_SUCH_FILE.getValue(),
				                     noSuchFileExceptionClass == null ? (noSuchFileExceptionClass = loadClass("com.myscript.engine.NoSuchFileException")) : noSuchFileExceptionClass);		
		// Configuration manager error codes come from VO_CONFIGURATIONMANAGER_ERR but share
		// ExceptionFactory with the engine error codes above.
		ExceptionFactory.register(VO_CONFIGURATIONMANAGER_ERR.VO_CONFIGURATION_BUNDLE_NOT_FOUND.getValue(),
				                     configurationBundleNotFoundExceptionClass == null ? (configurationBundleNotFoundExceptionClass = loadClass("com.myscript.configurationmanager.ConfigurationBundleNotFoundException")) : configurationBundleNotFoundExceptionClass);		
		ExceptionFactory.register(VO_CONFIGURATIONMANAGER_ERR.VO_CONFIGURATION_NOT_FOUND.getValue(),
				                     configurationNotFoundExceptionClass == null ? (configurationNotFoundExceptionClass = loadClass("com.myscript.configurationmanager.ConfigurationNotFoundException")) : configurationNotFoundExceptionClass);		
		ExceptionFactory.register(VO_CONFIGURATIONMANAGER_ERR.VO_RESOURCE_NOT_FOUND.getValue(),
				                     resourceNotFoundExceptionClass == null ? (resourceNotFoundExceptionClass = loadClass("com.myscript.configurationmanager.ResourceNotFoundException")) : resourceNotFoundExceptionClass);		
		ExceptionFactory.register(VO_CONFIGURATIONMANAGER_ERR.VO_INVALID_CONFIGURATION.getValue(),
				                     invalidConfigurationExceptionClass == null ? (invalidConfigurationExceptionClass = loadClass("com.myscript.configurationmanager.InvalidConfigurationException")) : invalidConfigurationExceptionClass);	       		
	}

	/**
	 * Private so that no instance can be created; every member is static.
	 */
	private ServiceInitializer()
	{
	}

	// Registration runs once in the static initializer; calling this only forces the class to load.
	final static public void initialize()
	{
	}
	
	/**
	 * Resolves a class by its fully qualified name for the static initializer.
	 * ClassNotFoundException is checked, and a static initializer cannot throw checked exceptions,
	 * so the failure is rethrown as the unchecked NoClassDefFoundError. Thrown from the static
	 * block, that error reaches the first caller wrapped in ExceptionInInitializerError. After
	 * that, the JVM treats this class as failed for the rest of the class loader's life.
	 */
	static Class loadClass(String className)
	{
		try
		{
			// The one-argument form uses this class's own loader and initializes the named class
			// before returning it.
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Created without a message, so the name that could not be found is reachable only
			// through the attached cause.
			NoClassDefFoundError error = new NoClassDefFoundError();
			// NoClassDefFoundError has no constructor that accepts a cause, so the cause is
			// attached here; initCause is allowed because the error was created without one.
			error.initCause(e);
			throw error;
		}
	}
}
