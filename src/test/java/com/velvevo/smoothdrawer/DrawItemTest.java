/*
 * Round-trips one DrawItem through its XML writer and a namespace-aware SAX parser, building a
 * DrawItem from each element's local name and attributes. It then checks the colour, the point
 * count, and each point's R and y, and finally that R survives both LinePoint copy constructors.
 */
package com.velvevo.smoothdrawer;

import static org.junit.Assert.assertEquals;

import com.velvevo.smoothdrawer.format.DrawItem;
import com.velvevo.smoothdrawer.tools.LinePoint;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * A stroke written out as a tool element and read back keeps each point's radius (R), and copies
 * of a point carry it too.
 */
public class DrawItemTest {

    @Test
    public void strokeWrittenAndReadBackKeepsRadius() throws Exception {
        ArrayList<LinePoint> points = new ArrayList<>();
        // Gives the three points distinct R values (1.5, 2.5, 3.5) and y values (0, 20, 40), so a
        // value that is dropped or read back for the wrong point shows up.
        for (int i = 0; i < 3; i++) {
            LinePoint p = new LinePoint();
            p.x = 10 * i;
            p.y = 20 * i;
            p.R = 1.5f + i;
            p.velocity = 0.5f;
            p.pressure = 0.25f;
            points.add(p);
        }
        DrawItem item = new DrawItem("BallPen", 0xff112233, points);
        File file = File.createTempFile("drawitem", ".xml");
        try (FileWriter writer = new FileWriter(file)) {
            item.writeFormatLine("", writer);
        }

        final List<DrawItem> read = new ArrayList<>();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes localName carry the element name; without it, a SAX parser may
        // leave localName empty.
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(file, new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                read.add(new DrawItem(localName, attributes));
            }
        });
        file.delete();

        // Every element start adds a DrawItem, so a count of one means the stroke was written as a
        // single element with no nested elements for its points.
        assertEquals(1, read.size());
        DrawItem back = read.get(0);
        assertEquals(0xff112233, back.getColor());
        assertEquals(3, back.getLinePoints().size());
        for (int i = 0; i < 3; i++) {
            assertEquals(1.5f + i, back.getLinePoints().get(i).R, 0.0001f);
            assertEquals(20f * i, back.getLinePoints().get(i).y, 0.0001f);
        }
        LinePoint copy = new LinePoint(5, 6, back.getLinePoints().get(2));
        // The last point's R is 1.5 + 2 = 3.5, and the copy made at a new position must keep it.
        assertEquals(3.5f, copy.R, 0.0001f);
        assertEquals(3.5f, new LinePoint(copy).R, 0.0001f);
    }
}
