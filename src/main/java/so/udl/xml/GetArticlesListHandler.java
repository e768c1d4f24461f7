/*
 * Turns a SAX stream of item elements into a list of maps, one per item holding aid, date, title,
 * pic and author, followed by one extra map holding the res value. startElement opens a map at
 * each item and tracks the current tag. characters buffers text for the open item into sb, and
 * endElement either stores the buffer under the tag's key or appends the finished item to list.
 */
package so.udl.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetArticlesListHandler extends DefaultHandler {

	List<Map<String, Object>> list;
	Map<String, Object> map;
	String preTag;
	/**
	 * Holds only res and is appended after all items in endDocument, so it is always the last list
	 * element, and a document with no items yields a one-element list.
	 */
	Map<String, Object> returnInfo;
	StringBuffer sb;

	public List<Map<String, Object>> getList() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		list = new ArrayList<Map<String, Object>>();
		returnInfo = new HashMap<String, Object>();
		sb = new StringBuffer();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		list.add(returnInfo);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		if (localName.equals("item")) {
			map = new HashMap<String, Object>();
		}
		preTag = localName;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

		String data = new String(ch, start, length);

		// Text is kept only while an item is open (map non-null) and not blank, so text between
		// items is ignored.
		if (!data.trim().equals("") && map != null) {

			if ("aid".equals(preTag)) {
				sb.append(data);
			} else if ("date".equals(preTag)) {
				sb.append(data);
			} else if ("title".equals(preTag)) {
				sb.append(data);
			} else if ("pic".equals(preTag)) {
				sb.append(data);
			} else if ("author".equals(preTag)) {
				sb.append(data);
			}
		}
		// res is read whether or not an item is open.
		if (!data.trim().equals("") && "res".equals(preTag)) {
			returnInfo.put("res", data);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		if ("item".equals(localName) && map != null) {
			list.add(map);
			// Nulling map closes the item, so text is skipped until the next item start.
			map = null;
		} else if ("aid".equals(preTag)) {
			map.put("aid", sb.toString());
			sb.delete(0, sb.length());
		} else if ("date".equals(preTag)) {
			map.put("date", sb.toString());
			sb.delete(0, sb.length());
		} else if ("title".equals(preTag)) {
			map.put("title", sb.toString());
			sb.delete(0, sb.length());
		} else if ("pic".equals(preTag)) {
			map.put("pic", sb.toString());
			sb.delete(0, sb.length());
		} else if ("author".equals(preTag)) {
			map.put("author", sb.toString());
			sb.delete(0, sb.length());
		}
		preTag = null;
	}

}
