/*
 * Wraps a native language object owned by an engine, exposing its name, file name, attributes and
 * modes through calls into NativeLibrary. Most accessors first check that both the engine and this
 * language still hold nonzero handles, then call the native function. On a failure sentinel (null
 * or -1) they throw the exception that NativeLibrary.getErrorException builds from the engine.
 * Methods that take a mode name resolve it to an index by scanning modeNames, then use the index
 * form. destroy releases the native object and zeroes the handle, after which the checked
 * accessors throw IllegalStateException.
 */
package com.myscript.im;

import java.util.AbstractList;
import java.util.List;

public final class Language {

	/**
	 * Live, read-only list view of the mode names. size and get both query native code on every
	 * call, so nothing is cached, and each read rechecks that the engine and this language are
	 * alive.
	 */
	private List<String> modeNames = new AbstractList<String>() {

		@Override
		public String get(int i) {
			engine.checkNotDestroyed();
			checkNotDestroyed();
			String name = NativeLibrary.getLanguageModeNameAt(engine.handle,
					handle, i);
			if (name == null)
				throw NativeLibrary.getErrorException(engine.handle);
			return name;
		}

		@Override
		public int size() {
			engine.checkNotDestroyed();
			checkNotDestroyed();
			int count = NativeLibrary.getLanguageModeCount(engine.handle,
					handle);
			// -1 marks a native failure; a count of zero is valid and yields an empty list.
			if (count == -1)
				throw NativeLibrary.getErrorException(engine.handle);
			return count;
		}

	};

	private final Engine engine;
	/**
	 * Native handle; zero means destroyed.
	 */
	long handle;

	Language(Engine engine, long handle) {
		this.engine = engine;
		this.handle = handle;
	}

	/**
	 * Linear search by exact, case-sensitive match that returns the first matching index, or -1
	 * when no mode has this name. Callers turn -1 into IllegalArgumentException, except hasMode,
	 * which returns false.
	 */
	private final int getModeIndex(String modeName)
			throws NullPointerException, IllegalArgumentException {
		if (modeName == null)
			throw new NullPointerException("invalid argument: name is null");
		if (modeName.length() == 0)
			throw new IllegalArgumentException("invalid argument: name is empty");
		// The size is read once, so a lookup costs one native count call plus one name call per
		// index up to the match.
		int count = modeNames.size();
		for (int i = 0; i < count; ++i)
			if (modeNames.get(i).equals(modeName))
				return i;
		return -1;
	}

	final void checkNotDestroyed() throws IllegalStateException {
		if (handle == 0)
			throw new IllegalStateException("object destroyed");
	}

	public final void destroy() throws NativeException, IllegalStateException {
		if (handle != 0) {
			engine.checkNotDestroyed();
			// If native destruction fails, the handle stays nonzero and a later destroy call tries
			// again.
			if (!NativeLibrary.destroyLanguage(engine.handle, handle))
				throw NativeLibrary.getErrorException(engine.handle);
			handle = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs destroy during garbage collection; if the engine was destroyed first,
		// engine.checkNotDestroyed throws here.
		destroy();
	}

	public final String getAttribute(String key) throws NativeException,
			IllegalStateException {
		if (key == null)
			throw new NullPointerException("invalid argument: name is null");
		if (key.length() == 0)
			throw new IllegalArgumentException("invalid argument: name is empty");
		engine.checkNotDestroyed();
		checkNotDestroyed();
		// Returned as is, so a null from native code reaches the caller instead of becoming an
		// exception as in getName.
		return NativeLibrary.getLanguageAttribute(engine.handle, handle, key);
	}

	public Engine getEngine() {
		return engine;
	}

	public final String getFileName() throws NativeException,
			IllegalStateException {
		engine.checkNotDestroyed();
		checkNotDestroyed();
		String fileName = NativeLibrary.getLanguageFileName(engine.handle,
				handle);
		if (fileName == null)
			throw NativeLibrary.getErrorException(engine.handle);
		return fileName;
	}

	public final String getModeAttribute(int modeIndex, String key)
			throws IndexOutOfBoundsException, NullPointerException,
			IllegalArgumentException, NativeException, IllegalStateException {
		if (key == null)
			throw new NullPointerException("invalid argument: attribute name is null");
		if (key.length() == 0)
			throw new IllegalArgumentException(
					"invalid argument: attribute name is empty");
		engine.checkNotDestroyed();
		checkNotDestroyed();
		return NativeLibrary.getLanguageModeAttribute(engine.handle, handle,
				modeIndex, key);
	}

	public final String getModeAttribute(String name, String key)
			throws NativeException, IllegalStateException {
		int index = getModeIndex(name);
		if (index == -1)
			throw new IllegalArgumentException("no such mode: " + name);
		return NativeLibrary.getLanguageModeAttribute(engine.handle, handle,
				index, key);
	}

	public final InputType getModeInputType(int modeIndex)
			throws IndexOutOfBoundsException, NativeException,
			IllegalStateException {
		engine.checkNotDestroyed();
		checkNotDestroyed();
		int type = NativeLibrary.getLanguageModeInputType(engine.handle,
				handle, modeIndex);
		if (type == -1)
			throw NativeLibrary.getErrorException(engine.handle);
		// The native code is used as the ordinal, so 1 gives SINGLE_LINE_TEXT; a code outside 0..2
		// throws ArrayIndexOutOfBoundsException.
		return InputType.values()[type];
	}

	public final InputType getModeInputType(String name)
			throws NativeException, NullPointerException,
			IllegalArgumentException, IllegalStateException {
		int index = getModeIndex(name);
		if (index == -1)
			throw new IllegalArgumentException("no such mode: " + name);
		return getModeInputType(index);
	}

	public List<String> getModeNames() {
		engine.checkNotDestroyed();
		checkNotDestroyed();
		// Returns the same shared view each time, so reads through it fail with
		// IllegalStateException once this language or its engine is destroyed.
		return modeNames;
	}

	public final ResultItemType getModeResultItemType(int modeIndex)
			throws IndexOutOfBoundsException, NativeException,
			IllegalStateException {
		engine.checkNotDestroyed();
		checkNotDestroyed();
		int type = NativeLibrary.getLanguageModeResultItemType(engine.handle,
				handle, modeIndex);
		if (type == -1)
			throw NativeLibrary.getErrorException(engine.handle);
		return ResultItemType.values()[type];
	}

	public final ResultItemType getModeResultItemType(String name)
			throws NativeException, NullPointerException,
			IllegalArgumentException, IllegalStateException {
		int index = getModeIndex(name);
		if (index == -1)
			throw new IllegalArgumentException("no such mode: " + name);
		return getModeResultItemType(index);
	}

	public final String getName() throws NativeException,
			IllegalStateException {
		engine.checkNotDestroyed();
		checkNotDestroyed();
		String name = NativeLibrary.getLanguageName(engine.handle, handle);
		if (name == null)
			throw NativeLibrary.getErrorException(engine.handle);
		return name;
	}

	public final boolean hasMode(String name) throws NullPointerException,
			IllegalArgumentException {
		return getModeIndex(name) != -1;
	}

	public final boolean isDestroyed() {
		return handle == 0;
	}

	public final boolean isModeUsingUserDictionary(int modeIndex)
			throws IndexOutOfBoundsException, NativeException,
			IllegalStateException {
		engine.checkNotDestroyed();
		checkNotDestroyed();
		int flag = NativeLibrary.isLanguageModeUsingUserDictionary(
				engine.handle, handle, modeIndex);
		if (flag == -1)
			throw NativeLibrary.getErrorException(engine.handle);
		// Native result 1 means true and -1 means failure; 0, or any other value, gives false.
		return flag == 1;
	}

	public final boolean isModeUsingUserDictionary(String name)
			throws NativeException, NullPointerException,
			IllegalStateException, IllegalArgumentException {
		int index = getModeIndex(name);
		if (index == -1)
			throw new IllegalArgumentException("no such mode: " + name);
		return isModeUsingUserDictionary(index);
	}

}
