/*
 * Parses product elements from a SAX stream into a list of maps with pid, title and price, and
 * adds one more map holding res once the document ends. startElement opens a product map and
 * records the tag in preTag. characters appends non-blank text for pid, title, price and res to
 * the shared buffer sb, and endElement moves the buffer into the product map or into returnInfo.
 * Here res is also buffered, so a res value split across several chunks is joined before it is
 * stored.
 */
package so.udl.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class getProductsListHandler extends DefaultHandler {

	List<Map<String, Object>> list;// 存储所有商品信息的集合
	Map<String, Object> map;
	String preTag;
	/**
	 * Holds only res and becomes the final list element.
	 */
	Map<String, Object> returnInfo;
	StringBuffer sb;

	public List<Map<String, Object>> getList() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		list = new ArrayList<Map<String, Object>>();// 1.创建集合
		returnInfo = new HashMap<String, Object>();
		sb = new StringBuffer();
	}

	@Override // 必须要结束文档标记才存入
	public void endDocument() throws SAXException {
		super.endDocument();
		list.add(returnInfo);// 最后存入响应码
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		// 1.如果开始标签的名称是product,是一个商品标签
		if (localName.equals("product")) {
			map = new HashMap<String, Object>();// 2.创建存放商品对象
		}
		preTag = localName;// 1.将正在解析的标签名称赋值给变量
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

		// 1.将内容设置到map对象中,赋值给不同的属性
		String data = new String(ch, start, length);
		if (!data.trim().equals("") && map != null) {// 2.解析的数据不为空的情况下，为map赋值

			if ("pid".equals(preTag)) {
				sb.append(data);
			} else if ("title".equals(preTag)) {
				sb.append(data);// 2.将字符串存入StringBuffer,防止解析半个字的情况
			} else if ("price".equals(preTag)) {
				sb.append(data);
			}
		}
		// There is no map check here, so res is read whether or not a product is open.
		if (!data.trim().equals("") && "res".equals(preTag)) {
			sb.append(data);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		if ("product".equals(localName) && map != null) {// 1.解析endElement的localName如果是product 且 map不为空
			list.add(map);// 2.将商品存入集合中
			map = null;
		} else if ("pid".equals(preTag)) {
			map.put("pid", sb.toString());
			sb.delete(0, sb.length());
		} else if ("title".equals(preTag)) {
			map.put("title", sb.toString());// 2.将stringBuffer的对象转化为字符串给map赋值
			sb.delete(0, sb.length());// 3.将stringBuffer清空
		} else if ("price".equals(preTag)) {
			map.put("price", sb.toString());
			sb.delete(0, sb.length());
		} else if ("res".equals(preTag)) {
			returnInfo.put("res", sb.toString());
			sb.delete(0, sb.length());
		}
		preTag = null;// 2.将正在解析的标签清空，否则解析结束标签/n字符会导致preTag有数据，从而执行characters方法
	}

}
