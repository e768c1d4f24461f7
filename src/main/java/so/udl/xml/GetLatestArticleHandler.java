/*
 * Reads one nutlet element from a SAX stream into a single map with res, aid, date, author, title,
 * descr, pic, descr_author, img_desc and imgdesc_author. The current tag name in preTag decides
 * where each text chunk goes. res and aid go straight into the map, and the rest go into the
 * shared buffer sb, which endElement copies into the map under the tag's name and then empties.
 */
package so.udl.xml;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetLatestArticleHandler extends DefaultHandler {

	/**
	 * Created at each nutlet start and null before it, so text outside a nutlet is skipped and
	 * getMap returns null when the document has none.
	 */
	Map<String, Object> map;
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
		// Every whitespace-only chunk is dropped, including one in the middle of a field, so descr
		// arriving as "a", " ", "b" is stored as "ab".
		if (data.trim().equals(""))
			return;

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
		} else if ("descr".equals(preTag)) {
			sb.append(data);
		} else if ("pic".equals(preTag)) {
			sb.append(data);
		} else if ("descr_author".equals(preTag)) {
			sb.append(data);
		} else if ("img_desc".equals(preTag)) {
			sb.append(data);
		} else if ("imgdesc_author".equals(preTag)) {
			sb.append(data);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		// preTag names the last opened element and is nulled by each end tag, so only the end of a
		// leaf field stores sb, and the nutlet end tag stores nothing.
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
		} else if ("pic".equals(preTag) && map != null) {
			map.put("pic", sb.toString());
			sb.delete(0, sb.length());
		} else if ("descr_author".equals(preTag) && map != null) {
			map.put("descr_author", sb.toString());
			sb.delete(0, sb.length());
		} else if ("img_desc".equals(preTag) && map != null) {
			map.put("img_desc", sb.toString());
			sb.delete(0, sb.length());
		} else if ("imgdesc_author".equals(preTag) && map != null) {
			map.put("imgdesc_author", sb.toString());
			sb.delete(0, sb.length());
		}
		// Without this reset, text following a closing tag would be appended to that tag's field.
		preTag = null;
	}
}
