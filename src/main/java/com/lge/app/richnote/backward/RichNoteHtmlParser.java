package com.lge.app.richnote.backward;

import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * RichNoteHtmlParser is parser class for the HTML formatted note file (.html file).
 */
public class RichNoteHtmlParser {
	private static final String LOG_TAG = RichNoteHtmlParser.class.getSimpleName();
	private static final String TEMPFILE = "tempfile.temp";

	private String mHtmlFilePath;
	private XMLReader mReader;
	private StringBuffer mText;
	private String mTitle;
	private ArrayList<String[]> objectList;
	private int mBackground = 8;
	private String mUid;
	private String mMediaFilePath;
	private int fileIndex = 0;
	private boolean mIsInBulletTag = false;
	private ContentResolver mContentResolver;

	/**
	 * Constructor which takes the string of HTML file path and the content resolver instance.
	 * 
	 * @param htmlFilePath
	 * 				The string of HTML file path
	 * @param contentResolver
	 * 				The content resolver of application which wants to parse HTML file.
	 */
	public RichNoteHtmlParser(String htmlFilePath, ContentResolver contentResolver) {
		Log.d(LOG_TAG, "[RichNote] HTML parser library version = " + Version.VERSION_OF_LIBRARY);
		mHtmlFilePath = htmlFilePath;
		mContentResolver = contentResolver;
	}

	/**
	 * This method is basic function to parse HTML file.
	 * 
	 * @return
	 * 					An ArrayList of String arrays which contains elements of HTML file.
	 * 					List append in following sequence:  <br>
	 * 					[0] : Id of the element (Library defines it and each element has specific id)<br>
	 * 					[1] : String data of the element
	 */
	public ArrayList<String[]> parseHtml() {
		// Each call starts a new result list, but title, uid and background keep whatever an
		// earlier call on this instance set.
		objectList = new ArrayList<String[]>();
		Parser parser = new Parser();
		try {
			// The HTMLSchema is built once when the holder class loads and is shared by every
			// parser instance.
			parser.setProperty(Parser.schemaProperty, HtmlParserSchema.SCHEMA);
		} catch (SAXNotRecognizedException e) {
			throw new RuntimeException(e);
		} catch (SAXNotSupportedException e) {
			throw new RuntimeException(e);
		}
		mReader = parser;
		HtmlHandler handler = new HtmlHandler();
		mReader.setContentHandler(handler);
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(mHtmlFilePath);
			// I/O and SAX failures are rethrown unchecked, and the input stream is closed either
			// way.
			mReader.parse(new InputSource(inputStream));
			return objectList;
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * This method is to get background color of the note which was saved in HTML file.
	 * @return
	 * 					Integer value which means color of the note. Return default color
	 * 					if there is no information of background color on HTML file.
	 */
	public int getBackGroundColor() {
		return mBackground;
	}

	/**
	 * This method is to get title of the note which was saved in HTML file.
	 * @return
	 * 					The title, or null if there is none.
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * This method is to get uid data of the note which was saved in HTML file.
	 * @return
	 * 					The uid, or null if there is none.
	 */
	public String getUid() {
		return mUid;
	}

	/**
	 * True only when the canonical path lies below the temp dir, with ".." and symlinks resolved
	 * first, so "a/../../x" fails. An IOException while resolving counts as outside.
	 */
	private static boolean isInTempDir(String path) {
		try {
			String base = new File(RichNoteHtmlUtil.getRichNoteTempDir()).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling such as "tmp2/x" from matching the base
			// "tmp".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Shared HTML schema for the SAX parser.
	 */
	private static class HtmlParserSchema {
		private static final HTMLSchema SCHEMA = new HTMLSchema();
	}

	/**
	 * Callback instance to handle SAX events.
	 * Tag types: -1 unsupported, 0 title, 1 p, 2 li, 3 br, 4 img, 5 audio/input.
	 */
	class HtmlHandler implements ContentHandler {
		private int tagType = -1;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			String audioInputFileName = null;
			String audioInputFilePath = null;
			
			// Prefix for generated media names: ANDROID_ID followed by the current time as
			// yyyyMMddhhmmssSSS (17 digits).
			String _id = Settings.Secure.getString(mContentResolver, Settings.Secure.ANDROID_ID)+(new SimpleDateFormat("yyyyMMddhhmmssSSS").format(System.currentTimeMillis()));

			// Check titile tag
			if (localName.equals("title")) {
				tagType = 0;
			} 
			// Check meta tag
			else if (localName.equals("meta")) {
				for (int i = 0; i < atts.getLength(); i++) {
					String name = atts.getLocalName(i); 
					if (name.equals("uid")) {
						mUid = atts.getValue(i);
						break;
					}
				}
			} 
			// Check style tag (only bgcolor)
			else if (localName.equals("style")) {
				for (int i = 0; i < atts.getLength(); i++) {
					String name = atts.getLocalName(i);
					String value = atts.getValue(i);
					if (name.equals("bgcolor")) {
						// In style, bgcolor is a decimal index. Non-numeric text throws
						// NumberFormatException out of the parse.
						mBackground = Integer.parseInt(value.trim());
					}
				}
			}
			// Check body tag (only bgcolor)
			else if (localName.equals("body")) {
				for (int i = 0; i < atts.getLength(); i++) {
					String name = atts.getLocalName(i);
					String value = atts.getValue(i);
					if (name.equals("bgcolor")) {
						// In body, bgcolor drops its first character and reads the rest as hex, so
						// "#FF0000" gives 16711680.
						mBackground = Integer.parseInt(value.substring(1).trim(), 16);
					}
					else if (name.equals("style")) {
						if (value.contains("background-color")) {
							// Only the text between the first ':' and the first ';' (or the end)
							// goes to getColorIndex, so "background-color: red; x" passes " red".
							int start = value.indexOf(':');
							int end = value.indexOf(';');
							if (end == -1) {
								String colorString = value.substring(start + 1);
								mBackground = RichNoteHtmlUtil.getColorIndex(colorString);
							} else {
								String colorString = value.substring(start + 1, end);
								mBackground = RichNoteHtmlUtil.getColorIndex(colorString);
							}
						}
					}
				}
			} 
			// Check p tag
			else if (localName.equals("p")) {
				// Each p opens a fresh buffer, and text collected earlier but never emitted is
				// dropped.
				mText = new StringBuffer();
				tagType = 1;
			}
			// Check li tag
			else if (localName.equals("li")) {
				// li leaves mText alone and its own text is ignored, so a bullet's content comes
				// from the p inside it.
				mIsInBulletTag = true;
				tagType = 2;
			} 
			// Check br tag
			else if (localName.equals("br")) {
				// br adds a newline only while a p buffer is open. tagType 3 keeps the text after
				// it going into the same buffer.
				if (mText != null) {
					mText.append("\n");
				}
				tagType = 3;
			} 
			// Check image tag
			else if (localName.equals("img")) {
				tagType = 4;
			} 
			// Check audio tag
			else if (localName.equals("audio") 
					|| localName.equals("input")) {
				tagType = 5;
			} else {
				tagType = -1;
			}
			
			
			// Only img (4) and audio/input (5) carry media attributes.
			if (tagType>3) {
								
				//Extract media information from img or audio (input) tag
				for (int i = 0; i < atts.getLength(); i++) {
					String name = atts.getLocalName(i); 
					if (name.equals("title")) {
						audioInputFileName = atts.getValue(i);
					}
					else if (name.equals("data-uri")) {
						audioInputFilePath = atts.getValue(i);
					}
					else if (name.equals("data-filepath")) {
						audioInputFilePath = atts.getValue(i);
					}
					
					if (name.equals("src") || name.equals("audio_src")) {
						String value = atts.getValue(i);
						
						// For a data URI, the mime type between ':' and ';' picks the extension,
						// and the base64 payload follows the ','.
						if (value!=null && value.startsWith("data:") && value.indexOf(';') != -1) {
							//base64 encoded data
							String mimeType = RichNoteHtmlUtil.getExtensionFromMime(value.substring(value.indexOf(':') + 1, value.indexOf(';')));
							
							// fileType stays empty when the mime type maps to no extension.
							String fileType = "";
							if (mimeType != null) {
								fileType = "."+mimeType;
							}
							
							String namedMediaPath = null;
							if (audioInputFileName != null) {
								namedMediaPath = RichNoteHtmlUtil.getRichNoteTempDir()+File.separator+audioInputFileName+fileType;
							}
							
							// A title-based name is used only if it resolves inside the temp dir.
							// Otherwise the name is built from _id and fileIndex.
							if (namedMediaPath != null && isInTempDir(namedMediaPath)) {
								
								//Parse media which specified file name in html file and title of the media is exist in html file
								mMediaFilePath = namedMediaPath;
							}  else {
								//Parse media which specified file name in html file but title of the media is not exist in html file or does not name a file in the temp dir								
								if (tagType==4) {
									mMediaFilePath = RichNoteHtmlUtil.getRichNoteTempDir()+File.separator+_id+"_"+fileIndex+"_"+"_image"+fileType;
								} else if (tagType==5) {
									mMediaFilePath = RichNoteHtmlUtil.getRichNoteTempDir()+File.separator+_id+"_"+fileIndex+"_audio"+fileType;
								} else {
									mMediaFilePath = RichNoteHtmlUtil.getRichNoteTempDir()+File.separator+_id+"_"+fileIndex+"_map"+fileType;
								}
							}
							
							File resultMedia = new File(mMediaFilePath);
							// Any existing file at the target path is removed so the decoded data
							// replaces it.
							if (resultMedia.exists()) {
								resultMedia.delete();
								resultMedia = new File(mMediaFilePath);
							}
							
							
							int separateIndex = value.indexOf(',');
							
							//Base64 encoded data is came after ',' character (eg. 'data:image/jpeg;base64,/9j/4AA...')  
							String encodedBinary = value.substring(separateIndex+1);
							
							//convert String object data to binary data for decoding
							byte[] mediaDataBin = encodedBinary.getBytes();
							
							FileInputStream mediaInput = null;
							Base64InputStream b64Decoder = null;
							FileOutputStream result = null;
							FileOutputStream temp = null;
							try {
								//make temp file to decode media
								temp = new FileOutputStream(RichNoteHtmlUtil.getRichNoteTempDir()+File.separator+TEMPFILE);
								temp.write(mediaDataBin);
							
								mediaInput = new FileInputStream(RichNoteHtmlUtil.getRichNoteTempDir()+File.separator+TEMPFILE);
								b64Decoder = new Base64InputStream(mediaInput,Base64.DEFAULT);
								result = new FileOutputStream(resultMedia);
								
								byte[] mediaBin = new byte[8192];
								
								int rc = b64Decoder.read(mediaBin);
								while(rc!=-1) {
									result.write(mediaBin, 0, rc);
									rc = b64Decoder.read(mediaBin);
								}
								
								
							} catch (IOException e) {
								e.printStackTrace();
								mMediaFilePath = null;
							} finally {
								if (temp != null) {
									try {
										temp.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (result != null) {
									try {
										result.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								
								if (b64Decoder != null) {
									try {
										b64Decoder.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (mediaInput != null) {
									try {
										mediaInput.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							//src data is file path
							if (tagType == 5) {
								if (name.equals("audio_src")) {
									mMediaFilePath = value;
								}
							}
							else {
								mMediaFilePath = value;
							}
						}
						// fileIndex counts every src and audio_src in the document, so generated
						// names differ even when _id repeats.
						fileIndex++;
					}
				}
			}

		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// TEMPFILE exists only if a data URI was decoded, so this delete may find nothing.
			if (localName.equals("body")) {
				String tempDir = RichNoteHtmlUtil.getRichNoteTempDir();
				File tempFile = new File(tempDir+File.separator+TEMPFILE);
				tempFile.delete();
			}
			else if (localName.equals("li")) {
				// A bullet is emitted only when a p inside it collected non-empty text. The bullet
				// flag is cleared at every li end.
				if (mIsInBulletTag && mText != null 
						&& !mText.toString().equals("")) {
					String[] textObj = {
							"li", 
							mText.toString() 
					};
					objectList.add(textObj);
					mText = null;
				}
				mIsInBulletTag = false;
			}
			else if (localName.equals("p")) {
				// p text inside an li is kept for the li end tag instead of being emitted as "p".
				if (!mIsInBulletTag && mText != null
						&& !mText.toString().equals("")) {
					String[] textObj = {
							"p", 
							mText.toString() 
					};
					objectList.add(textObj);
					mText = null;
					
				}
			}
			
			else if (localName.equals("audio") || localName.equals("input")) {
				// Clearing the path stops one media tag's file from being reported for the next
				// tag.
				if (mMediaFilePath != null) {
					String[] audioObj = {
							"audio", 
							mMediaFilePath
					};
					objectList.add(audioObj);
				}
				mMediaFilePath = null;
			}
			else if (localName.equals("img")) {
				if (mMediaFilePath != null) {
					String[] imgObj = {
							"img", 
							mMediaFilePath
					};
					objectList.add(imgObj);
				}
				mMediaFilePath = null;
			}
			else if (localName.equals("div")) {
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			String str = new String(ch, start, length);

			// Text is kept only while the last started tag was p or br. Text under li, img or
			// audio is dropped.
			switch (tagType) {
			case 2:
				// li: do nothing
				break;
			case 1:
				// p
				if (mText == null) {
					return;
				}
				mText.append(str);
				break;
			case 3:
				// br
				if (mText == null) {
					return;
				}
				mText.append(str);
				break;
			case 0:
				// title
				mTitle = str.replaceAll("&nbsp", "").trim();
				tagType = -1;
				break;
			case 4:
				// img: do nothing
				break;
			case 5:
				// audio: do nothing
				break;
			}
		}

		@Override
		public void endDocument() throws SAXException {
			// do nothing
		}

		@Override
		public void endPrefixMapping(String prefix) throws SAXException {
			// do nothing
		}

		@Override
		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
			// do nothing
		}

		@Override
		public void processingInstruction(String target, String data) throws SAXException {
			// do nothing
		}

		@Override
		public void setDocumentLocator(Locator locator) {
			// do nothing
		}

		@Override
		public void skippedEntity(String name) throws SAXException {
			// do nothing
		}
		@Override
		public void startDocument() throws SAXException {
			// do nothing
		}
		@Override
		public void startPrefixMapping(String prefix, String uri) throws SAXException {
			// do nothing
		}
	}
}
