/*
 * Fills bean objects from XML by reflection. parse walks the document with a pull parser and
 * starts an object at each chosen element, or at the root when no element name is given. It sets
 * fields from that element's attributes and from its direct children through setField.
 * getXmlObject keeps only the first finished object and gives null if none was built. getXmlList
 * collects every match. Errors are printed, and the objects finished so far are returned.
 */
package com.tortator.ngl.api;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills beans from XML by name: a child element's text goes into the public field of the same
 * name, and its attributes into the fields named element + attribute (e.g. &lt;adv url="…"&gt;
 * fills advurl).
 */
public class XmlParse {

	/** 整个文档填成一个对象 */
	public Object getXmlObject(InputStream in, Class<?> cls) {
		List<?> list = parse(in, cls, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/** 每个 elementName 元素填成一个对象 */
	public List<?> getXmlList(InputStream in, Class<?> cls, String elementName) {
		return parse(in, cls, elementName);
	}

	private List<Object> parse(InputStream in, Class<?> cls, String elementName) {
		ArrayList<Object> list = new ArrayList<Object>();
		// A null stream gives an empty list, so getXmlObject returns null.
		if (in == null) {
			return list;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			Object cur = null;
			int depth = -1;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					// Because of the cur == null test, a same-named element nested inside an open
					// object does not start a new one.
					if (cur == null && (elementName == null || elementName.equals(tag))) {
						cur = cls.newInstance();
						// The depth is stored to recognise direct children (depth + 1) and the
						// closing tag of this element.
						depth = parser.getDepth();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							setField(cur, parser.getAttributeName(i), parser.getAttributeValue(i));
						}
					} else if (cur != null && parser.getDepth() == depth + 1) {
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							setField(cur, tag + parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						// nextText leaves the parser on the child's end tag, whose depth is depth
						// + 1, so it is not taken for the object's own end.
						String text = parser.nextText();
						setField(cur, tag, text == null ? "" : text.trim());
					}
				} else if (event == XmlPullParser.END_TAG && cur != null
						&& parser.getDepth() == depth) {
					list.add(cur);
					cur = null;
					if (elementName == null) {
						// With no element name, only one object is wanted, so parsing stops at the
						// root's end tag.
						break;
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static void setField(Object obj, String name, String value) {
		try {
			// getField finds public fields only; tags and attributes with no matching field are
			// ignored without a message.
			Field f = obj.getClass().getField(name);
			Class<?> t = f.getType();
			if (t == String.class) {
				f.set(obj, value);
			} else if (t == int.class || t == Integer.class) {
				// Text that is not a number, including the empty string, throws
				// NumberFormatException here; the error is printed and the field keeps its
				// default.
				f.set(obj, Integer.parseInt(value));
			} else if (t == long.class || t == Long.class) {
				f.set(obj, Long.parseLong(value));
			}
		} catch (NoSuchFieldException e) {
			// not a field of this bean
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
