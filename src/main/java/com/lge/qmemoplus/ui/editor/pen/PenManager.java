/*
 * Builds drawing pens and keeps one editor's pen settings. A static map of smoothdrawer tools,
 * keyed by ToolTypes codes, is shared by every instance. initPenTool can fill that map on a
 * background thread. createPen joins that thread, rebuilds the map when it is missing or the width
 * or scale no longer match, then wraps the tool for the requested PenType in a pen object. Each
 * instance also holds one setting object per pen type, and setType swaps the current type and
 * setting together.
 */
package com.lge.qmemoplus.ui.editor.pen;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.lge.qmemoplus.ui.editor.pen.settings.BallPenSetting;
import com.lge.qmemoplus.ui.editor.pen.settings.BrushPenSetting;
import com.lge.qmemoplus.ui.editor.pen.settings.CalligraphicPenSetting;
import com.lge.qmemoplus.ui.editor.pen.settings.CharcoalSetting;
import com.lge.qmemoplus.ui.editor.pen.settings.EraserSetting;
import com.lge.qmemoplus.ui.editor.pen.settings.FontPenSetting;
import com.lge.qmemoplus.ui.editor.pen.settings.HighlightSetting;
import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting;
import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting.PenType;
import com.lge.qmemoplus.ui.editor.pen.settings.LassoPenSetting;
import com.lge.qmemoplus.ui.editor.pen.settings.NormalPenSetting;
import com.velvevo.smoothdrawer.tools.ITool;
import com.velvevo.smoothdrawer.tools.ToolTypes;

import java.util.HashMap;

public class PenManager {
    public static final String TAG = PenManager.class.getSimpleName();
    /**
     * Scale the shared tool map was last built for. createPen compares it with its scale argument
     * and rebuilds when they differ, for example 1.0 stored and 1.5 asked.
     */
    public static float sScale = 1.0f;
    /**
     * Shared by every PenManager and its pens. It is assigned before it is filled, so while
     * initPenToolMap runs it can be seen partly built.
     */
    public static SparseArray<ITool> sTOOL_MAP;
    /**
     * Last background build thread started by initPenTool; createPen joins it before touching the
     * map.
     */
    private static Thread sInitPenThread = null;
    /**
     * One setting per pen type, built by the constructor. setType only looks entries up, so a
     * pen's width and color survive switching away and back.
     */
    public HashMap<IPenSetting.PenType, IPenSetting> mPenSettingMap;
    /**
     * Starts as its own NormalPenSetting, not the map's NORMAL entry; setType replaces it with the
     * map's object.
     */
    private IPenSetting mPenSetting = new NormalPenSetting();
    public PenType mPenType = PenType.NORMAL;

    public PenManager() {
        initPenSetting();
    }

    public void setPenSetting(IPenSetting penSetting) {
        mPenSetting = penSetting;
    }

    public IPenSetting getPenSetting() {
        return mPenSetting;
    }

    /**
     * Returns a new pen for type. Ball, brush, calligraphic, charcoal and highlight pens wrap the
     * shared tool for that type in an ERPBasePen. Eraser and lasso get their own classes. NORMAL,
     * CONVERT_FONT_PEN and any other type get a PathBasePen. A null type throws
     * NullPointerException at the switch.
     */
    public static IPen createPen(Context context, PenType type,
                                 IPenSetting setting, int deviceWidth, float scale) {
        // Wait for a background build started by initPenTool so the map is never read or
        // replaced while it is partly filled.
        Thread initThread = sInitPenThread;
        if (initThread != null) {
            try {
                initThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see it, then carries on even
                // though the join did not finish.
                Thread.currentThread().interrupt();
            }
        }
        // Rebuilds when no map exists, when deviceWidth differs from the width the tool library
        // holds, or when scale differs from sScale. Float.compare is exact, so 1.0f and 1.0001f
        // count as different.
        if (sTOOL_MAP == null || deviceWidth != ToolTypes.sDeviceWidth || Float.compare(sScale, scale) != 0) {
            Log.d(TAG, "[createPen] need initPenToolMap");
            if (sTOOL_MAP != null) {
                Log.d(TAG, "[createPen] current deviceWidth " + deviceWidth + " ToolTypes " + ToolTypes.sDeviceWidth);
                // Empties and drops the old map so initPenToolMap below builds every tool anew.
                sTOOL_MAP.clear();
                sTOOL_MAP = null;
            }
            // Any background build started by initPenTool has been waited for; rebuild
            // synchronously on this thread.
            if (sInitPenThread != null) {
                sInitPenThread.interrupt();
            }
            initPenToolMap(context);
            // Recorded after the rebuild so a later call with the same scale and width skips it.
            sScale = scale;
        }

        IPen pen = null;
        switch (type) {
            case BALL_PEN:
                pen = new ERPBasePen(context, setting, sTOOL_MAP.get(ToolTypes.TYPE_BALL_PEN), scale);
                break;
            case BRUSH_PEN:
                pen = new ERPBasePen(context, setting, sTOOL_MAP.get(ToolTypes.TYPE_BRUSH_PEN), scale);
                break;
            case CALLIGRAPHIC_PEN:
                pen = new ERPBasePen(context, setting, sTOOL_MAP.get(ToolTypes.TYPE_CALLIGRAPHIC_PEN), scale);
                break;
            case CHARCOAL:
                pen = new ERPBasePen(context, setting, sTOOL_MAP.get(ToolTypes.TYPE_LGE_CHARCOAL_PEN), scale);
                break;
            case HIGHLIGHT:
                pen = new ERPBasePen(context, setting, sTOOL_MAP.get(ToolTypes.TYPE_HIGHLIGHT), scale);
                break;
            case ERASER:
                pen = new EraserPen(context, setting, scale);
                break;
            case LASSO:
                pen = new LassoPen(context, setting, scale);
                break;
            case NORMAL:
            case CONVERT_FONT_PEN:
            default:
                pen = new PathBasePen(context, setting, scale);
                break;
        }

        return pen;
    }

    public PenType getFontPen() {
        return PenType.CONVERT_FONT_PEN;
    }

    public PenType getType() {
        return mPenType;
    }

    /**
     * Rebuilds the map if it is null, then takes the setting stored for type. A type with no entry
     * leaves mPenSetting null.
     */
    public void setType(PenType type) {
        if (mPenSettingMap == null) {
            initPenSetting();
        }
        mPenType = type;
        mPenSetting = mPenSettingMap.get(type);
    }

    /**
     * Fills the shared tool map on a new thread so the work stays off the caller's thread, and
     * createPen waits for it. Each call replaces the stored thread reference.
     */
    public static void initPenTool(final Context context) {
        Runnable initPenRunnable = new Runnable() {
            public void run() {
                initPenToolMap(context);
            }
        };

        sInitPenThread = new Thread(initPenRunnable);
        sInitPenThread.start();
    }

    /**
     * Creates seven tools, one per ToolTypes code, through the library factory. The map is
     * published to sTOOL_MAP before any tool is added, which is why createPen joins the background
     * thread first.
     */
    private static void initPenToolMap(Context context) {
        sTOOL_MAP = new SparseArray<ITool>();
        sTOOL_MAP.append(ToolTypes.TYPE_NORMAL_PEN, ToolTypes.createTool(ToolTypes.TYPE_NORMAL_PEN, context));
        sTOOL_MAP.append(ToolTypes.TYPE_BALL_PEN, ToolTypes.createTool(ToolTypes.TYPE_BALL_PEN, context));
        sTOOL_MAP.append(ToolTypes.TYPE_LGE_CHARCOAL_PEN, ToolTypes.createTool(ToolTypes.TYPE_LGE_CHARCOAL_PEN, context));
        sTOOL_MAP.append(ToolTypes.TYPE_HIGHLIGHT, ToolTypes.createTool(ToolTypes.TYPE_HIGHLIGHT, context));
        sTOOL_MAP.append(ToolTypes.TYPE_ACRYLIC_BRUSH, ToolTypes.createTool(ToolTypes.TYPE_ACRYLIC_BRUSH, context));
        sTOOL_MAP.append(ToolTypes.TYPE_BRUSH_PEN, ToolTypes.createTool(ToolTypes.TYPE_BRUSH_PEN, context));
        sTOOL_MAP.append(ToolTypes.TYPE_CALLIGRAPHIC_PEN, ToolTypes.createTool(ToolTypes.TYPE_CALLIGRAPHIC_PEN, context));
    }

    /**
     * Creates one fresh setting per PenType listed here. Calling it again discards every changed
     * width, color and alpha.
     */
    private void initPenSetting() {
        mPenSettingMap = new HashMap<PenType, IPenSetting>();
        mPenSettingMap.put(PenType.NORMAL, new NormalPenSetting());
        mPenSettingMap.put(PenType.CALLIGRAPHIC_PEN, new CalligraphicPenSetting());
        mPenSettingMap.put(PenType.BALL_PEN, new BallPenSetting());
        mPenSettingMap.put(PenType.CHARCOAL, new CharcoalSetting());
        mPenSettingMap.put(PenType.HIGHLIGHT, new HighlightSetting());
        mPenSettingMap.put(PenType.ERASER, new EraserSetting());
        mPenSettingMap.put(PenType.LASSO, new LassoPenSetting());
        mPenSettingMap.put(PenType.BRUSH_PEN, new BrushPenSetting());
        mPenSettingMap.put(PenType.CONVERT_FONT_PEN, new FontPenSetting());
    }

    /**
     * Passes a null work layout to every tool in the shared map, so it reaches the pens of all
     * instances. It does nothing if the map was never built.
     */
    public void disposeWorkBitmaps() {
        if (sTOOL_MAP == null) return;
        for (int i = 0; i < sTOOL_MAP.size(); i++) {
            ITool tool = sTOOL_MAP.valueAt(i);
            if (null != tool) {
                tool.onNewWorkLayout(null);
            }
        }
    }

    /**
     * Returns the stored setting for type, or null when the map has none for it.
     */
    public IPenSetting getPenSetting(PenType type) {
        return mPenSettingMap.get(type);
    }
}
