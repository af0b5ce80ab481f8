/*
 * Builds and shows two list dialogs for memo sync setup: one lists the Google account names it is
 * given, and the other offers two fixed sync providers. Both go through makeDialogView, which
 * inflates a container and adds an info row, a hint row and then a ListView. The ListView's
 * adapter draws each CommonListItem as an icon plus a label. mDialog holds the most recently shown
 * dialog, and row clicks, isShowing and dismissDialog all act on it. Leaving the account dialog,
 * or picking a plain-text account row, sets a flag in the private "settings" preferences.
 */
package com.lge.qmemoplus.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.CommonListItem;
import com.lge.qmemoplus.data.RelatedPackages;
import com.lge.qmemoplus.ui.setting.ISettingManager;
import com.lge.qmemoplus.ui.setting.SynchronizationSetting;

import java.util.ArrayList;
import java.util.List;

public class SyncSettingDialog {
    /**
     * Type codes that tell makeDialogView which list, info text and hint to build.
     */
    private static final int DIALOG_TYPE_SELECT_ACCOUNT_MODE = 0;
    private static final int DIALOG_TYPE_SELECT_SYNC_TYPE = 1;

    /**
     * Boolean key in the "settings" preferences that disableSynchronizationSetting sets to true;
     * nothing here ever sets it back to false.
     */
    public static final String PREF_KEY_DISABLE_SYNC_POPUP = "disable_sync_popup";

    private Activity mActivity;
    private ISettingManager mSettingManager;

    /**
     * Each show method overwrites this reference without dismissing the earlier dialog, and only
     * dismissDialog resets it to null.
     */
    private AlertDialog mDialog;

    public SyncSettingDialog(Activity activity, ISettingManager settingManager) {
        mActivity = activity;
        mSettingManager = settingManager;
    }

    /**
     * The Cancel button and cancelling by back or outside touch both set the flag. Picking a row
     * closes the dialog with dismiss(), which does not fire the cancel listener, so that path
     * writes the flag in the row click instead.
     */
    public void showSyncSettingDialog(String[] items) {
        mDialog = new AlertDialog.Builder(mActivity)
            .setTitle(mActivity.getString(R.string.sync_memos))
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    disableSynchronizationSetting(mActivity);
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    disableSynchronizationSetting(mActivity);
                }
            }).create();
        // The view is attached after create(), so mDialog already points at this dialog when a row
        // click dismisses it.
        mDialog.setView(makeDialogView(items, DIALOG_TYPE_SELECT_ACCOUNT_MODE));
        mDialog.show();
    }

    /**
     * Cancel here has no listener, so closing this dialog leaves the preference flag unchanged.
     */
    public void showSelectSyncTypeDialog(String[] items, int titleRes) {
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getString(titleRes))
                .setNegativeButton(R.string.cancel, null)
                .create();
        mDialog.setView(makeDialogView(items, DIALOG_TYPE_SELECT_SYNC_TYPE));
        mDialog.show();
    }

    private void disableSynchronizationSetting(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_KEY_DISABLE_SYNC_POPUP, true);
        // apply() queues the write without waiting for it to reach disk.
        editor.apply();
    }


    private ListView createDialogListView(Context context) {
        ListView listView = new ListView(context);
        listView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return listView;
    }

    /**
     * Resolves the theme's alertDialogTheme attribute to a theme resource and wraps the activity
     * with it, so the list views created in code take the dialog's styling rather than the
     * activity's.
     */
    private Context getDialogThemedContext() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mActivity.getTheme();
        theme.resolveAttribute(android.R.attr.alertDialogTheme, typedValue, true);
        return new ContextThemeWrapper(mActivity, typedValue.resourceId);
    }

    private ListView createAccountListView(String[] items) {
        ListView listView = createDialogListView(getDialogThemedContext());

        ArrayList<CommonListItem> listItems = new ArrayList<>();
        makeAccountItems(listItems, items);
        ListViewAdapter adapter = new ListViewAdapter(mActivity, 0, listItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                // Rows whose label is a SpannableString are ignored: there is no Drive access and
                // no flag write for them.
                if (textView != null && textView.getText() != null
                        && !(textView.getText() instanceof SpannableString)) {
                    String googleAccount = (String) textView.getText();
                    // The account is looked up by its displayed name. makeAccountItems applies the
                    // same two-domain filter, so every listed row passes this check.
                    if (googleAccount.contains("@gmail.com") ||
                            googleAccount.contains("@googlemail.com")) {
                        GoogleAccountManager googleAccountManager =
                                new GoogleAccountManager(mActivity);
                        new SynchronizationSetting(mActivity, null).
                                performDriveAccess(
                                        googleAccountManager.getAccountByName(googleAccount));
                    }

                    // The flag is written for any plain-text row, whether or not Drive access
                    // started.
                    disableSynchronizationSetting(mActivity);
                }
            }
        });
        return listView;
    }

    private void makeAccountItems(ArrayList<CommonListItem> items, String[] accounts) {
        if (accounts == null) {
            return;
        }

        for (String account : accounts) {
            if (account.contains("@gmail.com") ||
                    account.contains("@googlemail.com")) {
                // Rows built this way carry a literal label and no resource id, so the adapter's
                // getView shows the account name as given.
                Drawable sourceIcon = RelatedPackages.getGoogleAccountIcon(mActivity);
                items.add(new CommonListItem(sourceIcon, account, null, null));
            }
        }
    }

    /**
     * The row order fixes the click mapping: position 0 is the Google row and position 1 is the
     * second provider.
     */
    private ListView createSyncTypeListView() {
        ListView listView = createDialogListView(getDialogThemedContext());

        ArrayList<CommonListItem> listItems = new ArrayList<>();
        Drawable googleAccountIcon =
                RelatedPackages.getGoogleAccountIcon(mActivity);
        listItems.add(new CommonListItem(googleAccountIcon, R.string.google, null, null));
        listItems.add(new CommonListItem(mActivity.getDrawable(R.drawable.ic_app_evernote),
                R.string.evernote_app_name, null, null));
        ListViewAdapter adapter = new ListViewAdapter(mActivity, 0, listItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                // The dialog is still dismissed when no setting manager was given; only the
                // follow-up action is skipped.
                if (mSettingManager == null) return;

                switch (position) {
                case 0:
                    mSettingManager.addDriveAccount();
                    break;
                case 1:
                // Default shares case 1, so any position other than 0 goes to the second provider.
                default:
                    mSettingManager.addEvernoteAccount(false);
                    break;
                }
            }
        });
        return listView;
    }

    private View makeDialogView(String[] items, int type) {
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        View dialogView = layoutInflater.inflate(33751061, null);
        ListView listView = null;

        // The order of the addView calls sets the vertical order: info row, hint row, then the
        // list, which is added last.
        LinearLayout rootLayout = dialogView.findViewById(android.R.id.content);
        View topItemView = layoutInflater.inflate(33751045, rootLayout, false);
        View hintView = layoutInflater.inflate(33751056, rootLayout, false);
        rootLayout.addView(topItemView);
        rootLayout.addView(hintView);

        // In account mode the info row text is replaced only if at least one Google address is
        // present; otherwise it keeps the text from its inflated layout.
        if (type == DIALOG_TYPE_SELECT_ACCOUNT_MODE) {
            /* show the information view for google account */
            boolean hasGoogleAccount = false;
            if (items != null) {
                for (String account : items) {
                    if (account.contains("@gmail.com") ||
                            account.contains("@googlemail.com")) {
                        hasGoogleAccount = true;
                    }
                }
            }
            if (hasGoogleAccount) {
                ((TextView)topItemView.findViewById(android.R.id.text1)).setText(R.string.synced_with_google_account);
            }
            listView = createAccountListView(items);

            // The hint row hides its main text and shows only the prompt to choose an account.
            hintView.findViewById(android.R.id.text1).setVisibility(View.GONE);
            ((TextView)hintView.findViewById(android.R.id.hint)).setText(R.string.select_account);
        } else if (type == DIALOG_TYPE_SELECT_SYNC_TYPE) {
            // The info row joins two messages with one space; the hint row is left as inflated.
            listView = createSyncTypeListView();
            String asyncInfoString = mActivity.getString(R.string.select_an_account_to_sync) + " " +
                    mActivity.getString(R.string.locked_memo_cannot_synced_evernote);
            ((TextView)topItemView.findViewById(android.R.id.text1)).setText(asyncInfoString);
        }

        View topSplitLine = new View(mActivity);
        View bottomSplitLine = new View(mActivity);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mActivity.getTheme();

        theme.resolveAttribute(android.R.attr.listDivider, typedValue, true);
        Drawable splitLineDivider = mActivity.getDrawable(typedValue.resourceId);

        topSplitLine.setBackground(splitLineDivider);
        bottomSplitLine.setBackground(splitLineDivider);
        // The list goes in last, so it sits below the hint row.
        rootLayout.addView(listView);

        return dialogView;
    }


    /**
     * Returns false after dismissDialog, because that method nulls the reference. After a row
     * click it also returns false, because the dialog itself is no longer showing.
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * Clearing the reference lets isShowing report false without querying a dismissed dialog.
     */
    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * The resource id passed to super is 0 and goes unused, because getView builds every row
     * itself.
     */
    private class ListViewAdapter extends ArrayAdapter<CommonListItem> {
        private Context mContext;
        private List<CommonListItem> mListItems;

        public ListViewAdapter(Context context, int resource, List<CommonListItem> listItems) {
            super(context, resource, listItems);
            mContext = context;
            mListItems = listItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonListItem listItem = mListItems.get(position);

            // A null entry yields a null row view instead of an inflated one.
            if (listItem == null) {
                return null;
            }

            // A label resource id of -1 marks an item with a literal label, such as an account
            // name. Any other value is read as a string resource, as for the provider rows.
            if (listItem.getLabelResId() == -1) {
                return getListItemWithIcon(
                        convertView, parent, listItem.getLabel(), listItem.getDrawIcon());
            } else {
                String label = mContext.getResources().getString(listItem.getLabelResId());
                return getListItemWithIcon(
                        convertView, parent, label, listItem.getDrawIcon());
            }
        }

        public View getListItemWithIcon(View convertView, ViewGroup parent,
                CharSequence label, Drawable drawable) {

            // The row layout is found by name in the platform package at runtime and inflated only
            // when no recycled view is passed in. With no recycled view and no parent, the method
            // returns null.
            if (convertView == null && parent != null) {
                final Context context = parent.getContext();
                int id = context.getResources().getIdentifier(
                        "dialog_c_4", "layout", "com.lge");
                convertView = View.inflate(context, id, null);
            }

            if (convertView == null) {
                return null;
            }

            // The row layout must contain views with the icon1 and text1 ids, which receive the
            // drawable and the label.
            ImageView imageView = (ImageView) convertView.findViewById(android.R.id.icon1);
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            imageView.setImageDrawable(drawable);
            // Start alignment keeps labels flush with the icon in both left-to-right and
            // right-to-left layouts.
            textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            textView.setText(label);

            return convertView;
        }
    }
}
