/*
 * Shows a memo's meta info strip in the editor: weather, current location, a time or location
 * reminder, an attached URL and the edited time. When the view is attached, its layout is inflated
 * on a worker thread, then posted back to the UI thread to be added, bound by initLayout and
 * filled from the memo; mLayoutReady keeps loadMemo from touching views before that. Reminder
 * editing goes through ReminderDialog, which reports choices back through notifyChanges.
 * saveReminder writes a reminder only when it differs from the one loaded. A location lookup
 * reports to mLocationHandler, which updates the label, and the label is cut to the width left in
 * the bottom row.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.reminder.ReminderConstants;
import com.lge.qmemoplus.reminder.ReminderManager;
import com.lge.qmemoplus.reminder.location.GpsLocation;
import com.lge.qmemoplus.ui.dialog.ReminderDialog;
import com.lge.qmemoplus.ui.editor.EditorActivity;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.PermissionUtils;
import com.lge.qmemoplus.utils.date.DateTimeUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

/**
 * Implements the dialog's callback so a reminder picked in ReminderDialog is pushed back here
 * through notifyChanges.
 */
public class QMetaInfoView extends LinearLayout implements ReminderDialog.NotifyReminderTextChanged {
    private static final String TAG = QMetaInfoView.class.getSimpleName();

    /**
     * The what code the address listener puts on its message; mLocationHandler ignores every other
     * code.
     */
    private static final int MSG_CURRENTPLACE = 100;
    /**
     * Size in dip for the four text views and for the reminder span when
     * DeviceInfoUtils.isIndiaLanguage is true.
     */
    static final int INDIA_LANGUAGE_TEXTSIZE = 12;

    private LinearLayout mBottomLayout;
    private LinearLayout mMiddleLayout;
    private LinearLayout mLayoutReminder;
    private LinearLayout mLayoutMetainfo;
    private ImageView mBtnLocation;
    private ImageButton mBtnReminder;
    private ImageButton mBtnCancelReminder;
    private ImageButton mBtnCancelUrl;
    private QMetaInfoWeatherView mLayoutWeatherAll;
    private LinearLayout mLayoutLocationAll;
    /**
     * The memo being edited. The listeners below change its location, reminder text and URL in
     * place, and isChanged compares these fields with the stored row.
     */
    private Memo mCurrentMemo;
    private TextView mTvEditTime;
    private LinearLayout mLayoutEditTime;
    private TextView mTvFrontReminder;
    private TextView mTvUrlInfo;
    private TextView mTvLocation;
    private ProgressBar mProgLocation;
    /**
     * The most recent lookup, kept so that a new search or detaching from the window can remove
     * its listener.
     */
    private GpsLocation mGpsLocation;
    private ReminderDialog mReminderDialog;
    /**
     * The reminder shown and pending save; null means none. The touch and click listeners use null
     * to decide whether to open the dialog, and saveReminder sets it back to null after writing.
     */
    private Reminder mReminder;
    private ReminderManager mLocationReminderManager;
    private LinearLayout mMetainfoLayout;
    private View mBottomEmptyLayout;
    /**
     * Non-null once started, so attaching to a window again does not inflate a second copy of the
     * layout.
     */
    private Thread mInflateThread;

    /**
     * With no reminder set, this handles the press itself and consumes every event: down marks the
     * row pressed, and up hides the keyboard, opens the dialog, plays a click and clears the
     * pressed state. With a reminder it returns false, so the TextView and its movement method
     * handle the touch and the date and time spans can take taps.
     */
    private OnTouchListener mOnReminderTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mReminder != null) {
                return false;
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(QMetaInfoView.this.getWindowToken(), 0);
                    mReminderDialog.show();
                    mLayoutReminder.playSoundEffect(SoundEffectConstants.CLICK);
                    mLayoutReminder.setPressed(false);
                    break;
                case MotionEvent.ACTION_DOWN:
                    mLayoutReminder.setPressed(true);
                    break;
            }
            return true;
        }

    };

    /**
     * Plays a click on lift but returns false, so the TextView still processes the whole touch.
     */
    private OnTouchListener mOnUrlInfoTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                view.playSoundEffect(AudioManager.FX_KEY_CLICK);
            }
            return false;
        }
    };

    /**
     * When a reminder exists, only a location reminder reopens its own dialog here; a time
     * reminder is edited through the date and time spans instead. With no reminder, the keyboard
     * is hidden before the dialog shows.
     */
    private View.OnClickListener mOnReminderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mReminder != null) {
                if (mReminder.getType() == DataConstant.Reminder.TYPE_LOCATION_REMINDER) {
                    mReminderDialog.showLocationReminderDialog();
                }
                return;
            }
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(QMetaInfoView.this.getWindowToken(), 0);
            mReminderDialog.show();
        }
    };

    /**
     * Set at the end of initLayout. Until then every view field is null, because the layout
     * arrives only through the posted inflation callback.
     */
    private boolean mLayoutReady = false;

    /**
     * CurrentPlace 상태
     */
    private Handler mLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results are shown only while the spinner is still visible, so a result that arrives
            // after the search was toggled off or stopFindLocation ran is not displayed. A
            // no-location status, or a success that left the memo location empty, restores the
            // default label and shows a toast; otherwise the address is cut to fit.
            if (msg.what == MSG_CURRENTPLACE) {
                int status = msg.arg1;

                if (mProgLocation.getVisibility() != View.GONE) {
                    mProgLocation.setVisibility(View.GONE);

                    if (status == ReminderConstants.STATUS_NO_LOCATION_INFO) {
                        mTvLocation.setText(R.string.meta_info_location);
                        mTvLocation.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), R.string.failed_to_get_current_location,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        mTvLocation.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(mCurrentMemo.getLocation())) {
                            mTvLocation.setText(R.string.meta_info_location);
                            Toast.makeText(getContext(), R.string.failed_to_get_current_location,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            setEllipsedLocationText();
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    public QMetaInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QMetaInfoView(Context context) {
        this(context, null);
    }

    public QMetaInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Inflation is skipped for light versions and folder phones, and it happens only once. The
        // layout is inflated against this view for its layout params but not attached, because
        // views may only be added on the UI thread; the post does that.
        if (!DeviceInfoUtils.isLightVersion(getContext())
                && !DeviceInfoUtils.isFolderSmartPhone(getContext())
                && mInflateThread == null) {
            mInflateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.layout_meta_info, QMetaInfoView.this, false);
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));

                    post(new Runnable() {
                        @Override
                        public void run() {
                            // addView must come before initLayout, since findViewById searches
                            // only attached children.
                            addView(view);
                            initLayout();
                            // If loadMemo ran before inflation finished, the stored memo is
                            // applied here. This path also sets the default location label through
                            // initLocation.
                            if (mCurrentMemo != null) {
                                loadWeather();
                                initLocation();
                                loadReminder();
                                loadMetaURL();
                                loadEditedTime();
                                setBottomRoation(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                            }
                        }
                    });

                    // One-shot listener: after the first layout pass the widths are measured, so
                    // the location text can be cut, and then the listener removes itself.
                    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            setEllipsedLocationText();
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
            });
            mInflateThread.start();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mLayoutWeatherAll == null) return;

        int height = 0;
        if (mLayoutWeatherAll.getVisibility() == View.VISIBLE) {
            height = mLayoutWeatherAll.getTextHeight();
        } else if (mLayoutLocationAll.getVisibility() == View.VISIBLE) {
            height = mTvLocation.getMeasuredHeight();
        }
        if (height > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mProgLocation.getLayoutParams();
            params.rightMargin = (int) getResources().getDimension(R.dimen.metainfo_progressbar_right_margin);
            params.height = height;
            params.width = height;
            mProgLocation.setLayoutParams(params);
        }
    }

    private void initLayout() {
        // Must run after the inflated view is added. It binds each view, applies the India text
        // size and wires the listeners, and it sets mLayoutReady last so loadMemo can then touch
        // the views.
        final Context context = getContext();
        mMetainfoLayout = (LinearLayout) findViewById(R.id.layout_metainfo);
        mMiddleLayout = (LinearLayout) findViewById(R.id.layout_middle);
        mLayoutReminder = (LinearLayout) findViewById(R.id.act_layout_reminder);
        mLayoutMetainfo = (LinearLayout) findViewById(R.id.layout_url_metainfo);
        mBtnLocation = (ImageView) findViewById(R.id.btn_location);
        mBtnLocation.setSelected(true);
        mBtnReminder = (ImageButton) findViewById(R.id.btn_reminder);
        mBtnReminder.setSelected(true);
        mLayoutWeatherAll = (QMetaInfoWeatherView) findViewById(R.id.layout_weather_all);
        mLayoutLocationAll = (LinearLayout) findViewById(R.id.layout_location_all);
        mTvEditTime = (TextView) findViewById(R.id.textview_edittime);
        mLayoutEditTime = (LinearLayout) findViewById(R.id.textview_edittime_layout);
        mTvUrlInfo = (TextView) findViewById(R.id.textview_urlinfo);
        mTvUrlInfo.setOnTouchListener(mOnUrlInfoTouchListener);
        mBtnCancelUrl = (ImageButton) findViewById(R.id.btn_url_cancel);
        mTvFrontReminder = (TextView) findViewById(R.id.textview_front_reminder);
        mTvFrontReminder.setOnTouchListener(mOnReminderTouchListener);
        mBtnCancelReminder = (ImageButton) findViewById(R.id.btn_reminder_cancel);
        mTvLocation = (TextView) findViewById(R.id.textview_location);
        mProgLocation = (ProgressBar) findViewById(R.id.progress_location);
        mBottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        mBottomEmptyLayout = findViewById(R.id.layout_empty);

        if (DeviceInfoUtils.isIndiaLanguage()) {
            mTvUrlInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, INDIA_LANGUAGE_TEXTSIZE);
            mTvFrontReminder.setTextSize(TypedValue.COMPLEX_UNIT_DIP, INDIA_LANGUAGE_TEXTSIZE);
            mTvLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, INDIA_LANGUAGE_TEXTSIZE);
            mTvEditTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, INDIA_LANGUAGE_TEXTSIZE);
        }

        // For the China build the location block is hidden, the reminder row moves to the front of
        // the bottom row, and weather moves out of the bottom row into the middle row. The middle
        // row is hidden when there is no memo or no weather text.
        if (SystemPropertyInfoUtils.isBuildTargetChina()) {
            mLayoutLocationAll.setVisibility(View.GONE);
            mMiddleLayout.removeView(mLayoutReminder);
            mBottomLayout.addView(mLayoutReminder, 0);

            mBottomLayout.removeView(mLayoutWeatherAll);
            if ((mCurrentMemo == null) || TextUtils.isEmpty(mCurrentMemo.getWeather())) {
                mMiddleLayout.setVisibility(View.GONE);
            } else {
                mMiddleLayout.addView(mLayoutWeatherAll, 0);
            }
            mBottomEmptyLayout.setVisibility(View.GONE);
        }

        mLayoutReminder.setOnClickListener(mOnReminderClickListener);
        resetReminderText();

        // Toggles the location: an empty location starts a lookup, while an existing one is
        // cleared from the memo and the label reset.
        mLayoutLocationAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.addMLTLog(getContext(), "Qmemo_CurrentLocation");
                if (TextUtils.isEmpty(mCurrentMemo.getLocation())) {
                    findCurrentLocation();
                } else {
                    mCurrentMemo.setLocation(null);
                    mTvLocation.setText(R.string.meta_info_location);
                }
            }
        });

        mBtnReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(QMetaInfoView.this.getWindowToken(), 0);
                mReminderDialog.show();
            }
        });

        // Resets the reminder row to its add state, removes the stored reminder for this memo
        // through ReminderManager, and clears it from the memo, the dialog and mReminder so the
        // listeners treat it as unset.
        mBtnCancelReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLocationReminderManager = ReminderManager.getInstance(context);
                resetReminderText();
                mBtnReminder.setSelected(true);
                mBtnCancelReminder.setVisibility(View.GONE);
                mLocationReminderManager.removeReminder(mCurrentMemo.getId(), true);
                mCurrentMemo.setReminderText(null);
                mReminderDialog.setReminder(null);
                mReminder = null;
            }
        });

        // Removes the URL from the memo and the view, hides the URL row, shows the spacer and
        // gives the middle row start padding only.
        mBtnCancelUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvUrlInfo.setText("");
                mCurrentMemo.setBrowserUrl(null);
                mLayoutMetainfo.setVisibility(View.GONE);
                mBottomEmptyLayout.setVisibility(View.VISIBLE);
                mMiddleLayout.setPadding(getResources().getDimensionPixelSize(
                        R.dimen.metainfo_content_padding_start_end), 0, 0, 0);
            }
        });
        mLayoutReady = true;
    }

    private void findCurrentLocation() {
        // Acts as a toggle. When the spinner is hidden, it asks for location permission with
        // request code 10100, then stops if the dialog reports location reminders unavailable for
        // code 10012; otherwise it swaps the label for the spinner and starts the lookup. When the
        // spinner is showing, it only swaps back, so the handler's visibility check then skips the
        // result.
        if (mProgLocation.getVisibility() == View.GONE) {
            PermissionUtils.requestLocationPermission((EditorActivity) getContext(), 10100);
            if (!mReminderDialog.checkLocationReminderAvailable(10012)) {
                return;
            }
            mTvLocation.setVisibility(View.GONE);
            mProgLocation.setVisibility(View.VISIBLE);
            findCurrentPlaceName();
        } else {
            mTvLocation.setVisibility(View.VISIBLE);
            mProgLocation.setVisibility(View.GONE);
        }
    }

    private void resetReminderText() {
        // Returns the reminder text to its add-reminder state: no transformation, the click
        // listener restored and full alpha. Horizontal scrolling is switched around setText and
        // ends off for right-to-left languages and on otherwise.
        mTvFrontReminder.setTransformationMethod(null);
        mTvFrontReminder.setOnClickListener(mOnReminderClickListener);
        mTvFrontReminder.setHorizontallyScrolling(true);
        mTvFrontReminder.setText(getResources().getString(R.string.add_reminder));
        mTvFrontReminder.setHorizontallyScrolling(false);
        mTvFrontReminder.setAlpha(1.0f);
        if (DeviceInfoUtils.isRTLLanguage()) {
            mTvFrontReminder.setHorizontallyScrolling(false);
        } else {
            mTvFrontReminder.setHorizontallyScrolling(true);
        }
    }

    private void setReminderTimeText(SpannableString text, long status) {
        // Starts from the reset state, then shows the spanned date and time. LinkMovementMethod
        // lets the ClickableSpans receive taps, and the click listener is removed so the whole row
        // no longer opens the dialog. Text is drawn at half alpha once status reaches
        // STATUS_ALARMED.
        resetReminderText();
        if (DeviceInfoUtils.isIndiaLanguage()) {
            int size = INDIA_LANGUAGE_TEXTSIZE;
            // The second argument makes the size dip, matching the setTextSize calls in
            // initLayout.
            text.setSpan(new AbsoluteSizeSpan(size, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTvFrontReminder.setText(text);
        if (status < DataConstant.Reminder.STATUS_ALARMED) {
            mTvFrontReminder.setAlpha(1.0f);
        } else {
            mTvFrontReminder.setAlpha(0.5f);
        }
        mTvFrontReminder.setMovementMethod(LinkMovementMethod.getInstance());
        mTvFrontReminder.setLinkTextColor(getResources().getColor(R.color.color_picker_black));
        mTvFrontReminder.setOnClickListener(null);
        mTvFrontReminder.setHorizontallyScrolling(false);
    }

    private void setLocationReminderText(String locationName, long status) {
        // Below STATUS_ALARMED the plain place name shows at full alpha; from that status on, the
        // reminded_place string wraps the name at half alpha. The single-line transform with
        // ArrowKeyMovementMethod replaces the link method left by a time reminder.
        resetReminderText();
        if (status < DataConstant.Reminder.STATUS_ALARMED) {
            mTvFrontReminder.setText(locationName);
            mTvFrontReminder.setAlpha(1.0f);
        } else {
            mTvFrontReminder.setText(getContext().getString(R.string.reminded_place, locationName));
            mTvFrontReminder.setAlpha(0.5f);
        }
        mTvFrontReminder.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        mTvFrontReminder.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        mTvFrontReminder.setHorizontallyScrolling(true);
    }

    public void loadMemo(Memo memo) {
        // Stored first so that, if inflation is still in progress, the posted callback finds the
        // memo. Unlike that callback, this path leaves the location label as it is.
        mCurrentMemo = memo;
        // Before the layout is ready the memo is loaded by the inflation callback instead.
        if (mLayoutReady) {
            loadWeather();
            loadReminder();
            loadMetaURL();
            loadEditedTime();
            setBottomRoation(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    public boolean isChanged() {
        // Reads the saved row by id and compares five fields. If the saved value is non-empty, it
        // must equal the current one; if it is empty, the current one must be empty too, so null
        // and "" count as the same. For example, saved weather null with current "" is no change,
        // while saved "A" with current null is a change. It returns false with no memo, on a light
        // version or when no row is stored.
        if ((mCurrentMemo != null) && !DeviceInfoUtils.isLightVersion(getContext())) {
            Memo previousMemo = new MemoFacade(getContext()).loadMemo(mCurrentMemo.getId());
            if (previousMemo == null) {
                return false;
            }
            boolean isChange;

            isChange = !(!TextUtils.isEmpty(previousMemo.getWeather())
                    ? previousMemo.getWeather().equals(mCurrentMemo.getWeather())
                    : TextUtils.isEmpty(mCurrentMemo.getWeather()));

            isChange |= !(!TextUtils.isEmpty(previousMemo.getTemperature())
                    ? previousMemo.getTemperature().equals(mCurrentMemo.getTemperature())
                    : TextUtils.isEmpty(mCurrentMemo.getTemperature()));

            isChange |= !(!TextUtils.isEmpty(previousMemo.getLocation())
                    ? previousMemo.getLocation().equals(mCurrentMemo.getLocation())
                    : TextUtils.isEmpty(mCurrentMemo.getLocation()));

            isChange |= !(!TextUtils.isEmpty(previousMemo.getReminderText())
                    ? previousMemo.getReminderText().equals(mCurrentMemo.getReminderText())
                    : TextUtils.isEmpty(mCurrentMemo.getReminderText()));

            isChange |= !(!TextUtils.isEmpty(previousMemo.getBrowserUrl())
                    ? previousMemo.getBrowserUrl().equals(mCurrentMemo.getBrowserUrl())
                    : TextUtils.isEmpty(mCurrentMemo.getBrowserUrl()));

            return isChange;
        }
        return false;
    }

    private void loadWeather() {
        mLayoutWeatherAll.load(mCurrentMemo);
    }

    private void initLocation() {
        mTvLocation.setText(R.string.meta_info_location);
    }

    public void findCurrentPlaceName() {
        // A search still waiting for a fix is dropped for the new one.
        if (mGpsLocation != null) {
            mGpsLocation.removeListener();
        }
        GpsLocation gpsAddress = new GpsLocation(getContext());
        mGpsLocation = gpsAddress;
        gpsAddress.setAddressListener(new GpsLocation.AddressListener() {
            @Override
            public void onResult(int status, String address) {
                if (status == ReminderConstants.STATUS_SUCCESS) {
                    mCurrentMemo.setLocation(address);
                }
                Message msg = new Message();
                msg.what = MSG_CURRENTPLACE;
                msg.arg1 = status;
                mLocationHandler.sendMessage(msg);
            }
        });
        gpsAddress.getAddress();
    }

    private void setEllipsedLocationText() {
        // Does nothing before inflation, without a memo or with no location, leaving the label as
        // it is.
        if ((mCurrentMemo == null) || (mBottomLayout == null)) {
            return;
        }

        String currentPlace = mCurrentMemo.getLocation();
        if (TextUtils.isEmpty(currentPlace)) {
            return;
        }

        // The room left for the place name is the bottom row width minus its padding, the weather
        // block if not gone, the edit time block, the location block padding and the icon, each
        // with its margins. For example, 1000 minus 20+20 padding, 300+10 weather, 250+10 time,
        // 8+8 padding and 48+4 icon leaves 322 px.
        int currentWidth = mBottomLayout.getMeasuredWidth();
        currentWidth -= mBottomLayout.getPaddingStart() + mBottomLayout.getPaddingEnd();

        if (mLayoutWeatherAll.getVisibility() != View.GONE) {
            currentWidth -= mLayoutWeatherAll.getMeasuredWidth();
            LinearLayout.LayoutParams layoutParams = (LayoutParams) mLayoutWeatherAll.getLayoutParams();
            if (layoutParams != null) {
                currentWidth -= layoutParams.getMarginStart() + layoutParams.getMarginEnd();
            }
        }

        currentWidth -= mLayoutEditTime.getMeasuredWidth();
        LinearLayout.LayoutParams layoutParams = (LayoutParams) mLayoutEditTime.getLayoutParams();
        if (layoutParams != null) {
            currentWidth -= layoutParams.getMarginStart() + layoutParams.getMarginEnd();
        }

        currentWidth -= (mLayoutLocationAll.getPaddingStart() + mLayoutLocationAll.getPaddingEnd());
        currentWidth -= mBtnLocation.getMeasuredWidth();
        layoutParams = (LayoutParams) mBtnLocation.getLayoutParams();
        if (layoutParams != null) {
            currentWidth -= layoutParams.getMarginStart() + layoutParams.getMarginEnd();
        }

        TextPaint paint = new TextPaint();
        paint.setTextSize(mTvLocation.getTextSize());

        String ellipsized = null;
        // A width below 1 means the row has not been measured yet, so the full text is shown and a
        // later layout pass cuts it.
        if (currentWidth < 1) {
            ellipsized = currentPlace;
            mTvLocation.setText(ellipsized);
            return;
        }

        // The text is measured with a paint holding only the label's text size, wrapped at the
        // computed width.
        StaticLayout staticLayout = new StaticLayout(currentPlace, paint, currentWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

        if (staticLayout.getLineCount() == 1) {
            Log.d(TAG, "[setEllipsedLocationText] line count 1");
            ellipsized = currentPlace;
            mTvLocation.setText(ellipsized);
        } else {
            Log.d(TAG, "[setEllipsedLocationText] line count is not 1");
            ellipsized = currentPlace.substring(0, currentPlace.length() - 2);
            int textSize = currentPlace.length();
            // Drops one character at a time from the end and appends "...", starting from the full
            // text plus "...", until the result fits on one line or the index passes zero; the
            // last try is shown.
            while ((staticLayout.getLineCount() > 1) && (textSize >= 0)) {
                ellipsized = currentPlace.substring(0, textSize) + "...";
                staticLayout = new StaticLayout(ellipsized, paint, currentWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                textSize--;
            }

            mTvLocation.setText(ellipsized);
        }
    }

    public void saveReminder() {
        // Writes only when a reminder is pending and its hash differs from mReminderHashCode. A
        // location reminder not yet alarmed first stores its distance from the saved point, parsed
        // from the string latitude and longitude, in isLeft. Both branches take the new id from
        // saveReminder. A reminder not yet alarmed is then scheduled through the dialog as a time
        // or location reminder. Clearing mReminder afterwards makes another call do nothing until
        // a new reminder is set.
        if ((mReminder != null) && (mReminderHashCode != mReminder.hashCode())) {
            final MemoFacade memoFacade = new MemoFacade(getContext());
            if (mReminder.getType() == DataConstant.Reminder.TYPE_LOCATION_REMINDER && mReminder.getIsDone() < DataConstant.Reminder.STATUS_ALARMED) {
                ReminderManager mReminderManager = ReminderManager.getInstance(getContext());
                int remainDistance = mReminderManager.distanceBetween(
                        Double.parseDouble(mReminder.getLatitude()),
                        Double.parseDouble(mReminder.getLongitude()),
                        mReminder.getRadius());
                mReminder.setIsLeft(remainDistance);
                mReminder.setId(memoFacade.saveReminder(mReminder));
            } else {
                mReminder.setId(memoFacade.saveReminder(mReminder));
            }

            mReminderDialog.setReminder(mReminder);
            if (mReminder.getType() == DataConstant.Reminder.TYPE_TIME_REMINDER && mReminder.getIsDone() < DataConstant.Reminder.STATUS_ALARMED) {
                mReminderDialog.addTimeReminder();
            }

            if (mReminder.getType() == DataConstant.Reminder.TYPE_LOCATION_REMINDER && mReminder.getIsDone() < DataConstant.Reminder.STATUS_ALARMED) {
                mReminderDialog.addLocationReminder();
            }
            mReminder = null;
        } else {
            Log.d(TAG, "Do not Save Reminder!!!!");
        }
    }

    /**
     * Hash of the reminder as read from the database in loadReminder; only that path sets it.
     */
    private int mReminderHashCode;

    private void loadReminder() {
        // The dialog is created once and kept across memo loads; it is initialised with each memo
        // and gets this view as its callback.
        if (mReminderDialog == null) {
            mReminderDialog = new ReminderDialog(getContext());
        }

        if (mCurrentMemo == null) {
            return;
        }
        mReminderDialog.init(mCurrentMemo, false);
        mReminderDialog.setNotifyReminderTextChanged(this);
        Bundle bundle = ((Activity) getContext()).getIntent().getExtras();
        // Extras carrying a location name create a location reminder from them, with -1 for
        // missing coordinates, and mark the memo reminder text with "L" plus the name.
        if ((bundle != null) && (bundle.get("location_name") != null)) {
            String reminded_locationName = bundle.getString("location_name", "");
            double reminded_latitude = bundle.getDouble("latitude", -1);
            double reminded_longitude = bundle.getDouble("longitude", -1);

            mCurrentMemo.setReminderText("L" + reminded_locationName);
            mReminder = mReminderDialog.makeBaseLocationReminder(reminded_locationName, reminded_latitude, reminded_longitude);
        }

        // A reminder already set, from the extras or an earlier load, is kept rather than read
        // from the database.
        if (mReminder == null) {
            mReminder = new MemoFacade(getContext()).loadReminder(mCurrentMemo.getId());
            if (mReminder != null) {
                mReminderHashCode = mReminder.hashCode();
            }
        }
        // A time reminder shows its formatted date and time as tappable spans, and a location
        // reminder shows its place. Both show the cancel button and let checkReminder update the
        // status.
        if (mReminder != null) {
            if (mReminder.getType() == DataConstant.Reminder.TYPE_TIME_REMINDER) {
                String reminder_date = DateTimeUtils.changeDateToSystemFormat(getContext(), mReminder.getRemindTime());
                String reminder_time = DateTimeUtils.changeTimetoSystemFormat(getContext(), mReminder.getRemindTime());
                setTimeReminderOnClick(reminder_date, reminder_time, mReminder.getIsDone());
            } else {
                setLocationReminderText(mReminder.getLocationName(), mReminder.getIsDone());
            }

            mReminderDialog.setReminder(mReminder);
            mBtnCancelReminder.setVisibility(View.VISIBLE);
            checkReminder();
        }
    }

    private void setTimeReminderOnClick(String date, String time, long status) {
        // For Hebrew and Kurdish the time is wrapped in the two escape characters before being
        // joined to the date. The date and time are then found again by indexOf in the final
        // string, which may be wrapped by reminded_time. For example, an 8-character date and a
        // 5-character time give spans at 0 to 8 and 9 to 14.
        String reminderString;
        if (DeviceInfoUtils.isHebrewKurdishLanguage()) {
            reminderString = date + " " + "\u202a" + time + "\u202c";
        } else {
            reminderString = date + " " + time;
        }
        if (status >= DataConstant.Reminder.STATUS_ALARMED) {
            reminderString = getContext().getString(R.string.reminded_time, reminderString);
        }

        SpannableString result = new SpannableString(reminderString);

        int firstIndex = reminderString.indexOf(date);
        result.setSpan(new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                // Each span opens its picker at the reminder's current time, read from mReminder
                // when tapped.
                mReminderDialog.showDateDialog(mReminder.getRemindTime());
            }
        }, firstIndex, firstIndex + date.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        int secondIndex = reminderString.indexOf(time);
        result.setSpan(new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                mReminderDialog.showTimeDialog(mReminder.getRemindTime());
            }
        }, secondIndex, secondIndex + time.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        setReminderTimeText(result, status);
    }

    private void checkReminder() {
        // mReminder must be non-null here. Only STATUS_ALARMED acts: it has ReminderManager check
        // this memo's reminder and deselects the reminder button. Other statuses are only logged.
        if (mCurrentMemo == null) {
            return;
        }
        if (mReminder.getIsDone() < DataConstant.Reminder.STATUS_ALARMED) {
            Log.d(TAG, "Reminder not triggered yet, Status: 0");
        } else if (mReminder.getIsDone() == DataConstant.Reminder.STATUS_ALARMED) {
            Log.d(TAG, "Reminder Status update: 50 ==> 100");
            mLocationReminderManager = ReminderManager.getInstance(getContext());
            mLocationReminderManager.checkReminder(mCurrentMemo.getId());
            mBtnReminder.setSelected(false);
        } else if (mReminder.getIsDone() == DataConstant.Reminder.STATUS_DONE) {
            Log.d(TAG, "Reminder already checked, Status: 100");
        }
    }

    public void loadMetaURL() {
        // Shows the URL row only for a non-empty URL. It never hides the row; the cancel button
        // does that.
        String url = mCurrentMemo.getBrowserUrl();
        if (!TextUtils.isEmpty(url)) {
            mTvUrlInfo.setText(url);
            mLayoutMetainfo.setVisibility(View.VISIBLE);
        }
    }

    private void loadEditedTime() {
        // The display string is built from both the modified and created times.
        String sysTimeString = DateTimeUtils.getDisplayTimeString(getContext(), mCurrentMemo.getModifiedTime(), mCurrentMemo.getCreatedTime());
        mTvEditTime.setText(sysTimeString);
    }

    /**
     * Base for the date and time spans: it plays a click when tapped and draws its text without an
     * underline. Subclasses call super first to keep the sound.
     */
    class NoUnderlineClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            widget.playSoundEffect(SoundEffectConstants.CLICK);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (mReminderDialog != null) {
            mReminderDialog.refreshOnConfigurationChanged();
        }

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setEllipsedLocationText();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void notifyChanges(Reminder reminder) {
        mReminder = reminder;
        if (mReminder.getType() == DataConstant.Reminder.TYPE_TIME_REMINDER) {
            String reminder_date = DateTimeUtils.changeDateToSystemFormat(getContext(), mReminder.getRemindTime());
            String reminder_time = DateTimeUtils.changeTimetoSystemFormat(getContext(), mReminder.getRemindTime());
            mCurrentMemo.setReminderText("T" + mReminder.getRemindTime());
            setTimeReminderOnClick(reminder_date, reminder_time, 0);
        } else {
            mCurrentMemo.setReminderText("L" + reminder.getLocationName());
            setLocationReminderText(reminder.getLocationName(), 0);
        }
        mBtnReminder.setSelected(true);
        mBtnCancelReminder.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow");
        if (mReminderDialog != null) {
            mReminderDialog.dismiss();
        }
        if (mGpsLocation != null) {
            mGpsLocation.removeListener();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Passes the call on to the dialog if one has been created.
     */
    public void changeDialogForMultiWindow() {
        if (mReminderDialog != null) {
            mReminderDialog.changeDialogForMultiWindow();
        }
    }

    /**
     * Passes the call on to the dialog if one has been created, so it can save its state and
     * close.
     */
    public void saveDialogStatusAndDismiss() {
        Log.d(TAG, "[saveDialogStatusAndDismiss]");
        if (mReminderDialog != null) {
            mReminderDialog.saveDialogStatusAndDismiss();
        }
    }

    /**
     * Reopens the dialog from the state it saved, if a dialog has been created.
     */
    public void restoreDialog() {
        Log.d(TAG, "dismissReminderDialog");
        if (mReminderDialog != null) {
            mReminderDialog.restoreDialog();
        }
    }

    /**
     * Cancels the lookup display: the label returns to its default and the spinner is hidden, so
     * the handler skips any late result.
     */
    public void stopFindLocation() {
        mTvLocation.setVisibility(View.VISIBLE);
        mTvLocation.setText(R.string.meta_info_location);
        mProgLocation.setVisibility(View.GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        try {
            int oldVisibility = getVisibility();
            boolean visibilityChanged = oldVisibility == INVISIBLE || oldVisibility == GONE;
            if (visibilityChanged && visibility == VISIBLE) {
                setAlpha(0);
                animate().alpha(1.0f).setDuration(300).start();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        super.setVisibility(visibility);
    }

    /**
     * Needs the dialog created by loadReminder, because it has no null check.
     */
    public void dismissLocationReminderDiag() {
        mReminderDialog.dismissLocationReminderDiag();
    }


    /**
     * Does nothing before inflation. Landscape lays the strip out horizontally and gives the URL
     * row width 0 with weight 1 so it takes the free space; when that row is visible, the spacer
     * is hidden and the middle row loses its padding. Portrait stacks the rows vertically, shows
     * the spacer, lets the URL row wrap its content, and pads the middle row on both sides.
     */
    public void setBottomRoation(boolean isLandscape) {
        if (mMetainfoLayout == null) return;

        if (isLandscape) {
            mMetainfoLayout.setOrientation(LinearLayout.HORIZONTAL);
            if (mLayoutMetainfo.getVisibility() == View.VISIBLE) {
                mBottomEmptyLayout.setVisibility(View.GONE);
                mMiddleLayout.setPadding(0, 0, 0, 0);
            } else {
                mMiddleLayout.setPadding(getResources().getDimensionPixelSize(
                        R.dimen.metainfo_content_padding_start_end), 0, 0, 0);
            }
            LinearLayout.LayoutParams params = (LayoutParams) mLayoutMetainfo.getLayoutParams();
            params.width = 0;
            params.weight = 1f;
            mLayoutMetainfo.setLayoutParams(params);
        } else {
            mMetainfoLayout.setOrientation(LinearLayout.VERTICAL);
            mBottomEmptyLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LayoutParams) mLayoutMetainfo.getLayoutParams();
            params.width = LayoutParams.WRAP_CONTENT;
            params.weight = 0f;
            mLayoutMetainfo.setLayoutParams(params);
            int padding = getResources().getDimensionPixelSize(R.dimen.metainfo_content_padding_start_end);
            mMiddleLayout.setPadding(padding, 0, padding, 0);
        }
    }
}
