/*
 * Shows the user's own coloring designs and a fixed set of built-in designs in one grid, opens the
 * chosen design in an editor, and lets created designs be deleted. A loader supplies the created
 * files once, and the adapter holds them together with the preload resource list, the view mode
 * and the selection. The trash icon switches to multi-select mode, where the action bar becomes a
 * select-all header and a bottom bar offers delete; when only one design exists it skips that mode
 * and asks to delete it directly. Confirmed deletions run on an AsyncTask that removes the files,
 * updates the adapter and records the deleted names for sync. The grid uses two columns in
 * portrait and three in landscape, and each column change pushes a new preview width to
 * ColoringImageView.
 */
package com.lge.qmemoplus.ui.editor.coloring;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TopButtonLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.compatible.ProgressUpdateListener;
import com.lge.qmemoplus.database.MyDesignSyncManager;
import com.lge.qmemoplus.ui.dialog.GeneralProgressDialog;
import com.lge.qmemoplus.ui.editor.coloring.gridview.ColoringAdapter;
import com.lge.qmemoplus.ui.editor.coloring.gridview.ColoringImageCache;
import com.lge.qmemoplus.ui.editor.coloring.gridview.ColoringImageView;
import com.lge.qmemoplus.ui.editor.coloring.gridview.ColoringLayoutManager;
import com.lge.qmemoplus.ui.editor.coloring.gridview.ColoringLoader;
import com.lge.qmemoplus.ui.editor.coloring.gridview.ColoringRecyclerView;
import com.lge.qmemoplus.ui.main.CommandButtonUtils;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

import org.apache.commons.io.FilenameUtils;

public class ColoringDesignActivity extends FragmentActivity
        implements LoaderManager.LoaderCallbacks<LinkedList<File>>, ColoringRecyclerView.OnColumnChangeListener {
    private static final String TAG = ColoringDesignActivity.class.getSimpleName();

    /**
     * Id of the single loader that reads the created designs; it is destroyed after its first
     * result.
     */
    private static final int LOADER_ID = 0;
    /**
     * Request code for the new-design editor, checked in onActivityResult.
     */
    private static final int START_DESIGN_EDITOR = 18;

    private static final int COLUMNS_PORTRAIT = 2;
    private static final int COLUMNS_LANDSCAPE = 3;

    /**
     * Action bar options captured in onCreate so that leaving multi-select mode can restore them
     * exactly.
     */
    private int mActionBarDefaultOptions;
    private ColoringRecyclerView mColoringRecyclerView;
    private ColoringLayoutManager mColoringLayoutManager;
    private ColoringAdapter mColoringAdapter;
    /**
     * Current mode; it is mirrored into the adapter and decides what a tap does and whether the
     * trash icon shows.
     */
    private int mViewStatus;
    /**
     * True while the list is dragged or settling, so the top button appears only during real
     * scrolling.
     */
    private boolean mIsScrolling = false;
    private View mContentView;
    private LinearLayout mButtonLayout;
    /**
     * Measured height of the bottom bar, cached the first time the bar is shown.
     */
    private int mButtonLayoutHeight;
    private LinearLayout mButtonOk;
    private CheckBox mSelectAllCheckBox;
    private ViewGroup mSelectAllViewGroup;
    private TextView mTextViewSelected;
    private GeneralProgressDialog mGeneralProgressDialog;
    private Menu mMenu;
    private int mOrientation;
    /**
     * Starts at the portrait count, so updateColumnCount changes the grid only when the device is
     * in landscape.
     */
    private int mColumnCount = COLUMNS_PORTRAIT;
    private TopButtonLayout mTopButtonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getTitle());

        // 0: normal view, 1: multi-select view
        mViewStatus = ColoringConstant.VIEW_NORMAL;
        mActionBarDefaultOptions = getActionBar().getDisplayOptions();

        setContentView(R.layout.coloring_design_activity);

        // Order matters: the layout manager must exist before initAdapter attaches it, and
        // updateColumnCount needs both the layout manager and the adapter.
        initLayout();
        initLoader();
        initColoringLayoutManager();
        initAdapter();

        setButtonListener();

        mOrientation = getResources().getConfiguration().orientation;
        updateColumnCount();
    }

    private void initLayout() {
        mColoringRecyclerView = findViewById(R.id.dynamic_recycler_view);
        mButtonLayout = findViewById(R.id.bottom_bar);
        mButtonOk = findViewById(R.id.btn_ok);
        mTopButtonLayout = findViewById(R.id.top_button_layout);
    }

    private void initLoader() {
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    private void initColoringLayoutManager() {
        // The span count is taken from mColumnCount at construction; later changes go through
        // setSpanCount in updateColumnCount.
        mColoringLayoutManager = new ColoringLayoutManager(this, mColumnCount);
        mColoringLayoutManager.setItemMargin(mColoringRecyclerView.getItemMargin());
        mColoringLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 3 spans the whole row
                return mColoringAdapter.getItemViewType(position) == ColoringConstant.PRELOAD_LIST_TITLE_VIEW ?
                        mColumnCount : 1;
            }
        });
    }

    private void initAdapter() {
        // Registered before the first layout pass so the preview width is set as soon as the list
        // can report its column width.
        addOnGlobalLayoutListener();

        mColoringAdapter = new ColoringAdapter(this);
        mColoringRecyclerView.setLayoutManager(mColoringLayoutManager);
        mColoringAdapter.setOnItemClickListener(new ColoringAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (v == null) {
                    return;
                }

                // In normal mode every position opens an editor; in multi-select mode taps toggle
                // the selection instead.
                if (mViewStatus != ColoringConstant.VIEW_MULTI_SELECT) {
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                    startEditor(position);
                } else {
                    // Only created designs occupy positions 1 through the created count, so only
                    // those taps play a click; for example, with 3 created designs, positions 1 to
                    // 3 sound.
                    if ((position > 0) && (position <= mColoringAdapter.getCreatedListSize())) {
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                    }
                    // Minus one removes the new-design tile at position 0, turning a grid position
                    // into an index in the created list.
                    mColoringAdapter.itemClick(v, position - 1);
                    setSelectedCount();
                }
            }
        });
        mColoringRecyclerView.setAdapter(mColoringAdapter);
        mColoringRecyclerView.setOnColumnChangeListener(this);
        mColoringRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                mIsScrolling = (newState != RecyclerView.SCROLL_STATE_IDLE);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // At the very top the shortcut is hidden; it reappears only when the list can
                // scroll up and the user is actively scrolling, not when the layout merely shifts.
                if (!rv.canScrollVertically(-1) && mTopButtonLayout.isShowing()) {
                    mTopButtonLayout.hide();
                } else if (rv.canScrollVertically(-1) && mIsScrolling) {
                    mTopButtonLayout.show();
                }
            }
        });
        mTopButtonLayout.getTopButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mColoringRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    private void updateColumnCount() {
        // Landscape picks 3 columns and any other orientation picks 2.
        final int gridRatio = (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
                ? COLUMNS_LANDSCAPE : COLUMNS_PORTRAIT;
        // Span count, column width and preview width are changed only on a real change, which
        // avoids a needless full adapter refresh.
        if (mColumnCount != gridRatio) {
            mColumnCount = gridRatio;
            mColoringLayoutManager.setSpanCount(mColumnCount);
            int columnWidth = mColoringRecyclerView.calculateColumnWidth(mColumnCount);
            updatePreviewWidth(columnWidth);
        }
    }

    private void updatePreviewWidth(int viewWidth) {
        ColoringImageView.setPreviewWidth(viewWidth);
        mColoringAdapter.notifyDataSetChanged();
    }

    private void addOnGlobalLayoutListener() {
        mColoringRecyclerView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Computed after layout, then the listener removes itself so this
                                // runs once; unlike updatePreviewWidth it does not refresh the
                                // adapter.
                                int viewWidth =
                                        mColoringRecyclerView.calculateColumnWidth(mColumnCount);
                                ColoringImageView.setPreviewWidth(viewWidth);

                                mColoringRecyclerView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            }
                        });
    }

    // Position 0 creates a new design, created designs follow, preloaded designs come after them.
    private void startEditor(int position) {
        if (position == 0) {
            startDesignEditorActivity();
        } else if (position > mColoringAdapter.getCreatedListSize() + 1) {
            CommonUtils
                    .addMLTLog(this, "Qmemo_Coloring", "select_preload_design");
            Intent intent = new Intent();
            intent.setClass(this, ColoringEditorActivity.class);
            intent.putExtra("coloring_preload_resource_id",
                    mColoringAdapter.getPreloadList()
                            .get(position - mColoringAdapter.getCreatedListSize() - 2));
            intent.putExtra("coloring_is_preload", true);
            startActivity(intent);
            // The picker finishes once an editor is launched, so back from the editor does not
            // return here.
            finish();
        } else {
            CommonUtils
                    .addMLTLog(this, "Qmemo_Coloring", "select_created_design");
            Intent intent = new Intent();
            intent.setClass(this, ColoringEditorActivity.class);
            intent.putExtra("coloring_is_preload", false);
            putImagePathExtra(intent, position);
            startActivity(intent);
            finish();
        }
    }

    private void putImagePathExtra(Intent intent, int position) {
        LinkedList<File> createdList = mColoringAdapter.getCreatedList();

        // Minus one skips the new-design tile at position 0.
        String imagePath = createdList.get(position - 1).getAbsolutePath();
        // A path without "_bg" is passed on as the outline itself, and no saved-file path is sent.
        if (!imagePath.contains("_bg")) {
            intent.putExtra("coloring_created_outline_file_path", imagePath);
            return;
        }

        File outlineFile = mColoringAdapter.getCreatedList().get(position - 1);
        intent.putExtra("coloring_created_file_path", outlineFile.getAbsolutePath());
        // For a "_bg" file the outline path is derived: strip the extension, cut from the last
        // "_bg", then build a .png path in the ColoringMyDesign folder; for example, "sky_bg.png"
        // gives base name "sky".
        String fileName = FilenameUtils.removeExtension(outlineFile.getName());
        fileName = fileName.substring(0, fileName.lastIndexOf("_bg"));
        String parentPath = FileUtils.getExternalDataAbsolutePath(this);
        String dirPath = parentPath + File.separator + "ColoringMyDesign";
        // The folder is created first so the editor has a place to save the outline at this path.
        FileUtils.makeDir(new File(dirPath));
        String filePathForSave = FileUtils.makeFilePath(dirPath, fileName, ".png");
        intent.putExtra("coloring_created_outline_file_path", filePathForSave);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.coloring_design, menu);
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-evaluated each time the menu is invalidated, including by setViewStatus and
        // onLoadFinished.
        menu.findItem(R.id.delete).setVisible(isVisibleTrashIcon());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            // Delete switches mode or opens the confirm dialog, then still falls through to the
            // default handling; only home returns true.
            case R.id.delete:
                selectTrashIcon();
                break;
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    private void setViewStatus(int status) {
        mViewStatus = status;
        // Invalidating the menu makes onPrepareOptionsMenu hide or show the trash icon for the new
        // mode.
        invalidateOptionsMenu();
        if (status != ColoringConstant.VIEW_MULTI_SELECT) {
            // Restores the options saved in onCreate, then sets home-up, title and custom view
            // explicitly so the custom select-all view is dropped.
            getActionBar().setDisplayOptions(mActionBarDefaultOptions);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(true);
            getActionBar().setDisplayShowCustomEnabled(false);
            performNormalStatusAction(mViewStatus);
        } else {
            // Multi-select replaces the whole action bar with the select-all header and no home-up
            // arrow.
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(R.layout.select_all_title_view);
            getActionBar().setDisplayHomeAsUpEnabled(false);
            setCustomActionbar(status, getActionBar().getCustomView());
            performMultiSelectStatusAction(mViewStatus);
        }
    }

    private void selectTrashIcon() {
        // With exactly one created design, multi-select is skipped and that design goes straight
        // to the confirm dialog.
        if (mColoringAdapter.getCreatedListSize() == 1) {
            directDelete();
        } else {
            setViewStatus(ColoringConstant.VIEW_MULTI_SELECT);
        }
    }

    private void directDelete() {
        // Selection is cleared first so that index 0, the only created design, is the sole item
        // offered for deletion.
        mColoringAdapter.clearSelection();
        mColoringAdapter.addSelection(0);
        deleteAction();
    }

    private void setCustomActionbar(int status, View body) {
        // These views are cached in fields because setSelectedCount and SelectAllClickListener
        // update them on every selection change.
        mSelectAllViewGroup = (ViewGroup) body.findViewById(R.id.check_all);
        mSelectAllCheckBox = (CheckBox) body.findViewById(R.id.check_box);
        mTextViewSelected = (TextView) body.findViewById(R.id.title_collapsed);
        View titleExpanded = body.findViewById(R.id.title_expanded);
        titleExpanded.setVisibility(View.GONE);

        if (status == ColoringConstant.VIEW_MULTI_SELECT) {
            mTextViewSelected.setVisibility(View.VISIBLE);

            mSelectAllViewGroup.setClickable(true);
            mSelectAllViewGroup.setOnClickListener(new SelectAllClickListener());
        }

        // Called once so the count, the delete button and the checkbox match the current selection
        // as soon as the header appears.
        setSelectedCount();
    }

    private boolean isVisibleTrashIcon() {
        // Hidden when no created design exists, and hidden in multi-select mode, where deletion
        // goes through the bottom bar.
        if (mColoringAdapter.getCreatedListSize() <= 0) {
            return false;
        } else {
            return mViewStatus == ColoringConstant.VIEW_NORMAL;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean backKeyUp = (keyCode == KeyEvent.KEYCODE_BACK);
        // Back in multi-select mode returns to normal mode and consumes the key; in normal mode
        // the default back handling runs.
        if (backKeyUp
                && (performBackKeyUpAction())) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private boolean performBackKeyUpAction() {
        if (mViewStatus != ColoringConstant.VIEW_NORMAL) {
            setViewStatus(ColoringConstant.VIEW_NORMAL);
            return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The image cache is a shared singleton, so it is disposed before the activity goes away
        // to release the cached previews.
        removeCacheAll();
        super.onDestroy();
    }

    private void startDesignEditorActivity() {
        CommonUtils.addMLTLog(this, "Qmemo_Coloring", "new_my_design");
        Intent intent = new Intent();
        intent.setClass(this, ColoringDesignEditorActivity.class);
        startActivityForResult(intent, START_DESIGN_EDITOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a new design is saved and the editor returns RESULT_OK, this picker closes too; any
        // other result leaves it open.
        if (requestCode == START_DESIGN_EDITOR && resultCode == Activity.RESULT_OK) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Loader<LinkedList<File>> onCreateLoader(int id, Bundle args) {
        // The application context is used so the loader does not hold this activity.
        return new ColoringLoader(getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<LinkedList<File>> loader,
            LinkedList<File> createdList) {
        // A null adapter is skipped, but the loader is still destroyed below.
        if (mColoringAdapter != null) {
            mColoringAdapter.setCreatedList(createdList);
            mColoringAdapter.setPreloadList(getPreloadList());
            mColoringAdapter.setViewStatus(mViewStatus);
            mColoringAdapter.notifyDataSetChanged();

            // mMenu is null until the options menu is created; in that case onPrepareOptionsMenu
            // sets the trash icon when the menu is built.
            if (mMenu != null) {
                invalidateOptionsMenu();
                mMenu.findItem(R.id.delete).setVisible(isVisibleTrashIcon());
            }
        }

        // Destroying the loader makes this a one-time load; later changes, such as deletions, edit
        // the adapter's list in place instead of reloading.
        LoaderManager.getInstance(this).destroyLoader(LOADER_ID);
    }

    @Override
    public void onLoaderReset(Loader<LinkedList<File>> loader) {
    }

    private ArrayList<Integer> getPreloadList() {
        // The order of these ten resources defines the preload indices that startEditor computes
        // from grid positions.
        ArrayList<Integer> preloadList = new ArrayList<>();
        preloadList.add(R.raw.coloring_01);
        preloadList.add(R.raw.coloring_02);
        preloadList.add(R.raw.coloring_03);
        preloadList.add(R.raw.coloring_04);
        preloadList.add(R.raw.coloring_05);
        preloadList.add(R.raw.coloring_06);
        preloadList.add(R.raw.coloring_07);
        preloadList.add(R.raw.coloring_08);
        preloadList.add(R.raw.coloring_09);
        preloadList.add(R.raw.coloring_10);

        return preloadList;
    }

    private void performNormalStatusAction(int viewStatus) {
        // Hiding the bottom bar in normal mode keeps delete reachable only through multi-select
        // mode.
        mButtonLayout.setVisibility(View.GONE);
        mColoringAdapter.setViewStatus(viewStatus);
    }

    private void performMultiSelectStatusAction(int viewStatus) {
        mButtonLayout.setVisibility(View.VISIBLE);

        // Measured only while no height is cached, so later switches into multi-select mode reuse
        // the stored value.
        if (mButtonLayoutHeight <= 0) {
            mButtonLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mButtonLayoutHeight = mButtonLayout.getMeasuredHeight();
        }

        mColoringAdapter.setViewStatus(viewStatus);
    }

    private void setSelectedCount() {
        // Null until the multi-select header has been inflated once, so taps in normal mode before
        // that change nothing here.
        if (mTextViewSelected == null) {
            return;
        }

        int cnt = mColoringAdapter.countSelected();
        mTextViewSelected.setText(String.format(getResources().getString(R.string.selected), cnt));
        // Delete is enabled only when at least one design is selected.
        if (cnt == 0) {
            mButtonOk.setEnabled(false);
        } else {
            mButtonOk.setEnabled(true);
        }

        if (mColoringAdapter.getCreatedListSize() == 0) {
            mSelectAllViewGroup.setEnabled(false);
            mSelectAllCheckBox.setEnabled(false);
            mSelectAllCheckBox.setChecked(false);
        } else {
            mSelectAllViewGroup.setEnabled(true);
            mSelectAllCheckBox.setEnabled(true);
            // Select-all shows checked only when every created design is selected; for example,
            // with 4 created designs, 4 selected checks it and 3 clears it.
            if (cnt == mColoringAdapter.getCreatedListSize()) {
                mSelectAllCheckBox.setChecked(true);
            } else {
                mSelectAllCheckBox.setChecked(false);
            }
        }
    }

    private void setButtonListener() {
        ImageView icon = (ImageView) mButtonOk.getChildAt(0);
        // 9: delete action icon
        icon.setImageResource(CommandButtonUtils.getIconForAction(9,
                false));
        TextView deleteText = (TextView) mButtonOk.getChildAt(1);
        deleteText.setText(R.string.delete);

        // Returning true consumes touches on the bar outside its buttons, so they go no further.
        mButtonLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the dialog opens to block a second tap; the cancel button and a
                // dismissed dialog enable it again.
                mButtonOk.setEnabled(false);
                deleteAction();
            }
        });
    }

    private void deleteAction() {
        showDeleteDialog(mColoringAdapter.getSelectedList());
    }

    private void showDeleteDialog(final ArrayList<File> selectedList) {
        // The message depends on how many created designs exist, not on how many are selected: one
        // or none gives the single-item text.
        int stringId = R.string.delete_more_colorings;
        if (mColoringAdapter.getCreatedListSize() <= 1) {
            stringId = R.string.delete_one_coloring;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(stringId);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                mButtonOk.setEnabled(true);
            }
        });

        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                deleteSelectedFile(selectedList);
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mButtonOk.setEnabled(true);
            }
        });

        builder.show();
    }

    private void deleteSelectedFile(final ArrayList<File> arrSelectedList) {
        new ProgressUpdatableAsyncTask() {
            private int mSelectedSize = 0;
            ArrayList<File> mSelectedListCopy = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                // The selection is copied on the UI thread before the background work starts, so
                // the loop and onPostExecute use a fixed list even if the adapter's selection
                // changes.
                mSelectedListCopy.addAll(arrSelectedList);
                mSelectedSize = mSelectedListCopy.size();
                // A progress dialog appears only for more than one file; a single deletion shows
                // just the final toast.
                if (mSelectedSize > 1) {
                    mGeneralProgressDialog = new GeneralProgressDialog(ColoringDesignActivity.this);
                    mGeneralProgressDialog
                            .showHorizontalProgressDialog(R.string.deleting,
                                    R.string.take_long_tie_for_large_file,
                                    mSelectedSize);
                }
                super.onPreExecute();
            }

            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                // A set keeps each deleted name once before the names are handed to the sync
                // manager.
                HashSet<String> deletedList = new HashSet<>();
                int deletedCount = 0;
                for (File file : mSelectedListCopy) {
                    // A "_bg" design also has a derived .png preview in ColoringMyDesign, built as
                    // in putImagePathExtra, and that preview is deleted as well.
                    if (file.getAbsolutePath().contains("_bg")) {
                        String fileName = FilenameUtils.removeExtension(file.getName());
                        fileName = fileName.substring(0,
                                fileName.lastIndexOf("_bg"));
                        String parentPath = FileUtils.getExternalDataAbsolutePath(ColoringDesignActivity.this);
                        String dirPath = parentPath + File.separator + "ColoringMyDesign";
                        FileUtils.makeDir(new File(dirPath));
                        String filePathForDelete = FileUtils
                                .makeFilePath(dirPath, fileName, ".png");
                        File preview = new File(filePathForDelete);

                        deletedList.add(preview.getName());
                        FileUtils.deleteFileAvoidEBUSY(preview);
                    }

                    deletedList.add(file.getName());
                    FileUtils.deleteFileAvoidEBUSY(file);
                    // Progress counts selected items, not files removed, so it runs from 1 to
                    // mSelectedSize even when a preview is also deleted.
                    publishProgress(++deletedCount);
                }
                // Deleted names are recorded for sync only when something was processed.
                if (!deletedList.isEmpty()) {
                    new MyDesignSyncManager(getApplicationContext())
                            .appendDeleteItems(deletedList);
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<String> selectedList) {
                // The adapter's list is edited directly because the loader was destroyed after its
                // first load and will not reload.
                mColoringAdapter.getCreatedList().removeAll(mSelectedListCopy);
                // Leaving multi-select mode also invalidates the menu, so the trash icon hides if
                // no created design remains.
                setViewStatus(ColoringConstant.VIEW_NORMAL);
                mColoringAdapter.clearSelection();
                mColoringAdapter.notifyDataSetChanged();
                dismissProcessingDialog();
                Toast.makeText(ColoringDesignActivity.this, R.string.deleted, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // Null when only one item is deleted or after the dialog has been dismissed, so
                // those updates are ignored.
                if (mGeneralProgressDialog != null) {
                    mGeneralProgressDialog.progressUpdate(values[0], mSelectedSize);
                }
            }
        }.execute();
    }

    private synchronized void dismissProcessingDialog() {
        // Skipped while the activity is finishing or destroyed, leaving the dialog field as it is.
        if ((isFinishing()) || (isDestroyed())) {
            return;
        }
        if (mGeneralProgressDialog != null) {
            mGeneralProgressDialog.dismissProcessingDialog();
            // Cleared so later progress updates and dismiss calls have no dialog to act on.
            mGeneralProgressDialog = null;
        }
    }

    private void removeCacheAll() {
        ColoringImageCache imageCache = ColoringImageCache.getInstance();
        imageCache.dispose();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The new orientation is taken from the delivered configuration before the column count is
        // recomputed.
        mOrientation = newConfig.orientation;
        updateColumnCount();
        // The delete button lays out its icon and label side by side in landscape and stacked in
        // portrait.
        setOrientationView(mButtonOk);
        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    public void onMultiWindowModeChanged(boolean inMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(inMultiWindowMode, newConfig);
        CommonUtils.updateSystemUiVisibility(this);
    }

    private void setOrientationView(LinearLayout horizontalLayout) {
        boolean isLandscape =
                (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) ? true : false;
        horizontalLayout.setOrientation(isLandscape ? LinearLayout.HORIZONTAL : LinearLayout
                .VERTICAL);
    }

    @Override
    public void onColumnChanged(int hoverSize) {
        // The size from the recycler view becomes the preview width, and the adapter is refreshed
        // to apply it.
        updatePreviewWidth(hoverSize);
    }

    private class SelectAllClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The checkbox is toggled first, and its new state tells the adapter whether to select
            // or clear every created design.
            mSelectAllCheckBox.setChecked(!mSelectAllCheckBox.isChecked());
            mColoringAdapter.selectAll(mSelectAllCheckBox.isChecked());

            setSelectedCount();
        }
    }

    /**
     * Links the ProgressUpdateListener callback to publishProgress, so progress reported from
     * background code reaches onProgressUpdate on the UI thread.
     */
    private abstract class ProgressUpdatableAsyncTask
            extends AsyncTask<Void, Integer, ArrayList<String>>
            implements ProgressUpdateListener {
        @Override
        public void progressUpdate(int progressCount) {
            publishProgress(progressCount);
        }
    }
}
