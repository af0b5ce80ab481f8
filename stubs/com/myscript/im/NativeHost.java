/*
 * Stand-in for the native handwriting engine that com.myscript.im.NativeLibrary binds through JNI
 * (libvoim). The engine is not available here. stubs/native/voim.c is the JNI library: each native
 * method of NativeLibrary calls the static method of the same name and signature in this class.
 *
 * It keeps engine, language manager, language, recognizer, result and dictionary handles, reads the
 * language list from the *.conf files in the language search path, calls back through
 * NativeEventListenerStub as the Java side expects, and answers with a result made from the strokes
 * it was given: strokes are grouped into character cells and words by their horizontal positions,
 * and each cell becomes a character chosen from the shape of its strokes (dot, loop, upright or flat
 * bar, slant, curve). It is not a real handwriting recognizer and does not check the certificate.
 */
package com.myscript.im;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

final class NativeHost {

	// error codes read back by NativeLibrary.getErrorException
	private static final int ERR_ILLEGAL_ARGUMENT = 16777216;
	private static final int ERR_INDEX = 16908290;
	private static final int ERR_ILLEGAL_STATE = 33554432;
	private static final int ERR_IO = 67108866;
	private static final int ERR_INTERNAL = 67108868;

	private static long sNextHandle = 1;
	private static final Map<Long, EngineState> sEngines = new HashMap<>();
	private static final Map<Long, NativeEventListenerStub> sStubs = new HashMap<>();

	private NativeHost() {
	}

	private static final class EngineState {
		int error;
		final Map<Long, Object> objects = new HashMap<>();
	}

	private static final class ManagerState {
		final List<File> searchPath = new ArrayList<>();
		String suffix = ".conf";
		final TreeMap<String, File> languages = new TreeMap<>();
	}

	private static final class LanguageState {
		final String name;
		final File conf;
		final Properties values = new Properties();
		final List<String> modes = new ArrayList<>();

		LanguageState(String name, File conf) throws IOException {
			this.name = name;
			this.conf = conf;
			try (InputStream in = new FileInputStream(conf)) {
				values.load(in);
			}
			for (String mode : values.getProperty("modes", "text").split(",")) {
				if (mode.trim().length() > 0)
					modes.add(mode.trim());
			}
		}

		/** Resource files named by the conf that are missing, relative to the conf's folder. */
		List<String> missingResources() {
			List<String> missing = new ArrayList<>();
			for (String key : values.stringPropertyNames()) {
				if (key.startsWith("resource")) {
					String path = values.getProperty(key).trim();
					File file = new File(path);
					if (!file.isAbsolute())
						file = new File(conf.getParentFile(), path);
					if (!file.isFile())
						missing.add(path);
				}
			}
			return missing;
		}
	}

	private static final class DictionaryState {
		final List<String> words = new ArrayList<>();
	}

	/** One item of a result: its candidates and the cells (ink elements) it was made from. */
	private static final class Item {
		final List<String> labels = new ArrayList<>();
		final List<int[]> inkElements = new ArrayList<>(); // {firstStroke, firstPoint, lastStroke, lastPoint}
	}

	private static final class ResultState {
		final List<Item> items;

		ResultState(List<Item> items) {
			this.items = items;
		}
	}

	private static final class RecognizerState {
		final ManagerState manager;
		NativeEventListenerStub stub;
		LanguageState language;
		String mode;
		DictionaryState dictionary;
		final List<float[]> strokes = new ArrayList<>();
		final List<String> strings = new ArrayList<>();
		ResultState result;

		RecognizerState(ManagerState manager) {
			this.manager = manager;
		}
	}

	// ---------------------------------------------------------------- handles

	private static long newHandle() {
		return sNextHandle++;
	}

	private static <T> T get(long engine, long handle, Class<T> type) {
		EngineState state = sEngines.get(engine);
		if (state == null)
			return null;
		Object object = state.objects.get(handle);
		if (!type.isInstance(object)) {
			state.error = ERR_ILLEGAL_ARGUMENT;
			return null;
		}
		return type.cast(object);
	}

	private static long put(long engine, Object object) {
		long handle = newHandle();
		sEngines.get(engine).objects.put(handle, object);
		return handle;
	}

	private static boolean fail(long engine, int error) {
		EngineState state = sEngines.get(engine);
		if (state != null)
			state.error = error;
		return false;
	}

	private static boolean remove(long engine, long handle, Class<?> type) {
		if (get(engine, handle, type) == null)
			return false;
		sEngines.get(engine).objects.remove(handle);
		return true;
	}

	// ---------------------------------------------------------------- engine

	static synchronized long createEngine(byte[] certificate, String library, String properties) {
		// Any non-null certificate gives a new engine here, and the library and properties
		// arguments are never read.
		if (certificate == null)
			return 0;
		long handle = newHandle();
		sEngines.put(handle, new EngineState());
		return handle;
	}

	static synchronized void destroyEngine(long engine) {
		sEngines.remove(engine);
	}

	static synchronized int getError(long engine) {
		EngineState state = sEngines.get(engine);
		return state == null ? ERR_ILLEGAL_STATE : state.error;
	}

	static synchronized long getMyScriptEngine(long engine) {
		// the engine-level API behind APIBridge is not part of this stand-in
		fail(engine, ERR_INTERNAL);
		return 0;
	}

	static synchronized long getMyScriptTextResult(long engine, long result) {
		// No text-result object exists in this stub, so every call only sets ERR_INTERNAL and
		// returns 0.
		fail(engine, ERR_INTERNAL);
		return 0;
	}

	// ---------------------------------------------------------------- event listener stubs

	static synchronized boolean initEventListenerStub(NativeEventListenerStub stub) {
		long id = newHandle();
		sStubs.put(id, stub);
		stub.callback = id;
		// The callback value is just the key under which sStubs keeps this listener, and the user
		// parameter is always 0.
		stub.callbackUserParameter = 0;
		return true;
	}

	static synchronized boolean destroyEventListenerStub(NativeEventListenerStub stub) {
		return sStubs.remove(stub.callback) != null;
	}

	static synchronized boolean setNotificationCallback(long engine, long recognizer, long callback, long userParameter) {
		RecognizerState state = get(engine, recognizer, RecognizerState.class);
		if (state == null)
			return false;
		// userParameter is ignored. A callback id that is not in sStubs leaves the recognizer with
		// no listener, yet the call still returns true.
		state.stub = sStubs.get(callback);
		return true;
	}

	// ---------------------------------------------------------------- language manager and languages

	static synchronized long createLanguageManager(long engine, String path, String options) {
		if (!sEngines.containsKey(engine))
			return 0;
		Properties properties = new Properties();
		try {
			if (path != null) {
				try (InputStream in = new FileInputStream(path)) {
					properties.load(in);
				}
			}
			if (options != null)
				properties.load(new StringReader(options));
		} catch (IOException e) {
			fail(engine, ERR_IO);
			return 0;
		}
		ManagerState manager = new ManagerState();
		String searchPath = properties.getProperty("com.myscript.im.languageSearchPath", "");
		for (String dir : searchPath.split(":")) {
			if (dir.trim().length() > 0)
				manager.searchPath.add(new File(dir.trim()));
		}
		manager.suffix = properties.getProperty("com.myscript.im.languageManifestSuffix", ".conf");
		scan(manager);
		return put(engine, manager);
	}

	private static void scan(ManagerState manager) {
		manager.languages.clear();
		// earlier folders of the search path win over later ones
		for (int i = manager.searchPath.size() - 1; i >= 0; i--) {
			File[] files = manager.searchPath.get(i).listFiles();
			if (files == null)
				continue;
			for (File file : files) {
				String name = file.getName();
				if (file.isFile() && name.endsWith(manager.suffix) && name.length() > manager.suffix.length())
					manager.languages.put(name.substring(0, name.length() - manager.suffix.length()), file);
			}
		}
	}

	static synchronized boolean refreshLanguageList(long engine, long languageManager) {
		ManagerState manager = get(engine, languageManager, ManagerState.class);
		if (manager == null)
			return false;
		scan(manager);
		return true;
	}

	static synchronized boolean destroyLanguageManager(long engine, long languageManager) {
		return remove(engine, languageManager, ManagerState.class);
	}

	static synchronized int getLanguageCount(long engine, long languageManager) {
		ManagerState manager = get(engine, languageManager, ManagerState.class);
		return manager == null ? -1 : manager.languages.size();
	}

	static synchronized String getLanguageNameAt(long engine, long languageManager, int index) {
		ManagerState manager = get(engine, languageManager, ManagerState.class);
		if (manager == null)
			return null;
		if (index < 0 || index >= manager.languages.size()) {
			fail(engine, ERR_INDEX);
			return null;
		}
		return new ArrayList<>(manager.languages.keySet()).get(index);
	}

	static synchronized long getLanguage(long engine, long languageManager, String name) {
		ManagerState manager = get(engine, languageManager, ManagerState.class);
		if (manager == null)
			return 0;
		File conf = manager.languages.get(name);
		if (conf == null) {
			fail(engine, ERR_ILLEGAL_ARGUMENT);
			return 0;
		}
		try {
			return put(engine, new LanguageState(name, conf));
		} catch (IOException e) {
			fail(engine, ERR_IO);
			return 0;
		}
	}

	static synchronized boolean destroyLanguage(long engine, long language) {
		return remove(engine, language, LanguageState.class);
	}

	static synchronized String getLanguageName(long engine, long language) {
		LanguageState state = get(engine, language, LanguageState.class);
		return state == null ? null : state.name;
	}

	static synchronized String getLanguageFileName(long engine, long language) {
		LanguageState state = get(engine, language, LanguageState.class);
		return state == null ? null : state.conf.getPath();
	}

	static synchronized String getLanguageAttribute(long engine, long language, String name) {
		LanguageState state = get(engine, language, LanguageState.class);
		return state == null ? null : state.values.getProperty(name);
	}

	private static LanguageState languageMode(long engine, long language, int mode) {
		LanguageState state = get(engine, language, LanguageState.class);
		if (state != null && (mode < 0 || mode >= state.modes.size())) {
			fail(engine, ERR_INDEX);
			return null;
		}
		return state;
	}

	static synchronized int getLanguageModeCount(long engine, long language) {
		LanguageState state = get(engine, language, LanguageState.class);
		return state == null ? -1 : state.modes.size();
	}

	static synchronized String getLanguageModeNameAt(long engine, long language, int mode) {
		LanguageState state = languageMode(engine, language, mode);
		return state == null ? null : state.modes.get(mode);
	}

	static synchronized String getLanguageModeAttribute(long engine, long language, int mode, String name) {
		LanguageState state = languageMode(engine, language, mode);
		return state == null ? null : state.values.getProperty(state.modes.get(mode) + "." + name);
	}

	static synchronized int getLanguageModeInputType(long engine, long language, int mode) {
		LanguageState state = languageMode(engine, language, mode);
		if (state == null)
			return -1;
		String name = state.modes.get(mode);
		// InputType: 0 superimposed characters, 1 single line, 2 multi-line text
		return name.startsWith("si_") ? 0 : "text".equals(name) ? 2 : 1;
	}

	static synchronized int getLanguageModeResultItemType(long engine, long language, int mode) {
		LanguageState state = languageMode(engine, language, mode);
		if (state == null)
			return -1;
		// ResultItemType: 0 character, 1 word
		return state.modes.get(mode).startsWith("si_") ? 0 : 1;
	}

	static synchronized int isLanguageModeUsingUserDictionary(long engine, long language, int mode) {
		LanguageState state = languageMode(engine, language, mode);
		if (state == null)
			return -1;
		return "text".equals(state.modes.get(mode)) ? 1 : 0;
	}

	// ---------------------------------------------------------------- dictionaries

	static synchronized long createDictionary(long engine) {
		if (!sEngines.containsKey(engine))
			return 0;
		return put(engine, new DictionaryState());
	}

	static synchronized boolean destroyDictionary(long engine, long dictionary) {
		return remove(engine, dictionary, DictionaryState.class);
	}

	static synchronized boolean addWordsToDictionary(long engine, long dictionary, char[] words, int length) {
		DictionaryState state = get(engine, dictionary, DictionaryState.class);
		if (state == null)
			return false;
		// each word is its length in one char followed by its chars
		int position = 0;
		while (position < length) {
			int wordLength = words[position++];
			if (position + wordLength > length)
				return fail(engine, ERR_ILLEGAL_ARGUMENT);
			state.words.add(new String(words, position, wordLength));
			position += wordLength;
		}
		return true;
	}

	// ---------------------------------------------------------------- recognizer

	static synchronized long createRecognizer(long engine, long languageManager, String contentPart, String properties) {
		ManagerState manager = get(engine, languageManager, ManagerState.class);
		if (manager == null)
			return 0;
		// contentPart and properties are ignored. Every recognizer starts with no language, mode,
		// dictionary or listener until setMode, setUserDictionary and setNotificationCallback
		// supply them.
		return put(engine, new RecognizerState(manager));
	}

	static synchronized boolean destroyRecognizer(long engine, long recognizer) {
		return remove(engine, recognizer, RecognizerState.class);
	}

	static synchronized boolean setMode(long engine, long recognizer, String languageName, String modeName) {
		RecognizerState state = get(engine, recognizer, RecognizerState.class);
		if (state == null)
			return false;
		File conf = state.manager.languages.get(languageName);
		if (conf == null)
			return fail(engine, ERR_ILLEGAL_ARGUMENT);
		LanguageState language;
		try {
			language = new LanguageState(languageName, conf);
		} catch (IOException e) {
			return fail(engine, ERR_IO);
		}
		int modeIndex = language.modes.indexOf(modeName);
		if (modeIndex < 0)
			return fail(engine, ERR_ILLEGAL_ARGUMENT);
		// Resource files are only checked to exist; their contents are never loaded, so any file
		// at the named path lets the mode be set.
		if (!language.missingResources().isEmpty())
			return fail(engine, ERR_IO);
		state.language = language;
		state.mode = modeName;
		clearInput(state);
		if (state.stub != null) {
			// the listener gets its own handle, which the Java side destroys after the call
			state.stub.onSetMode(put(engine, language), modeIndex, true);
		}
		return true;
	}

	private static boolean checkReady(long engine, RecognizerState state) {
		if (state.language == null)
			return fail(engine, ERR_ILLEGAL_STATE);
		return true;
	}

	private static void clearInput(RecognizerState state) {
		state.strokes.clear();
		state.strings.clear();
		state.result = null;
	}

	static synchronized boolean addStroke(long engine, long recognizer, float[] points) {
		RecognizerState state = get(engine, recognizer, RecognizerState.class);
		if (state == null || !checkReady(engine, state))
			return false;
		if (points.length < 2)
			return fail(engine, ERR_ILLEGAL_ARGUMENT);
		state.strokes.add(points.clone());
		state.result = null;
		if (state.stub != null)
			state.stub.onAddStroke(state.strokes.size(), 0, true);
		return true;
	}

	static synchronized boolean addString(long engine, long recognizer, String string) {
		RecognizerState state = get(engine, recognizer, RecognizerState.class);
		if (state == null || !checkReady(engine, state))
			return false;
		state.strings.add(string);
		state.result = null;
		if (state.stub != null)
			state.stub.onAddString(state.strings.size(), string.length(), true);
		return true;
	}

	static synchronized boolean newInputItem(long engine, long recognizer) {
		RecognizerState state = get(engine, recognizer, RecognizerState.class);
		if (state == null || !checkReady(engine, state))
			return false;
		// Only the listener hears of a new input item. Strokes and strings added before and after
		// it stay in one input and are recognized together.
		if (state.stub != null)
			state.stub.onNewInputItem(true);
		return true;
	}

	static synchronized boolean commit(long engine, long recognizer) {
		RecognizerState state = get(engine, recognizer, RecognizerState.class);
		if (state == null)
			return false;
		// with no language set nothing can have been written, and there is nothing to commit
		if (state.language == null && state.strokes.isEmpty() && state.strings.isEmpty())
			return true;
		if (!checkReady(engine, state))
			return false;
		// Recognition runs synchronously inside commit. The listener sees start, one progress
		// report covering every stroke, and end, all within this call, and never any intermediate
		// result.
		int strokeCount = state.strokes.size();
		NativeEventListenerStub stub = state.stub;
		if (stub != null)
			stub.onRecognitionStart(0, strokeCount, 0);
		state.result = recognize(state);
		if (stub != null) {
			stub.onRecognitionProgress(strokeCount, 0);
			stub.onRecognitionEnd(true);
			stub.onCommit(true);
		}
		// the committed input is done with; its result stays readable until new input comes
		state.strokes.clear();
		state.strings.clear();
		return true;
	}

	static synchronized boolean cancel(long engine, long recognizer) {
		RecognizerState state = get(engine, recognizer, RecognizerState.class);
		if (state == null)
			return false;
		clearInput(state);
		if (state.stub != null)
			state.stub.onCancel(true);
		return true;
	}

	static synchronized boolean flowSync(long engine, long recognizer, int flow) {
		RecognizerState state = get(engine, recognizer, RecognizerState.class);
		if (state == null)
			return false;
		if (state.stub != null)
			state.stub.onFlowSync(flow);
		return true;
	}

	static synchronized boolean setPositionAndScaleIndicator(long engine, long recognizer, float x, float y, float scale) {
		RecognizerState state = get(engine, recognizer, RecognizerState.class);
		if (state == null)
			return false;
		if (scale < 1.0f || x < -1.0f || x > 1.0f || y < -1.0f || y > 1.0f)
			return fail(engine, ERR_ILLEGAL_ARGUMENT);
		if (state.stub != null)
			state.stub.onSetPositionAndScaleIndicator(x, y, scale, true);
		return true;
	}

	static synchronized boolean setUserDictionary(long engine, long recognizer, long dictionary) {
		RecognizerState state = get(engine, recognizer, RecognizerState.class);
		if (state == null)
			return false;
		DictionaryState words = null;
		if (dictionary != 0) {
			words = get(engine, dictionary, DictionaryState.class);
			if (words == null)
				return false;
		}
		state.dictionary = words;
		if (state.stub != null)
			state.stub.onSetUserDictionary(words == null ? 0 : put(engine, words), true);
		return true;
	}

	static synchronized long getResult(long engine, long recognizer, boolean copy, boolean flush) {
		RecognizerState state = get(engine, recognizer, RecognizerState.class);
		if (state == null)
			return 0;
		// With flush set, pending input is recognized here without any listener calls and without
		// being cleared, so a later commit recognizes the same input again.
		if (state.result == null && flush && (!state.strokes.isEmpty() || !state.strings.isEmpty()))
			state.result = recognize(state);
		if (state.result == null)
			return 0;
		// The copy flag is ignored: every call hands out a new handle to the same ResultState, so
		// destroying one handle leaves the others readable.
		return put(engine, state.result);
	}

	// ---------------------------------------------------------------- results

	static synchronized boolean destroyResult(long engine, long result) {
		return remove(engine, result, ResultState.class);
	}

	static synchronized int isResultIntermediate(long engine, long result) {
		// Results here are never intermediate: a valid handle always gives 0, and an invalid one
		// gives -1.
		return get(engine, result, ResultState.class) == null ? -1 : 0;
	}

	static synchronized int getItemCount(long engine, long result) {
		ResultState state = get(engine, result, ResultState.class);
		return state == null ? -1 : state.items.size();
	}

	private static Item item(long engine, long result, int index) {
		ResultState state = get(engine, result, ResultState.class);
		if (state == null)
			return null;
		if (index < 0 || index >= state.items.size()) {
			fail(engine, ERR_INDEX);
			return null;
		}
		return state.items.get(index);
	}

	private static boolean hasCandidate(long engine, Item item, int which) {
		if (item == null)
			return false;
		if (which < 0 || which >= item.labels.size())
			return fail(engine, ERR_INDEX);
		return true;
	}

	static synchronized int getItemCandidateCount(long engine, long result, int index) {
		Item item = item(engine, result, index);
		return item == null ? -1 : item.labels.size();
	}

	static synchronized String getItemCandidateLabel(long engine, long result, int index, int which) {
		Item item = item(engine, result, index);
		return hasCandidate(engine, item, which) ? item.labels.get(which) : null;
	}

	static synchronized float getItemCandidateScore(long engine, long result, int index, int which) {
		Item item = item(engine, result, index);
		// Scores are not measured from the ink but fixed by rank. Candidate 0 scores 1, and
		// candidate 1, the only other one that recognize adds, scores 0.5.
		return hasCandidate(engine, item, which) ? 1.0f / (which + 1) : -1f;
	}

	static synchronized int getItemCandidateCompletedOffset(long engine, long result, int index, int which) {
		Item item = item(engine, result, index);
		// Completed and predicted offsets are always 0, because no candidate here carries
		// completion or prediction text.
		return hasCandidate(engine, item, which) ? 0 : -1;
	}

	static synchronized int getItemCandidatePredictedOffset(long engine, long result, int index, int which) {
		Item item = item(engine, result, index);
		return hasCandidate(engine, item, which) ? 0 : -1;
	}

	static synchronized int getItemInkElementCount(long engine, long result, int index) {
		Item item = item(engine, result, index);
		return item == null ? -1 : item.inkElements.size();
	}

	private static int inkElement(long engine, long result, int index, int inkElement, int field) {
		Item item = item(engine, result, index);
		if (item == null)
			return -1;
		if (inkElement < 0 || inkElement >= item.inkElements.size()) {
			fail(engine, ERR_INDEX);
			return -1;
		}
		return item.inkElements.get(inkElement)[field];
	}

	static synchronized int getItemInkElementFirstStroke(long engine, long result, int index, int inkElement) {
		return inkElement(engine, result, index, inkElement, 0);
	}

	static synchronized int getItemInkElementFirstPoint(long engine, long result, int index, int inkElement) {
		return inkElement(engine, result, index, inkElement, 1);
	}

	static synchronized int getItemInkElementLastStroke(long engine, long result, int index, int inkElement) {
		return inkElement(engine, result, index, inkElement, 2);
	}

	static synchronized int getItemInkElementLastPoint(long engine, long result, int index, int inkElement) {
		return inkElement(engine, result, index, inkElement, 3);
	}

	// ---------------------------------------------------------------- recognition

	/** Bounds and shape figures of one stroke. */
	private static final class Shape {
		final int index;
		final int pointCount;
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		float length;
		final float dx, dy;

		Shape(int index, float[] points) {
			this.index = index;
			pointCount = points.length / 2;
			for (int i = 0; i < pointCount; i++) {
				float x = points[2 * i], y = points[2 * i + 1];
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
				if (i > 0)
					length += (float) Math.hypot(x - points[2 * i - 2], y - points[2 * i - 1]);
			}
			dx = points[2 * pointCount - 2] - points[0];
			dy = points[2 * pointCount - 1] - points[1];
		}

		float width() {
			return maxX - minX;
		}

		float height() {
			return maxY - minY;
		}

		/** One character for the stroke's shape, measured against the writing's line height. */
		char glyph(float lineHeight) {
			float w = width(), h = height(), size = Math.max(w, h);
			float chord = (float) Math.hypot(dx, dy);
			if (size < Math.max(3f, lineHeight / 5f))
				return '.';
			if (chord < size / 4f && length > 2f * size)
				return 'o';
			if (length > 1.4f * chord + size / 4f)
				return w > h ? 'n' : 'c';
			if (w < h / 3f)
				return 'l';
			if (h < w / 3f)
				return '-';
			// screen coordinates grow downwards
			return (dx * dy > 0) ? '\\' : '/';
		}
	}

	private static ResultState recognize(RecognizerState state) {
		List<Item> items = new ArrayList<>();
		List<Shape> shapes = new ArrayList<>();
		for (int i = 0; i < state.strokes.size(); i++)
			shapes.add(new Shape(i, state.strokes.get(i)));
		if (!shapes.isEmpty()) {
			float[] heights = new float[shapes.size()];
			for (int i = 0; i < heights.length; i++)
				heights[i] = Math.max(shapes.get(i).height(), shapes.get(i).width() / 2f);
			Arrays.sort(heights);
			float lineHeight = Math.max(1f, heights[heights.length / 2]);

			// strokes whose horizontal extents overlap form one character cell
			List<Shape> sorted = new ArrayList<>(shapes);
			Collections.sort(sorted, (a, b) -> Float.compare(a.minX, b.minX));
			List<List<Shape>> cells = new ArrayList<>();
			float cellMaxX = 0;
			for (Shape shape : sorted) {
				if (cells.isEmpty() || shape.minX > cellMaxX) {
					cells.add(new ArrayList<>());
					cellMaxX = shape.maxX;
				}
				cells.get(cells.size() - 1).add(shape);
				cellMaxX = Math.max(cellMaxX, shape.maxX);
			}

			// a gap wider than half the line height between cells separates words
			Item word = null;
			float previousMaxX = 0;
			for (List<Shape> cell : cells) {
				float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
				for (Shape s : cell) {
					minX = Math.min(minX, s.minX);
					maxX = Math.max(maxX, s.maxX);
				}
				if (word != null && minX - previousMaxX > lineHeight / 2f) {
					items.add(word);
					items.add(separator());
					word = null;
				}
				if (word == null) {
					word = new Item();
					word.labels.add("");
				}
				word.labels.set(0, word.labels.get(0) + cellGlyph(cell, lineHeight));
				Shape first = cell.get(0), last = cell.get(0);
				for (Shape s : cell) {
					if (s.index < first.index)
						first = s;
					if (s.index > last.index)
						last = s;
				}
				word.inkElements.add(new int[] {first.index, 0, last.index, last.pointCount - 1});
				previousMaxX = maxX;
			}
			items.add(word);
		}
		for (String string : state.strings) {
			if (!items.isEmpty())
				items.add(separator());
			Item item = new Item();
			item.labels.add(string);
			items.add(item);
		}
		// a second candidate: the same word capitalized, or the first user-dictionary word it starts
		for (Item item : items) {
			String top = item.labels.get(0);
			String alternate = top.isEmpty() ? top : top.substring(0, 1).toUpperCase(Locale.ROOT) + top.substring(1);
			if (state.dictionary != null) {
				for (String word : state.dictionary.words) {
					if (!top.trim().isEmpty() && word.startsWith(top)) {
						alternate = word;
						break;
					}
				}
			}
			if (!alternate.equals(top))
				item.labels.add(alternate);
		}
		return new ResultState(items);
	}

	private static Item separator() {
		Item item = new Item();
		item.labels.add(" ");
		return item;
	}

	private static String cellGlyph(List<Shape> cell, float lineHeight) {
		StringBuilder glyphs = new StringBuilder();
		for (Shape shape : cell)
			glyphs.append(shape.glyph(lineHeight));
		String g = glyphs.toString();
		if (cell.size() == 2) {
			if (g.equals("l-") || g.equals("-l"))
				return "+";
			if (g.equals("\\/") || g.equals("/\\"))
				return "x";
			if (g.equals("l.") || g.equals(".l"))
				return "i";
		}
		return g;
	}
}
