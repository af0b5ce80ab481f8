/*
 * Shows the main layout on creation, then loads the note metadata from the Notebook/note folder on
 * external storage through NoteInfoReader.getNoteInfo and logs its extended cover type and cover
 * title. A null result, which the reader returns when the file cannot be opened or read, is logged
 * as-is.
 */
package com.lge.Notebook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.lge.Notebook.viewallnotes.Note;
import com.lge.Notebook.viewallnotes.NoteInfoReader;
import com.lge.qmemoplus.R;

public class MainActivity extends Activity {

    private static final String TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String NOTE_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Notebook/note";
        Note note = NoteInfoReader.getNoteInfo(NOTE_FOLDER_PATH);

        if (note != null) {
            Log.e(TAG, "Note CoverType : " + note.getCoverExType() );
            Log.e(TAG, "Note Title : " + note.getCoverTitle() );
        } else {
            Log.e(TAG, "Note : "+note);
        }
    }
}
