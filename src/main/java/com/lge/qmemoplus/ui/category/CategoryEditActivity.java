/*
 * Screen for managing categories. It shows the account's categories, minus the first one whose
 * original name is Trash, in a DynamicListView that is wired to the adapter's drag events. Its
 * menu adds a category through CategoryListDialog or opens CategoryDeleteActivity for a result. A
 * change reported by the list view, a successful add, and a delete result of RESULT_OK each end in
 * setList, which reloads from CategoryFacade and builds a fresh CategoryEditAdapter.
 */
package com.lge.qmemoplus.ui.category;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.entity.Category;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.List;

public class CategoryEditActivity extends Activity {
    private DynamicListView mListView;
    private CategoryFacade mCategoryFacade;
    private CategoryEditAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.category_edit_list_view);

        if (DeviceInfoUtils.isFolderSmartPhone(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Created before setList runs below, since setList reads categories through it.
        mCategoryFacade = new CategoryFacade(getApplicationContext());

        getActionBar().setDisplayHomeAsUpEnabled(true);

        mListView = (DynamicListView) findViewById(R.id.listview);
        /*
         * Declare a new listener that will handle Category changes when they
         * occur
         */
        mListView.setOnCategoryChangeListener(new DynamicListView.OnCategoryChangeListener() {
            @Override
            public void onChangeCategory() {
                // Reloads the whole list from the database each time the list view reports a
                // category change.
                setList();
            }
        });

        setList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        CommonUtils.updateSystemUiVisibility(this);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Supplies the add and delete items that onOptionsItemSelected handles.
        inflater.inflate(R.menu.edit_category, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home leaves the screen; every item returns true, including ids not matched here.
                finish();
                break;
            case R.id.add:
                // A new dialog is made per tap, and the listener keeps a reference to it so it can
                // read the name and icon that were picked.
                CategoryListDialog categoryListDialog = new CategoryListDialog(this);
                categoryListDialog.showCategoryListDialog(R.string.new_category,
                        getCategorySaveClickListener(categoryListDialog));

                break;
            case R.id.delete:
                Intent delIntent = new Intent(this, CategoryDeleteActivity.class);
                // The result comes back in onActivityResult under this request code.
                startActivityForResult(delIntent, CategoryConstant.REQUEST_CODE_ACTIVITY_DEL);
                break;
        }
        return true;
    }

    private android.content.DialogInterface.OnClickListener getCategorySaveClickListener(final CategoryListDialog categoryListDialog) {
        return new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissed first so that every button, including ones falling to the default
                // branch, closes the dialog.
                dialog.dismiss();

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        EditText nameEditor = categoryListDialog.getNameEditor();
                        int iconId = categoryListDialog.getSelectedIcon();
                        // The name is trimmed before it is checked and saved, so a name of only
                        // spaces counts as empty; that shows a toast and saves nothing.
                        if ((nameEditor == null) || TextUtils.isEmpty(nameEditor.getText().toString().trim())) {
                            Toast.makeText(CategoryEditActivity.this, R.string.enter_name, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        long id = mCategoryFacade.addCategory(nameEditor.getText().toString().trim(),
                                AccountManager.getAccount(), iconId);

                        // A return of -1 is treated as a duplicate name; any other id means the
                        // category was added, so the list is reloaded and the add is logged.
                        if (id == -1) {
                            Toast.makeText(CategoryEditActivity.this, R.string.already_exists, Toast.LENGTH_SHORT).show();
                        } else {
                            setList();

                            CommonUtils.addMLTLog(getApplicationContext(),
                                    "Qmemo_AddCategory");
                        }
                        break;
                    default:
                        break;

                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CategoryConstant.REQUEST_CODE_ACTIVITY_DEL) {
            // Only RESULT_OK from the delete screen triggers a reload; leaving it with back
            // returns RESULT_CANCELED and the list stays as it is.
            if (resultCode == RESULT_OK) {
                Toast.makeText(CategoryEditActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                setList();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a new adapter over a freshly fetched list on each call rather than updating the old
     * one.
     */
    public void setList() {
        List<Category> categories = mCategoryFacade.getCategories(AccountManager.getAccount());

        // The trash category is not editable, so it is left out of the list.
        for (int i = 0; i < categories.size(); i++) {
            if ("Trash".equals(categories.get(i).getOriginalCategoryName())) {
                categories.remove(i);
                // Stops at the first match, which also keeps the index loop from skipping the
                // element that shifts into the removed slot.
                break;
            }
        }

        mAdapter = new CategoryEditAdapter(this, categories);

        /*
         * Specify the AdapterView that will the DynamicListView will rely on
         * when receiving drag over events.
         */
        mAdapter.setOnCategoryDraggedListener(mListView);

        // The list view gets the same list object that the adapter holds.
        mListView.setCategoryList(categories);
        mListView.setAdapter(mAdapter);
        // Single choice mode lets only one row be checked at a time.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode,
                                         Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);

        CommonUtils.updateSystemUiVisibility(CategoryEditActivity.this);
    }
}
