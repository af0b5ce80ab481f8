/*
 * Base for styles keyed by an integer value. checkSpanInSelection compares spans of the given
 * class against the stored value through the subclass's getSpanVariable. The EditText checks
 * forward to a Spannable overload that subclasses implement.
 */
package com.lge.qmemoplus.ui.editor.text;

import android.text.Spannable;
import android.widget.EditText;

public abstract class BaseTextSpan<T> implements Span<Boolean> {
	private Class<T> mClass;
	private int mVar;

	public BaseTextSpan(Class<T> c, int v) {
		mClass = c;
		mVar = v;
	}

	abstract int getSpanVariable(T span);

	public void setVariable(int v) {
		mVar = v;
	}

	public int getVariable() {
		return mVar;
	}

	public boolean checkSpanInSelection(TextSelection sel, Spannable s) {
		boolean rv = false;
		T[] tspans = s.getSpans(sel.mStart, sel.mEnd, mClass);
		for (T tspan : tspans) {
			// Each span overwrites rv, so only the last span decides; no spans gives false.
			rv = compareSpanType(tspan);
		}
		return rv;
	}

	protected boolean compareSpanType(T span) {
		return getSpanVariable(span) == mVar;
	}

	@Override
	public Boolean valueInSelection(EditText v) {
		return existsInSelection(v, new TextSelection(v));
	}

	@Override
	public boolean existsInSelection(EditText v, TextSelection sel) {
		return existsInSelection(v.getText(), sel);
	}

}
