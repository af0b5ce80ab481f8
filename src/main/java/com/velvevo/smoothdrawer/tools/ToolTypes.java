/*
 * Registry of drawing tools plus holder of a tool type and screen metrics. Static initialisation
 * gives each TYPE_* constant the index its name receives in TOOL_NAMES, in declaration order, and
 * maps that name to a tool class. createTool turns an index or name back into a class and builds
 * it by reflection through a constructor taking a Context. Instances keep a type index, used by
 * getName, and screen values read from the context's display metrics.
 */
package com.velvevo.smoothdrawer.tools;

import android.content.Context;
import android.util.DisplayMetrics;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

public class ToolTypes {

    // Must be initialized before the TYPE_* constants below
    private static final ArrayList<String> TOOL_NAMES = new ArrayList<String>();
    /**
     * A repeated name would replace the earlier class here while the list keeps both entries.
     */
    private static final HashMap<String, Class<?>> TOOL_MAP = new HashMap<String, Class<?>>();

    /**
     * Indices follow declaration order, from BallPen 0 through NormalPen 9 to CalligraphicPen 11,
     * so inserting or reordering a line changes every later id.
     */
    public static final int TYPE_BALL_PEN = addTool("BallPen", BallPenTool.class);
    public static final int TYPE_INK_PEN = addTool("InkPen", InkPenTool.class);
    public static final int TYPE_VELVEVO_BRUSH = addTool("VELVEVOBrush", BrushAlphaTool.class);
    public static final int TYPE_ACRYLIC_BRUSH = addTool("RealTapered", AcrylicBrushTool.class);
    public static final int TYPE_LGE_CHARCOAL_PEN = addTool("LgeCharcoalTool", LgeCharcoalTool.class);

    public static final int TYPE_FLOOD_FILL = addTool("FloodFill", FloodFill2Tool.class);
    public static final int TYPE_HIGHLIGHT = addTool("HighlightTool", HighlightTool.class);

    public static final int TYPE_ERASER = addTool("BlurEraser", BlurEraserTool.class);

    public static final int TYPE_FINGER_BRUSH = addTool("Finger", FingerAlphaBrush.class);
    public static final int TYPE_NORMAL_PEN = addTool("NormalPen", NormalPenTool.class);
    public static final int TYPE_BRUSH_PEN = addTool("BrushPen", BrushPenTool.class);
    public static final int TYPE_CALLIGRAPHIC_PEN = addTool("CalligraphicPen", CalligraphicTool.class);

    private static final int addTool(String name, Class<?> clazz) {
        TOOL_NAMES.add(name);
        TOOL_MAP.put(name, clazz);
        // Returns the position just filled; the first call makes the size 1 and yields 0.
        return TOOL_NAMES.size() - 1;
    }

    /**
     * Static and overwritten by every createTool call with the shorter screen side.
     */
    public static int sDeviceWidth;

    /* Screen information */
    protected float mDeviceWidth;
    protected int mScreenResolution; //0: basic resolution, 1: high resolution
    protected float mScreenFactor;
    protected float mScreenDensity;

    private int mType;

    public ToolTypes(Context context, int type) {
        mType = type;

        // Determine screen parameters
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenDensity = dm.density;
        // Scale relative to 240 dpi, so a densityDpi of 480 gives 2.0.
        mScreenFactor = dm.densityDpi / 240.0f;

        // Only an exact 1080 by 1920 portrait size matches; 1920 by 1080 falls back to the
        // default.
        if (dm.widthPixels == 1080 && dm.heightPixels == 1920) {
            mScreenResolution = DeviceConfig.SCREEN_1080_1920;
        }
        else {
            mScreenResolution = DeviceConfig.SCREEN_DEFAULT;
        }

        // Save some screen information
        mDeviceWidth = Math.min(dm.widthPixels, dm.heightPixels);
    }

    public int getType()
    {
        return mType;
    }

    /**
     * Change the current tool
     *
     * @param type the new tool type
     */
    public void setType(int type)
    {
        mType = type;
    }

    public String getName() {
        // Throws IndexOutOfBoundsException if the type is outside 0 to 11.
        return TOOL_NAMES.get(mType);
    }

    public static ITool createTool(int id, Context context) {
        return createTool(TOOL_NAMES.get(id), context);
    }

    public static ITool createTool(String toolName, Context context) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        sDeviceWidth = Math.min(dm.widthPixels, dm.heightPixels);

        // An unknown name gives null here, making getConstructor throw a NullPointerException that
        // the catch below turns into a null result.
        Class<?> clazz = TOOL_MAP.get(toolName);

        try {
            Class<?>[] params = new Class[1];
            params[0] = Context.class;
            // The tool class needs a public constructor taking exactly one Context, like
            // NormalPenTool's.
            Constructor<?> ctor = clazz.getConstructor(params);

            return (ITool)ctor.newInstance(context);
        }
        catch (Exception e) {
            // Every reflection failure is printed and swallowed, so callers must handle a null
            // tool.
            e.printStackTrace();
        }

        return null;
    }
}
