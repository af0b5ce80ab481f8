/*
 * Keeps one XML element's name and its attributes as strings, and writes the element back out as
 * text. Attributes come either from a SAX attribute list, where names are lowercased, or from
 * setAttr calls. getIntAttr and getFloatAttr convert values only when they are read, and fall back
 * to a default. Subclasses build a tag by calling writeBeginElement, then writeAttributes, then
 * one of the end writers, in that order.
 */
package com.velvevo.smoothdrawer.format;

import android.text.TextUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;

public abstract class BaseDrawItem {
	protected final String mName;
	protected HashMap<String, String> mAttributeMap;
	private static final String TAB_STRING = "    ";
	
	/**
	 * The map is created here only when attrs is non-null, so an item built with null attrs has no
	 * map until setAttr first runs.
	 */
	public BaseDrawItem(String name, Attributes attrs) {
		if (name == null) throw new IllegalArgumentException("name cannot be null");
		mName = name;
		
		if (attrs != null) {
			int len = attrs.getLength();
			mAttributeMap = new HashMap<String, String>();
			for (int i = 0; i < len; i++) {
				// Keys are lowercased, so lookups must use lowercase names; a repeated attribute
				// name keeps its last value.
				mAttributeMap.put(attrs.getLocalName(i).toLowerCase(), attrs.getValue(i));
				System.out.println("parse attr #" + attrs.getLocalName(i).toLowerCase()	+ "=" + attrs.getValue(i));
			}
		}
	}
	
	public String getName() {
		return mName;
	}
	
	/**
	 * Missing, empty or unparseable values give defValue, so "12" gives 12 but "abc" gives
	 * defValue.
	 */
	public int getIntAttr(String attrName, int defValue) {
	    String val = mAttributeMap.get(attrName);
	    if (TextUtils.isEmpty(val)) {
	        return defValue;
	    }
	    try {
	        return Integer.parseInt(val);
	    } catch (Exception e) {}
	    return defValue;
	}
	
	public float getFloatAttr(String attrName, float defValue) {
        String val = mAttributeMap.get(attrName);
        if (TextUtils.isEmpty(val)) {
            return defValue;
        }
        try {
            return Float.parseFloat(val);
        } catch (Exception e) {}
        return defValue;
    }
	
	/**
	 * Stores the int as lowercase hex with no prefix, so 255 becomes "ff" and -1 becomes
	 * "ffffffff"; read it back in base 16, as DrawItem.getColor does.
	 */
	public void setAttr(String attr, int value) {
	    if (mAttributeMap == null) mAttributeMap = new HashMap<String, String>();
	    mAttributeMap.put(attr, Integer.toHexString(value));
	}
	
	public void setAttr(String attr, String value) {
	    if (mAttributeMap == null) mAttributeMap = new HashMap<String, String>();
	    mAttributeMap.put(attr, value);
    }

	/**
	 * Writes only "<name", leaving the tag open so attributes can follow before
	 * writeContinueElement or writeShortEndElement closes it.
	 */
	public void writeBeginElement(FileWriter writer) throws IOException {
	    writer.write('<');
	    writer.write(mName);
	}
	
	public void writeContinueElement(FileWriter writer) throws IOException {
        writer.write(">\n");
    }
	
	public void writeShortEndElement(FileWriter writer) throws IOException {
	    writer.write("/>\n");
	}
	
	public void writeFullEndElement(FileWriter writer) throws IOException {
        writer.write("</");
	    writer.write(mName);
	    writer.write(">\n");
	}
	
	/**
	 * Each entry is written as a space and name="value", in HashMap iteration order rather than
	 * insertion order.
	 */
	public void writeAttributes(FileWriter writer) throws IOException {
	    Iterator<String> it = mAttributeMap.keySet().iterator();
	    while (it.hasNext()) {
	        String attr = it.next();
	        writer.write(' ');
	        writer.write(attr);
	        writer.write("=\"");
	        writer.write(mAttributeMap.get(attr));
	        writer.write('\"');
	    }
	}
	
	/**
	 * Adds four spaces for one deeper nesting level; a null format counts as empty.
	 */
	public String addTabs(String format) {
	    if (format == null) return TAB_STRING;
	    return new StringBuffer(format).append(TAB_STRING).toString();
	}
	
	/**
	 * Each implementation should write relative tag in the output stream.
	 * E.g. { <tool id="3" ... /> }  
	 * @param format - indentation prefix written before the tag
	 * @param writer - where to write
	 * @throws IOException
	 */
	public abstract void writeFormatLine(String format, FileWriter writer) throws IOException;
	
	
}
