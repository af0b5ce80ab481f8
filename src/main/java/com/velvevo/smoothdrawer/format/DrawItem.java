/*
 * Represents one drawn stroke as a tool element with a color and a list of LinePoints. An item
 * built from parsed attributes decodes its color and points from the attribute strings the first
 * time they are asked for, then caches them in fields. An item built from values keeps them in
 * fields, and writeFormatLine encodes them into attributes before writing. Points are stored as
 * one flat comma-separated list, and pformat gives which letters each point has and in what order.
 */
package com.velvevo.smoothdrawer.format;

import com.velvevo.smoothdrawer.tools.LinePoint;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;

public class DrawItem extends BaseDrawItem {
    //element format should look like <tool name="strings" color="FF" points="1.2,3" pformat="xyr" />
    private static final String DEFAULT_POINTS_FORMAT = "xyrvp";
    private Integer mColor;
    private ArrayList<LinePoint> mLinePoints;
    private static final String ATTR_COLOR = "color";
    private static final String ATTR_POINTS = "points";
    private static final String ATTR_PFORMAT = "pformat"; //points format
    
    public DrawItem(String name, Attributes attrs) {
        super(name, attrs);
    }
    
    /**
     * The attribute map stays null here; writeFormatLine fills it from these fields before
     * writing.
     */
    public DrawItem(String name, int color, ArrayList<LinePoint> points) {
        super(name, null);
        if (points == null) throw new IllegalArgumentException("linePoint cannot be null");
        mColor = color;
        mLinePoints = points;
    }
    
    /**
     * The value is cached after the first parse. Parsing as unsigned hex lets "ffff0000" become
     * 0xFFFF0000 even though it is a negative int; bad hex throws NumberFormatException.
     */
    public int getColor() {
        if (mColor != null) return mColor;
        if (mAttributeMap == null) throw new IllegalArgumentException("Attributes are not set");
        String colorText = mAttributeMap.get(ATTR_COLOR);
        if (colorText == null) throw new IllegalArgumentException("Color attribute is not set");
        return mColor = Integer.parseUnsignedInt(colorText, 16);
    }
    
    public ArrayList<LinePoint> getLinePoints() {
        if (mLinePoints != null) return mLinePoints;
        if (mAttributeMap == null) return null;
        String pointsText = mAttributeMap.get(ATTR_POINTS);
        if (pointsText == null) return null;
        String pointsFormat = mAttributeMap.get(ATTR_PFORMAT);
        if (pointsFormat == null) pointsFormat = DEFAULT_POINTS_FORMAT;
        // Each letter's position gives the offset of that value within a point's group; r, v and p
        // are optional and skipped when indexOf returns -1.
        int format_len = pointsFormat.length();
        int xIndex = pointsFormat.indexOf("x");
        int yIndex = pointsFormat.indexOf("y");
        int rIndex = pointsFormat.indexOf("r");
        int vIndex = pointsFormat.indexOf("v");
        int pIndex = pointsFormat.indexOf("p");
        
        String[] pointsStr = pointsText.split(",");
        // The value count must be a whole multiple of the group size, else null is returned: with
        // pformat "xy", "1,2,3,4" gives points (1,2) and (3,4), but "1,2,3" gives null.
        if (pointsStr == null || pointsStr.length % format_len != 0) return null;
        mLinePoints = new ArrayList<LinePoint>();
        for (int i = 0; i < pointsStr.length; i+=format_len) {
            LinePoint p = new LinePoint();
            p.x = Float.parseFloat(pointsStr[i + xIndex]);
            p.y = Float.parseFloat(pointsStr[i + yIndex]);
            if (rIndex != -1) p.R = Float.parseFloat(pointsStr[i + rIndex]);
            if (vIndex != -1) p.velocity = Float.parseFloat(pointsStr[i + vIndex]);
            if (pIndex != -1) p.pressure = Float.parseFloat(pointsStr[i + pIndex]);
            mLinePoints.add(p);
        }
        return mLinePoints;
        
    }
    
    public void setColor(int color) {
        mColor = color;
        setAttr(ATTR_COLOR, color);
    }
    
    /**
     * Always writes all five fields with pformat "xyrvp", whatever format was read, and drops the
     * trailing comma; an empty list gives an empty points string.
     */
    public void setPoints(ArrayList<LinePoint> linePoints) {
        mLinePoints = linePoints;
        Iterator<LinePoint> it = linePoints.iterator();
        StringBuffer pointsString = new StringBuffer();
        while (it.hasNext()) {
            LinePoint p = it.next();
            pointsString.append(p.x).append(',').append(p.y).append(',').append(p.R)
                    .append(',').append(p.velocity).append(',').append(p.pressure).append(',');
        }
        if (pointsString.length() > 0) pointsString.deleteCharAt(pointsString.length()-1);
        setAttr(ATTR_POINTS, pointsString.toString());
        setAttr(ATTR_PFORMAT, DEFAULT_POINTS_FORMAT);
    }
    
    /**
     * Writes the indentation, then brings the attributes up to date. An item built from values,
     * with no map, has its color and points encoded. A parsed item that later got points but has
     * no points attribute has those encoded. The tag is then written as <name attrs />.
     */
    @Override
    public void writeFormatLine(String format, FileWriter writer) throws IOException {
        writer.write(format);
        if (mAttributeMap == null) {
            setColor(mColor);
            setPoints(mLinePoints);            
        } else if (mLinePoints != null && mAttributeMap.get(ATTR_POINTS) == null) {
            setPoints(mLinePoints);
        }
        writeBeginElement(writer);
        writeAttributes(writer);
        writeShortEndElement(writer);
    }
    
}
