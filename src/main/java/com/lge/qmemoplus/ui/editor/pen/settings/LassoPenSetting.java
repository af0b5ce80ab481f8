/*
 * Settings for the lasso tool: the transparency and thickness ranges are all 0, color and alpha
 * start at 0, width starts at 3, and getType reports the LASSO code 3.
 */
package com.lge.qmemoplus.ui.editor.pen.settings;

public class LassoPenSetting extends BasePenSetting {

    public LassoPenSetting() {
        super();
        DEFAULT_TRANSPARENCY = 0;
        MIN_TRANSPARENCY = DEFAULT_TRANSPARENCY;
        MAX_TRANSPARENCY = DEFAULT_TRANSPARENCY;
        MIN_THICKNESS = 0;
        MAX_THICKNESS = MIN_THICKNESS;
        DEFAULT_THICKNESS = 3;
        DEFAULT_COLOR = 0;
        DEFAULT_ALPHA = 0;
        setColor(DEFAULT_COLOR);
        setAlpha(DEFAULT_ALPHA);
        setWidth(DEFAULT_THICKNESS);
    }

    @Override
    public int getType() {
        return IPenSetting.PenType.LASSO.getTypeCode();
    }

    @Override
    public int getIconResourceId() {
        // Returns 0, where NormalPenSetting returns a view id.
        return 0;
    }

    @Override
    public String getName() {
        return "Lasso";
    }

}
