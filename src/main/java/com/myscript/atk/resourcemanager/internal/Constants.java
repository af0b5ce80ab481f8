package com.myscript.atk.resourcemanager.internal;

/**
 * Class gathering all the constants used in the Resource Manager
 */
public final class Constants {

    /**
     * The resources filename
     */
    public static final String RESOURCES_FILENAME = "resources.json";

    /**
     * The latest filename
     */
    public static final String LATEST_FILENAME = "latest.json";

    /**
     * The files info filename
     */
    public static final String FILES_INFO_FILENAME = "files.json";

    /**
     * The resources directory name
     */
    public static final String RESOURCE_DIRNAME = "resources";

    /**
     * The latin language constant
     */
    public static final String LATIN = "latin";

    /**
     * The cyrillic language constant
     */
    public static final String CYRILLIC = "cyrillic";

    /**
     * The multi-languages constant
     */
    public static final String MUL = "mul";

    /**
     * Depth from ressource folder to language folder
     */
    public static final int DEPTH_OF_LANGUAGE_FOLDER = 2;

    /**
     * Maximum limit number of going up parent in the tree
     */
    public static final int MAX_NUM_OF_GOING_PARENT = 3;

    /**
     * Maximum limit number of files separator (ie '/') computed in the relative path before reaching the resource directory.
     */
    public static final int MAX_NUM_OF_FILES_SEPARATOR = 4;

    /**
     * Suffix for tempo files
     */
    public static final String TEMPO_SUFFIX = "rkljEFDS";

    /**
     * These are compile-time String constants, so Java copies the value into every class that
     * reads them. A changed value only takes effect once those classes are rebuilt too.
     */
    public static final String VO_PREFIX = "tempoVoFiles";
}
