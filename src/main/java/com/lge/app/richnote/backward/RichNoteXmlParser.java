/*
 * Turns a note saved as an XML string into a list of string pairs in document order, using a pull
 * parser. The main loop stops at each start tag and dispatches on its name. Plain elements (text,
 * image, notecolor, li) yield their text content, while audio and location elements are scanned
 * child by child and yield only the text of their filename child. Each pair holds the tag constant
 * in slot 0 and the text in slot 1, and unknown tags are passed over.
 */
package com.lge.app.richnote.backward;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * RichNoteXmlParser is parser class for the XML note file format.
 */
public class RichNoteXmlParser {
	/**
	 * These names are both the element names matched in the input and the ids put in slot 0 of
	 * each result pair; "audio" and "li" are the same ids the HTML parser emits.
	 */
	public static final String XML_TAG_TEXT = "text";
	public static final String XML_TAG_IMAGE = "image";
	public static final String XML_TAG_AUDIO = "audio";
	public static final String XML_TAG_LOCATION = "location";
	public static final String XML_TAG_COLOR = "notecolor";
	public static final String XML_TAG_BULLET = "li";
	//sub
	public static final String XML_TAG_URI = "uri";
	public static final String XML_TAG_EXTRA = "extra";
	public static final String XML_TAG_FILENAME = "filename";
	
	private static final String LOG_TAG = RichNoteXmlParser.class.getSimpleName();

	/**
	 * This method is basic function to parse XML note file.
	 * 
	 * @return
	 * 					An ArrayList of String arrays which contains elements of XML file.
	 * 					List append in following sequence:  <br>
	 * 					[0] : Id of the element (Library defines it and each element has specific id)<br>
	 * 					[1] : String data of the element
	 *  
	 * @throws XmlPullParserException
	 * 					Thrown if the parser encounters a well-formedness problem in the data.
	 * @throws IOException
	 */
	public static ArrayList<String[]> parseXml(String xml) throws XmlPullParserException, IOException {
		Log.d(LOG_TAG, "[RichNote] XML parser library version = "+Version.VERSION_OF_LIBRARY);

		ArrayList<String[]> result = new ArrayList<String[]>();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlParser = factory.newPullParser();
		// The string is turned into bytes and the parser is told to read them as UTF-8.
		xmlParser.setInput(new ByteArrayInputStream(xml.getBytes()),"UTF-8");
		
		int eventType = xmlParser.getEventType();
		
		// Each pass handles at most one start tag; the next call at the bottom moves on, so a
		// branch that has already advanced leaves the cursor at or past its own content.
		while (eventType!=XmlPullParser.END_DOCUMENT) {
			if (eventType==XmlPullParser.START_TAG) {
				String name = xmlParser.getName();
				
				//Check text tag
				if (name!=null) {
					if (name.equals(XML_TAG_TEXT)) {
						String[] parsedText = new String[2];
						// Only an immediate TEXT event counts, so an empty element such as
						// <text></text> or <text/> adds nothing; for example, <text>Hello</text>
						// adds {"text", "Hello"}.
						int inputType = xmlParser.next();
						if (inputType==XmlPullParser.TEXT) {
							parsedText[0] = XML_TAG_TEXT;
							parsedText[1] = xmlParser.getText();
							
							result.add(parsedText);
						}
					} 
					
					//Check image tag
					else if (name.equals(XML_TAG_IMAGE)) {
						int inputType = xmlParser.next();
						if (inputType==XmlPullParser.TEXT) {
							String[] elePair = new String[2];
							elePair[0] = XML_TAG_IMAGE;
							elePair[1] = xmlParser.getText();
							result.add(elePair);
						}
					} 
					
					//Check audio tag
					else if (name.equals(XML_TAG_AUDIO)) {
						int inputType = xmlParser.next();
						// Runs until the first END_TAG seen at the loop head, normally audio's own
						// closing tag. After a child's text is read, the extra next() lands on
						// that child's end tag, and the next() at the loop bottom steps past it.
						while (inputType!=XmlPullParser.END_TAG) {
							if (inputType==XmlPullParser.START_TAG) {
								String subName = xmlParser.getName();
								if (subName.equals(XML_TAG_URI)) {
									inputType = xmlParser.next();
									if (inputType==XmlPullParser.TEXT) {
										String note = xmlParser.getText();
										inputType = xmlParser.next();
									}
								} else if (subName.equals(XML_TAG_FILENAME)) {
									// For <audio><uri>u</uri><filename>a.3gp</filename></audio>
									// this adds only {"audio", "a.3gp"}; the uri text does not
									// reach the result.
									inputType = xmlParser.next();
									if (inputType==XmlPullParser.TEXT) {
										String[] filePath = new String[2];
										filePath[0] = XML_TAG_AUDIO;
										filePath[1] = xmlParser.getText();
										
										result.add(filePath);
										inputType = xmlParser.next();
									}
								}
							}
							inputType = xmlParser.next();
						}
					} 
					
					//Check location tag
					else if (name.equals(XML_TAG_LOCATION)) {
						// Same child scan as audio, but uri and extra children are only stepped
						// over, and filename adds a "location" pair.
						int inputType = xmlParser.next();
						while (inputType!=XmlPullParser.END_TAG) {
							if (inputType==XmlPullParser.START_TAG) {
								String subName = xmlParser.getName();
								if (subName.equals(XML_TAG_URI)) {
									inputType = xmlParser.next();
									if (inputType==XmlPullParser.TEXT) {
										String note = xmlParser.getText();
										inputType = xmlParser.next();
									}
								} else if (subName.equals(XML_TAG_EXTRA)) {
									inputType = xmlParser.next();
									if (inputType==XmlPullParser.TEXT) {
										String note = xmlParser.getText();
										inputType = xmlParser.next();
									}
								} else if (subName.equals(XML_TAG_FILENAME)) {
									inputType = xmlParser.next();
									if (inputType==XmlPullParser.TEXT) {
										String[] filePath = new String[2];
										filePath[0] = XML_TAG_LOCATION;
										filePath[1] = xmlParser.getText();
										result.add(filePath);
										inputType = xmlParser.next();
									}
								}
							}
							inputType = xmlParser.next();
						}
					} 
					
					//Check color tag
					else if (name.equals(XML_TAG_COLOR)) {
						// The color stays the raw element text; nothing here parses it as a
						// number.
						int inputType = xmlParser.next();
						if (inputType==XmlPullParser.TEXT) {
							String[] elePair = new String[2];
							elePair[0] = XML_TAG_COLOR;
							elePair[1] = xmlParser.getText();
							result.add(elePair);
						}
					} 
					
					//Check bullet tag
					else if (name.equals(XML_TAG_BULLET)) {
						int inputType = xmlParser.next();
						if (inputType==XmlPullParser.TEXT) {
							String[] elePair = new String[2];
							elePair[0] = XML_TAG_BULLET;
							elePair[1] = xmlParser.getText();
							result.add(elePair);
						}
					}
				}
			}
			eventType = xmlParser.next();
		}
		
		// Empty when the XML has no recognized tag with text.
		return result;
	}
}
