/*
 * Static entry points that each parse one XML response stream with SAX and return what a matching
 * handler collected, either a single map or a list. Every method follows the same order: create a
 * fresh factory, switch off external entities, turn on namespace awareness, build a parser, parse
 * the stream into a new handler, close the stream and return the handler's result. Factory, parser
 * and handler are created anew on each call, so calls share no state. BuyProductHandler reads five
 * different responses and GetMyArticlesHandler reads two.
 */
package so.udl.xml;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * @功能描述：专门处理SAX解析服务的子功能,将其打包便于管理
 * @注意事项：客户端解析服务器端通信的数据
 */
public class SAXSubService {

	// =======================创新思政服务端=======================

	/** 读取用户登录返回的数据并返回 */
	public static Map<String, Object> readLoginInfo(InputStream inputStream) throws Exception {
		// 1.得到SAX解析工厂
		SAXParserFactory spfactory = SAXParserFactory.newInstance();
		// 不解析外部实体
		spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Together with the general-entity setting, external parameter entities are not loaded, so
		// references to outside resources are not pulled into the parsed text.
		spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The handlers match tags on localName, which a parser without namespace awareness may
		// report as an empty string; without this setting no tag would match.
		spfactory.setNamespaceAware(true);
		// 2.通过sax解析工厂得到解析器
		SAXParser saxParser = spfactory.newSAXParser();

		LoginHandler handler = new LoginHandler();// 注册事件处理器

		// 3.传入解析内容和处理器
		saxParser.parse(inputStream, handler);
		// Reached only when parse returns normally; if parse throws, the exception leaves the
		// method before this line and the caller still owns the open stream.
		inputStream.close();

		// Whatever LoginHandler collected during this parse is returned unchanged.
		return handler.getMap();
	}

	/** 读用户注册返回的数据 */
	public static Map<String, Object> readRegisterInfo(InputStream inputStream) throws Exception {
		// 1.得到SAX解析工厂
		SAXParserFactory spfactory = SAXParserFactory.newInstance();
		spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spfactory.setNamespaceAware(true);
		// 2.通过sax解析工厂得到解析器
		SAXParser saxParser = spfactory.newSAXParser();

		RegisterHandler handler = new RegisterHandler();// 注册事件处理器

		// 3.传入解析内容和处理器
		saxParser.parse(inputStream, handler);
		inputStream.close();

		// Whatever RegisterHandler collected during this parse is returned unchanged.
		return handler.getMap();
	}

	/** 读用获取最新文章返回的数据 */
	public static Map<String, Object> getLatestArticle(InputStream inputStream) throws Exception {
		// 1.得到SAX解析工厂
		SAXParserFactory spfactory = SAXParserFactory.newInstance();
		spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spfactory.setNamespaceAware(true);
		// 2.通过sax解析工厂得到解析器
		SAXParser saxParser = spfactory.newSAXParser();

		GetLatestArticleHandler handler = new GetLatestArticleHandler();// 注册事件处理器

		// 3.传入解析内容和处理器
		saxParser.parse(inputStream, handler);
		inputStream.close();

		// The map of the last nutlet element, or null if the response contains none; text outside
		// nutlet is not stored.
		return handler.getMap();
	}

	public static Map<String, Object> getArticleDetail(InputStream inputStream) throws Exception {
		// 1.得到SAX解析工厂
		SAXParserFactory spfactory = SAXParserFactory.newInstance();
		spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spfactory.setNamespaceAware(true);
		// 2.通过sax解析工厂得到解析器
		SAXParser saxParser = spfactory.newSAXParser();

		GetArticleDetailHandler handler = new GetArticleDetailHandler();// 注册事件处理器

		// 3.传入解析内容和处理器
		saxParser.parse(inputStream, handler);
		inputStream.close();

		// Also null when no nutlet element appears; unlike getLatestArticle, whitespace inside
		// content is kept.
		return handler.getMap();
	}

	/** 获取创新思政每期时间 */
	public static List<String> getTimeTable(InputStream inputStream) throws Exception {
		// 1.得到SAX解析工厂
		SAXParserFactory spfactory = SAXParserFactory.newInstance();
		spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spfactory.setNamespaceAware(true);
		// 2.通过sax解析工厂得到解析器
		SAXParser saxParser = spfactory.newSAXParser();

		GetTimeTableHandler handler = new GetTimeTableHandler();// 注册事件处理器

		// 3.传入解析内容和处理器
		saxParser.parse(inputStream, handler);
		inputStream.close();

		// GetTimeTableHandler's getList gives a list of strings rather than a list of maps.
		return handler.getList();
	}

	/** 获取创新思政文章列表 */
	public static List<Map<String, Object>> getArticlesList(InputStream inputStream) throws Exception {
		// 1.得到SAX解析工厂
		SAXParserFactory spfactory = SAXParserFactory.newInstance();
		spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spfactory.setNamespaceAware(true);
		// 2.通过sax解析工厂得到解析器
		SAXParser saxParser = spfactory.newSAXParser();

		GetArticlesListHandler handler = new GetArticlesListHandler();// 注册事件处理器

		// 3.传入解析内容和处理器
		saxParser.parse(inputStream, handler);
		inputStream.close();

		// The last element is the res map, so the article maps are every element before it, and a
		// response without items gives a one-element list.
		return handler.getList();
	}

	/** 获取创新思政我的文章列表 */
	public static List<Map<String, Object>> getMyArticles(InputStream inputStream) throws Exception {
		// 1.得到SAX解析工厂
		SAXParserFactory spfactory = SAXParserFactory.newInstance();
		spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spfactory.setNamespaceAware(true);
		// 2.通过sax解析工厂得到解析器
		SAXParser saxParser = spfactory.newSAXParser();

		GetMyArticlesHandler handler = new GetMyArticlesHandler();// 注册事件处理器

		// 3.传入解析内容和处理器
		saxParser.parse(inputStream, handler);
		inputStream.close();

		return handler.getList();
	}

	/** 获取商品列表 */
	public static List<Map<String, Object>> getProductList(InputStream inputStream) throws Exception {
		// 1.得到SAX解析工厂
		SAXParserFactory spfactory = SAXParserFactory.newInstance();
		spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spfactory.setNamespaceAware(true);
		// 2.通过sax解析工厂得到解析器
		SAXParser saxParser = spfactory.newSAXParser();

		getProductsListHandler handler = new getProductsListHandler();// 注册事件处理器

		// 3.传入解析内容和处理器
		saxParser.parse(inputStream, handler);
		inputStream.close();

		// Product maps with pid, title and price, followed by the res map as the last element.
		return handler.getList();
	}

	/** 用户购买商品 */
	public static Map<String, Object> buyProduct(InputStream inputStream) throws Exception {
		// 1.得到SAX解析工厂
		SAXParserFactory spfactory = SAXParserFactory.newInstance();
		spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spfactory.setNamespaceAware(true);
		// 2.通过sax解析工厂得到解析器
		SAXParser saxParser = spfactory.newSAXParser();

		BuyProductHandler handler = new BuyProductHandler();// 注册事件处理器

		// 3.传入解析内容和处理器
		saxParser.parse(inputStream, handler);
		inputStream.close();

		// The same BuyProductHandler is used by feedback, resetPassword, collect and
		// updatePassword, so all five return the same kind of map.
		return handler.getMap();
	}

	/** 用户提交建议 */
	public static Map<String, Object> feedback(InputStream inputStream) throws Exception {
		// 1.得到SAX解析工厂
		SAXParserFactory spfactory = SAXParserFactory.newInstance();
		spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spfactory.setNamespaceAware(true);
		// 2.通过sax解析工厂得到解析器
		SAXParser saxParser = spfactory.newSAXParser();

		BuyProductHandler handler = new BuyProductHandler();// 注册事件处理器

		// 3.传入解析内容和处理器
		saxParser.parse(inputStream, handler);
		inputStream.close();

		return handler.getMap();
	}

	/** 用户重置密码 */
	public static Map<String, Object> resetPassword(InputStream inputStream) throws Exception {
		// 1.得到SAX解析工厂
		SAXParserFactory spfactory = SAXParserFactory.newInstance();
		spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spfactory.setNamespaceAware(true);
		// 2.通过sax解析工厂得到解析器
		SAXParser saxParser = spfactory.newSAXParser();

		BuyProductHandler handler = new BuyProductHandler();// 注册事件处理器

		// 3.传入解析内容和处理器
		saxParser.parse(inputStream, handler);
		inputStream.close();

		return handler.getMap();
	}

	/** 用户收藏文章 */
	public static Map<String, Object> collect(InputStream inputStream) throws Exception {
		// 1.得到SAX解析工厂
		SAXParserFactory spfactory = SAXParserFactory.newInstance();
		spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spfactory.setNamespaceAware(true);
		// 2.通过sax解析工厂得到解析器
		SAXParser saxParser = spfactory.newSAXParser();

		BuyProductHandler handler = new BuyProductHandler();// 注册事件处理器

		// 3.传入解析内容和处理器
		saxParser.parse(inputStream, handler);
		inputStream.close();

		return handler.getMap();
	}
		/** 用户获取我的收藏列表 */
		public static List<Map<String, Object>> getMyCollection(InputStream inputStream) throws Exception {
			// 1.得到SAX解析工厂
			SAXParserFactory spfactory = SAXParserFactory.newInstance();
			spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spfactory.setNamespaceAware(true);
			// 2.通过sax解析工厂得到解析器
			SAXParser saxParser = spfactory.newSAXParser();
	
			// Collection responses are read with GetMyArticlesHandler, so each entry must arrive
			// as an item with aid, date, title and author, and the res map again comes last.
			GetMyArticlesHandler handler = new GetMyArticlesHandler();// 注册事件处理器
	
			// 3.传入解析内容和处理器
			saxParser.parse(inputStream, handler);
			inputStream.close();
	
			return handler.getList();
	}

		/** 用户修改密码 */
		public static Map<String, Object> updatePassword(InputStream inputStream) throws Exception {
			// 1.得到SAX解析工厂
			SAXParserFactory spfactory = SAXParserFactory.newInstance();
			spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spfactory.setNamespaceAware(true);
			// 2.通过sax解析工厂得到解析器
			SAXParser saxParser = spfactory.newSAXParser();
	
			BuyProductHandler handler = new BuyProductHandler();// 注册事件处理器
	
			// 3.传入解析内容和处理器
			saxParser.parse(inputStream, handler);
			inputStream.close();
	
			// Shares BuyProductHandler with buyProduct, so the response is read with the same
			// tags.
			return handler.getMap();
		}

	/** 读用获取图片返回的数据 */
	public static List<Map<String, Object>> getPic(InputStream inputStream) throws Exception {
		// 1.得到SAX解析工厂
		SAXParserFactory spfactory = SAXParserFactory.newInstance();
		spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spfactory.setNamespaceAware(true);
		// 2.通过sax解析工厂得到解析器
		SAXParser saxParser = spfactory.newSAXParser();

		GetPicsHandler handler = new GetPicsHandler();// 注册事件处理器

		// 3.传入解析内容和处理器
		saxParser.parse(inputStream, handler);
		inputStream.close();

		// Each article map holds only pic, and the res map is the final element.
		return handler.getList();
	}


	
	/*--------------------------------创新思政End--------------------------------------------------------------------------------------------------------------------------*/

	/** 读用获取结束日期返回的数据 */
	public static Map<String, Object> getEndDate(InputStream inputStream) throws Exception {
		// 1.得到SAX解析工厂
		SAXParserFactory spfactory = SAXParserFactory.newInstance();
		spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spfactory.setNamespaceAware(true);
		// 2.通过sax解析工厂得到解析器
		SAXParser saxParser = spfactory.newSAXParser();

		// Uses the same entity and namespace settings as the methods above, and
		// GetEndDateHandler's map is returned as is.
		GetEndDateHandler handler = new GetEndDateHandler();// 注册事件处理器

		// 3.传入解析内容和处理器
		saxParser.parse(inputStream, handler);
		inputStream.close();

		return handler.getMap();
	}

}
