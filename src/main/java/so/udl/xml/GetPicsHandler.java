/*
 * Collects the pic text of each article element in a SAX stream into a list of one-key maps, then
 * appends a map with the res value when the document ends. The current tag name in preTag routes
 * non-blank text: pic inside an open article goes to the buffer sb, which endElement moves into
 * the article map, and res goes to returnInfo.
 */
package so.udl.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetPicsHandler extends DefaultHandler {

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

		if (localName.equals("article")) {
			map = new HashMap<String, Object>();
		}
		preTag = localName;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

		String data = new String(ch, start, length);

		if (!data.trim().equals("") && map != null && "pic".equals(preTag)) {
			sb.append(data);
		}
		if (!data.trim().equals("") && "res".equals(preTag)) {
			returnInfo.put("res", data);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		// An article with no pic child is still added, as an empty map.
		if ("article".equals(localName) && map != null) {
			list.add(map);
			map = null;
		} else if ("pic".equals(preTag)) {
			map.put("pic", sb.toString());
			sb.delete(0, sb.length());
		}
		preTag = null;
	}
}
