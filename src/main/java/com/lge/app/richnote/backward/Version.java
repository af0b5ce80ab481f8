package com.lge.app.richnote.backward;

/**
 * Static class to show version of library
 */
public class Version {
    /**
     * Logged by both parsers each time parsing starts.
     */
    public final static String VERSION_OF_LIBRARY = "0.9";
}
