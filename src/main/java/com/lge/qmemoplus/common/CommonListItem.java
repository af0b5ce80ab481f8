/*
 * Data holder for one entry in the common lists and drop-downs. It carries an id, an optional
 * icon, a label given either as a string resource or as text, an optional accessibility string
 * resource, a package and class name, and an enabled flag. Constructors taking an int label fill
 * the resource id. Those taking a String fill the text and leave the resource id at -1, which
 * CommonListAdapter reads as the signal to show the text.
 */
package com.lge.qmemoplus.common;

import android.graphics.drawable.Drawable;

public class CommonListItem {
    /**
     * Stays 0 when the item is built with a constructor that takes no id.
     */
    private int mId;
    private Drawable mDrawIcon;
    /**
     * -1 marks no resource, so getLabel supplies the text instead.
     */
    private int mLabelResId = -1;
    private String mLabel;
    private String mPackageName;
    private String mClassName;
    /**
     * -1 means the label text itself is used as the content description.
     */
    private int mAccessibilityStringId = -1;
    /**
     * Enabled unless setEnabled(false) is called.
     */
    private boolean mEnabled = true;

    public CommonListItem(int id, Drawable res, int label, String packageName, String className) {
        mId = id;
        mDrawIcon = res;
        mLabelResId = label;
        mPackageName = packageName;
        mClassName = className;
    }

    public CommonListItem(Drawable res, int label, String packageName, String className) {
        mDrawIcon = res;
        mLabelResId = label;
        mPackageName = packageName;
        mClassName = className;
    }

    public CommonListItem(int id, Drawable res, int label, int accessibilityString, String packageName,
            String className) {
        mId = id;
        mDrawIcon = res;
        mLabelResId = label;
        mAccessibilityStringId = accessibilityString;
        mPackageName = packageName;
        mClassName = className;
    }

    public CommonListItem(int id, Drawable res, String label, int accessibilityString, String packageName,
            String className) {
        mId = id;
        mDrawIcon = res;
        mLabel = label;
        mAccessibilityStringId = accessibilityString;
        mPackageName = packageName;
        mClassName = className;
    }

    public CommonListItem(Drawable res, String label, String packageName, String className) {
        mDrawIcon = res;
        mLabel = label;
        mPackageName = packageName;
        mClassName = className;
    }

    public CommonListItem(int id, int label) {
        mId = id;
        mLabelResId = label;
    }

    public CommonListItem(int id, String label) {
        mId = id;
        mLabel = label;
    }

    public int getId() {
        return mId;
    }

    public Drawable getDrawIcon() {
        return mDrawIcon;
    }

    public int getLabelResId() {
        return mLabelResId;
    }

    public int getAccessibilityStringId() {
        return mAccessibilityStringId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
