/*
 * Moves memo content between the editor layout and the system clipboards. Copy-all runs a
 * background task that turns each text, checkbox and (below Android Q) image child of the layout
 * into one ClipData item and hands the result to the cliptray service. It then deletes the
 * temporary MediaStore rows it made. Pasting reads the primary clip, removes any selected text,
 * cuts off the text after the cursor, then walks the clip items: consecutive text items are merged
 * into one block, and each image item first flushes that block as a new text view and is then
 * saved and added as an image view. The cut-off text is put back last, and the whole paste runs
 * inside one batch operation on the layout.
 */
package com.lge.qmemoplus.ui.editor;

import android.animation.LayoutTransition;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.text.QActionModeCallback;
import com.lge.qmemoplus.ui.editor.text.QEditText;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.ui.editor.views.QImageView;
import com.lge.qmemoplus.ui.editor.views.QTextUtils;
import com.lge.qmemoplus.ui.editor.views.QTextView;
import com.lge.qmemoplus.ui.editor.views.QView;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.systemservice.core.CliptrayManager;
import com.lge.systemservice.core.LGContext;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the editor's paste listener and copy-all callback; the memo id, font size and width
 * given to the constructor are used for every view and attachment it creates.
 */
public class ClipBoardManager implements QEditText.OnPasteListener,  QActionModeCallback.OnCopyAllListener {
	private static final String LOG_TAG = ClipBoardManager.class.getSimpleName();
	private QViewLayout mQviewLayout;
	private TouchManager mTouchManager;
	private UndoRedoManager mUndoRedoManager;
	private long mMemoId;
	private int mMemoFontSize;
	private int mMemoWidth;
	private Context mContext;
	/**
	 * 1 when lock mode is on, 0 otherwise; addImageData sets it right before saveImageFromUri
	 * passes it on, so it must be set before any image is saved.
	 */
	private int isLocked;

	/**
	 * Character codes for line feed, carriage return and form feed; addTextData treats each of
	 * them as a line break when it sets spans.
	 */
	private static final int LF = 10;
	private static final int CR = 13;
	private static final int FF = 12;

    /**
     * True when no clip item is an image. It is set at the start of onPaste and read by
     * onPrePasteOperation and by the text re-insertion, which then merge text into the focused
     * view instead of creating new views.
     */
    private boolean mHasOnlyText = false;

	/**
	 * oId is the memo id used for attachment and share-folder paths; fontSize and width size the
	 * views this class creates.
	 */
	public ClipBoardManager(Context context, long oId,int fontSize, int width, QViewLayout qViewLayout, TouchManager touchManager, UndoRedoManager undoRedoManager) {
		mContext = context;
		mQviewLayout = qViewLayout;
		mMemoId = oId;
		mMemoFontSize = fontSize;
		mMemoWidth = width;
		mTouchManager = touchManager;
		mUndoRedoManager = undoRedoManager;
	}

	/**
	 * Save image from Uri.
	 * @return relative path
	 */
	private String saveImageFromUri(Uri targetUri) {

		// JPG and GIF images keep their type, everything else is saved as png file
		String extension;
		if (MediaUtils.isValidJPG(mContext, targetUri)) {
			extension = ".jpg";
		} else if (MediaUtils.isValidGIF(mContext, targetUri)) {
			extension = ".gif";
		} else {
			extension = ".png";
		}

		// The returned name has no extension, so the extension is appended next; isLocked is
		// passed through as it stands, which is why the caller must set it first.
		String pathPrefix = FileUtils.getNewAttachAbsoluteName(mContext, mMemoId, "images", extension, isLocked);
		// A null name means no file can be made; callers treat a null return as a failed save and
		// add no view.
		if(pathPrefix == null)
			return null;
		File file = new File(pathPrefix + extension);
		Bitmap bitmap = null;
		// GIF data is copied unchanged, and decoding the saved file only checks that it is a
		// readable image.
		if (".gif".equals(extension)) {
			// store original gif raw data in final file.
			file = FileUtils.saveUriToFile(mContext, targetUri, file);
			if (file != null) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			}
		} else {
			bitmap = BitmapUtils.saveRRImageToFile(mContext, file, targetUri);
		}

		// A null bitmap from either branch counts as a failed save.
		if (bitmap == null) {
			return null;
		}

		// addImageData turns this relative path back into an absolute one.
		return FileUtils.getRelativePath(mContext, file.getAbsolutePath());
	}

	@Override
	public void onCopyAll() {
		CopyToClipTrayTask copyToClipTrayTask = new CopyToClipTrayTask();
		if (copyToClipTrayTask.getStatus() != AsyncTask.Status.RUNNING) {
			// A new task is made on each call and runs on the shared thread pool rather than the
			// default serial executor.
			copyToClipTrayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}
	}

	/**
	 * onPreExecute sets up the dialog, service and Uri list on the UI thread, doInBackground fills
	 * the clip, and onPostExecute copies it and cleans up, so the fields are used in that order.
	 */
	private class CopyToClipTrayTask extends AsyncTask<Void, Void, ClipData> {

		ProgressDialog mProgDiag;
		CliptrayManager mClipManager;
		ClipData.Item mItem = null;
		ClipData mClip = null;
		ArrayList<Uri> mUriList;
		LGContext mServiceContext;
		/**
		 * Memo id parsed from an image path; onPostExecute uses it to find the share folder to
		 * delete. It stays null when no image was copied.
		 */
		String memoId = null;

		@Override
		protected ClipData doInBackground(Void... params) {

			// Children are read in layout order, so the clip items follow the memo's on-screen
			// order.
			int childCount = mQviewLayout.getChildCount();
			for (int i = 0; i < childCount; i ++) {
				final View v = mQviewLayout.getChildAt(i);
				// Object types other than the three cases leave mItem null and add no item.
				switch(((QView)v).getQViewType()) {
				case DataConstant.MemoObject.OBJECT_TYPE_TEXT: // text
					mItem = new ClipData.Item(((QTextView)v).getText());
					break;
				case DataConstant.MemoObject.OBJECT_TYPE_IMAGE: // image
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						String imagePath = ((QImageView) v).getImageAbsolutePath();
						if (!TextUtils.isEmpty(imagePath)) {
							// For a path like .../qmemo_12/images/a.png, index points at qmemo_
							// and index2 at the next separator, so memoId becomes 12. index2 then
							// moves to images, and skipping its 6 letters plus the separator
							// leaves a.png.
							int index = imagePath.indexOf("qmemo_");
							int index2 = imagePath.indexOf(File.separator, index);
							memoId = imagePath.substring(index + 6,index2);
							index2 = imagePath.indexOf("images", index);
							String dstImagePath = imagePath.substring(index2 + 6 + File.separator.length());
							// The image is copied into the memo's share folder, and that copy is
							// registered in MediaStore; its Uri is kept in mUriList so
							// onPostExecute can delete the row.
							String dstNewPath = FileUtils.getQMemoPlusImageShareDir(mContext, Long.parseLong(memoId))
									+ File.separator + dstImagePath;

							if (FileUtils.copy(imagePath, dstNewPath)) {
								File newFile = new File(dstNewPath);
								Uri uri = MediaUtils.insertImageToMediaStore(mContext, newFile,
										System.currentTimeMillis(), 0, 0, 0);

								mItem = new ClipData.Item(uri);
								mUriList.add(uri);
							}
						}
					}
					break;
				case DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX: // checkbox
					mItem = new ClipData.Item(((QTextView)v).getQEditText().getText());
					break;
				}
				// The first item creates the ClipData with a plain-text and a cliptray image MIME
				// type, and later items are appended. mItem is reset so that a child which yields
				// nothing does not add the previous item again.
				if (mItem != null) {
					if (mClip == null) {
						mClip = new ClipData("image", new String[] {
								ClipDescription.MIMETYPE_TEXT_PLAIN,
								"vnd.android.cursor.item/vnd.com.lge.cliptray.image" }, mItem);
					} else {
						mClip.addItem(mItem);
					}
					mItem = null;
				}
			}

			// Null when no child produced an item.
			return mClip;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Dismiss any dialog still showing before the reference is replaced.
			if(mProgDiag!=null && mProgDiag.isShowing()){
				mProgDiag.dismiss();
				mProgDiag = null;
			}

			mProgDiag = ProgressDialog.show(mContext, null, mContext.getResources().getString(
					R.string.copying));
			// Not cancelable, so it stays until onPostExecute dismisses it.
			mProgDiag.setCancelable(false);
			mProgDiag.show();
			// The cliptray service is looked up with the application context; mUriList is created
			// here because doInBackground adds to it.
			mServiceContext = new LGContext(mContext.getApplicationContext());
			mClipManager = (CliptrayManager) mServiceContext.getLGSystemService("cliptray");
			mUriList = new ArrayList<Uri>();
		}


		@Override
		protected void onPostExecute(ClipData result) {
			super.onPostExecute(result);

			if (mProgDiag != null && mProgDiag.isShowing()) {
				mProgDiag.dismiss();
			}
			mProgDiag = null;

			/* Copy to clipboard if present */
			if (result == null) {
				// Nothing was collected, so there is nothing to copy.
				return;
			}

			mClipManager.copyToCliptray(result);

			// The MediaStore rows are removed only after copyToCliptray has returned.
			ContentResolver contentResolver = mContext.getContentResolver();
			for(Uri uri : mUriList){
				contentResolver.delete(uri, null, null);
			}

			// Delete the temporary share folder created for this operation.
			if (memoId != null) {
				File path = new File(FileUtils.getQMemoPlusImageShareDir(mContext, Long.parseLong(memoId)));

				// File.delete removes a directory only when it is empty; the log records whether
				// it did.
				if (path.isDirectory() && path.exists()) {
					boolean rpyet = path.delete();
					Log.d(LOG_TAG, "Folder delete = " + rpyet);
				}
			}
		}
	}

	@Override
	public boolean onPaste(View view) {
		Log.d(LOG_TAG, "onPaste:" + view);

		ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = clipboardManager.getPrimaryClip();
		if(clipData == null)
			return false;

		boolean skipFirst = false;
		// A clip that carries both HTML and the cliptray image type has its first item skipped.
		// onPaste and hasOnlyText start from the same flag, so both skip the same item.
		if (clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML) &&
				clipData.getDescription().hasMimeType("vnd.android.cursor.item/vnd.com.lge.cliptray.image")) {
			skipFirst = true;
		}

		// Number of image views already in the memo; each pasted image increments it, and from 100
		// on further images are dropped and a toast is shown.
		int imageCount = AttachManager.getObjectCount(mQviewLayout, DataConstant.MemoObject.OBJECT_TYPE_IMAGE);
		final int size = clipData.getItemCount();

		mHasOnlyText = hasOnlyText(size, skipFirst, clipData);

		// Every view change up to endBatchOperation belongs to one batch.
		mQviewLayout.beginBatchOperation();

		// The selection is removed first, so the cursor cut in onPrePasteOperation works on the
		// text without it.
		removeSelectedText(view);
		SpannableStringBuilder prePasteString = onPrePasteOperation();

		Log.d(LOG_TAG, "[onPaste] hasOnlyText " + mHasOnlyText);

		boolean maxTextLengthFlag = false;
		SpannableStringBuilder mergedString = null;
		boolean possibleToAdd100OrMore = true;

		for (int i = 0; i < size; i++) {

			if (skipFirst) {
				skipFirst = false;
				continue;
			}

			Uri uri = null;
			String type = null;
			ClipData.Item item = clipData.getItemAt(i);

			uri = item.getUri();
			if (uri != null) {
				type = mContext.getContentResolver().getType(uri);
			}

			// An item counts as an image only when its Uri has a file or content scheme and its
			// resolved MIME type contains image; hasOnlyText uses the same test.
			if (uri != null && (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ||
					ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) &&
					!TextUtils.isEmpty(type) && type.contains("image")) {

				// Once pasted images reach 100 in one memo, pasting more images is
				// prohibited and a toast message is shown.
				if(imageCount >= 100) {
					possibleToAdd100OrMore = false;
					continue;
				}

				// Text collected before this image becomes its own text view first, so text and
				// images keep the clip's order. The block is capped at 10000 chars: 10500 merged
				// chars keep the first 10000 and set the toast flag.
				if (mergedString != null) {
					if (mergedString.length() > 10000) {
						maxTextLengthFlag = true;
						mergedString = new SpannableStringBuilder(mergedString.subSequence(0, 10000));
					}
					addTextView(mergedString, false);
					mergedString = null;
				}
				addImageData(uri);
				++imageCount;
			}
			else {
				// Every other item, including a Uri of another type, is coerced to text and joined
				// to the running block.
				mergedString = addTextData(item, mergedString);
			}
		}

		if (mergedString != null) {
			if (mergedString.length() > 10000) {
				maxTextLengthFlag = true;
				mergedString = new SpannableStringBuilder(mergedString.subSequence(0, 10000));
			}

			// A pure-text paste goes into the view that received it, with the cursor at the end of
			// the pasted text; otherwise the block becomes a new view.
			if (mHasOnlyText) {
				appendText(view, mergedString, true);
			} else {
				addTextView(mergedString, false);
			}
		}

		/* Paste back the text that followed the cursor */
		if (prePasteString != null ) {
			// The cut-off tail is rejoined, either appended with the cursor left just before it or
			// added as a new view with the append flag set.
			if(mHasOnlyText) {
				appendText(view, prePasteString, false);
			} else {
				addTextView(prePasteString, true);
			}
		}

		/* Show Alert for maximum text length */
		if (maxTextLengthFlag) {
			Toast.makeText(mContext, R.string.maximum_num_text_noti, Toast.LENGTH_SHORT).show();
		}
		if (!possibleToAdd100OrMore){
			Toast.makeText(mContext, R.string.limit_exceeded_file_count, Toast.LENGTH_SHORT).show();
		}
		// The transition is null while endBatchOperation runs, and a fresh LayoutTransition is
		// installed afterwards.
		mQviewLayout.setLayoutTransition(null);

		mQviewLayout.endBatchOperation();
		mQviewLayout.setLayoutTransition(new LayoutTransition());

		return true;
	}

	/**
	 * Does nothing unless the target is a QTextView. The merged text replaces the whole view text.
	 * The cursor goes to the new end when appendFromLastPosistion is true, and otherwise to the
	 * old length: for abc plus de that is 5 or 3.
	 */
	private void appendText(View view, SpannableStringBuilder text, boolean appendFromLastPosistion) {
		if(!(view instanceof QTextView)) {
			return;
		}

		QTextView qTextView = (QTextView)view;

		int oldTextLength = qTextView.getText().length();

		qTextView.getQEditText().setText(QTextUtils
				.getMergedText(qTextView.getText(), text, false));

		if (appendFromLastPosistion) {
			qTextView.getQEditText().setSelection(qTextView.getText().length());
		}
		else{
			qTextView.getQEditText().setSelection(oldTextLength);
		}
	}

	/**
	 * Returns true when no item after the optional skipped first one is an image, and stops at the
	 * first image found; with zero items it returns true.
	 */
	private boolean hasOnlyText(final int size, boolean skipFirst, ClipData clipData) {
		boolean noImages = true;

		for (int i = 0; i < size; i++) {

			if (skipFirst) {
				skipFirst = false;
				continue;
			}

			Uri uri = null;
			String type = null;
			ClipData.Item item = clipData.getItemAt(i);

			uri = item.getUri();
			if (uri != null) {
				type = mContext.getContentResolver().getType(uri);
			}

			if (uri != null && (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ||
					ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) &&
					!TextUtils.isEmpty(type) && type.contains("image")) {
				noImages = false;
				break;
			}
		}

		return noImages;
	}

	/**
	 * For a QTextView with a non-empty selection, saves its state, keeps only the text before and
	 * after the selection, and puts the cursor where the selection began. For hello with 1 to 3
	 * selected, the text becomes hlo with the cursor at 1.
	 */
	private void removeSelectedText(View view) {
		if(view instanceof QTextView) {
			QTextView qTextView = (QTextView)view;
			int startPos = qTextView.getQEditText().getSelectionStart();
			int endPos = qTextView.getQEditText().getSelectionEnd();

			if(startPos != endPos) {
				qTextView.saveState();
				qTextView.getQEditText().setText(QTextUtils
						.getMergedText(qTextView.getText().subSequence(0, startPos),
								qTextView.getText().subSequence(endPos,
								qTextView.getText().length()), false));
				qTextView.getQEditText().setSelection(startPos);
			}
		}
	}

	/**
	 * Splits the focused text view at the cursor: the text after it is returned and removed from
	 * the view while undo pushes are blocked. Returns null when no text view has focus or nothing
	 * follows the cursor.
	 */
	private SpannableStringBuilder onPrePasteOperation() {
		SpannableStringBuilder prePasteString = null;
		if (mQviewLayout.getFocusedChild() != null) {
			int prePasteTargetViewIndex = mQviewLayout.indexOfChild(mQviewLayout.getFocusedChild());
			View qView = mQviewLayout.getChildAt(prePasteTargetViewIndex);
			if (qView instanceof QTextView) {
				QTextView currentQTextView = (QTextView) qView;
				int cursorPosition = currentQTextView.getCurrentCursor();
				int currentTextLength = currentQTextView.getText().length();
				boolean strikethrough = false;
				// For a checked checkbox, strikethrough watching is turned off before the cut and
				// back on for the shorter text afterwards.
				if (currentQTextView.getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX) {
					if (currentQTextView.getCheckBox().isChecked()) {
						strikethrough = true;
						currentQTextView.getQEditText().textWatcherForStrikethrough(false, currentTextLength);
					}
				}
				// For abcdef with the cursor at 2, the tail is cdef and the view keeps ab.
				if (cursorPosition <= currentTextLength) {
					prePasteString = new SpannableStringBuilder(currentQTextView.getText().subSequence(cursorPosition, currentTextLength));
					currentQTextView.saveState();
					currentQTextView.blockingUndoPush(true);
					currentQTextView.getQEditText().setText(currentQTextView.getText().subSequence(0, cursorPosition));
					currentQTextView.getQEditText().setSelection(cursorPosition);
					if (strikethrough) {
						currentQTextView.getQEditText().textWatcherForStrikethrough(true, currentQTextView.getText().length());
					}
					currentQTextView.blockingUndoPush(false);
				}

				// When images are coming and the focus is on a checkbox, a text view directly
				// below it is folded into the tail and removed. An empty text view is then added,
				// and the view now at the next index gets focus with its cursor at 0.
				if (!mHasOnlyText && currentQTextView.getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX) {
					int indexBelowPrePasteFocusedView = prePasteTargetViewIndex + 1;

					if (indexBelowPrePasteFocusedView < mQviewLayout.getChildCount()) {
						qView = mQviewLayout.getChildAt(indexBelowPrePasteFocusedView);

						if (qView instanceof QTextView) {
							QTextView viewBelowQCheckBoxView = (QTextView) qView;

							if (viewBelowQCheckBoxView.getQViewType() == DataConstant.MemoObject.OBJECT_TYPE_TEXT) {
								if (prePasteString == null) {
									prePasteString = new SpannableStringBuilder(viewBelowQCheckBoxView.getText());
								}
								else {
									prePasteString = QTextUtils.getMergedText(prePasteString, viewBelowQCheckBoxView.getText(), true);
								}
								mQviewLayout.removeQView(qView);
							}
						}
					}

					SpannableStringBuilder str = new SpannableStringBuilder("");
					addTextView(str, false);

					if (indexBelowPrePasteFocusedView < mQviewLayout.getChildCount()) {
						qView = mQviewLayout.getChildAt(indexBelowPrePasteFocusedView);

						if (qView != null) {
							qView.requestFocus();

							if (qView instanceof QTextView) {
								QTextView targetQView = (QTextView) qView;
								targetQView.getQEditText().setSelection(0);
							}
						}
					}
				}
			}
		}

		// An empty tail is returned as null, so the callers re-add nothing.
		if (prePasteString != null && prePasteString.length() == 0) {
			prePasteString = null;
		}
		return prePasteString;
	}

	private void addImageData(Uri uri) {

		// isLocked must be current before saveImageFromUri reads it.
		isLocked = StatusManager.getLockMode().isLock()?1:0;
		String imageRelPath = saveImageFromUri(uri);
		// A failed save adds no view.
		if (imageRelPath == null) {
			return;
		}

		String relativePath = FileUtils.getAbsolutePath(mContext,mMemoId, "images", imageRelPath, isLocked);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(relativePath, opt);

		QImageView qImageView = new QImageView(mContext, mMemoWidth
				, mQviewLayout.getUndoRedoManager(), mTouchManager);
		qImageView.setImageRelativePath(FileUtils.getRelativePath(mContext, relativePath), mMemoId);

		mQviewLayout.addQView(qImageView);
		qImageView.requestFocus();
	}

	/**
	 * Adds the item's text, coerced by ClipData, to mergedString, either starting a new builder or
	 * adding a newline separator first. Existing spans are cleared, and each run between
	 * line-break characters gets normal alignment and black text. For ab\ncd, the spans cover 0 to
	 * 2 and 3 to 5.
	 */
	private SpannableStringBuilder addTextData(ClipData.Item item, SpannableStringBuilder mergedString) {
		CharSequence newText = item.coerceToText(mContext);
		if (mergedString == null) {
			mergedString = new SpannableStringBuilder();
		} else {
			mergedString.append(new SpannableStringBuilder("\n"));
		}
		SpannableStringBuilder sps = new SpannableStringBuilder(newText);
		sps.clearSpans();
		int startPos = 0;
		for (int j = 0; j < sps.length(); j++) {
			if (sps.charAt(j) == LF || sps.charAt(j) == LF || sps.charAt(j) == FF || sps.charAt(j) == CR) {
				if (startPos < j) {
					sps.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL),
							startPos,
							j,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sps.setSpan(new ForegroundColorSpan(Color.BLACK),
							startPos,
							j,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				startPos = j + 1;
			}
		}
		// Covers the text after the last line break, or the whole text when there is none.
		if(startPos < sps.length()) {
			sps.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL),
					startPos,
					sps.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sps.setSpan(new ForegroundColorSpan(Color.BLACK),
					startPos,
					sps.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if(startPos == 0 && sps.length() > 0) {
			sps.setSpan(new ForegroundColorSpan(Color.BLACK),
					startPos,
					sps.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		mergedString.append(sps);
		return mergedString;
	}

	/**
	 * Builds a text view with the memo's font size and width. Undo pushes are blocked while the
	 * text is set, so setting it leaves no undo step, and auto-link is removed during that step
	 * and set again after it. appendFromLastPosistion is passed on to addQViewForPaste.
	 */
	private QTextView addTextView(SpannableStringBuilder textForTextView, boolean appendFromLastPosistion) {
		QTextView qTextViewForGeneralText = new QTextView(mContext, mMemoFontSize,
				mMemoWidth, mTouchManager, mUndoRedoManager);
		qTextViewForGeneralText.removeAutoLink();
		qTextViewForGeneralText.blockingUndoPush(true);
		qTextViewForGeneralText.getQEditText().setText(textForTextView);
		qTextViewForGeneralText.blockingUndoPush(false);
		qTextViewForGeneralText.setAutoLink();
		mQviewLayout.addQViewForPaste(qTextViewForGeneralText, appendFromLastPosistion);

		return qTextViewForGeneralText;
	}
}
