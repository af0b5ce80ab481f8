/*
 * Builds HTML for rich notes from a small tree of elements, and holds the tag, attribute and CSS
 * string constants that the builder uses. Callers create nodes with makeTag, set attributes, link
 * nodes with appendChild, and then write the root either to a String or to a FileOutputStream. The
 * stream path inlines a node's src value as a base64 data URI read from the file it names. Other
 * helpers turn a palette index into an rgba string and back, test text for a right-to-left script,
 * look up MIME types, Base64-encode files and prepare a scratch folder on external storage.
 */
package com.lge.app.richnote.backward;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class RichNoteHtmlUtil {

	/**
	 * Log tag; makeNoMediaFile uses it when it cannot create the marker file.
	 */
	private static final String TAG = RichNoteHtmlUtil.class.getSimpleName();

	public static enum ShareType {
		SYNC, SHARE, MOBILEPRINT
	};

	/** Constant strings **/

	public static final String EMPTYSTRING = "";
	public static final String SPACE = " ";
	public static final String ENCODING_BASE64 = "base64";

	public static final String BACKGROUND_ORIGIN = "content-box";
	public static final String WEBKIT_LINEAR_GRADIENT = "-webkit-linear-gradient";
	public static final String WEBKIT_LINEAR_GRADIENT_POSITION = "bottom";
	public static final String WEBKIT_LINEAR_GRADIENT_BORDER_BACKGROUND = "transparent";
	public static final String WEBKIT_LINEAR_GRADIENT_BORDER_BACKGROUND_TRANSPARENCY = "2%";
	public static final String WEBKIT_LINEAR_GRADIENT_BORDER_COLOUR = "rgba(0,0,0,0.08)";
	public static final String WEBKIT_LINEAR_GRADIENT_BORDER_COLOUR_VALUE = "0%";
	public static final String WORD_WRAP_BREAK_WORD = "break-word";
	public static final String WEBKIT_LINE_BOX_CONTAIN_VALUE = "block";

	/** CONSTANT VALUES **/
	public static final int MARGIN_LEFT_IN_CM = 1;
	public static final int LF_ASCII = 10;
	public static final int ZERO = 0;
	public static final int ONE = 1;
	public static final int TWO = 2;
	public static final int THREE = 3;
	public static final int FOUR = 4;
	public static final int FIVE = 5;
	public static final int HEXA = 16;
	public static final int NEG_ONE = -1;

	/**
	 * Not read by any method in this class; the file-encoding helpers use their own 1024-byte
	 * buffers.
	 */
	public static final int BUFFER_SIZE = 8192;
	public static final int UL_PADDING_LEFT = 20;
	public static final int UL_PADDING_RIGHT = 20;
	public static final int UL_PADDING_TOP = 0;

	public static final int BACKGROUND_WIDTH = 32;

	public static final int UL_PADDING = 0;
	public static final int UL_MARGIN = 0;

	public static final int UL_MARGIN_RIGHT_VALUE = 10;

	public static final int TEXTVIEW_PADDING_LEFT = 51;

	public static final int P_PADDING = 0;
	public static final int P_MARGIN_TOP = 8;
	public static final int P_MARGIN_RIGHT_VALUE = 20;
	public static final int P_MARGIN_BOTTOM = -11;
	public static final int P_MARGIN_LEFT = -5;
	public static final int P_MARGIN = 0;
	public static final int P_LINE_HEIGHT = 31;

	public static final int DIV_HEIGHT_PERCENTAGE = 100;
	public static final int DIV_MAX_WIDTH_VALUE_PERCENTAGE = 100;
	public static final int DIV_MIN_WIDTH_VALUE_PERCENTAGE = 100;

	public static final int DIV_PADDING = 40;

	public static final int DIV_PADDING_LEFT_VALUE = 30;
	public static final int DIV_PADDING_LANDSCAPE_LEFT_VALUE = 50;
	public static final int DIV_PADDING_TOP_VALUE = 0;
	public static final int DIV_MARGIN_TOP_VALUE = -12;
	public static final int DIV_MARGIN_LEFT_VALUE = -10;

	public static final int IMAGE_WIDTH_PERCENTAGE = 90;
	public static final int IMAGE_HEIGHT_PERCENTAGE = 45;

	public static final int HTML_HEIGHT_PERCENTAGE = 100;

	public static final int IMG_WIDTH_VALUE = 320;
	public static final int IMG_HEIGHT_VALUE = 320;
	public static final String IMG_WIDTH_VALUE_PERCENTAGE = "90%";
	public static final String IMG_HEIGHT_VALUE_PERCENTAGE = "100%";
	public static final int IMG_PADDING_BOTTOM_VALUE = 0;
	public static final String IMG_VERTICAL_ALIGN_VALUE = "text-bottom";

	// Scribble image default size
	public static final int SCRIBBLE_IMG_HEIGHT_VALUE = 640;

	public static final int BACKGROUND_SIZE_PERCENTAGE = 100;

	public static final String P_WIDTH_PERCENTAGE = "85%";
	public static final int P_WIDTH = 200;

	// Audio element default size
	public static final int AUDIO_PADDING_BOTTOM_VALUE = 0;
	public static final int AUDIO_WIDTH_VALUE = 300;
	public static final int AUDIO_HEIGHT_VALUE = 64;
	public static final int AUDIO_MARGIN_VALUE = 0;
	public static final int AUDIO_PADDING_VALUE = 0;
	public static final String AUDIO_VERTICAL_ALIGN_VALUE = "text-bottom";

	public static final String INPUT_DIMENSION_FOR_STYLE_ATTR = "width:80%;height:64px;";
	public static final String INPUT_WIDTH_IN_PERCENTAGE = "80%";
	// Input(Audio) element default padding
	public static final int INPUT_PADDING_BOTTOM_VALUE = 0;

	public static final char HASH = '#';
	public static final String PERCENTAGE = "%";

	public static final String CHARSET_VALUE = "utf-8";

	public static final String HTML_WIDTH_VALUE = "device-width";
	public static final String BODY_WIDTH_VALUE = "device-width";
	public static final String DIV_WIDTH_VALUE = "device-width";

	public static final int BODY_MIN_WIDTH_VALUE_PERCENTAGE = 100;
	public static final int BODY_MAX_WIDTH_VALUE_PERCENTAGE = 100;
	public static final int BODY_PADDING_RIGHT = 0;
	public static final String DIV_OVERFLOW_X_VALUE = "hidden";
	public static final String DIV_OVERFLOW_VALUE = "auto";
	public static final String DIV_POSITION_VALUE = "fixed";
	public static final String DIV_WRAP_VALUE = "virtual";

	/**
	 * Per-typeface size values; they are not read by any method in this class.
	 */
	public static final float FONT_TYPE_LGSMARTGOTHIC = 14.0625f;
	public static final float FONT_TYPE_HYCOFFEE = 12.5217285f;
	public static final float FONT_TYPE_LGBAIKZONGYULPEN = 14.419922f;

	// Display font scale
	public static final float FONT_SMALL_SCALE = 0.85f;
	public static final float FONT_NORMAL_SCALE = 1f;
	public static final float FONT_LARGE_SCALE = 1.15f;
	public static final float FONT_EXTRA_LARGE_SCALE = 1.3f;

	// direction values for rtl feature
	public static final String DIRECTION_RIGHT_TO_LEFT = "rtl";
	public static final String ALIGN_RIGHT = "right";

	// default value
	public static final float TEXT_SIZE = 19.3f;

	public static final String ATTRIBUTE_UID = "uid";

	// Paragraph openings for left-to-right and right-to-left text
	public static final String P_LTR_TEXT_ALIGNMENT_VALUE = "<p align=\"left\" dir=\"ltr\">";
	public static final String P_RTL_TEXT_ALIGNMENT_VALUE = "<p align=\"right\" dir=\"rtl\">";

	public static final String NEXT_LINE = "\n";
	public static final String PIXEL = "px";

	public static final String ROTATE_90DEG = "rotate(90deg)";
	public static final String ROTATE_270DEG = "rotate(270deg)";
	public static final String ROTATE_180DEG = "rotate(180deg)";
	public static final String CENTIMETER = "cm";

	/** TAG NAME STRING **/
	public static final String OPENING_TAG_START = "<";
	public static final String CLOSING_TAG_START = "</";
	public static final String CLOSING_TAG = ">";

	public static final String TAG_AUDIO_MUTED = "muted";

	public static final String TAG_DOCTYPE = "!DOCTYPE";
	public static final String DOCTYPE_HTML = "html";
	public static final String TAG_HTML = "html";
	public static final String TAG_HEAD = "head";
	public static final String TAG_META = "meta";
	public static final String TAG_TITLE = "title";
	public static final String TAG_JS_TYPE = "type";
	public static final String TAG_JS_TYPE_VALUE = "text/javascript";

	public static final String TAG_BODY = "body";
	public static final String TAG_DIV = "div";
	public static final String TAG_TEXT = "p";
	public static final String TAG_IMAGE = "img";
	public static final String TAG_BULLET = "li";
	public static final String TAG_UL = "ul";
	public static final String TAG_AUDIO = "audio";
	public static final String AUDIO = TAG_AUDIO;
	public static final String TAG_BREAK = "br";
	public static final String TAG_SOURCE = "source";
	public static final String TAG_STYLE = "style";

	public static final String TAG_JS_FUNCTION = "function init(func)";
	public static final String TAG_JS_ON_CLICK = "onclick";
	public static final String TAG_JS_ON_CLICK_VALUE = "javascript:return init();";
	public static final String TAG_JS_OPEN_PARENTHESIS = "{";
	public static final String TAG_JS_CLOSE_PARENTHESIS = "}";
	public static final String TAG_JAVA_SCRIPT = "script";

	public static final String TAG_INPUT = "input";
	public static final String INPUT_TYPE = "image";

	public static final String TAG_LINE_BREAK = "<br>";

	/** CHARACTERS **/
	public static final char FORWARDSLASH = '/';
	public static final char EXTENSION_SEPARATOR = '.';
	public static final char OPENING_CURLY_BRACE = '{';
	public static final char OPENING_BRACE = '(';
	public static final char COLON = ':';
	public static final char SEMICOLON = ';';
	public static final char COMMA = ',';
	public static final char CLOSING_BRACE = ')';
	public static final char CLOSING_CURLY_BRACE = '}';

	public static final String FOLDER_SEPERATOR = "/";

	/** ATTRIBUTE STRING **/
	public static final String ATTRIBUTE_ID = "id";

	public static final String ATTRIBUTE_CUSTOM_PREFIX = "data-";
	public static final String ATTRIBUTE_STYLE = "style";
	public static final String ATTRIBUTE_ALIGN = "align";

	public static final String ATTRIBUTE_DIRECTION = "dir";

	public static final String ATTRIBUTE_BACKGROUNDCOLOR = "bgcolor";

	public static final String ATTRIBUTE_COLOR = "color";
	public static final String ATTRIBUTE_POSITION = "postion";
	public static final String ATTRIBUTE_OVERFLOW = "overflow";
	public static final String ATTRIBUTE_OVERFLOW_X = "overflow-x";
	public static final String ATTRIBUTE_MIN_WIDTH = "min-width";
	public static final String ATTRIBUTE_MAX_WIDTH = "max-width";
	public static final String ATTRIBUTE_MIN_HEIGHT = "min-height";
	public static final String ATTRIBUTE_MAX_HEIGHT = "max-height";

	public static final String ATTRIBUTE_PADDING = "padding";
	public static final String ATTRIBUTE_PADDING_BOTTOM = "padding-bottom";
	public static final String ATTRIBUTE_PADDING_TOP = "padding-top";
	public static final String ATTRIBUTE_PADDING_LEFT = "padding-left";
	public static final String ATTRIBUTE_PADDING_RIGHT = "padding-right";

	public static final String ATTRIBUTE_MARGIN = "margin";
	public static final String ATTRIBUTE_MARGIN_BOTTOM = "margin-bottom";
	public static final String ATTRIBUTE_MARGIN_TOP = "margin-top";
	public static final String ATTRIBUTE_MARGIN_LEFT = "margin-left";
	public static final String ATTRIBUTE_MARGIN_RIGHT = "margin-right";

	public static final String ATTRIBUTE_WIDTH = "width";
	public static final String ATTRIBUTE_HEIGHT = "height";

	public static final String ATTRIBUTE_FONT_SIZE = "font-size";
	public static final String ATTRIBUTE_LINE_HEIGHT = "line-height";

	public static final String ATTRIBUTE_VERTICAL_ALIGN = "vertical-align";

	public static final String ATTRIBUTE_TYPE = "type";
	/**
	 * ATTRIBUTE_VALUE_START and this constant wrap every attribute value that Element writes, so a
	 * pair is written as key="value".
	 */
	public static final String ATTRIBUTE_VALUE_END = "\"";
	public static final String ATTRIBUTE_VALUE_START = "=\"";
	public static final String ATTRIBUTE_AUDIO_SRC = "audio_src";

	public static final String ATTRIBUTE_SRC = "src";
	public static final String ATTRIBUTE_WORD_WRAP = "word-wrap";
	public static final String ATTRIBUTE_TITLE = "title";
	public static final String ATTRIBUTE_CHARSET = "charset";
	public static final String ATTRIBUTE_WRAP = "wrap";
	public static final String ATTRIBUTE_SRC_DATA = "data";
	public static final String ATTRIBUTE_AUTO_BUFFER = "autobuffer";
	public static final String ATTRIBUTE_CONTROLS = "controls";
	public static final String ATTRIBUTE_WEBKIT_LINE_BOX_CONTAIN = "-webkit-line-box-contain";

	public static final String ATTRIBUTE_BACKGROUND_IMAGE = "background-image";
	public static final String ATTRIBUTE_BACKGROUND = "background-color";

	public static final String ATTRIBUTE_BORDER_WIDTH = "border-width";

	public static final String ATTRIBUTE_WEBKIT_TRANSFORM = "-webkit-transform";
	public static final String ATTRIBUTE_BACKGROUND_SIZE = "background-size";
	public static final String ATTRIBUTE_BACKGROUND_ORIGIN = "background-origin";

	/** CHAR Set Special unicode **/
	private static final int ENGLISH_SPECIAL_CHAR_UNICODE_RANGE_START_1 = 0x0000;
	/**
	 * The START_n and END_n constants pair up as three inclusive ASCII ranges: 0x00 to 0x40
	 * (controls, space, punctuation, digits, '@'), 0x5B to 0x60 and 0x7B to 0x7F. isRtL treats
	 * these as neutral characters and skips past them.
	 */
	private static final int ENGLISH_SPECIAL_CHAR_UNICODE_RANGE_START_2 = 0x005B;
	private static final int ENGLISH_SPECIAL_CHAR_UNICODE_RANGE_START_3 = 0x007B;
	private static final int ENGLISH_SPECIAL_CHAR_UNICODE_RANGE_END_1 = 0x0040;
	private static final int ENGLISH_SPECIAL_CHAR_UNICODE_RANGE_END_2 = 0x0060;
	private static final int ENGLISH_SPECIAL_CHAR_UNICODE_RANGE_END_3 = 0x007F;

	/**
	 * These script ranges (Hebrew, Arabic and its supplements, extensions, presentation forms,
	 * Rumi numerals and math symbols) are inclusive. isRtL returns true when it reaches a code
	 * point in any of them before it meets a character outside the neutral ASCII ranges.
	 */
	private static final int ARABIC_CHAR_UNICODE_RANGE_START = 0x0600;
	private static final int ARABIC_CHAR_UNICODE_RANGE_END = 0x06FF;

	private static final int HEBREW_CHAR_UNICODE_RANGE_START = 0x0590;
	private static final int HEBREW_CHAR_UNICODE_RANGE_END = 0x05FF;

	private static final int ARABIC_EXTENDED_A_CHAR_UNICODE_RANGE_START = 0x08A0;
	private static final int ARABIC_EXTENDED_A_CHAR_UNICODE_RANGE_END = 0x08FF;

	private static final int ARABIC_SUPPLEMENT_CHAR_UNICODE_RANGE_START = 0x0750;
	private static final int ARABIC_SUPPLEMENT_CHAR_UNICODE_RANGE_END = 0x077F;

	private static final int ARABIC_PERSENTATION_FORMS_A_START = 0xFB50;
	private static final int ARABIC_PERSENTATION_FORMS_A_END = 0xFDFF;

	private static final int ARABIC_PERSENTATION_FORMS_B_START = 0xFE70;
	private static final int ARABIC_PERSENTATION_FORMS_B_END = 0xFEFF;

	private static final int ARABIC_MATHEMATICAL_ALPHABATIC_SYMBOLS_UNICODE_RANGE_START = 0x1EE00;
	private static final int ARABIC_MATHEMATICAL_ALPHABATIC_SYMBOLS_UNICODE_RANGE_END = 0x1EEFF;

	private static final int ARABIC_RUMI_NUMERAL_SYMBOLS_UNICODE_RANGE_START = 0x10E60;
	private static final int ARABIC_RUMI_NUMERAL_SYMBOLS_UNICODE_RANGE_END = 0x10E7F;

	/**
	 * Joins the pieces into the string <!DOCTYPE html>.
	 */
	public static String makeDocType() {
		StringBuilder strBuilder = new StringBuilder(OPENING_TAG_START);
		strBuilder.append(TAG_DOCTYPE).append(SPACE).append(DOCTYPE_HTML)
				.append(CLOSING_TAG);

		return strBuilder.toString();
	}

	/**
	 * One node of an HTML tree: a tag name, optional raw text, attributes and child nodes.
	 * writeHtml walks the tree depth first and writes each node as an open tag, its text, its
	 * children in insertion order, and then a close tag. Every tag gets an explicit close tag, so
	 * a br node is written as <br ></br>.
	 */
	public static class Element {
		private String mTag;
		/**
		 * Written as-is right after the open tag and before any children, with no escaping. Null
		 * means that nothing is written.
		 */
		private String mTagContent = null;
		/**
		 * Set by appendChild. None of the writing methods read it.
		 */
		private Element mParent;
		/**
		 * A HashMap, so the order in which attributes appear in the output is not fixed between
		 * runs or insertions.
		 */
		private HashMap<String, String> mAttributeMap;
		/**
		 * Created lazily by the first appendChild. Null and empty both mean that the element has
		 * no children.
		 */
		private ArrayList<Element> mChildren;

		public Element(String tag) {
			this.mTag = tag;
			mAttributeMap = new HashMap<String, String>();
		}

		public Element(String tag, String content) {
			this.mTag = tag;
			this.mTagContent = content;
			mAttributeMap = new HashMap<String, String>();

		}

		public final Element getParent() {
			return this.mParent;
		}

		public final void setParent(Element parent) {
			this.mParent = parent;
		}

		/**
		 * A null key or a null value is dropped silently, and a repeated key replaces the earlier
		 * value.
		 */
		public final void setAttribute(String key, String value) {
			if (key == null || value == null) {
				return;
			}

			this.mAttributeMap.put(key, value);

		}

		/**
		 * Copies every entry, including null values, which the writers output as a bare key
		 * without ="...". A null map makes putAll throw a NullPointerException.
		 */
		public final void setAttribute(HashMap<String, String> attribute) {
			this.mAttributeMap.putAll(attribute);
		}

		public final String getAttribute(String key) {
			return this.mAttributeMap.get(key);
		}

		public final void removeAttribute(String key) {
			this.mAttributeMap.remove(key);
		}

		/**
		 * Builds the open tag as a string, for example <p align="left" > for a p with one align
		 * attribute. writeAttributes always returns at least a single space, so a tag with no
		 * attributes becomes <p >.
		 */
		private String writeTagOpen() {

			StringBuilder strBuilder = new StringBuilder(OPENING_TAG_START);
			strBuilder.append(mTag);
			String strAttributes = writeAttributes();
			if (strAttributes != null) {
				strBuilder.append(strAttributes);
			}

			strBuilder.append(CLOSING_TAG);
			return strBuilder.toString();
		}

		/**
		 * Streams the value of a src attribute as a data URI: "data:", then the MIME type for the
		 * path's extension, then ";base64,", then the file bytes encoded through encodeInB64. An
		 * unknown extension leaves the type out and gives "data:;base64,". If encoding fails, the
		 * prefix has already been written when the IOException is thrown.
		 */
		private static void makeSrcAttribute(FileOutputStream fos, String path)
				throws IOException {
			fos.write(ATTRIBUTE_SRC_DATA.getBytes());
			fos.write(COLON);

			// The MIME type is taken only from the extension in the path; the file content is not
			// inspected.
			String mime = getMimeType(path);

			if (mime != null) {
				fos.write(mime.getBytes());
			}

			fos.write(SEMICOLON);
			fos.write(ENCODING_BASE64.getBytes());
			fos.write(COMMA);

			if (!encodeInB64(fos, path)) {
				throw new IOException("encoding failed");
			}
		}

		/**
		 * The stream twin of writeAttributes. It writes a leading space and then key="value" plus
		 * a space for each entry, but a src key gets its file inlined instead of the path. Bytes
		 * come from String.getBytes, which uses the platform default charset.
		 */
		private void writeAttributes(FileOutputStream fos) throws IOException {
			if (null == mAttributeMap.keySet()) {
				return;
			}

			fos.write(SPACE.getBytes());
			for (String key : mAttributeMap.keySet()) {

				fos.write(key.getBytes());
				String value = mAttributeMap.get(key);
				if (value != null) {
					fos.write(ATTRIBUTE_VALUE_START.getBytes());

					// The key must match exactly, so "SRC" or "audio_src" is written as plain text
					// and is not inlined.
					if (key.compareTo(ATTRIBUTE_SRC) == 0) {
						makeSrcAttribute(fos, value);
					} else {
						fos.write(value.getBytes());
					}

					fos.write(ATTRIBUTE_VALUE_END.getBytes());
				}

				fos.write(SPACE.getBytes());
			}
		}

		/**
		 * Writes the open tag straight to the stream so that a large inlined src file is not built
		 * up in memory as a String.
		 */
		private void writeTagOpen(FileOutputStream fos) throws IOException {
			fos.write(OPENING_TAG_START.getBytes());
			fos.write(mTag.getBytes());
			writeAttributes(fos);
			fos.write(CLOSING_TAG.getBytes());
		}

		private String writeTagContent() {

			return this.mTagContent;
		}

		private String writeTagClose() {
			return CLOSING_TAG_START + mTag + CLOSING_TAG;
		}

		/**
		 * Produces a string that starts with a space and puts a space after each attribute, for
		 * example " id="a" dir="rtl" ". The caller appends it right after the tag name.
		 */
		private String writeAttributes() {
			if (null == mAttributeMap.keySet()) {
				return null;
			}

			StringBuilder strBuilder = new StringBuilder(SPACE);
			for (String key : mAttributeMap.keySet()) {

				strBuilder.append(key);
				String value = mAttributeMap.get(key);
				if (value != null) {
					strBuilder.append(ATTRIBUTE_VALUE_START);
					strBuilder.append(value);
					strBuilder.append(ATTRIBUTE_VALUE_END);
				}

				strBuilder.append(SPACE);
			}

			return strBuilder.toString();
		}

		/**
		 * Only a direct self-append is rejected. The child is added to the end of this element's
		 * list and its parent is set to this element.
		 */
		public final void appendChild(Element child) {
			if (this == child) {
				return;
			}
			child.setParent(this);

			if (mChildren == null) {
				mChildren = new ArrayList<Element>();
			}

			mChildren.add(child);
		}

		/**
		 * Recursive string form of the whole subtree. Example: a p with content "hi" and one br
		 * child gives <p >hi<br ></br></p>. Deep trees recurse once per level.
		 */
		public final String writeHtml() {
			StringBuilder strBuilder = new StringBuilder(writeTagOpen());
			if (null != writeTagContent()) {
				strBuilder.append(writeTagContent());
			}

			if (mChildren != null) {
				if (mChildren.size() > 0) {
					for (Element e : mChildren) {
						strBuilder.append(e.writeHtml());
					}
				}
			}

			strBuilder.append(writeTagClose());

			return strBuilder.toString();
		}

		/**
		 * Writes this element through the stream methods, so only this element's own src value is
		 * inlined from its file. Each child is written through the String form of writeHtml, which
		 * puts its src path out as plain text.
		 */
		public final void writeHtml(FileOutputStream outstream)
				throws IOException {
			writeTagOpen(outstream);
			String tagContent = writeTagContent();
			if (null != tagContent) {
				outstream.write(tagContent.getBytes());
			}

			if (mChildren != null) {
				if (mChildren.size() > 0) {
					for (Element e : mChildren) {
						outstream.write(e.writeHtml().getBytes());
					}
				}
			}

			outstream.write(writeTagClose().getBytes());
		}
	}

	/**
	 * With null content, either constructor leaves mTagContent null, so the text part of the tag
	 * is skipped when the tag is written.
	 */
	public static Element makeTag(String tag, String content) {
		if (content != null) {
			return new Element(tag, content);
		} else {
			return new Element(tag);
		}
	}

	/**
	 * Maps an rgba string written by getColor back to its palette index; for example getColor(7)
	 * gives "rgba(255,0,0,0.46)", and this method turns that back into 7. Strings must match
	 * exactly, spacing included. Any other string gives 0, and a null argument throws a
	 * NullPointerException because compareTo is called on it.
	 */
	public static int getColorIndex(String mColorValue) {
		if (mColorValue.compareTo("rgba(0,0,0,0.46)") == 0) {
			return 0;
		} else if (mColorValue.compareTo("rgba(255,255,0,0.46)") == 0) {
			return 1;
		} else if (mColorValue.compareTo("rgba(123,104,238,0.46)") == 0) {
			return 2;
		} else if (mColorValue.compareTo("rgba(255,105,180,0.46)") == 0) {
			return 3;
		} else if (mColorValue.compareTo("rgba(154,205,50,0.46)") == 0) {
			return 4;
		} else if (mColorValue.compareTo("rgba(0,128,0,0.46)") == 0) {
			return 5;
		} else if (mColorValue.compareTo("rgba(135,206,250,0.46)") == 0) {
			return 6;
		} else if (mColorValue.compareTo("rgba(255,0,0,0.46)") == 0) {
			return 7;
		} else if (mColorValue.compareTo("rgba(255,165,0,0.46)") == 0) {
			return 8;
		} else if (mColorValue.compareTo("rgba(218,112,214,0.46)") == 0) {
			return 9;
		} else if (mColorValue.compareTo("rgba(0,191,255,0.46)") == 0) {
			return 10;
		} else if (mColorValue.compareTo("rgba(0,0,0,0.46)") == 0) {
			return 11;
		} else {
			// unknown color falls back to the first index
			return 0;
		}
	}

	/**
	 * Only an exact prefix counts, with single quotes around 1.0 and the note element right after
	 * the declaration. Null or empty input gives false.
	 */
	public static boolean isXmlData(String strcontentResultData) {
		boolean result = false;

		if (strcontentResultData != null && !strcontentResultData.equals("")) {
			result = strcontentResultData
					.startsWith("<?xml version='1.0'?><note>");
		}

		return result;
	}

	/**
	 * Decides whether a line should be treated as right-to-left by scanning from the start.
	 * Neutral ASCII characters (digits, spaces, punctuation) are skipped, the first code point in
	 * a Hebrew or Arabic range gives true, and any other character gives false at once. "12 "
	 * followed by Arabic letters gives true, while "a" (0x61) gives false right away. An empty
	 * string gives false, and a null argument throws a NullPointerException.
	 */
	public static boolean isRtL(String text) {
		boolean isArabic = false;
		boolean isChar = false;
		int unicodeFirst = 0;
		for (int i = 0; i < text.length(); i++) {
			unicodeFirst = text.codePointAt(i);
			isChar = false;
			// Parsing the hex string back gives the same code point, because leading zeros do not
			// change the value.
			String str = "0000" + Integer.toHexString(unicodeFirst);
			unicodeFirst = Integer.parseInt(str, HEXA);

			if ((unicodeFirst >= ENGLISH_SPECIAL_CHAR_UNICODE_RANGE_START_1 && unicodeFirst <= ENGLISH_SPECIAL_CHAR_UNICODE_RANGE_END_1)
					|| (unicodeFirst >= ENGLISH_SPECIAL_CHAR_UNICODE_RANGE_START_2 && unicodeFirst <= ENGLISH_SPECIAL_CHAR_UNICODE_RANGE_END_2)
					|| (unicodeFirst >= ENGLISH_SPECIAL_CHAR_UNICODE_RANGE_START_3 && unicodeFirst <= ENGLISH_SPECIAL_CHAR_UNICODE_RANGE_END_3)) {
				isChar = true;
			} else if ((unicodeFirst >= ARABIC_CHAR_UNICODE_RANGE_START && unicodeFirst <= ARABIC_CHAR_UNICODE_RANGE_END)
					|| (unicodeFirst >= ARABIC_EXTENDED_A_CHAR_UNICODE_RANGE_START && unicodeFirst <= ARABIC_EXTENDED_A_CHAR_UNICODE_RANGE_END)
					|| (unicodeFirst >= ARABIC_MATHEMATICAL_ALPHABATIC_SYMBOLS_UNICODE_RANGE_START && unicodeFirst <= ARABIC_MATHEMATICAL_ALPHABATIC_SYMBOLS_UNICODE_RANGE_END)
					|| (unicodeFirst >= ARABIC_RUMI_NUMERAL_SYMBOLS_UNICODE_RANGE_START && unicodeFirst <= ARABIC_RUMI_NUMERAL_SYMBOLS_UNICODE_RANGE_END)
					|| (unicodeFirst >= ARABIC_SUPPLEMENT_CHAR_UNICODE_RANGE_START && unicodeFirst <= ARABIC_SUPPLEMENT_CHAR_UNICODE_RANGE_END)
					|| (unicodeFirst >= ARABIC_PERSENTATION_FORMS_A_START && unicodeFirst <= ARABIC_PERSENTATION_FORMS_A_END)
					|| (unicodeFirst >= ARABIC_PERSENTATION_FORMS_B_START && unicodeFirst <= ARABIC_PERSENTATION_FORMS_B_END)
					|| (unicodeFirst >= HEBREW_CHAR_UNICODE_RANGE_START && unicodeFirst <= HEBREW_CHAR_UNICODE_RANGE_END)) {
				isArabic = true;
				break;
			}

			// The first code point that is neither neutral nor right-to-left ends the scan, so
			// Latin letters decide the result before any later Arabic text is reached.
			if (!isChar)
				return false;

		}

		if (isArabic)
			return true;
		else
			return false;

	}

	/**
	 * Uses the last dot anywhere in the string, so separators in the path are not taken into
	 * account.
	 */
	private static int indexOfExtension(String fileName) {
		if (fileName == null) {
			return NEG_ONE;
		}
		return fileName.lastIndexOf(EXTENSION_SEPARATOR);
	}

	/**
	 * Returns the text after the last dot, for example "a/photo.JPG" gives "JPG". A name without a
	 * dot gives the empty string, and null gives null.
	 */
	private static String getExtension(String fileName) {
		if (fileName == null) {
			return null;
		}
		int extensionPos = indexOfExtension(fileName);
		return extensionPos == NEG_ONE ? EMPTYSTRING : fileName
				.substring(extensionPos + 1);
	}

	/**
	 * The extension is lower-cased with the default locale, but only if that locale is among the
	 * available locales, before Android's MimeTypeMap looks it up; so "photo.JPG" is looked up as
	 * "jpg". Null comes back for a null path or an extension that MimeTypeMap does not know.
	 */
	public static String getMimeType(String path) {
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String extension = getExtension(path);

		if (extension == null) {
			return null;
		}

		for (Locale l : Locale.getAvailableLocales()) {
			if (l.equals(Locale.getDefault())) {
				extension = extension.toLowerCase(l);
				break;
			}
		}
		return mime.getMimeTypeFromExtension(extension);
	}

	public static String getExtensionFromMime(String mimeType) {
		return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
	}

	/**
	 * Reads the whole file into memory and returns it as one Base64.DEFAULT string, which contains
	 * line breaks. Returns null for a null path, a missing file, or a failure to open or read the
	 * file.
	 */
	public static String encodeInB64(String path) {
		if (path == null) {
			return null;
		}

		File mFile = new File(path);
		if (!mFile.exists()) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		FileInputStream fin;
		try {
			fin = new FileInputStream(mFile);
		} catch (FileNotFoundException e) {
			return null;
		}

		byte[] buffer = new byte[1024];
		int t;

		try {
			while ((t = fin.read(buffer)) != -1) {
				bos.write(buffer, 0, t);
			}
		} catch (IOException e) {
			try {
				fin.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			return null;
		} finally {
			try {
				fin.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Streams the file's Base64 encoding into out, with line breaks from the default flags.
	 * Returns false for a null path, a missing file or a failure while reading, and true once the
	 * file has been read to the end.
	 */
	private static boolean encodeInB64(FileOutputStream out, String path) {
		if (path == null) {
			return false;
		}

		File mFile = new File(path);
		if (!mFile.exists()) {
			return false;
		}
		// the underlying stream stays open for the rest of the html
		Base64OutputStream encodeout = new Base64OutputStream(out,
				Base64.NO_CLOSE);

		FileInputStream fin;
		try {
			fin = new FileInputStream(mFile);
		} catch (FileNotFoundException e) {
			try {
				encodeout.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			return false;
		}

		byte[] buffer = new byte[1024];
		int t;

		try {
			while ((t = fin.read(buffer)) != -1) {
				encodeout.write(buffer, 0, t);
			}
		} catch (IOException e) {
			return false;
		} finally {
			try {
				fin.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				// Closing the encoder flushes its last partial group and padding into out.
				// NO_CLOSE keeps out itself open, so the rest of the HTML can still be written to
				// it.
				encodeout.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Returns the RichNoteTemporary folder under external storage and makes sure it holds a
	 * .nomedia file. If something that is not a directory exists at that path, it is deleted
	 * first. mkdir does not create missing parents, and null is returned when the folder cannot be
	 * made.
	 */
	public static final String getRichNoteTempDir() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		StringBuilder strBuilder = new StringBuilder(path);
		strBuilder.append(File.separator);
		strBuilder.append("RichNoteTemporary");

		File f = new File(strBuilder.toString());

		if (f.isDirectory()) {
			makeNoMediaFile(strBuilder.toString());
			return strBuilder.toString();
		} else {
			f.delete();

			if (f.mkdir()) {
				makeNoMediaFile(strBuilder.toString());
				return strBuilder.toString();
			}

		}

		return null;
	}

	/**
	 * An empty .nomedia file tells the Android media scanner to skip the folder. An existing file
	 * is left as it is, and a failure to create it is only logged.
	 */
	private static void makeNoMediaFile(String dirPath) {
		if (TextUtils.isEmpty(dirPath)) {
			return;
		}

		StringBuilder filePath = new StringBuilder(dirPath);

		filePath.append(File.separator);
		filePath.append(".nomedia");

		File file = new File(filePath.toString());
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException ex) {
				Log.d(TAG, "[getRichNoteTempDir] : "
						+ ex.getLocalizedMessage());
			}
		}
	}

	/**
	 * Turns a palette index into the rgba string that getColorIndex reads back. Index 8, and any
	 * index outside 0 to 11, keeps the initial orange value, "rgba(255,165,0,0.46)".
	 */
	public static String getColor(int color) {
		String colorString = "rgba(255,165,0,0.46)"; // Default is ORANGE

		switch (color) {

		case 0:
			colorString = "rgba(0,0,0,0.46)";
			break;

		case 1:
			colorString = "rgba(255,255,0,0.46)";
			break;

		case 2:
			colorString = "rgba(123,104,238,0.46)";
			break;

		case 3:
			colorString = "rgba(255,105,180,0.46)";
			break;

		case 4:
			colorString = "rgba(154,205,50,0.46)";
			break;

		case 5:
			colorString = "rgba(0,128,0,0.46)";
			break;

		case 6:
			colorString = "rgba(135,206,250,0.46)";
			break;

		case 7:
			colorString = "rgba(255,0,0,0.46)";
			break;

		case 9:
			colorString = "rgba(218,112,214,0.46)";
			break;

		case 10:
			colorString = "rgba(0,191,255,0.46)";
			break;
		case 11:
			colorString = "rgba(0,0,0,0.46)";
			break;

		}

		return colorString;
	}
}
