/*
 * Builds a list of maps from item elements in a SAX stream, one per item with aid, date, title and
 * author, and appends a final map carrying res when the document ends. startElement creates the
 * item map and records the open tag. characters collects item text into sb and res into
 * returnInfo, and endElement saves sb under the tag's key or adds the completed item to list.
 */
package so.udl.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetMyArticlesHandler extends DefaultHandler {

	/**
	 * Filled in document order, with the res map added by endDocument after every item.
	 */
	List<Map<String, Object>> list;
	Map<String, Object> map;
	String preTag;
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

		// Only non-blank text inside an open item is used.
		if (!data.trim().equals("") && map != null) {

			if ("aid".equals(preTag)) {
				sb.append(data);
			} else if ("date".equals(preTag)) {
				sb.append(data);
			} else if ("title".equals(preTag)) {
				sb.append(data);
			} else if ("author".equals(preTag)) {
				sb.append(data);
			}
		}
		// res is captured whether or not an item is open.
		if (!data.trim().equals("") && "res".equals(preTag)) {
			returnInfo.put("res", data);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		// The item end arrives after its last child has nulled preTag, so this branch finishes the
		// item, and later text is ignored until the next item opens.
		if ("item".equals(localName) && map != null) {
			list.add(map);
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
		} else if ("author".equals(preTag)) {
			map.put("author", sb.toString());
			sb.delete(0, sb.length());
		}
		preTag = null;
	}

}
