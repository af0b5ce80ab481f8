/*
 * Camera launcher for new memos that tags its outgoing intent with the widget id it was started
 * for.
 */
package com.lge.qmemoplus.appwidget;

import android.app.Activity;
import android.content.Intent;

import com.lge.qmemoplus.ui.main.MemoCamera;

public class AppWidgetMemoCamera extends MemoCamera {
    private int mWidgetId;

    public AppWidgetMemoCamera(Activity activity) {
        super(activity);
    }

    protected void setWidgetId(int widgetId) {
        mWidgetId = widgetId;
    }

    @Override
    protected Intent getIntent(long categoryId) {
        Intent intent = super.getIntent(categoryId);
        // A negative id means none was given, so the extra is left off; 0 and above are passed on.
        if (mWidgetId >= 0) {
            intent.putExtra("new_memo_widget", mWidgetId);
        }
        return intent;
    }
}
