package com.lge.qmemoplus.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.ui.menu.EditorMenuActionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The editor's page: the memo's category, its paper style and colour, zoom and pan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class EditorPageTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        StoreReset.reset();
        com.lge.qmemoplus.ui.editor.status.StatusManager.setLockMode(
                com.lge.qmemoplus.ui.editor.status.StatusManager.LockMode.UNLOCK);
        StoreReset.mountStorage();
    }

    private EditorActivity open(long id, String text) {
        Intent open = new Intent(EditorTextTest.OPEN).setClass(mApp, EditorActivity.class).putExtra("memo_id", id);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        EditorScreensTest.waitFor(() -> EditorScreensTest.shows(editor, text));
        return editor;
    }

    private static void saveAndClose(EditorActivity editor) {
        editor.findViewById(R.id.saveButton).performClick();
        EditorScreensTest.waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void categoryChosenInTheEditorIsSaved() {
        long id = EditorTextTest.memo("quarterly figures", 0);
        long work = new CategoryFacade(mApp).addCategory("Work", CategoryUtils.getAccount(), 0);
        EditorActivity editor = open(id, "quarterly figures");
        EditorMenuTest.menu(editor, EditorMenuActionProvider.ACTION_CHANGE_CATEGORY);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = dialog.getListView();
        int row = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            android.view.View v = rows.getAdapter().getView(i, null, rows);
            if (EditorScreensTest.shows(v, "Work")) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        ShadowLooper.idleMainLooper();
        saveAndClose(editor);
        assertEquals(work, new MemoFacade(mApp).loadMemo(id).getCategoryId());
    }

    /** LG's SUI widget library, present on the device: the paper dialog's colour picker comes from it. */
    static void installSui(Application app) {
        android.content.pm.PackageInfo sui = new android.content.pm.PackageInfo();
        sui.packageName = "com.lge.sui.widget";
        sui.versionCode = 50000900;
        sui.applicationInfo = new android.content.pm.ApplicationInfo();
        sui.applicationInfo.packageName = sui.packageName;
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(sui);
    }

    @Test
    public void linedPinkPaperIsSavedAndShownOnReopen() {
        installSui(mApp);
        long id = EditorTextTest.memo("recipe", 0);
        EditorActivity editor = open(id, "recipe");
        EditorMenuTest.menu(editor, EditorMenuActionProvider.ACTION_PAPER_STYLE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.paper_style_button2).performClick();
        android.view.ViewGroup container = dialog.findViewById(R.id.color_picker_container);
        com.lge.sui.widget.control.SUIColorPickerRuby picker =
                (com.lge.sui.widget.control.SUIColorPickerRuby) container.getChildAt(0);
        android.view.ViewGroup colours = (android.view.ViewGroup) picker.getChildAt(0);
        colours.getChildAt(1).performClick(); // pink, the palette's second colour
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        saveAndClose(editor);

        com.lge.qmemoplus.database.entity.Memo saved = new MemoFacade(mApp).loadMemo(id);
        assertEquals(1, saved.getStyle());
        assertEquals(0xfffff1ef, saved.getColor());
        TouchLayout page = open(id, "recipe").findViewById(R.id.touchView);
        assertEquals(1, page.getPaperStyle());
        assertEquals(0xfffff1ef, page.getPaperColor());
    }
}
