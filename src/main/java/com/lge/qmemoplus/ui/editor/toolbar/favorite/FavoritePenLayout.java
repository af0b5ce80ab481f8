/*
 * Shows a scrollable panel of nine favorite-pen slots and keeps it in step with the favorite-pen
 * table. setFavoriteData loads rows from FavoritePenDAO into a map keyed by slot position.
 * setPreviewIcon draws each slot as an add placeholder or as a preview made of a pen icon, a
 * color-tinted band and an ink drawable chosen by width. The bottom text cycles through
 * no-preview, edit and save states to show and apply delete buttons. Tapping an empty slot opens
 * the PentoolManager pen select view in favorite mode, and tapping a filled slot pushes its
 * settings into EditorToolBarSettings. Views are built in onAttachedToWindow, a content observer
 * on the favorite-pen URI reruns refresh, and dispose closes popups and unregisters that observer.
 */
package com.lge.qmemoplus.ui.editor.toolbar.favorite;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataContract;
import com.lge.qmemoplus.database.dao.FavoritePenDAO;
import com.lge.qmemoplus.database.entity.FavoritePen;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolBarSettings;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarConfig;
import com.lge.qmemoplus.ui.editor.toolbar.pentool.PenSelectView;
import com.lge.qmemoplus.ui.editor.toolbar.pentool.PentoolManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritePenLayout extends ScrollView {
    private String TAG = FavoritePenLayout.class.getSimpleName();

    /**
     * Number of slots. findViews builds exactly this many buttons under keys 0 to 8, and every
     * loop over slots assumes each of those keys is present.
     */
    private final int PREVIEW_TOTAL_NUMBER = 9;

    /**
     * Bottom text states: NOPREVIEW when no favorites are stored, EDIT while delete buttons are
     * hidden, SAVE while delete buttons are shown on filled slots.
     */
    private final int BOTTOMSTATUS_NOPREVIEW = 0;
    private final int BOTTOMSTATUS_EDIT = 1;
    private final int BOTTOMSTATUS_SAVE = 2;

    /**
     * Upper bounds of six width bands per pen type. rangeToWidth turns a width into an index from
     * 0 to 5 into the matching ink array of FavoritePenResource, so each array needs six ascending
     * entries.
     */
    private final int[] WIDTH_RANGE_CALLIGRAPHIC_PEN = {3, 10, 18, 25, 33, 40};
    private final int[] WIDTH_RANGE_NORMAL_PEN = {1, 5, 10, 14, 20, 25};
    private final int[] WIDTH_RANGE_BALL_PEN = {10, 17, 24, 31, 38, 45};
    private final int[] WIDTH_RANGE_HIGHLIGHTER = {30, 45, 60, 70, 80, 90};
    private final int[] WIDTH_RANGE_CHARCOAL = {10, 20, 30, 40, 50, 60};

    private View mToolBar;
    private Context mContext;
    private FavoritePenDAO mFavoritePenDAO;
    private FavoritePenResource mResource;
    /**
     * Favorites keyed by their stored pen position and rebuilt on every setFavoriteData; a missing
     * key means the slot is empty.
     */
    private Map<Integer, FavoritePen> mFavoritePenList;
    /**
     * Slot views keyed 0 to 8; null until findViews runs on attach.
     */
    private Map<Integer, FavoritePenButton> mFavoritePenButtonList;
    private EditorToolBarSettings mEditorToolbarSettings;
    protected PentoolManager mPentoolManager;
    private FavoritePenCallback mCallback;
    private TextView mBottomText;
    /**
     * setBottomText moves this to EDIT once favorites exist, and bottomClickListener toggles it
     * between EDIT and SAVE.
     */
    private int mBottomStatus = BOTTOMSTATUS_NOPREVIEW;
    private ContentResolver mResolver;

    /**
     * Views are not created here but on attach. The content observer is registered right away and
     * stays registered until dispose is called.
     */
    public FavoritePenLayout(Context context, View appLayout, EditorToolBarSettings editorToolbarSettings,
            PentoolManager pentoolManager, FavoritePenCallback callback) {
        super(context);

        mContext = context;
        mToolBar = appLayout;
        mPentoolManager = pentoolManager;
        mEditorToolbarSettings = editorToolbarSettings;
        mResolver = context.getContentResolver();
        // Passing true also reports changes to URIs below CONTENT_URI, not only the exact URI.
        mResolver.registerContentObserver(DataContract.FavoritePen.CONTENT_URI, true, mObserver);
        mCallback = callback;
        mFavoritePenDAO = new FavoritePenDAO(context);
        mResource = new FavoritePenResource();
        mFavoritePenList = new HashMap<Integer, FavoritePen>();
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "[onAttachedToWindow]");
        super.onAttachedToWindow();
        // Order matters: inflate creates the child views, findViews looks them up and wires
        // listeners, and refresh reads the database and fills them. Running refresh first would
        // touch a null button map and a null bottom text.
        inflate();
        findViews();
        refresh();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "[onConfigurationChanged]");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    protected void inflate() {
        Log.d(TAG, "[inflate]");
        // Old children are removed first so a reattach does not stack a second copy of the layout,
        // which would make findViewById return views from the old copy.
        if (getChildCount() != 0) {
            removeAllViews();
        }

        View.inflate(getContext(), R.layout.layout_favorite_pen, this);
        // A spec of 0 is UNSPECIFIED with size 0, so the inflated content is measured at its
        // natural size.
        measure(0, 0);
    }

    protected void findViews() {
        Log.d(TAG, "[findViews]");
        mBottomText = (TextView) findViewById(R.id.popup_bottom_text);
        mBottomText.setOnClickListener(bottomClickListener);

        // A new map is built on each call so rebinding after reinflation drops references to the
        // removed views.
        mFavoritePenButtonList = new HashMap<Integer, FavoritePenButton>();

        // Each slot bundles its container, add icon, preview group, pen icon, tinted band, ink
        // image and delete button. The map key is zero-based, while the resource IDs count from 1.
        mFavoritePenButtonList.put(0, new FavoritePenButton((RelativeLayout) findViewById(R.id.favoritePen_1),
                (ImageView) findViewById(R.id.favoritePen_1_add_icon),
                (RelativeLayout) findViewById(R.id.favoritePen_1_preview),
                (ImageView) findViewById(R.id.favoritePen_1_preview_icon),
                (ImageView) findViewById(R.id.favoritePen_1_preview_icon_band),
                (ImageView) findViewById(R.id.favoritePen_1_preview_ink),
                (ImageView) findViewById(R.id.favoritePen_1_delete_button)));
        mFavoritePenButtonList.put(1, new FavoritePenButton((RelativeLayout) findViewById(R.id.favoritePen_2),
                (ImageView) findViewById(R.id.favoritePen_2_add_icon),
                (RelativeLayout) findViewById(R.id.favoritePen_2_preview),
                (ImageView) findViewById(R.id.favoritePen_2_preview_icon),
                (ImageView) findViewById(R.id.favoritePen_2_preview_icon_band),
                (ImageView) findViewById(R.id.favoritePen_2_preview_ink),
                (ImageView) findViewById(R.id.favoritePen_2_delete_button)));
        mFavoritePenButtonList.put(2, new FavoritePenButton((RelativeLayout) findViewById(R.id.favoritePen_3),
                (ImageView) findViewById(R.id.favoritePen_3_add_icon),
                (RelativeLayout) findViewById(R.id.favoritePen_3_preview),
                (ImageView) findViewById(R.id.favoritePen_3_preview_icon),
                (ImageView) findViewById(R.id.favoritePen_3_preview_icon_band),
                (ImageView) findViewById(R.id.favoritePen_3_preview_ink),
                (ImageView) findViewById(R.id.favoritePen_3_delete_button)));
        mFavoritePenButtonList.put(3, new FavoritePenButton((RelativeLayout) findViewById(R.id.favoritePen_4),
                (ImageView) findViewById(R.id.favoritePen_4_add_icon),
                (RelativeLayout) findViewById(R.id.favoritePen_4_preview),
                (ImageView) findViewById(R.id.favoritePen_4_preview_icon),
                (ImageView) findViewById(R.id.favoritePen_4_preview_icon_band),
                (ImageView) findViewById(R.id.favoritePen_4_preview_ink),
                (ImageView) findViewById(R.id.favoritePen_4_delete_button)));
        mFavoritePenButtonList.put(4, new FavoritePenButton((RelativeLayout) findViewById(R.id.favoritePen_5),
                (ImageView) findViewById(R.id.favoritePen_5_add_icon),
                (RelativeLayout) findViewById(R.id.favoritePen_5_preview),
                (ImageView) findViewById(R.id.favoritePen_5_preview_icon),
                (ImageView) findViewById(R.id.favoritePen_5_preview_icon_band),
                (ImageView) findViewById(R.id.favoritePen_5_preview_ink),
                (ImageView) findViewById(R.id.favoritePen_5_delete_button)));
        mFavoritePenButtonList.put(5, new FavoritePenButton((RelativeLayout) findViewById(R.id.favoritePen_6),
                (ImageView) findViewById(R.id.favoritePen_6_add_icon),
                (RelativeLayout) findViewById(R.id.favoritePen_6_preview),
                (ImageView) findViewById(R.id.favoritePen_6_preview_icon),
                (ImageView) findViewById(R.id.favoritePen_6_preview_icon_band),
                (ImageView) findViewById(R.id.favoritePen_6_preview_ink),
                (ImageView) findViewById(R.id.favoritePen_6_delete_button)));
        mFavoritePenButtonList.put(6, new FavoritePenButton((RelativeLayout) findViewById(R.id.favoritePen_7),
                (ImageView) findViewById(R.id.favoritePen_7_add_icon),
                (RelativeLayout) findViewById(R.id.favoritePen_7_preview),
                (ImageView) findViewById(R.id.favoritePen_7_preview_icon),
                (ImageView) findViewById(R.id.favoritePen_7_preview_icon_band),
                (ImageView) findViewById(R.id.favoritePen_7_preview_ink),
                (ImageView) findViewById(R.id.favoritePen_7_delete_button)));
        mFavoritePenButtonList.put(7, new FavoritePenButton((RelativeLayout) findViewById(R.id.favoritePen_8),
                (ImageView) findViewById(R.id.favoritePen_8_add_icon),
                (RelativeLayout) findViewById(R.id.favoritePen_8_preview),
                (ImageView) findViewById(R.id.favoritePen_8_preview_icon),
                (ImageView) findViewById(R.id.favoritePen_8_preview_icon_band),
                (ImageView) findViewById(R.id.favoritePen_8_preview_ink),
                (ImageView) findViewById(R.id.favoritePen_8_delete_button)));
        mFavoritePenButtonList.put(8, new FavoritePenButton((RelativeLayout) findViewById(R.id.favoritePen_9),
                (ImageView) findViewById(R.id.favoritePen_9_add_icon),
                (RelativeLayout) findViewById(R.id.favoritePen_9_preview),
                (ImageView) findViewById(R.id.favoritePen_9_preview_icon),
                (ImageView) findViewById(R.id.favoritePen_9_preview_icon_band),
                (ImageView) findViewById(R.id.favoritePen_9_preview_ink),
                (ImageView) findViewById(R.id.favoritePen_9_delete_button)));

        // The whole slot goes to buttonClickListener, which adds or applies a pen. The delete
        // button goes to imageButtonClickListener, which deletes at once.
        for (int i = 0; i < PREVIEW_TOTAL_NUMBER; i++) {
            mFavoritePenButtonList.get(i).getFullButton().setOnClickListener(buttonClickListener);
            mFavoritePenButtonList.get(i).getButtonDelete().setOnClickListener(imageButtonClickListener);
        }

    }

    /**
     * Data is loaded first because setPreviewIcon and setBottomText both read mFavoritePenList.
     */
    private void refresh() {
        setFavoriteData();
        setPreviewIcon();
        setBottomText();
    }

    protected void setFavoriteData() {
        // The map is cleared and refilled from the DAO each time. If two rows share a position,
        // the later one in the list replaces the earlier one.
        List<FavoritePen> favoritePenList = mFavoritePenDAO.getFavoritePenList();
        mFavoritePenList.clear();
        for (int i = 0; i < favoritePenList.size(); i++) {
            FavoritePen favoritePen = favoritePenList.get(i);
            mFavoritePenList.put(favoritePen.getPenPosition(), favoritePen);
        }
    }

    /**
     * In SAVE mode, filled slots show their delete button and empty slots keep whatever visibility
     * they had. In the other modes, every delete button is hidden.
     */
    protected void setPreviewIcon() {
        FavoritePen favoritePen;
        for (int i = 0; i < PREVIEW_TOTAL_NUMBER; i++) {
            favoritePen = mFavoritePenList.get(i);
            favoritePenPreview(favoritePen, i);
            if (mBottomStatus == BOTTOMSTATUS_SAVE) {
                if (favoritePen != null) {
                    mFavoritePenButtonList.get(i).getButtonDelete().setVisibility(View.VISIBLE);
                }
            } else {
                mFavoritePenButtonList.get(i).getButtonDelete().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Slot of the last delete button tapped. imageButtonClickListener sets it just before
     * deleting.
     */
    protected int mImageIndex = 0;

    /**
     * Redraws every slot but hides only the delete button at position. Delete buttons on the other
     * slots keep their current visibility, so the remaining delete buttons stay on screen.
     */
    private void setPreviewIcon(int position) {
        FavoritePen favoritePen;
        for (int i = 0; i < PREVIEW_TOTAL_NUMBER; i++) {
            favoritePen = mFavoritePenList.get(i);
            favoritePenPreview(favoritePen, i);
        }

        mFavoritePenButtonList.get(position).getButtonDelete().setVisibility(View.GONE);
    }

    private void favoritePenPreview(FavoritePen favoritePen, int position) {
        // An empty slot shows the add icon and add background. A filled slot shows the preview
        // views. Delete button visibility is left to the callers.
        if (favoritePen == null) {
            mFavoritePenButtonList.get(position).getButtonAdd().setVisibility(VISIBLE);
            mFavoritePenButtonList.get(position).getButtonPreview().setVisibility(GONE);
            mFavoritePenButtonList.get(position)
                    .getButtonAdd()
                    .setContentDescription(getResources().getString(R.string.favorite_pen_add));

            mFavoritePenButtonList.get(position).getFullButton()
                    .setBackgroundResource(R.drawable.qmemo_favorite_pen_add_bg);
            mFavoritePenButtonList.get(position).getButtonAdd().setBackgroundResource(R.drawable.qmemo_favorite_pen_add);
        } else {
            mFavoritePenButtonList.get(position).getButtonAdd().setVisibility(GONE);
            mFavoritePenButtonList.get(position).getButtonPreview().setVisibility(VISIBLE);

            mFavoritePenButtonList.get(position).getFullButton()
                    .setBackgroundResource(R.drawable.qmemo_favorite_pen_bg);
            // The icon, band and ink are picked by pen type; the band and ink are also tinted with
            // the pen color, and the ink is picked by width band.
            mFavoritePenButtonList.get(position).getButtonPreviewIcon()
                    .setBackgroundResource(getPreviewIcon(favoritePen));
            mFavoritePenButtonList.get(position).getButtonPreviewIcon()
                    .setContentDescription(settingsContentDescription(favoritePen));

            mFavoritePenButtonList.get(position).getButtonPreviewIconBand()
                    .setBackground(getPreviewIconBand(favoritePen));
            mFavoritePenButtonList.get(position).getButtonPreviewInk()
                    .setBackground(getPreviewIconInk(favoritePen));

            mFavoritePenButtonList.get(position).getButtonDelete()
                    .setContentDescription(getResources().getString(R.string.delete));
        }

    }

    /**
     * An empty map forces NOPREVIEW and makes the text unclickable. Otherwise SAVE is kept, and
     * any other state becomes EDIT. For example, deleting the last favorite while in SAVE leads
     * the next refresh to NOPREVIEW. The size check counts every stored position, including ones
     * outside 0 to 8.
     */
    protected void setBottomText() {
        if (mFavoritePenList.size() == 0) {
            mBottomStatus = BOTTOMSTATUS_NOPREVIEW;
            mBottomText.setText(getResources().getString(R.string.favorite_popup_no_preview));
            mBottomText.setTypeface(null, Typeface.NORMAL);
            mBottomText.setClickable(false);
        } else {
            if (mBottomStatus == BOTTOMSTATUS_SAVE) {
                mBottomText.setText(getResources().getString(R.string.save));
                mBottomText.setTypeface(null, Typeface.BOLD);
                mBottomText.setClickable(true);
            } else {
                mBottomStatus = BOTTOMSTATUS_EDIT;
                mBottomText.setText(getResources().getString(R.string.edit));
                mBottomText.setTypeface(null, Typeface.BOLD);
                mBottomText.setClickable(true);
            }
        }
    }

    /**
     * The clicked slot's tag is parsed as its slot index, so the tag must hold that number as
     * text; parseInt throws on anything else.
     */
    private OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            FavoritePen fp = mFavoritePenList.get(Integer.parseInt(v.getTag().toString()));
            if (fp == null) {
                openFavoritePenAddPopup(Integer.parseInt(v.getTag().toString()));
            } else {
                changeSettings(fp);
            }
        }
    };

    /**
     * Maps the tapped delete button's ID to its slot index. An ID that matches no case leaves
     * mImageIndex at its previous value.
     */
    private OnClickListener imageButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.favoritePen_1_delete_button:
                mImageIndex = 0;
                break;
            case R.id.favoritePen_2_delete_button:
                mImageIndex = 1;
                break;
            case R.id.favoritePen_3_delete_button:
                mImageIndex = 2;
                break;
            case R.id.favoritePen_4_delete_button:
                mImageIndex = 3;
                break;
            case R.id.favoritePen_5_delete_button:
                mImageIndex = 4;
                break;
            case R.id.favoritePen_6_delete_button:
                mImageIndex = 5;
                break;
            case R.id.favoritePen_7_delete_button:
                mImageIndex = 6;
                break;
            case R.id.favoritePen_8_delete_button:
                mImageIndex = 7;
                break;
            case R.id.favoritePen_9_delete_button:
                mImageIndex = 8;
                break;
            }

            // The slot index is passed as the position, which matches how setFavoriteData keys the
            // map. The bottom text is not recomputed here.
            mFavoritePenDAO.deleteFavoritePen(mImageIndex);
            setFavoriteData();
            // Reloads the map, then redraws all slots with only this slot's delete button hidden.
            setPreviewIcon(mImageIndex);
        }
    };

    /**
     * From EDIT, switches to SAVE and reveals delete buttons on filled slots. From SAVE, deletes
     * every filled slot whose delete box is checked and returns to EDIT. In NOPREVIEW the text is
     * not clickable.
     */
    private OnClickListener bottomClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView cl = (TextView) v;
            if (mBottomStatus == BOTTOMSTATUS_EDIT) {
                mBottomStatus = BOTTOMSTATUS_SAVE;

                cl.setText(getResources().getString(R.string.save));
                cl.setTypeface(null, Typeface.BOLD);
                FavoritePen favoritePen;
                for (int i = 0; i < PREVIEW_TOTAL_NUMBER; i++) {
                    favoritePen = mFavoritePenList.get(i);
                    if (favoritePen != null) {
                        mFavoritePenButtonList.get(i).getButtonDelete().setVisibility(View.VISIBLE);
                    }
                }
            } else if (mBottomStatus == BOTTOMSTATUS_SAVE) {
                mBottomStatus = BOTTOMSTATUS_EDIT;
                cl.setText(getResources().getString(R.string.edit));
                for (int i = 0; i < PREVIEW_TOTAL_NUMBER; i++) {
                    if (mFavoritePenList.get(i) != null) {
                        if (mFavoritePenButtonList.get(i).isCheckedDeleteBox()) {
                            // Deletes by the pen's stored position, which is also its key in the
                            // map.
                            mFavoritePenDAO.deleteFavoritePen(mFavoritePenList.get(i).getPenPosition());
                            mFavoritePenButtonList.get(i).setDeleteCheckBox(true);
                            mFavoritePenButtonList.get(i).getButtonDelete().setBackgroundResource(R.drawable.qmemo_favorite_pen_delete_on);
                        }
                    }
                }

                // Reloads from the database. Since the status is now EDIT, setPreviewIcon hides
                // every delete button and setBottomText either keeps EDIT or drops to NOPREVIEW
                // when nothing is left.
                refresh();
            }
        }
    };

    /**
     * Does nothing when there is no PentoolManager. Otherwise it switches the manager to favorite
     * mode and shows the pen select view; the cast assumes show returns a PenSelectView for
     * PEN_SELECT_VIEW.
     */
    public void openFavoritePenAddPopup(final int selectedPenLayout) {
        if (mPentoolManager == null) {
            return;
        }

        final PenSelectView mPenSelectView = (PenSelectView) mPentoolManager.setFavoriteMode(true).show(
                PentoolManager.Views.PEN_SELECT_VIEW, null);

        mPenSelectView.setOnSaveClickListener(new PenSelectView.OnSaveClickListener() {

            @Override
            public void onClick(PenSelectView.Pen pen) {
                // On save, the chosen pen's type, width, transparency and color are written as a
                // new row for the selected slot. This listener does not refresh the panel itself.
                FavoritePen tempFavoritePen = new FavoritePen();
                tempFavoritePen.setPenPosition(selectedPenLayout);
                tempFavoritePen.setPenType(pen.getPenType());
                tempFavoritePen.setPenWidth(pen.getWidth());
                tempFavoritePen.setPenAlpha(pen.getTransparency());
                tempFavoritePen.setPenColor(pen.getColor());
                FavoritePenDAO favoritePenDAO = new FavoritePenDAO(mContext);
                favoritePenDAO.insertFavoritePen(mContext, tempFavoritePen, selectedPenLayout);
            }


        });
        // Dim the bottom text while the pen select popup is open; toggles back on the next call
        if (mBottomText != null) {
            // Each call flips the enabled state. The content observer's onChange also sets it back
            // to enabled and fully opaque.
            if (mBottomText.isEnabled() == true) {
                mBottomText.setEnabled(false);
                // The text is only faded when favorites exist; with none it already shows the
                // no-preview message and is not clickable.
                if (mFavoritePenList != null && mFavoritePenList.size() > 0)
                    mBottomText.setAlpha(0.35f);
            } else {
                mBottomText.setEnabled(true);
                mBottomText.setAlpha(1.0f);
            }
        }
    }

    private void changeSettings(FavoritePen fp) {
        // All four settings are copied before the callback runs, so onClickPreview sees the
        // favorite's values.
        mEditorToolbarSettings.setType(fp.getPenType());
        mEditorToolbarSettings.setThickness(fp.getPenWidth());
        mEditorToolbarSettings.setColor(fp.getPenColor());
        mEditorToolbarSettings.setTransparencyProgress(fp.getPenAlpha());
        mCallback.onClickPreview();
    }

    /**
     * The Handler belongs to the thread that builds this view, so onChange is delivered there. It
     * reloads and redraws the panel, then undoes the dimming done by openFavoritePenAddPopup.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refresh();
            if (mBottomText != null) {
                mBottomText.setEnabled(true);
                mBottomText.setAlpha(1.0f);
            }
        }
    };

    private int getPreviewIcon(FavoritePen favoritePen) {
        int penIconId = 0;
        // A type matching no case falls back to the same icon as NORMAL_PEN.
        switch (favoritePen.getPenType()) {
        case ToolBarConfig.NORMAL_PEN:
            penIconId = R.drawable.qmemo_favorite_pen_02;
            break;
        case ToolBarConfig.CALLIGRAPHIC_PEN:
            penIconId = R.drawable.qmemo_favorite_pen_01;
            break;
        case ToolBarConfig.BALL_PEN:
            penIconId = R.drawable.qmemo_favorite_pen_03;
            break;
        case ToolBarConfig.HIGHLIGHTER:
            penIconId = R.drawable.qmemo_favorite_pen_04;
            break;
        case ToolBarConfig.CHARCOAL:
            penIconId = R.drawable.qmemo_favorite_pen_05;
            break;
        default:
            penIconId = R.drawable.qmemo_favorite_pen_02;
            break;
        }

        return penIconId;
    }

    private String settingsContentDescription(FavoritePen favoritePen) {
        String mContentDescription = "";

        // Accessibility label for the pen icon, chosen by pen type. An unknown type gets the same
        // label as NORMAL_PEN.
        switch (favoritePen.getPenType()) {
        case ToolBarConfig.NORMAL_PEN:
            mContentDescription = this.getResources().getString(R.string.ball_pen);
            break;
        case ToolBarConfig.CALLIGRAPHIC_PEN:
            mContentDescription = this.getResources().getString(R.string.calligraphic_pen);
            break;
        case ToolBarConfig.BALL_PEN:
            mContentDescription = this.getResources().getString(R.string.brush_pen);
            break;
        case ToolBarConfig.HIGHLIGHTER:
            mContentDescription = this.getResources().getString(R.string.highlighter);
            break;
        case ToolBarConfig.CHARCOAL:
            mContentDescription = this.getResources().getString(R.string.sp_Crayon_NORMAL);
            break;

        default:
            mContentDescription = this.getResources().getString(R.string.ball_pen);
            break;
        }

        return mContentDescription;
    }

    private Drawable getPreviewIconBand(FavoritePen favoritePen) {
        // The calligraphic tint is loaded first so an unknown pen type still returns a drawable.
        Drawable penBandIcon = getResources().getDrawable(R.drawable.qmemo_favorite_pen_01_tint, null);
        switch (favoritePen.getPenType()) {
        case ToolBarConfig.NORMAL_PEN:
            penBandIcon = getResources().getDrawable(R.drawable.qmemo_favorite_pen_02_tint, null);
            break;
        case ToolBarConfig.CALLIGRAPHIC_PEN:
            penBandIcon = getResources().getDrawable(R.drawable.qmemo_favorite_pen_01_tint, null);
            break;
        case ToolBarConfig.BALL_PEN:
            penBandIcon = getResources().getDrawable(R.drawable.qmemo_favorite_pen_03_tint, null);
            break;
        case ToolBarConfig.HIGHLIGHTER:
            penBandIcon = getResources().getDrawable(R.drawable.qmemo_favorite_pen_04_tint, null);
            break;
        case ToolBarConfig.CHARCOAL:
            penBandIcon = getResources().getDrawable(R.drawable.qmemo_favorite_pen_05_tint, null);
            break;
        default:
            break;
        }

        // mutate gives this drawable its own state, so the filter does not tint other users of the
        // same resource. SRC_IN keeps the drawable's shape and fills it with the pen color.
        penBandIcon.mutate().setColorFilter(favoritePen.getPenColor(), PorterDuff.Mode.SRC_IN);

        return penBandIcon;
    }

    private Drawable getPreviewIconInk(FavoritePen favoritePen) {
        Drawable penProgressIcon = null;
        int penWidth = favoritePen.getPenWidth();
        // Starts with the calligraphic ink so pen types with no case below still get a drawable.
        // The width is turned into an array index with the calligraphic bounds.
        penProgressIcon = getResources().getDrawable(
                mResource.drawable_CALLIGRAPHIC_PEN_ink[rangeToWidth(penWidth, WIDTH_RANGE_CALLIGRAPHIC_PEN)], null);

        switch (favoritePen.getPenType()) {
        case ToolBarConfig.NORMAL_PEN:
            penProgressIcon = getResources().getDrawable(
                    mResource.drawable_NORMAL_PEN_ink[rangeToWidth(penWidth, WIDTH_RANGE_NORMAL_PEN)], null);
            break;
        case ToolBarConfig.CALLIGRAPHIC_PEN:
            penProgressIcon = getResources().getDrawable(
                    mResource.drawable_CALLIGRAPHIC_PEN_ink[rangeToWidth(penWidth, WIDTH_RANGE_CALLIGRAPHIC_PEN)],
                    null);
            break;
        case ToolBarConfig.BALL_PEN:
            penProgressIcon = getResources().getDrawable(
                    mResource.drawable_BALL_PEN_ink[rangeToWidth(penWidth, WIDTH_RANGE_BALL_PEN)], null);
            break;
        case ToolBarConfig.HIGHLIGHTER:
            penProgressIcon = getResources().getDrawable(
                    mResource.drawable_HIGHLIGHTER_ink[rangeToWidth(penWidth, WIDTH_RANGE_HIGHLIGHTER)], null);
            break;
        case ToolBarConfig.CHARCOAL:
            penProgressIcon = getResources().getDrawable(
                    mResource.drawable_CHARCOAL_ink[rangeToWidth(penWidth, WIDTH_RANGE_CHARCOAL)], null);
            break;

        }

        // The ink image is tinted with the pen color in the same way as the band.
        penProgressIcon.mutate().setColorFilter(favoritePen.getPenColor(), PorterDuff.Mode.SRC_IN);

        return penProgressIcon;
    }

    /**
     * Closes any open pen tool popups and stops the content observer. Until this runs, database
     * changes keep triggering refresh.
     */
    public void dispose() {
        if (mPentoolManager != null) {
            mPentoolManager.dismissSubPopup();
            mPentoolManager.dismiss();
        }

        mResolver.unregisterContentObserver(mObserver);
    }

    // Maps a pen width to the index of its ink preview drawable
    private int rangeToWidth(int width, int[] WIDTH_RANGE) {
        // Returns the first band whose upper bound is at least the width. For a NORMAL_PEN width
        // of 12: it is above 10 and at most 14, so the result is 3, the fourth ink drawable.
        if (width <= WIDTH_RANGE[0])
            return 0;
        else if (width > WIDTH_RANGE[0] && width <= WIDTH_RANGE[1])
            return 1;
        else if (width > WIDTH_RANGE[1] && width <= WIDTH_RANGE[2])
            return 2;
        else if (width > WIDTH_RANGE[2] && width <= WIDTH_RANGE[3])
            return 3;
        else if (width > WIDTH_RANGE[3] && width <= WIDTH_RANGE[4])
            return 4;
        else if (width > WIDTH_RANGE[4] && width <= WIDTH_RANGE[5])
            return 5;
        // Widths above the last bound end here. For example, a NORMAL_PEN width of 30 is over 25,
        // so it gets index 0, the same drawable as the smallest width.
        return 0;
    }
}
