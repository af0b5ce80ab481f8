/*
 * Shows the app's permission groups as a list and reports the user's answer to the caller through
 * the activity result. onCreate reads the entry mode from the intent and lays out the screen for
 * that mode. It then fills one shared list of PermissionNoticeItem rows: an app header, a
 * subtitle, the required groups, a second subtitle, and the optional groups. NoticeListViewAdapter
 * draws that same list. In menu mode each permission row has a switch whose changes are stored
 * through NoticeUiHelper at once. Otherwise Allow and Deny buttons close the screen with RESULT_OK
 * or RESULT_DENIED.
 */
package com.lge.qmemoplus.ui.notice;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionGroupInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toolbar;

import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.lgdynamicactionbar.CoordinatorLayout;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.BackgroundThemeActivity;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.ArrayList;

public class NoticeUiActivity extends BackgroundThemeActivity {
	private static final String TAG = "NoticeUiActivity";

	/**
	 * Custom result code, distinct from the platform's RESULT_OK (-1) and RESULT_CANCELED (0),
	 * returned whenever required permissions are refused.
	 */
	public static final int RESULT_DENIED = 66;
	/**
	 * Boolean intent extra; when it is absent the value is false and the screen uses the
	 * Allow/Deny button flow.
	 */
	public static final String EXTRA_IS_MENU_ENTRY = "IS_MENU_ENTRY";

	/**
	 * Parallel to mRequiredMessages: index i names a group and its explanation text, so both
	 * arrays must keep the same length and order. The index also becomes the item position that
	 * picks the row foreground.
	 */
	private String[] mRequired = { Manifest.permission_group.MICROPHONE, Manifest.permission_group.STORAGE,
			Manifest.permission_group.PHONE };
	private int[] mRequiredMessages = { R.string.kcc_policy_qmemo_mic, R.string.kcc_policy_qmemo_storage,
			R.string.kcc_policy_qmemo_phone };
	/**
	 * Parallel to mOptionalMessages, under the same length and order rule as the required arrays.
	 */
	private String[] mOptional = { Manifest.permission_group.LOCATION };
	private int[] mOptionalMessages = { R.string.kcc_policy_qmemo_location };

	private PackageManager mPm;
	/**
	 * Shared by reference with mListViewAdapter and filled inside onCreate before the list is
	 * first laid out, so the adapter sees every row without a change notification.
	 */
	private ArrayList<PermissionNoticeItem> mPermissionNoticesData = new ArrayList<PermissionNoticeItem>();
	private NoticeListViewAdapter mListViewAdapter;
	private PackageInfo mPackageInfo;
	private String mPackageName;

	/**
	 * Chosen once in onCreate from EXTRA_IS_MENU_ENTRY. It picks switches or Allow/Deny buttons,
	 * and it decides how back and state restore behave.
	 */
	private boolean mIsMenuNoticeUi = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both values are used later by the package and permission-group lookups in
		// loadPermissionInfoForNoticeUI and getPermissionNoticeItem.
		mPm = getPackageManager();
		mPackageName = getPackageName();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.noticeui_activity);

		setTitle(R.string.kcc_policy_app_permission);

		// On devices that DeviceInfoUtils.isFolderSmartPhone reports, the screen is locked to
		// portrait.
		if (DeviceInfoUtils.isFolderSmartPhone(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Intent intent = getIntent();
		// Must be read before setupNoticeScreenUi, which branches on it and passes it to the
		// adapter.
		mIsMenuNoticeUi = intent.getBooleanExtra(EXTRA_IS_MENU_ENTRY, false);

		setupNoticeScreenUi();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar Up arrow is set up only in menu mode. This path skips
		// setResultForMenuNoticeUi, so the caller gets whatever result was last set, which is
		// RESULT_CANCELED by default. Switch changes are already stored by the row listeners.
		case android.R.id.home: {
			finish();
			return true;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	private void setupNoticeScreenUi() {
		final ListView listview = (ListView) findViewById(R.id.permissions_listview);
		listview.setChoiceMode(ListView.CHOICE_MODE_NONE);

		/** hide divider line */
		listview.setDivider(null);

		// The adapter is attached while the list is still empty; loadPermissionInfoForNoticeUI
		// fills it at the end of this method.
		mListViewAdapter = new NoticeListViewAdapter(this, R.layout.notices_item, mPermissionNoticesData,
				mIsMenuNoticeUi);
		listview.setAdapter(mListViewAdapter);

		final LinearLayout bottombar = (LinearLayout) findViewById(R.id.bottom_bar);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Menu mode has no bottom buttons and uses a toolbar with an Up arrow. The app bar shows
		// the title, so the action bar title is hidden.
		if (mIsMenuNoticeUi) {
			if (bottombar != null) {
				bottombar.setVisibility(View.GONE);
			}

			final Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
			if (toolbar != null) {
				setActionBar(toolbar);
			}
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);
			}

			// Invisible footer that adds blank space after the last row.
			View footer = inflater.inflate(R.layout.list_dummy_footer, null);
			footer.setVisibility(View.INVISIBLE);
			listview.addFooterView(footer);
		} else {
			if (bottombar != null) {
				CoordinatorLayout.LayoutParams bottombarParams = (CoordinatorLayout.LayoutParams) bottombar
						.getLayoutParams();
				bottombarParams.gravity = Gravity.BOTTOM;
				bottombar.setLayoutParams(bottombarParams);
			}
			final Button cancelButton = (Button) findViewById(R.id.btn_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The result is set before finish so the caller receives it.
					setResult(RESULT_DENIED);
					cancelButton.setContentDescription(
							getString(R.string.no_permissions_talkback, getString(R.string.app_name)));
					finish();
				}
			});

			cancelButton.setText(R.string.deny);
			final Button okButton = (Button) findViewById(R.id.btn_ok);

			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK);
					okButton.setContentDescription(getString(R.string.aloow_permission_talkback));
					finish();
				}
			});
			okButton.setText(R.string.permission_allow);
			okButton.setEnabled(true);

			// Invisible footer built from the row layout, adding one row's height of blank space
			// at the end of the list.
			View footer = inflater.inflate(R.layout.notices_item, null);
			footer.setVisibility(View.INVISIBLE);
			listview.addFooterView(footer);
		}

		// The app bar starts collapsed and carries the screen title.
		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
		if (appBarLayout != null) {
			appBarLayout.setExpanded(false);
			appBarLayout.setAppBarTitle(getResources().getString(R.string.kcc_policy_app_permission));
		}

		loadPermissionInfoForNoticeUI();
	}

	/**
	 * Builds rows in display order. Example with all groups found: header at 0, "required"
	 * subtitle at 1, microphone, storage and phone at 2 to 4, a subtitle at 5, location at 6. The
	 * adapter treats position 0 as the header.
	 */
	private void loadPermissionInfoForNoticeUI() {
		try {
			mPackageInfo = mPm.getPackageInfo(mPackageName, PackageManager.GET_PERMISSIONS);
		} catch (NameNotFoundException e) {
			Log.w(TAG, "Package not found." + e);
		}

		CharSequence appName = mPackageInfo.applicationInfo.loadLabel(mPm);
		Drawable appIcon = DeviceInfoUtils.getAppIcon(getApplicationContext(), getPackageName());

		// Header row: app icon and name text, but no message, so the adapter shows it without a
		// switch or subtitle.
		mPermissionNoticesData.add(new PermissionNoticeItem(appIcon,
				getString(R.string.kcc_policy_guide_text2, appName), null, null, PermissionNoticeItem.TYPE_NONE, false, 0));

		// Subtitle row: message only and no icon, which the adapter renders as a section subtitle.
		mPermissionNoticesData.add(
				new PermissionNoticeItem(null, null, getString(R.string.kcc_policy_required), null,
						PermissionNoticeItem.TYPE_NONE, false, 0));

		PermissionNoticeItem item;

		for (int i = 0; i < mRequired.length; i++) {
			// A bottom line is drawn under every required row except the last. For three groups
			// this gives true, true, false.
			boolean visibleBottomLine = i != mRequired.length - 1 ? true : false;
			item = getPermissionNoticeItem(mRequired[i], mRequiredMessages[i], PermissionNoticeItem.TYPE_REQUIRED,
					visibleBottomLine, i);
			// A group the system does not know yields null and no row.
			if (item != null) {
				mPermissionNoticesData.add(item);
			}
		}

		mPermissionNoticesData
				.add(new PermissionNoticeItem(null, null, getString(R.string.permissions), null,
						PermissionNoticeItem.TYPE_NONE, false, 0));

		for (int i = 0; i < mOptional.length; i++) {
			// Optional rows never draw a bottom line.
			item = getPermissionNoticeItem(mOptional[i], mOptionalMessages[i], PermissionNoticeItem.TYPE_OPTIONAL,
					false, i);
			if (item != null) {
				mPermissionNoticesData.add(item);
			}
		}
	}

	/**
	 * Resolves the group's label and icon through PackageManager and pairs them with the
	 * explanation text. Returns null when the group name is unknown. position is the index within
	 * its own array and later selects the foreground.
	 */
	private PermissionNoticeItem getPermissionNoticeItem(String permissionName, int messageId, int permType,
			boolean isVisibleBottomLine, int position) {
		CharSequence permLabel = null;
		Drawable permIcon = null;

		try {
			PermissionGroupInfo pgroup = mPm.getPermissionGroupInfo(permissionName, PackageManager.GET_META_DATA);

			permLabel = pgroup.loadLabel(mPm);
			permIcon = pgroup.loadIcon(mPm);
		} catch (NameNotFoundException e) {
			Log.w(TAG, "Package not found." + e);
			return null;
		}

		// toString drops any styling in the message resource.
		return new PermissionNoticeItem(permIcon, permLabel.toString(), getText(messageId).toString(), permissionName,
				permType, isVisibleBottomLine, position);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (!mIsMenuNoticeUi) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (mIsMenuNoticeUi) {
			setResultForMenuNoticeUi();
		} else {
			setResult(RESULT_DENIED);
		}
		super.onBackPressed();
	}

	/**
	 * Walks every adapter row. The required flag ends true only if all required rows are agreed.
	 * Example: agreed values true, false, true give RESULT_DENIED. Optional rows whose switch
	 * differs from the stored value are written back.
	 */
	public void setResultForMenuNoticeUi() {
		// The adapter is null only if setupNoticeScreenUi has not run yet.
		if (mListViewAdapter == null) {
			setResult(Activity.RESULT_CANCELED);
			return;
		}

		boolean isRequiredPermissionAgreed = true;

		for (int i = 0; i < mListViewAdapter.getCount(); i++) {
			PermissionNoticeItem item = mListViewAdapter.getItem(i);

			// Once the flag is false, later required rows fail this test and also miss the
			// optional branch, so they are skipped.
			if ((item.getType() == PermissionNoticeItem.TYPE_REQUIRED) && isRequiredPermissionAgreed) {
				isRequiredPermissionAgreed = item.getIsAgreed();
			} else if (item.getType() == PermissionNoticeItem.TYPE_OPTIONAL) {
				boolean savedValue = NoticeUiHelper.isOptionalPermissionAgreed(this, item.getPermission());
				boolean currentValue = item.getIsAgreed();

				// Only changed values are written; the switch listener normally stores each toggle
				// already, so the two usually match.
				if (savedValue != currentValue) {
					NoticeUiHelper.setOptionalPermissionAgreed(this, item.getPermission(), currentValue);

					// The location group also turns the NoticeUiHelper reminder on or off to
					// match.
					if (Manifest.permission_group.LOCATION.equals(item.getPermission())) {
						if (currentValue) {
							NoticeUiHelper.registerReminder(this);
						} else {
							NoticeUiHelper.unregisterReminder(this);
						}
					}
				}
			}
		}

		if (isRequiredPermissionAgreed) {
			setResult(Activity.RESULT_CANCELED);
		} else {
			setResult(RESULT_DENIED);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Every row uses the same layout. The row's shape depends on which PermissionNoticeItem fields
	 * are null and on its position.
	 */
	class NoticeListViewAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private int mLayout;
		private ArrayList<PermissionNoticeItem> mData;
		/**
		 * Own copy of the mode flag, fixed at construction.
		 */
		private boolean mIsMenuNoticeUi = false;

		NoticeListViewAdapter(Context context, int layout, ArrayList<PermissionNoticeItem> data, boolean isMenuUi) {
			mContext = context;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mData = data;
			mLayout = layout;
			mIsMenuNoticeUi = isMenuUi;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public PermissionNoticeItem getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are looked up once per inflated row and cached in a ViewHolder tag; recycled
			// rows reuse it. The container is disabled at inflation.
			if (convertView == null) {
				convertView = mInflater.inflate(mLayout, parent, false);

				holder = new ViewHolder();
				holder.mContainer = (LinearLayout) convertView.findViewById(R.id.container);
				holder.mContainer.setEnabled(false);
				holder.mIcon = (ImageView) convertView.findViewById(R.id.imageview);
				holder.mIconTint = (ImageView) convertView.findViewById(R.id.imageview_tint);
				holder.mName = (TextView) convertView.findViewById(R.id.name);
				holder.mMessage = (TextView) convertView.findViewById(R.id.message);
				holder.mPermissionItem = convertView.findViewById(R.id.permission_item);
				holder.mSubtitleDivider = convertView.findViewById(R.id.noticeui_list_divider);
				holder.mSubtitle = (TextView) convertView.findViewById(R.id.list_subtitle);
				holder.mSwitch = (Switch) convertView.findViewById(R.id.btn_switch);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final PermissionNoticeItem listViewItem = mData.get(position);

			ImageView icon;

			// The header at position 0 shows its icon in the plain image view and is not announced
			// as clickable. Other rows use the tinted image view.
			if (position == 0) {
				holder.mContainer.setForeground(mContext.getDrawable(33687110));
				holder.mIcon.setVisibility(View.VISIBLE);
				holder.mIconTint.setVisibility(View.GONE);
				icon = holder.mIcon;
				removeClickableAccessibilityAction(convertView);
			} else {
				holder.mIcon.setVisibility(View.GONE);
				holder.mIconTint.setVisibility(View.VISIBLE);
				icon = holder.mIconTint;
				addClickableAccessibilityAction(convertView);
			}

			// Rows without an icon, such as subtitles, are not announced as clickable.
			if (listViewItem.getIcon() != null) {
				icon.setImageDrawable(listViewItem.getIcon());
				icon.setVisibility(View.VISIBLE);
				if (position != 0) {
					addClickableAccessibilityAction(convertView);
				}
			} else {
				icon.setVisibility(View.GONE);
				removeClickableAccessibilityAction(convertView);
			}

			if (listViewItem.getName() != null) {
				holder.mName.setText(listViewItem.getName());
				holder.mName.setVisibility(View.VISIBLE);
			} else {
				holder.mName.setVisibility(View.GONE);
			}

			if (listViewItem.getIsVisibleBottomLine()) {
				holder.mSubtitleDivider.setVisibility(View.VISIBLE);
			} else {
				holder.mSubtitleDivider.setVisibility(View.GONE);
			}

			// whenever rebinding in getView, we need to initialize switch listener
			// and visibility
			holder.mSwitch.setVisibility(View.GONE);
			// A recycled switch still holds the previous item's listener. Clearing it stops
			// setChecked below from writing into the wrong item.
			holder.mSwitch.setOnCheckedChangeListener(null);

			// Three shapes: message plus icon is a permission row, message without icon is a
			// subtitle, and no message is the header.
			if (listViewItem.getMessage() != null) {
				if (listViewItem.getIcon() != null) {
					holder.mSubtitle.setVisibility(View.GONE);
					holder.mMessage.setText(listViewItem.getMessage());
					holder.mMessage.setVisibility(View.VISIBLE);
					holder.mPermissionItem.setVisibility(View.VISIBLE);
					if (mIsMenuNoticeUi) {
						holder.mSwitch.setVisibility(View.VISIBLE);
						// The checked state is set before the new listener is attached, so binding
						// a row stores nothing.
						holder.mSwitch.setChecked(listViewItem.getIsAgreed());
						holder.mSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// Updates the row model and stores the change at once, without
								// waiting for back.
								listViewItem.setIsAgreed(isChecked);
								int type = listViewItem.getType();
								if (type == PermissionNoticeItem.TYPE_REQUIRED) {
									// Recomputed over the whole list, so the stored required flag
									// is true only when every required switch is on.
									boolean allRequiredAgreed = true;
									for (PermissionNoticeItem item : mData) {
										if (item.getType() == PermissionNoticeItem.TYPE_REQUIRED && !item.getIsAgreed()) {
											allRequiredAgreed = false;
										}
									}
									NoticeUiHelper.setRequiredPermissionAgreed(NoticeUiActivity.this, allRequiredAgreed);
								} else if (type == PermissionNoticeItem.TYPE_OPTIONAL) {
									NoticeUiHelper.setOptionalPermissionAgreed(NoticeUiActivity.this,
											listViewItem.getPermission(), isChecked);
									// Turning location on or off also registers or removes the
									// reminder.
									if (Manifest.permission_group.LOCATION.equals(listViewItem.getPermission())) {
										if (isChecked) {
											NoticeUiHelper.registerReminder(NoticeUiActivity.this);
										} else {
											NoticeUiHelper.unregisterReminder(NoticeUiActivity.this);
										}
									}
								}
							}
						});
					}
				} else {
					holder.mSubtitle.setVisibility(View.VISIBLE);
					holder.mSubtitle.setText(listViewItem.getMessage());
					holder.mMessage.setVisibility(View.GONE);
					holder.mPermissionItem.setVisibility(View.GONE);
				}
			} else {
				holder.mSubtitle.setVisibility(View.GONE);
				holder.mMessage.setVisibility(View.GONE);
				holder.mPermissionItem.setVisibility(View.VISIBLE);
			}

			// In Allow/Deny mode no row is announced as clickable, overriding the earlier
			// additions.
			if (!mIsMenuNoticeUi) {
				removeClickableAccessibilityAction(convertView);
			}

			// Permission rows take a foreground by their place in their group. The header and
			// subtitles always use the single-item drawable.
			if (listViewItem.getType() == PermissionNoticeItem.TYPE_REQUIRED) {
				setForeground(holder, listViewItem, mRequired.length);
			} else if (listViewItem.getType() == PermissionNoticeItem.TYPE_OPTIONAL) {
				setForeground(holder, listViewItem, mOptional.length);
			} else {
				holder.mContainer.setForeground(mContext.getDrawable(33687110));
			}

			return convertView;
		}

		// foreground drawables come from the platform's resource package, chosen by the
		// item's position inside its permission group
		private void setForeground(ViewHolder holder, PermissionNoticeItem listViewItem, int permissionLength) {
			// A one-item group uses the single drawable. Otherwise position 0 takes the first-item
			// drawable, the last position the last-item drawable, and any other position the
			// middle one. Example with three groups: 0 first, 1 middle, 2 last.
			if (permissionLength == 1) {
				holder.mContainer.setForeground(mContext.getDrawable(33687110));
			} else if (listViewItem.getPosition() == 0) {
				holder.mContainer.setForeground(mContext.getDrawable(33687113));
			} else if (listViewItem.getPosition() == permissionLength - 1) {
				holder.mContainer.setForeground(mContext.getDrawable(33687111));
			} else {
				holder.mContainer.setForeground(mContext.getDrawable(33687112));
			}
		}

		/**
		 * Replaces the row's accessibility delegate. Whichever add or remove call runs last during
		 * a bind decides what is announced.
		 */
		private void removeClickableAccessibilityAction(View itemView) {
			ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
				@Override
				public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
					super.onInitializeAccessibilityNodeInfo(host, info);
					info.setClickable(false);
					info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
				}
			});
		}

		private void addClickableAccessibilityAction(View itemView) {
			ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
				@Override
				public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
					super.onInitializeAccessibilityNodeInfo(host, info);
					info.setClickable(true);
					info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
				}
			});
		}

		/**
		 * Cached child views of one inflated row.
		 */
		private class ViewHolder {
			LinearLayout mContainer;
			ImageView mIcon;
			ImageView mIconTint;
			TextView mMessage;
			TextView mName;
			TextView mSubtitle;
			View mSubtitleDivider;
			View mPermissionItem;
			Switch mSwitch;
		}
	}

	/**
	 * Model for one list row. It is an inner class because its constructor reads stored choices
	 * through NoticeUiActivity.this.
	 */
	public class PermissionNoticeItem {
		private Drawable mIcon;
		private String mName;
		private String mMessage;
		private String mPermission;
		private int mType;
		private int mPosition;
		/**
		 * Changed by setIsAgreed from switch listeners and read back by setResultForMenuNoticeUi.
		 */
		public boolean mIsAgreed;
		private boolean mIsVisibleBottomLine;

		/**
		 * TYPE_NONE marks the header and subtitles. The other two types mark rows that carry a
		 * switch state.
		 */
		static public final int TYPE_NONE = 0;
		static public final int TYPE_REQUIRED = 1;
		static public final int TYPE_OPTIONAL = 2;

		public Drawable getIcon() {
			return mIcon;
		}

		public String getName() {
			return mName;
		}

		public String getMessage() {
			return mMessage;
		}

		public int getType() {
			return mType;
		}

		public boolean getIsVisibleBottomLine() {
			return mIsVisibleBottomLine;
		}

		public String getPermission() {
			return mPermission;
		}

		public boolean getIsAgreed() {
			return mIsAgreed;
		}

		public int getPosition() {
			return mPosition;
		}

		public void setIsAgreed(boolean isAgreed) {
			mIsAgreed = isAgreed;
		}

		PermissionNoticeItem(Drawable icon, String name, String message, String permission, int type,
				boolean isVisibleBottomLine, int position) {
			mIcon = icon;
			mName = name;
			mPermission = permission;
			mMessage = message;
			mType = type;
			mIsVisibleBottomLine = isVisibleBottomLine;
			// Required rows always start agreed, and optional rows start from the value stored by
			// NoticeUiHelper. TYPE_NONE rows keep the default false.
			if (mType == TYPE_REQUIRED) {
				mIsAgreed = true;
			} else if (mType == TYPE_OPTIONAL) {
				mIsAgreed = NoticeUiHelper.isOptionalPermissionAgreed(NoticeUiActivity.this, mPermission);
			}
			mPosition = position;
		}
	}
}
