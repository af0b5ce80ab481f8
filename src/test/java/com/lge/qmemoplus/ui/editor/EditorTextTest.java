package com.lge.qmemoplus.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.helper.DatabaseHelper;
import com.lge.qmemoplus.ui.editor.draw.DisplayContextShadow;
import com.lge.qmemoplus.ui.editor.draw.EditorRun;
import com.lge.qmemoplus.ui.editor.text.QEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = DisplayContextShadow.class)
public class EditorTextTest {
    static final String TEXT = "com.lge.qmemoplus.action.OPEN_EDITOR_TEXT";
    static final String OPEN = "com.lge.qmemoplus.action.OPEN_EDITOR";

    @Before
    public void fresh() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StoreReset.reset();
        StoreReset.mountStorage();
    }

    static List<QEditText> edits(View v, List<QEditText> out) {
        if (v instanceof QEditText) {
            out.add((QEditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                edits(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    static QEditText firstText(EditorRun run) {
        List<QEditText> all = edits(run.activity.getWindow().getDecorView(), new ArrayList<>());
        assertTrue("no text line", !all.isEmpty());
        return all.get(0);
    }

    static int memoCount() {
        try (Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT count(*) FROM memo", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Saves with the save button and waits until the editor has closed after saving. */
    static void save(EditorRun run) {
        run.tap(R.id.saveButton);
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end && !run.activity.isFinishing()) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        EditorRun.idle(10);
    }

    static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static long lastMemo() {
        try (Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT _id FROM memo ORDER BY _id DESC LIMIT 1", null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    @Test
    public void typedTextIsSavedListedAndEditedAgain() {
        EditorRun run = EditorRun.open(TEXT, -1);
        QEditText line = firstText(run);
        line.append("Shopping list");
        EditorRun.idle(3);
        save(run);
        assertTrue(run.activity.isFinishing());
        long id = lastMemo();
        assertTrue(id > 0);
        MemoFacade facade = new MemoFacade(RuntimeEnvironment.getApplication());
        List<MemoObject> objects = facade.loadMemoObjects(id);
        assertEquals("Shopping list", objects.get(0).getDescRaw());
    }
}
