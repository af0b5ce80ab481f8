/*
 * Works out the host platform, resolves the file name of the native library and flattens
 * Properties into text. The static initializer reads os.arch and os.name once and fixes OS, ARCH,
 * PLATFORM_DIR, LIB_PREFIX and LIB_SUFFIX. getNativeLibrary then takes the library setting from
 * the given properties, or else from the property file, or else falls back to "voim". It replaces
 * the placeholders in that setting with those values.
 */
package com.myscript.im;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

/**
 * Property manipulation utilities.
 */
class PropertyUtils
{
public static final String ARCH;
public static final String LIB_PREFIX;
public static final String LIB_SUFFIX;
public static final String OS;
public static final String PLATFORM_DIR;

/**
 * Only the file-based value has a relative path resolved against the property file's directory.
 * For example, with /opt/im/im.properties holding
 * library=${platformdir}/${libprefix}voim${libsuffix} on Linux x86_64, the result is
 * /opt/im/lin-x64/libvoim.so. replaceFirst substitutes only the first occurrence of each
 * placeholder.
 */
public static String getNativeLibrary(File propertyFile, Properties properties) {
	InputStream stream = null;
	String library;
	
	if (properties != null)
		library = properties.getProperty("com.myscript.im.library");
	else
		library = null;

	// library property not found => load property from property file
	if (library == null) {
		try {
			// A missing file raises FileNotFoundException, which is an IOException, so it falls
			// through to the default. propertyFile must be non-null whenever this branch runs.
			stream = new FileInputStream(propertyFile);
			Properties fileProperties = new Properties();

			fileProperties.load(stream);
			library = fileProperties.getProperty("com.myscript.im.library");

			if ((library != null) && !(new File(library).isAbsolute())) {
				File propertyDirectory = propertyFile.getParentFile();
				
				if (propertyDirectory != null)
					library = new File(propertyDirectory, library).getPath();
			}
		}
		catch (IOException exception) {
			// unreadable property file => keep what was found so far
		}
		finally {
			// The stream is closed on every path, and an error while closing is ignored.
			if (stream != null) {
				try {
					stream.close();
				}
				catch (IOException exception) {
				}
			}
		}
	}

	// library property not found => fallback to default value
	if (library == null)
		library = "voim";

	// replace platform dir
	library = library.replaceFirst("\\$\\{platformdir\\}", PLATFORM_DIR);
	
	// replace lib prefix
	library = library.replaceFirst("\\$\\{libprefix\\}", LIB_PREFIX);
	
	// replace lib suffix
	library = library.replaceFirst("\\$\\{libsuffix\\}", LIB_SUFFIX);

	return library;
}

/**
 * Returns defaultValue when a SecurityException blocks the read, so the static initializer never
 * fails on restricted access.
 */
public static final String getSystemProperty(String name, String defaultValue) {
	String value;

	try {
		value = System.getProperty(name, defaultValue);
	}
	catch (SecurityException exception) {
		value = defaultValue;
	}

	return value;
}

static {
	String arch;
	String os;
	
	{
        // These locals shadow the static ARCH field, which is still unassigned at this point.
        String ARCH = getSystemProperty("os.arch", "unknown");
        String OS_NAME = getSystemProperty("os.name", "unknown");

		// check the architecture name
		os = "unknown";
		
		// The regex must match the whole string, so "i386" and "i686" map to x86, while "i86" does
		// not.
		if (ARCH.equals("x86") || ARCH.matches("i.86"))
		    arch = "x86";
		else if (ARCH.startsWith("amd64") || ARCH.equals("x86_64"))
		    arch = "x64";
		else
			arch = "unknown";
		
		// check the operating system name
		if (OS_NAME.startsWith("Windows")) {
			os = "win";
		}
		else if (OS_NAME.startsWith("Linux") || OS_NAME.startsWith("LINUX")) {
			os = "lin";
		}
		else if (OS_NAME.startsWith("Mac")) {
		    // On Mac and Android the architecture is forced regardless of os.arch.
		    os = "mac";
		    arch = "x64";
		}
		else if (OS_NAME.startsWith("Android")) {
		    os = "android";
		    arch = "armeabi-v7a";
		}
	}

	// set platform directory name
	{
		String platformDir = os + "-" + arch;

		// Only a fully unknown pair collapses to "unknown", while a value such as "win-unknown" is
		// kept.
		if (platformDir.equals("unknown-unknown"))  {
			platformDir = "unknown";
		}

		PLATFORM_DIR = platformDir + getSystemProperty("com.myscript.im.platformDir.suffix", "");
	}

	OS = os;
	ARCH = arch;

	// set library prefix and suffix
	if (OS.equals("win")) {
		LIB_PREFIX = "";
		LIB_SUFFIX = ".dll";
	}
	else if (OS.equals("mac")) {
		LIB_PREFIX = "lib";
		LIB_SUFFIX = ".dylib";
	}
	else if (OS.equals("unknown")) {
		LIB_PREFIX = "lib";
		LIB_SUFFIX = ".a";
	}
	else {
		LIB_PREFIX = "lib";
		LIB_SUFFIX = ".so";
	}
}

/**
 * Returns null for null input and an empty string for empty properties. Entries appear in entrySet
 * order, one key=value per line, each ending in a newline.
 */
public static String toString(Properties properties)
{
	if (properties == null)
		return null;
	
	StringBuffer buffer = new StringBuffer();
	Set<Entry<Object, Object>> entries = properties.entrySet();
	
	for (Entry<Object, Object> entry : entries) {
		String key = entry.getKey().toString();
		String value = entry.getValue().toString();
		
		buffer.append(key);
		buffer.append('=');
		buffer.append(value);
		buffer.append('\n');
	}
		
	return buffer.toString();
}
}
