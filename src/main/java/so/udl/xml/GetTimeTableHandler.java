/*
 * Collects the text of every "time" element in document order and remembers the latest "res" text.
 * endDocument then appends res as the list's last entry. For example,
 * <time>8:00</time><time>9:00</time><res>1</res> gives ["8:00", "9:00", "1"].
 */
package so.udl.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Lists the "time" entries in order, then appends the res value last.
 */
public class GetTimeTableHandler extends DefaultHandler {

	List<String> list;
	String preTag;
	String res;
	StringBuffer sb;

	public List<String> getList() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		list = new ArrayList<String>();
		sb = new StringBuffer();
	}

	@Override
	public void endDocument() throws SAXException {
		// If no res element appeared, null is appended, so the list always ends with one entry for
		// res.
		list.add(res);// 最后存入响应码
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		preTag = localName;
		sb.delete(0, sb.length());
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if ("time".equals(preTag) || "res".equals(preTag)) {
			sb.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("time".equals(preTag)) {
			list.add(sb.toString().trim());
		} else if ("res".equals(preTag)) {
			// A later res element replaces an earlier one.
			res = sb.toString().trim();
		}
		preTag = null;
	}
}
