package com.lge.qmemoplus.ui.quicktray;

import android.content.Context;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.CommonListItem;
import com.lge.qmemoplus.common.chooser.ChooserGridViewAdapter;
import com.lge.qmemoplus.data.RelatedPackages;
import com.lge.qmemoplus.ui.editor.AttachManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachment types of the easy-insert panel, one cell each (icon and label as in the insert
 * dialog), in AttachManager's ATTACH_* order, so that an adapter index is the attach command and
 * the quick tray's image (0) and video (2) items line up with their cells.
 */
public class AttachmentTypeSelectorAdapter extends ChooserGridViewAdapter {

    private final List<Integer> mCommands;

    public AttachmentTypeSelectorAdapter(Context context) {
        this(context, new ArrayList<CommonListItem>(), new ArrayList<Integer>());
    }

    private AttachmentTypeSelectorAdapter(Context context, List<CommonListItem> items,
            List<Integer> commands) {
        super(context, R.layout.layout_chooser_gridview_item, items);
        mCommands = commands;
        add(items, commands, RelatedPackages.getGalleryInfo(context), AttachManager.ATTACH_IMAGE);
        add(items, commands, RelatedPackages.getCameraInfo(context), AttachManager.ATTACH_TAKE_IMAGE);
        add(items, commands, RelatedPackages.getVideoInfo(context), AttachManager.ATTACH_VIDEO);
        add(items, commands, RelatedPackages.getRecodingVideoInfo(context), AttachManager.ATTACH_REC_VIDEO);
        add(items, commands, RelatedPackages.getMusicInfo(context), AttachManager.ATTACH_AUDIO);
        add(items, commands, RelatedPackages.getVoiceRecorderInfo(context), AttachManager.ATTACH_REC_AUDIO);
        add(items, commands, RelatedPackages.getLocationInfo(context), AttachManager.ATTACH_LOCATION);
    }

    private static void add(List<CommonListItem> items, List<Integer> commands, CommonListItem item,
            int command) {
        items.add(item);
        commands.add(command);
    }

    /** The AttachManager command of the cell at this position. */
    public int buttonToCommand(int position) {
        return mCommands.get(position);
    }
}
