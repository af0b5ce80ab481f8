/*
 * Runs the flow for adding a reminder to one memo. A chooser leads either to a date picker and
 * then a time picker, ending in setTimeReminder, or to a place-search dialog, ending in
 * setLocationReminder. Both paths build a Reminder and hand it to the NotifyReminderTextChanged
 * listener. When directSave is set, they also write reminder text onto the memo, persist both
 * through MemoFacade and register the reminder through ReminderUtils. mCalendar is the working
 * date-time shared by every picker step, and the three picker dialogs live in static fields, so
 * dismiss() closes whichever one is open. init must run before show, and
 * saveDialogStatusAndDismiss pairs with restoreDialog to close and later reopen the open picker.
 */
package com.lge.qmemoplus.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.reminder.ReminderManager;
import com.lge.qmemoplus.reminder.ReminderUtils;
import com.lge.qmemoplus.reminder.location.LocationReminderAdapter;
import com.lge.qmemoplus.reminder.location.search.Place;
import com.lge.qmemoplus.ui.CommonUiConstant;
import com.lge.qmemoplus.ui.editor.EditorActivity;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.PermissionUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.NetworkUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.sui.widget.calendar.SUIDefaultDateFormatter;
import com.lge.sui.widget.calendar.SUIDualCalendar;
import com.lge.sui.widget.control.SUICalendarPickerRuby;
import com.lge.sui.widget.control.SUICalendarStrategy;
import com.lge.sui.widget.control.SUIDrumTimePicker;
import com.lge.sui.widget.control.SUIDualDatePicker;
import com.lge.sui.widget.dialog.SUICalendarPickerDialogRuby;
import com.lge.sui.widget.dialog.SUIDrumTimePickerDialog;
import com.lge.sui.widget.dialog.SUIDualDatePickerDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReminderDialog {
    /**
     * Message code sent to mLocationHandler once a place search has stored its result in
     * mPlaceList.
     */
    private static final int MSG_FINDPLACE = 101;
    private static final String TAG = ReminderDialog.class.getSimpleName();

    /**
     * Static, so they are shared by every ReminderDialog instance. Each listener and dismiss()
     * sets the field back to null after closing its dialog, so a non-null value means the dialog
     * may still be showing.
     */
    private static SUIDualDatePickerDialog sDateDialog = null;
    private static SUICalendarPickerDialogRuby sDateRubyDialog = null;

    private static SUIDrumTimePickerDialog sTimeDialog = null;
    /**
     * Filled by showRecentPlaceList; the recent-place click handler indexes it by list position,
     * so it must match the adapter's contents.
     */
    private List<Reminder> mRecentReminders;

    private ListView mRecentPlaceListView;

    private Context mContext;
    private MemoFacade mMemoFacade;
    private Memo mCurrentMemo;
    private Reminder mReminder;
    private ReminderManager mReminderManager;

    private NotifyReminderTextChanged mNotifyReminderTextChanged;
    private AlertDialog mLocationReminderDiag;
    private EditText mSearchLocationEditText;
    private ListView mSearchPlaceListView;
    private LinearLayout mLayoutSavedPlace;
    private TextView mSearchNoPlaceTextView;
    /**
     * Timer that runs the current place search; a new search cancels the previous timer before
     * replacing it.
     */
    private Timer mSearchLocationTimer;
    /**
     * Written by the findPlaces callback and read by mLocationHandler and the search-list click
     * handler; null when the search returned nothing.
     */
    private List<Place> mPlaceList;

    /**
     * Working date-time that the pickers read their start value from and write the chosen value
     * into; setTimeReminder also reads hour and minute from it.
     */
    private Calendar mCalendar;
    private SUIDualCalendar mDualCalendar;
    /**
     * Date chosen in the first step of a new time reminder; showTimeDialog uses these fields
     * instead of its argument's date only when mDirectSave is true.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * When true, a chosen reminder is saved to the database and registered at once; when false, it
     * is only passed to the listener.
     */
    private boolean mDirectSave = false;
    /**
     * True when the date picker is the first step of a new time reminder (date then time); false
     * when showDateDialog edits only the date and keeps the time of day.
     */
    private boolean mIsShowTimeDialog = false;

    /**
     * Values of mDialogStatus, recording which picker saveDialogStatusAndDismiss found open.
     */
    private static final int DIALOG_NONE = 0;
    private static final int DIALOG_TIME = 1;
    private static final int DIALOG_DATE = 2;
    private int mDialogStatus = DIALOG_NONE;
    /**
     * Date-time captured from the open picker, reapplied to mCalendar by restoreDialog; 0 when
     * nothing is saved.
     */
    private long mDialogTime = 0;

    public ReminderDialog(Context context) {
        mContext = context;
    }

    /**
     * The memo must be non-null, because its id is read before anything else; directSave then sets
     * the saving mode for every later selection.
     */
    public void init(Memo memo, boolean directSave) {
        mCurrentMemo = memo;
        loadNecessaryData(mCurrentMemo.getId());
        mDirectSave = directSave;
    }

    /**
     * Gets the shared ReminderManager, creates a facade, and loads the memo by id only when none
     * has been set.
     */
    private void loadNecessaryData(long memoId) {
        mReminderManager = ReminderManager.getInstance(mContext);
        mMemoFacade = new MemoFacade(mContext);

        if(mCurrentMemo == null){
            mCurrentMemo = mMemoFacade.loadMemo(memoId);
        }
    }

    /**
     * When the build-target check is true, the type chooser is skipped and only time reminders can
     * be created.
     */
    public void show() {
        if (!SystemPropertyInfoUtils.isBuildTargetChina()) {
            showReminderTypeSelectionDialog();
        } else {
            showTimeReminderDialog();
        }
    }

    /**
     * Item 0 opens the time flow and item 1 the location flow; the location branch casts the
     * context to EditorActivity, so any other host context fails here.
     */
    private void showReminderTypeSelectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.add_reminder);

        String[] items = { mContext.getString(R.string.time_reminder), mContext.getString(R.string.location_reminder) };
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    showTimeReminderDialog();
                } else {
                    // Asks for the permission and opens the dialog straight away; the dialog does
                    // not wait for the permission result.
                    PermissionUtils.requestLocationPermission((EditorActivity) mContext, 10200);
                    showLocationReminderDialog();
                }
            }
        });
        builder.show();
    }

    /**
     * Starts a new time reminder from the current moment; mIsShowTimeDialog = true makes the date
     * selection continue to the time picker instead of saving.
     */
    private void showTimeReminderDialog() {
        dismiss();
        mCalendar = new GregorianCalendar();
        SUIDualCalendar.Builder dclBuilder = new SUIDualCalendar.Builder(mContext);
        dclBuilder.setMainCalendar(mCalendar, new SUIDefaultDateFormatter(mContext));
        mDualCalendar = dclBuilder.build();

        mIsShowTimeDialog = true;
        SUIDualCalendar.Factory.getInstance(mContext, SUIDualCalendar.Factory.CalendarType.DEFAULT);
        // Uses the drum date picker in multi-window mode or on the matching display id, and the
        // calendar (ruby) picker otherwise.
        if (dateDrumPickerAvailable()) {
            showDateDrumDialog();
        } else {
            showDateRubyDialog();
        }
    }

    /**
     * Opens the date picker positioned at an existing remind time, so only the date is changed and
     * the result is saved straight away.
     */
    public void showDateDialog(long remindTime) {
        mCalendar = new GregorianCalendar();
        mCalendar.setTimeInMillis(remindTime);
        SUIDualCalendar.Builder dclBuilder = new SUIDualCalendar.Builder(mContext);
        dclBuilder.setMainCalendar(mCalendar, new SUIDefaultDateFormatter(mContext));
        mDualCalendar = dclBuilder.build();

        mIsShowTimeDialog = false;
        SUIDualCalendar.Factory.getInstance(mContext, SUIDualCalendar.Factory.CalendarType.DEFAULT);
        if (dateDrumPickerAvailable()) {
            showDateDrumDialog();
        } else {
            showDateRubyDialog();
        }
    }

    /**
     * The date listener is the branching point of both flows: in the time flow it records the date
     * and opens the time picker; in the date-only flow it saves.
     */
    private void showDateDrumDialog() {
        dismiss();
        SUIDualDatePickerDialog.OnDateSetListener setListener = new SUIDualDatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(SUIDualDatePicker view, int calType, Calendar selectedDate) {
                if (sDateDialog != null) {
                    sDateDialog.dismiss();
                }
                sDateDialog = null;

                if (mIsShowTimeDialog) {
                    mYear = selectedDate.get(Calendar.YEAR);
                    mMonth = selectedDate.get(Calendar.MONTH);
                    mDay = selectedDate.get(Calendar.DAY_OF_MONTH);
                    showTimeDialog(selectedDate.getTimeInMillis());
                } else {
                    // Takes selectedDate's full millisecond value, whereas the ruby path rebuilds
                    // the hour and minute itself.
                    mCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
                    setTimeReminder(mCalendar.getTimeInMillis());
                }
            }
        };
        sDateDialog = new SUIDualDatePickerDialog.Builder(mContext, setListener).setDualCalendar(mDualCalendar).build();
        sDateDialog.getDualDatePicker().setDate(mDualCalendar.getType(), mCalendar);
        sDateDialog.show();
    }

    private void showDateRubyDialog() {
        dismiss();
        mDualCalendar.setDate(mCalendar);
        // Captured before the picker opens so a date-only edit keeps the original time of day
        // whatever time selectedDate carries.
        final int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        final int minute = mCalendar.get(Calendar.MINUTE);
        SUICalendarPickerRuby.OnDateChangedListener setListener = new SUICalendarPickerRuby.OnDateChangedListener() {
            @Override
            public void onDateChanged(SUICalendarPickerRuby view, int calType, Calendar selectedDate) {
                if (sDateRubyDialog != null) {
                    sDateRubyDialog.dismiss();
                }
                sDateRubyDialog = null;

                if (mIsShowTimeDialog) {
                    mYear = selectedDate.get(Calendar.YEAR);
                    mMonth = selectedDate.get(Calendar.MONTH);
                    mDay = selectedDate.get(Calendar.DAY_OF_MONTH);
                    showTimeDialog(selectedDate.getTimeInMillis());
                } else {
                    // For example, a reminder at 14:30 moved to 5 March becomes 5 March 14:30.
                    selectedDate.set(Calendar.HOUR_OF_DAY, hour);
                    selectedDate.set(Calendar.MINUTE, minute);
                    mCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
                    setTimeReminder(mCalendar.getTimeInMillis());
                }
            }
        };
        sDateRubyDialog = new SUICalendarPickerDialogRuby.Builder(mContext, setListener)
                .setDualCalendarWithStrategy(mDualCalendar, new SUICalendarStrategy() {
                    @Override
                    public Calendar getMinDate() {
                        // For a new reminder the earliest date is today. For a date-only edit, it
                        // becomes tomorrow when the kept time of day has already passed. For
                        // example, at 15:00 a 14:30 reminder can start only tomorrow, while a
                        // 16:00 one may stay today; an equal hour and minute counts as passed.
                        Calendar nowCal = Calendar.getInstance();
                        if (mIsShowTimeDialog) {
                            return nowCal;
                        }
                        int nowHour = nowCal.get(Calendar.HOUR_OF_DAY);
                        int nowMinute = nowCal.get(Calendar.MINUTE);
                        if (mCalendar.get(Calendar.HOUR_OF_DAY) < nowHour
                                || (mCalendar.get(Calendar.HOUR_OF_DAY) == nowHour && mCalendar.get(Calendar.MINUTE) <= nowMinute)) {
                            nowCal.add(Calendar.DAY_OF_YEAR, 1);
                        }
                        return nowCal;
                    }

                    @Override
                    public Calendar getMaxDate() {
                        // No upper bound on selectable dates.
                        return null;
                    }
                }).build();
        sDateRubyDialog.show();
    }

    /**
     * Rebuilds mCalendar from remindTime. In direct-save mode, the date is replaced by the one
     * stored by the date listener. Calendar.set with five fields leaves the seconds and
     * milliseconds of remindTime in place.
     */
    public void showTimeDialog(long remindTime) {
        mCalendar = new GregorianCalendar();
        mCalendar.setTimeInMillis(remindTime);
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        if(mDirectSave) {
            year = mYear;
            month = mMonth;
            day = mDay;
        }
        mCalendar.set(year, month, day, hour, minute);
        showTimeDrumDialog();
    }

    /**
     * The date is fixed as final locals, so the time listener only replaces the hour and minute on
     * that date.
     */
    private void showTimeDrumDialog() {
        dismiss();
        final int year = mCalendar.get(Calendar.YEAR);
        final int month = mCalendar.get(Calendar.MONTH);
        final int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        SUIDrumTimePickerDialog.OnTimeSetListener timeSetListener = new SUIDrumTimePickerDialog.OnTimeSetListener(){
            public void onTimeSet(SUIDrumTimePicker view, int selectedHour, int selectedMinute) {
                // For example, a date of 5 March with 09:15 picked gives 5 March 09:15.
                mCalendar.set(year, month, day, selectedHour, selectedMinute);
                if (sTimeDialog != null) {
                    sTimeDialog.dismiss();
                }
                sTimeDialog = null;

                setTimeReminder(mCalendar.getTimeInMillis());
            }
        };

        sTimeDialog = new SUIDrumTimePickerDialog.Builder(mContext, timeSetListener)
                .setTime(hour, minute, 0)
                .build();

        SUIDrumTimePicker pt = sTimeDialog.getTimePicker();
        // 1: 24-hour format, 0: 12-hour format
        if (DateFormat.is24HourFormat(mContext)) {
            pt.setTimeFormat(1);
        } else {
            pt.setTimeFormat(0);
        }

        sTimeDialog.show();
    }

    /**
     * All callers pass mCalendar.getTimeInMillis(), so the past-time check on mCalendar and
     * remindTime agree. A past value is rebuilt as today at the chosen hour and minute, plus one
     * day. For example, at 10:00 on 2 June a choice of 1 June 09:00 becomes 3 June 09:00, and a
     * toast tells the user.
     */
    private void setTimeReminder(long remindTime) {
        Calendar nowDate = Calendar.getInstance();
        final int year = nowDate.get(Calendar.YEAR);
        final int month = nowDate.get(Calendar.MONTH);
        final int day = nowDate.get(Calendar.DAY_OF_MONTH);
        final int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        final int minute = mCalendar.get(Calendar.MINUTE);
        if(mCalendar.getTimeInMillis() < nowDate.getTimeInMillis()){
            mCalendar.set(year, month, day, hour, minute);
            mCalendar.add(Calendar.DAY_OF_YEAR, 1);
            remindTime = mCalendar.getTimeInMillis();
            Toast.makeText(mContext, R.string.reminder_time_set_tomorrow, Toast.LENGTH_LONG).show();
        }
        // A new Reminder is built on every call; the listener sees it before any save, so its id
        // is still unset.
        mReminder = new Reminder();
        mReminder.setMemoId(mCurrentMemo.getId());
        // 0: time reminder
        mReminder.setType(DataConstant.Reminder.TYPE_TIME_REMINDER);
        mReminder.setRemindTime(remindTime);
        mReminder.setModifiedTime(System.currentTimeMillis());
        mReminder.setIsDone(0);
        if (mNotifyReminderTextChanged != null) {
            mNotifyReminderTextChanged.notifyChanges(mReminder);
        }
        if(mDirectSave) {
            // The reminder text is set before saveReminder, because that method's updateMemo
            // writes the memo. Registration with ReminderUtils runs only after the reminder row
            // has been saved.
            mCurrentMemo.setReminderText("T" + Long.toString(remindTime));
            saveReminder();
            addTimeReminder();
        }
    }

    /**
     * Expects mReminder to be set. For location reminders, the coordinates stored as strings are
     * parsed back to compute the isLeft flag. The id returned by saveReminder is written back so
     * the held reminder matches its stored row.
     */
    private void saveReminder() {
        // 1: location reminder
        if(mReminder.getType() == DataConstant.Reminder.TYPE_LOCATION_REMINDER) {
            int isLeft = mReminderManager.distanceBetween(Double.parseDouble(mReminder.getLatitude()), Double.parseDouble(mReminder.getLongitude()), mReminder.getRadius());
            Log.d(TAG, "isLeft " + isLeft);
            mReminder.setIsLeft(isLeft);
        }
        mReminder.setId(mMemoFacade.saveReminder(mReminder));
        mMemoFacade.updateMemo(mCurrentMemo);
    }

    /**
     * Registers the memo's time reminder by memo id and logs the add event.
     */
    public void addTimeReminder() {
        ReminderUtils.addNewTimeReminder(mContext, mCurrentMemo.getId());
        CommonUtils.addMLTLog(mContext, "Qmemo_AddAlarm", "Time");
    }

    public void setNotifyReminderTextChanged(NotifyReminderTextChanged notifyReminderTextChanged) {
        mNotifyReminderTextChanged = notifyReminderTextChanged;
    }

    /**
     * Any earlier location dialog is closed first. If location accuracy or Play services are
     * unavailable, the method returns after launching the relevant request, with no dialog shown.
     * When the dialog shows, the keyboard is raised for the search field.
     */
    public void showLocationReminderDialog() {
        if (mLocationReminderDiag != null) {
            mLocationReminderDiag.dismiss();
            mLocationReminderDiag = null;
        }

        if (!checkLocationReminderAvailable(CommonUiConstant.REQ_CODE_LOCATION_ENABLE_FOR_LOCATION_REMINDER)) {
            return;
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
        alertBuilder.setTitle(R.string.set_location);
        alertBuilder.setView(makeLocationReminderDialogView());

        mLocationReminderDiag  = alertBuilder.create();
        mLocationReminderDiag.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (mSearchLocationEditText != null) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mSearchLocationEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        mLocationReminderDiag.show();
    }

    public void dismissLocationReminderDiag() {
        if (mLocationReminderDiag != null) {
            mLocationReminderDiag.dismiss();
            mLocationReminderDiag = null;
        }
    }

    /**
     * The first failing check wins: location accuracy is tested before Play services, and each
     * failure starts its own recovery screen. The context must be an Activity for the location
     * request.
     */
    public boolean checkLocationReminderAvailable(int requestCode) {
        if (!NetworkUtils.isLocationAccuracyEnabled(mContext)) {
            NetworkUtils.requestLocation((Activity) mContext, requestCode);
            return false;
        } else if (!DeviceInfoUtils.isGooglePlayServiceAvailable(mContext)) {
            DeviceInfoUtils.openGooglePlayServiceMarketPage(mContext);
            return false;
        }
        return true;
    }

    /**
     * Binds the view fields used by the search handler and click listeners, so it must run before
     * any search result arrives. An existing location reminder prefills the field and searches at
     * once; otherwise the recent-place list is shown.
     */
    private View makeLocationReminderDialogView() {
        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_location_view, null);

        mSearchLocationEditText = (EditText) view.findViewById(R.id.edittext_search_location);
        mLayoutSavedPlace = (LinearLayout) view.findViewById(R.id.layout_saved_place);
        mSearchPlaceListView = (ListView) view.findViewById(R.id.listview_place);
        mSearchNoPlaceTextView = (TextView) view.findViewById(R.id.textview_no_match);
        mRecentPlaceListView = (ListView) view.findViewById(R.id.recent_place);

        if (mReminder != null && mReminder.getType() == DataConstant.Reminder.TYPE_LOCATION_REMINDER) {
            mSearchLocationEditText.setText(mReminder.getLocationName());
            scheduleTimer(mReminder.getLocationName());
        } else {
            showRecentPlaceList(view);
        }
        setLocationReminderItemEvent();

        mSearchLocationEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mSearchLocationEditText.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Any pending search is cancelled before a new one starts, so only the
                        // latest query's result fills mPlaceList.
                        if (mSearchLocationTimer != null) {
                            mSearchLocationTimer.cancel();
                            mSearchLocationTimer = null;
                        }
                        if (!TextUtils.isEmpty(v.getText().toString())) {
                            scheduleTimer(v.getText().toString());
                        } else {
                            mSearchPlaceListView.setVisibility(View.GONE);
                            mSearchNoPlaceTextView.setVisibility(View.GONE);
                            mLayoutSavedPlace.setVisibility(View.VISIBLE);
                        }
                        // Returning false leaves the action unconsumed, so the default handling of
                        // the done key still runs.
                        return false;
                    }
                }
        );
        return view;
    }

    /**
     * Shows at most three latest location reminders. When there are none, the title visibility and
     * the list are left as the layout defines them. A click reuses that reminder's stored name,
     * address, coordinates and radius for the new reminder.
     */
    private void showRecentPlaceList(View dialogView) {
        LinearLayout recentPlaceTitle = (LinearLayout)dialogView.findViewById(R.id.recent_place_title);

        mRecentReminders = mMemoFacade.getLatestLocationReminders(3);
        LocationReminderAdapter adapter;
        if(mRecentReminders != null && mRecentReminders.size() > 0) {
            recentPlaceTitle.setVisibility(View.VISIBLE);
            adapter = new LocationReminderAdapter<>(mContext, R.layout.dialog_location_list, mRecentReminders);
            mRecentPlaceListView.setAdapter(adapter);
            mRecentPlaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String locationName = mRecentReminders.get(position).getLocationName();
                    String address = mRecentReminders.get(position).getAddress();
                    double latitude = Double.parseDouble(mRecentReminders.get(position).getLatitude());
                    double longitude = Double.parseDouble(mRecentReminders.get(position).getLongitude());
                    int radius = mRecentReminders.get(position).getRadius();

                    setLocationReminder(locationName, address, latitude, longitude, radius);
                }
            });
        }
    }

    /**
     * The radius comes from the place's viewport: half its diagonal distance, with a floor of 300
     * m. For example, a 1000 m diagonal gives 500 and a 400 m one gives 300. With no viewport, the
     * distance stays 0, giving 300.
     */
    private void setLocationReminderItemEvent() {
        mSearchPlaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Place place = mPlaceList.get(position);
                String locationName = place.getName();
                String address = place.getFormattedAddress();
                Place.Geometry geometry = place.getGeometry();
                double latitude = geometry.mLocation.mLat;
                double longitude = geometry.mLocation.mLng;

                float[] geoResultArr = new float[1];
                Place.Viewport viewport = geometry.mViewport;
                if (viewport != null) {
                    Place.Location northeast = viewport.mNortheast;
                    Place.Location southwest = viewport.mSouthwest;
                    if (northeast != null && southwest != null) {
                        double nflat = northeast.mLat;
                        double nflng = northeast.mLng;
                        double swlat = southwest.mLat;
                        double swlng = southwest.mLng;
                        Location.distanceBetween(nflat, nflng, swlat, swlng, geoResultArr);
                    }
                }
                // Half the viewport diagonal, at least 300 m
                int radius = Math.max((int) geoResultArr[0] / 2, 300);

                setLocationReminder(locationName, address, latitude, longitude, radius);
            }
        });
    }

    /**
     * When any reminder is held, whatever its type, the memo's existing reminders are removed
     * through the manager before the new one is built.
     */
    private void setLocationReminder(String locationName, String address, double latitude, double longitude, int radius) {
        if (mReminder != null) {
            mReminderManager.removeReminder(mCurrentMemo.getId(), true);
        }

        mReminder = makeBaseLocationReminder(locationName, latitude, longitude);
        mReminder.setAddress(address);
        mReminder.setRadius(radius);
        mReminder.setLocationName(locationName);

        if (mNotifyReminderTextChanged != null) {
            mNotifyReminderTextChanged.notifyChanges(mReminder);
        }

        // The keyboard is hidden before the dialog closes, while the search field still has a
        // window token.
        hideIme();
        if (mLocationReminderDiag != null) {
            mLocationReminderDiag.dismiss();
            mLocationReminderDiag = null;
        }
        if(mDirectSave) {
            // The location name is stored with an "L" prefix, matching the "T" prefix used for
            // time reminders.
            mCurrentMemo.setReminderText("L" + locationName);
            saveReminder();
            addLocationReminder();
        }
    }

    /**
     * Does nothing until the location dialog view has been built.
     */
    private void hideIme() {
        if (mSearchLocationEditText != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchLocationEditText.getWindowToken(), 0);
        }
    }

    /**
     * Registers the memo's location reminder by memo id and logs the add event.
     */
    public void addLocationReminder() {
        ReminderUtils.addNewLocationReminder(mContext, mCurrentMemo.getId(), false);
        CommonUtils.addMLTLog(mContext, "Qmemo_AddAlarm", "Location");
    }

    /**
     * Coordinates are stored as strings through String.valueOf, which saveReminder and the
     * recent-place list parse back with Double.parseDouble. Address and radius are left for the
     * caller to set.
     */
    public Reminder makeBaseLocationReminder(String locationName, double latitude, double longitude){
        Reminder reminder = new Reminder();
        reminder.setType(DataConstant.Reminder.TYPE_LOCATION_REMINDER);
        reminder.setMemoId(mCurrentMemo.getId());
        reminder.setLatitude(String.valueOf(latitude));
        reminder.setLongitude(String.valueOf(longitude));
        reminder.setLocationName(locationName);
        reminder.setModifiedTime(System.currentTimeMillis());

        return reminder;
    }

    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs this
     * object. Search results from other threads therefore update the views on that thread.
     */
    private Handler mLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FINDPLACE) {
                mLayoutSavedPlace.setVisibility(View.GONE);
                LocationReminderAdapter adapter;
                if (mPlaceList == null || mPlaceList.isEmpty()) {
                    mSearchPlaceListView.setVisibility(View.GONE);
                    mSearchNoPlaceTextView.setVisibility(View.VISIBLE);
                    mSearchNoPlaceTextView.setText(mContext.getString(R.string.no_match_place));
                } else {
                    mSearchPlaceListView.setVisibility(View.VISIBLE);
                    mSearchNoPlaceTextView.setVisibility(View.GONE);
                    adapter = new LocationReminderAdapter<>(mContext, R.layout.dialog_location_list, mPlaceList);
                    mSearchPlaceListView.setAdapter(adapter);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Delay 0, so the search starts at once on the timer's own thread, and the timer cancels
     * itself after its single run. Cancelling an earlier timer does not stop a search that is
     * already running.
     */
    private void scheduleTimer(final String locationName) {
        if (mSearchLocationTimer != null) {
            mSearchLocationTimer.cancel();
        }
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                findPlaces(locationName);
                timer.cancel();
            }
        };
        mSearchLocationTimer = timer;
        mSearchLocationTimer.schedule(timerTask, 0);
    }

    /**
     * The callback stores the list, or null when it is empty, and only posts MSG_FINDPLACE. All
     * view changes happen in mLocationHandler, whichever thread the callback runs on.
     */
    private void findPlaces(String locationName) {
        mReminderManager.findPlaces(locationName, new ReminderManager.PlaceListener() {
            @Override
            public void onResult(int status, List<Place> placeList) {
                if(placeList == null || placeList.isEmpty()) {
                    Log.d(TAG, "[findPlaces] placeList is empty");
                    mPlaceList = null;
                } else {
                    Log.d(TAG, "[findPlaces] placeList.size() : " + placeList.size());
                    mPlaceList = placeList;
                }
                mLocationHandler.sendEmptyMessage(MSG_FINDPLACE);
            }
        });
    }

    /**
     * Swaps the date picker style when the multi-window state changes. The date shown in the old
     * picker is carried into mCalendar, keeping its hour and minute, and the other picker is
     * opened.
     */
    public void changeDialogForMultiWindow() {
        if (dateDrumPickerAvailable()) {
            if (sDateRubyDialog != null && sDateRubyDialog.isShowing()) {
                int year = sDateRubyDialog.getPicker().getDualCalendar().getCurrentDate().get(Calendar.YEAR);
                int month = sDateRubyDialog.getPicker().getDualCalendar().getCurrentDate().get(Calendar.MONTH);
                int day = sDateRubyDialog.getPicker().getDualCalendar().getCurrentDate().get(Calendar.DAY_OF_MONTH);
                int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                int minute = mCalendar.get(Calendar.MINUTE);
                mCalendar.set(year, month, day, hour, minute);
                showDateDrumDialog();
            }
        } else {
            if (sDateDialog != null && sDateDialog.isShowing()) {
                int year = sDateDialog.getDualDatePicker().getDate().get(Calendar.YEAR);
                int month = sDateDialog.getDualDatePicker().getDate().get(Calendar.MONTH);
                int day = sDateDialog.getDualDatePicker().getDate().get(Calendar.DAY_OF_MONTH);
                int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                int minute = mCalendar.get(Calendar.MINUTE);
                mCalendar.set(year, month, day, hour, minute);
                showDateRubyDialog();
            }
        }
    }

    /**
     * Redraws whichever pickers are showing; it leaves mCalendar and the chosen values unchanged.
     */
    public void refreshOnConfigurationChanged() {
        if (sDateRubyDialog != null && sDateRubyDialog.isShowing()) {
            sDateRubyDialog.refresh();
        }

        if (sDateDialog != null && sDateDialog.isShowing()) {
            sDateDialog.getDualDatePicker().refresh();
        }

        if (sTimeDialog != null && sTimeDialog.isShowing()) {
            sTimeDialog.getTimePicker().refresh();
        }
    }

    /**
     * The held reminder decides whether the location dialog is prefilled and whether
     * setLocationReminder removes existing reminders first.
     */
    public void setReminder(Reminder reminder) {
    	mReminder = reminder;
    }

    /**
     * Every show method calls this first, so at most one picker is tracked in the static fields at
     * a time.
     */
    public void dismiss() {
        if (sDateRubyDialog != null) {
            if (sDateRubyDialog.isShowing()) {
                sDateRubyDialog.dismiss();
            }
            sDateRubyDialog = null;
        }

        if (sTimeDialog != null) {
            if (sTimeDialog.isShowing()) {
                sTimeDialog.dismiss();
            }
            sTimeDialog = null;
        }

        if (sDateDialog != null) {
            if (sDateDialog.isShowing()) {
                sDateDialog.dismiss();
            }
            sDateDialog = null;
        }
    }

    /**
     * Records which picker is open and the value it currently shows, then closes all pickers. Date
     * pickers supply the date and keep mCalendar's hour and minute; the time picker supplies the
     * hour and minute and keeps the date. A null mCalendar means no picker flow has started, so
     * nothing is saved.
     */
    public void saveDialogStatusAndDismiss() {
        Log.d(TAG, "[saveDialogStatusAndDismiss]");
        mDialogStatus = DIALOG_NONE;
        mDialogTime = 0;
        if (mCalendar == null) {
            Log.d(TAG, "[saveDialogStatusAndDismiss] is null");
            dismiss();
            return;
        }

        if (sDateRubyDialog != null && sDateRubyDialog.isShowing()) {
            Log.d(TAG, "[saveDialogStatusAndDismiss] sDateRubyDialog");
            mDialogStatus = DIALOG_DATE;
            int year = sDateRubyDialog.getPicker().getDualCalendar().getCurrentDate().get(Calendar.YEAR);
            int month = sDateRubyDialog.getPicker().getDualCalendar().getCurrentDate().get(Calendar.MONTH);
            int day = sDateRubyDialog.getPicker().getDualCalendar().getCurrentDate().get(Calendar.DAY_OF_MONTH);
            int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = mCalendar.get(Calendar.MINUTE);
            mCalendar.set(year, month, day, hour, minute);
            mDialogTime = mCalendar.getTimeInMillis();
        }

        if (sTimeDialog != null && sTimeDialog.isShowing()) {
            Log.d(TAG, "[saveDialogStatusAndDismiss] sTimeDialog");
            mDialogStatus = DIALOG_TIME;
            int year = mCalendar.get(Calendar.YEAR);
            int month = mCalendar.get(Calendar.MONTH);
            int day = mCalendar.get(Calendar.DAY_OF_MONTH);
            final int hour = sTimeDialog.getTimePicker().getCurrentHour();
            final int minute = sTimeDialog.getTimePicker().getCurrentMinute();
            mCalendar.set(year, month, day, hour, minute);
            mDialogTime = mCalendar.getTimeInMillis();
        }

        if (sDateDialog != null && sDateDialog.isShowing()) {
            Log.d(TAG, "[saveDialogStatusAndDismiss] sDateDialog");
            mDialogStatus = DIALOG_DATE;
            int year = sDateDialog.getDualDatePicker().getDate().get(Calendar.YEAR);
            int month = sDateDialog.getDualDatePicker().getDate().get(Calendar.MONTH);
            int day = sDateDialog.getDualDatePicker().getDate().get(Calendar.DAY_OF_MONTH);
            int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = mCalendar.get(Calendar.MINUTE);
            mCalendar.set(year, month, day, hour, minute);
            mDialogTime = mCalendar.getTimeInMillis();
        }
        Log.d(TAG, "[saveDialogStatusAndDismiss] " + mDialogTime);
        dismiss();
    }

    /**
     * Reopens the picker recorded by saveDialogStatusAndDismiss at the saved time. The state is
     * then reset, so a second call does nothing. mIsShowTimeDialog is not changed, so a restored
     * date picker continues the same flow as before.
     */
    public void restoreDialog() {
        Log.d(TAG, "[restoreDialog] tyep " + mDialogStatus + " time " + mDialogTime);
        if (mDialogStatus == DIALOG_DATE) {
            mCalendar.setTimeInMillis(mDialogTime);
            if (dateDrumPickerAvailable()) {
                showDateDrumDialog();
            } else {
                showDateRubyDialog();
            }
        } else if (mDialogStatus == DIALOG_TIME) {
            mCalendar.setTimeInMillis(mDialogTime);
            showTimeDrumDialog();
        }
        mDialogStatus = DIALOG_NONE;
        mDialogTime = 0;
    }

    /**
     * True in multi-window mode or when the display id equals 4.
     */
    private boolean dateDrumPickerAvailable() {
        return DeviceInfoUtils.isMultiWindow(mContext) || DeviceInfoUtils.getDisplayId(mContext) == 4;
    }

    /**
     * Receives each newly built reminder before any save; in the non-saving mode, this callback is
     * the only place the reminder is delivered.
     */
    public interface NotifyReminderTextChanged {
        public void notifyChanges(Reminder reminder);
    }
}
