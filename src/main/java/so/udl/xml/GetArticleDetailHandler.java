/*
 * Collects the fields of one nutlet element from a SAX stream into a single map that getMap
 * returns. startElement records the open tag in preTag and creates the map at each nutlet start.
 * characters routes text by preTag, either straight into the map or into the shared buffer sb, and
 * endElement moves buffered text into the map and empties sb. sb is only created in startDocument,
 * so the handler works only when a parser drives it from the start of a document.
 */
package so.udl.xml;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetArticleDetailHandler extends DefaultHandler {

	/**
	 * Null until the first nutlet start tag, and a later nutlet replaces it, so getMap returns the
	 * last nutlet's fields or null if none appeared.
	 */
	Map<String, Object> map;
	/**
	 * Name of the most recently opened element, set back to null at every end tag so text after a
	 * closing tag matches no field.
	 */
	String preTag;
	StringBuffer sb;

	public Map<String, Object> getMap() {
		return map;
	}

	@Override
	public void startDocument() throws SAXException {
		sb = new StringBuffer();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equals("nutlet")) {
			map = new HashMap<String, Object>();
		}
		preTag = localName;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (map == null)
			return;
		String data = new String(ch, start, length);
		// Blank chunks are dropped except inside content, where only zero-length chunks are
		// dropped; content arriving as "a", "\n  ", "b" therefore keeps its line break and is
		// stored as "a\n  b".
		if (data.trim().equals("") && !"content".equals(preTag))
			return;
		if (data.equals("") && "content".equals(preTag))
			return;

		// res, aid and collected go straight into the map, while the other fields are gathered in
		// sb because a parser may deliver one text node over several calls.
		if ("res".equals(preTag)) {
			map.put("res", data);
		} else if ("aid".equals(preTag)) {
			map.put("aid", data);
		} else if ("date".equals(preTag)) {
			sb.append(data);
		} else if ("author".equals(preTag)) {
			sb.append(data);
		} else if ("title".equals(preTag)) {
			sb.append(data);
		} else if ("pic".equals(preTag)) {
			sb.append(data);
		} else if ("descr".equals(preTag)) {
			sb.append(data);
		} else if ("editor".equals(preTag)) {
			sb.append(data);
		} else if ("remark".equals(preTag)) {
			sb.append(data);
		} else if ("content".equals(preTag)) {
			sb.append(data);
		} else if ("collected".equals(preTag)) {
			map.put("collected", data);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Keys on preTag, not localName: after a leaf ends preTag is null, so the nutlet end tag
		// stores nothing, and an empty element such as <title/> stores the empty string.
		if ("date".equals(preTag) && map != null) {
			map.put("date", sb.toString());
			sb.delete(0, sb.length());
		} else if ("author".equals(preTag) && map != null) {
			map.put("author", sb.toString());
			sb.delete(0, sb.length());
		} else if ("title".equals(preTag) && map != null) {
			map.put("title", sb.toString());
			sb.delete(0, sb.length());
		} else if ("descr".equals(preTag) && map != null) {
			map.put("descr", sb.toString());
			sb.delete(0, sb.length());
		} else if ("editor".equals(preTag) && map != null) {
			map.put("editor", sb.toString());
			sb.delete(0, sb.length());
		} else if ("remark".equals(preTag) && map != null) {
			map.put("remark", sb.toString());
			sb.delete(0, sb.length());
		} else if ("content".equals(preTag) && map != null) {
			map.put("content", sb.toString());
			sb.delete(0, sb.length());
		} else if ("pic".equals(preTag) && map != null) {
			map.put("pic", sb.toString());
			sb.delete(0, sb.length());
		}
		preTag = null;
	}

}
