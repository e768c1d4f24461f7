/*
 * Buffers each element's text between startElement and endElement. It stores the text under the
 * element's local name only when that name is in keys and ignores all other elements.
 * startDocument replaces the map, so a handler reused for a second document keeps only that
 * document's values. A key that repeats keeps its last value.
 */
package so.udl.xml;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a one-record reply into a map: res, and the keys the subclasses name. An empty element
 * is stored as "".
 */
public class BuyProductHandler extends DefaultHandler {

	Map<String, Object> map;
	String preTag;
	StringBuffer sb;
	List<String> keys;

	public BuyProductHandler() {
		this("res");
	}

	/**
	 * The keys are fixed at construction: subclasses pass their own list, and the no-argument
	 * constructor uses only "res".
	 */
	protected BuyProductHandler(String... keys) {
		this.keys = Arrays.asList(keys);
	}

	public Map<String, Object> getMap() {
		return map;
	}

	@Override
	public void startDocument() throws SAXException {
		map = new HashMap<String, Object>();
		sb = new StringBuffer();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		preTag = localName;
		sb.delete(0, sb.length());
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (keys.contains(preTag)) {
			// The parser may hand one element's text over in several chunks, so the chunks are
			// appended.
			sb.append(ch, start, length);// 防止解析半个字的情况
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (keys.contains(preTag)) {
			map.put(preTag, sb.toString().trim());
		}
		// Clearing preTag makes text that follows a closing tag, such as whitespace before the
		// next element, fail the keys check.
		preTag = null;
	}
}
