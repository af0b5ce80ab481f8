/*
 * Defines string constants for memo data exchange: slash-prefixed path strings and the keys read
 * from each Wearable DataMap entry. The three type keys also serve as the type names stored in
 * MemoObjectParcelable and QTextView, and the views compare a row's type against them.
 */
package com.lge.qmemoplus.data;

public class MemoDataConstant {
    // paths
    public static final String PATH_OBJECT_ID_TO_WEARABLE = "/path_object_id_to_wearable";
    public static final String PATH_OBJECT_ID_TO_SERVICE = "/path_object_id_to_service";
    public static final String PATH_OBJECT_ID_TO_EDITOR = "/path_object_id_to_editor";
    public static final String PATH_MEMO_CONTENTS = "/memo_contents";
    public static final String PATH_MEMO_ID_CONTENTS = "/memo_id";
    public static final String PATH_MEMO_ID_FOR_REFRESH = "/memo_id_for_refresh";

    // data protocol for wearable
    public static final String MAP_KEY_DATA_LIST = "data_list";
    public static final String MAP_KEY_MEMO_ID = "memo_id";
    public static final String MAP_KEY_TIMESTAMP = "time_stamp";
    public static final String MAP_KEY_OBJECT_ID = "object_id";
    /**
     * An entry holding this key is a plain text row and carries no object id.
     */
    public static final String MAP_KEY_TYPE_TEXT = "type_text";
    public static final String MAP_KEY_OBJECT_TYPE = "object_type";
    public static final String MAP_KEY_TYPE_CHECKED_BOX = "type_checked_box";
    public static final String MAP_KEY_TYPE_UNCHECKED_BOX = "type_unchecked_box";
    public static final String SEND_DATA_LIST = "send_data_list";
    public static final String SEND_OBJECT_ID = "send_object_id";
}
