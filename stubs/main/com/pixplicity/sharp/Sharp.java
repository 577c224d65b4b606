// Stand-in for com.pixplicity.sharp.Sharp (an SVG renderer, not served by any registry this
// project reaches). This plain stand-in reads only the size of the root <svg> element (width and
// height, or the viewBox when those are missing or relative) and gives a blank picture of that
// size; the drawing itself is not rendered.
package com.pixplicity.sharp;

import android.graphics.Picture;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class Sharp {

    private final InputStream inputStream;

    private Sharp(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public static Sharp loadInputStream(InputStream is) {
        return new Sharp(is);
    }

    /**
     * Reads the stream up to the root element and records a picture of its size.
     *
     * @throws SvgParseException when the data is not SVG
     */
    public SharpPicture getSharpPicture() throws SvgParseException {
        float width;
        float height;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            int event = parser.getEventType();
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
            }
            if (event != XmlPullParser.START_TAG || !localName(parser.getName()).equals("svg")) {
                throw new SvgParseException("No <svg> root element");
            }
            float[] viewBox = parseViewBox(parser.getAttributeValue(null, "viewBox"));
            width = parseLength(parser.getAttributeValue(null, "width"), viewBox == null ? -1 : viewBox[2]);
            height = parseLength(parser.getAttributeValue(null, "height"), viewBox == null ? -1 : viewBox[3]);
        } catch (SvgParseException e) {
            throw e;
        } catch (Exception e) {
            throw new SvgParseException(e);
        }
        if (width < 0 || height < 0) {
            throw new SvgParseException("The <svg> element has no size");
        }

        Picture picture = new Picture();
        picture.beginRecording((int) Math.ceil(width), (int) Math.ceil(height));
        picture.endRecording();
        return new SharpPicture(picture);
    }

    private static String localName(String name) {
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    private static float[] parseViewBox(String value) {
        if (value == null) return null;
        String[] parts = value.trim().split("[\\s,]+");
        if (parts.length != 4) return null;
        try {
            float[] box = new float[4];
            for (int i = 0; i < 4; i++) {
                box[i] = Float.parseFloat(parts[i]);
            }
            return box;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A length in user units, px, pt, mm, cm or in (96 px to the inch, as in CSS); a missing or
     * percentage length gives the fallback.
     */
    private static float parseLength(String value, float fallback) {
        if (value == null) return fallback;
        String v = value.trim();
        if (v.isEmpty() || v.endsWith("%")) return fallback;
        float scale = 1f;
        if (v.endsWith("px")) {
            v = v.substring(0, v.length() - 2);
        } else if (v.endsWith("pt")) {
            v = v.substring(0, v.length() - 2);
            scale = 96f / 72f;
        } else if (v.endsWith("mm")) {
            v = v.substring(0, v.length() - 2);
            scale = 96f / 25.4f;
        } else if (v.endsWith("cm")) {
            v = v.substring(0, v.length() - 2);
            scale = 96f / 2.54f;
        } else if (v.endsWith("in")) {
            v = v.substring(0, v.length() - 2);
            scale = 96f;
        }
        try {
            return Float.parseFloat(v.trim()) * scale;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
