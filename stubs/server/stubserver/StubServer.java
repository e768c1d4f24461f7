/*
 * StubServer: a stand-in for the app's backend, which can't be had.
 *
 * A small working replacement that speaks the protocol written down in shared/server.md: UTF-8 XML
 * replies over HTTP on 127.0.0.1:18080, built on the JDK alone (com.sun.net.httpserver). Its state
 * (users, subscriptions, purchases, collections, feedback) lives in memory only and starts empty;
 * its articles and products come from the data file stubs/server/data.txt, read relative to the
 * working directory (the project root).
 *
 * Tests: StubServer s = StubServer.start(); ... s.stop();
 * Alone, from the project root: java stubs/server/stubserver/StubServer.java
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

	public static final String HOST = "127.0.0.1";
	public static final int PORT = 18080;
	static final Path DATA = Path.of("stubs", "server", "data.txt");
	static final int PAGE = 20;
	static final int PICS = 5;
	static final String[] ARTICLE_KEYS = { "aid", "date", "author", "title", "descr", "pic", "descr_author",
			"img_desc", "imgdesc_author", "editor", "remark", "content" };

	record Article(String aid, LocalDate date, Map<String, String> f) {
		int week() {
			Calendar c = Calendar.getInstance(Locale.US);
			c.clear();
			c.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
			return c.get(Calendar.WEEK_OF_YEAR);
		}
	}

	record Product(String pid, String title, String price, int days, int articles) {
	}

	static final class User {
		final String id;
		final String name;
		String pass;
		final String nick;
		LocalDate end; // null: never subscribed
		int remain;
		final Set<String> bought = new LinkedHashSet<>();
		final Set<String> collected = new LinkedHashSet<>();

		User(String id, String name, String pass, String nick) {
			this.id = id;
			this.name = name;
			this.pass = pass;
			this.nick = nick;
		}
	}

	private final HttpServer http;
	private final List<Article> articles = new ArrayList<>(); // oldest first
	private final Map<String, Article> byAid = new HashMap<>();
	private final List<Product> products = new ArrayList<>();
	private final Map<String, User> usersById = new HashMap<>();
	private final Map<String, User> usersByName = new HashMap<>();
	private final List<Map<String, String>> feedback = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1;
	private String lastResetPassword;

	private StubServer() throws IOException {
		load(DATA);
		http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
		http.createContext("/", this::handle);
	}

	/** Loads the data file afresh, starts with no users, and listens on 127.0.0.1:18080. */
	public static StubServer start() throws IOException {
		StubServer s = new StubServer();
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	/** The feedback stored so far, each with user, link and content. */
	public synchronized List<Map<String, String>> feedback() {
		List<Map<String, String>> copy = new ArrayList<>();
		for (Map<String, String> m : feedback)
			copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(m)));
		return Collections.unmodifiableList(copy);
	}

	/** The password the last successful reset gave out, or null. */
	public synchronized String lastResetPassword() {
		return lastResetPassword;
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start();
		System.out.println("StubServer: " + s.articles.size() + " articles, " + s.products.size()
				+ " products; listening on http://" + HOST + ":" + PORT + "/");
	}

	// ---------------------------------------------------------------- data file

	private void load(Path file) throws IOException {
		List<Map<String, String>> blocks = new ArrayList<>();
		List<String> kinds = new ArrayList<>();
		int n = 0;
		for (String raw : Files.readAllLines(file, UTF_8)) {
			n++;
			String line = raw.replace("\uFEFF", "").strip();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.equals("[article]") || line.equals("[product]")) {
				kinds.add(line);
				blocks.add(new LinkedHashMap<>());
				continue;
			}
			int eq = line.indexOf('=');
			if (eq < 0 || blocks.isEmpty())
				throw new IOException(file + ":" + n + ": expected [article], [product] or key=value");
			blocks.get(blocks.size() - 1).put(line.substring(0, eq).strip(),
					line.substring(eq + 1).strip().replace("\\n", "\n"));
		}
		for (int i = 0; i < blocks.size(); i++) {
			Map<String, String> b = blocks.get(i);
			try {
				if (kinds.get(i).equals("[article]")) {
					Map<String, String> f = new LinkedHashMap<>();
					for (String k : ARTICLE_KEYS)
						f.put(k, b.getOrDefault(k, ""));
					LocalDate date = LocalDate.parse(f.get("date"));
					f.put("date", date.toString());
					if (f.get("aid").isEmpty() || byAid.containsKey(f.get("aid")))
						throw new IOException("missing or repeated aid");
					Article a = new Article(f.get("aid"), date, f);
					articles.add(a);
					byAid.put(a.aid(), a);
				} else {
					products.add(new Product(b.get("pid"), b.getOrDefault("title", ""), b.getOrDefault("price", ""),
							Integer.parseInt(b.get("days")), Integer.parseInt(b.get("articles"))));
				}
			} catch (RuntimeException e) {
				throw new IOException(file + ": bad " + kinds.get(i) + " block " + b, e);
			}
		}
		articles.sort(Comparator.comparing(Article::date));
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			if (path.startsWith("/pic/") && path.endsWith(".png")) {
				byte[] png = picture(path.substring(5, path.length() - 4));
				send(ex, png == null ? 404 : 200, png == null ? "text/plain" : "image/png",
						png == null ? "no such picture".getBytes(UTF_8) : png);
				return;
			}
			String xml;
			synchronized (this) {
				xml = reply(path, p);
			}
			if (xml == null)
				send(ex, 404, "text/plain", "no such path".getBytes(UTF_8));
			else
				send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Parameters from the query string and from a form-encoded body; the query wins a clash. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), m);
		byte[] body = ex.getRequestBody().readAllBytes();
		if (body.length > 0)
			form(new String(body, UTF_8), m);
		return m;
	}

	private static void form(String s, Map<String, String> m) {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			m.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private String reply(String path, Map<String, String> p) {
		switch (path) {
		case "/latest": return latest(p);
		case "/detail": return detail(p);
		case "/collect": return collect(p);
		case "/login": return login(p);
		case "/register": return register(p);
		case "/timetables": return timetables(p);
		case "/articles": return articlesList(p);
		case "/mylist": return mylist(p);
		case "/collection": return collection(p);
		case "/products": return productsList();
		case "/buy": return buy(p);
		case "/feedback": return storeFeedback(p);
		case "/reset": return reset(p);
		case "/password": return password(p);
		case "/enddate": return enddate(p);
		case "/pics": return pics();
		default: return null;
		}
	}

	// ---------------------------------------------------------------- replies

	private String latest(Map<String, String> p) {
		String d = p.getOrDefault("date", "");
		LocalDate before = d.isEmpty() ? null : date(d);
		if (!d.isEmpty() && before == null)
			return nutlet("0");
		Article found = null;
		for (Article a : articles)
			if (before == null || a.date().isBefore(before))
				found = a; // oldest first, so the last match is the newest
		if (found == null)
			return nutlet("2");
		return nutlet("1", fields(found, "aid", "date", "author", "title", "descr", "pic", "descr_author", "img_desc",
				"imgdesc_author"));
	}

	private String detail(Map<String, String> p) {
		User u = user(p);
		if (u == null)
			return nutlet("1");
		Article a = byAid.get(p.get("aid"));
		if (a == null)
			return nutlet("0");
		boolean running = u.end != null && !u.end.isBefore(LocalDate.now());
		String res;
		if (u.bought.contains(a.aid())) {
			res = "3";
		} else if (running && "1".equals(p.get("confirm")) && u.remain > 0) {
			u.bought.add(a.aid());
			u.remain--;
			res = "3";
		} else {
			res = running ? "4" : "2";
		}
		String content = a.f().get("content");
		if (!res.equals("3") && content.codePointCount(0, content.length()) > 100)
			content = content.substring(0, content.offsetByCodePoints(0, 100));
		List<String> kv = new ArrayList<>(Arrays.asList(
				fields(a, "aid", "date", "author", "title", "descr", "pic", "editor", "remark")));
		kv.addAll(List.of("content", content, "collected", u.collected.contains(a.aid()) ? "1" : "0"));
		return nutlet(res, kv.toArray(new String[0]));
	}

	private String collect(Map<String, String> p) {
		User u = user(p);
		Article a = byAid.get(p.get("aid"));
		String act = p.getOrDefault("act", "");
		if (u == null || a == null || !(act.equals("0") || act.equals("1")))
			return nutlet("0");
		if (act.equals("0"))
			u.collected.add(a.aid());
		else
			u.collected.remove(a.aid());
		return nutlet("1");
	}

	private String login(Map<String, String> p) {
		User u = usersByName.get(p.getOrDefault("name", ""));
		if (u == null || !u.pass.equals(p.getOrDefault("pass", "")))
			return nutlet("2");
		return nutlet("1", "user", u.name, "userid", u.id, "nick", u.nick);
	}

	private String register(Map<String, String> p) {
		String name = p.getOrDefault("name", ""), pass = p.getOrDefault("pass", "");
		if (name.isEmpty() || pass.isEmpty())
			return nutlet("0");
		if (usersByName.containsKey(name))
			return nutlet("2");
		User u = new User(String.valueOf(nextId++), name, pass, p.getOrDefault("nick", ""));
		usersById.put(u.id, u);
		usersByName.put(u.name, u);
		return nutlet("1", "user", u.name, "userid", u.id, "nick", u.nick);
	}

	private String timetables(Map<String, String> p) {
		String act = p.getOrDefault("act", "");
		Integer year = number(p.get("year"));
		TreeSet<Integer> set = new TreeSet<>();
		if (act.equals("0")) {
			for (Article a : articles)
				set.add(a.date().getYear());
		} else if ((act.equals("1") || act.equals("2")) && year != null) {
			for (Article a : articles)
				if (a.date().getYear() == year)
					set.add(act.equals("1") ? a.date().getMonthValue() : a.week());
		} else {
			return list("0", List.of());
		}
		List<String> entries = new ArrayList<>();
		for (Integer v : act.equals("1") ? set : set.descendingSet())
			entries.add(el("time", String.valueOf(v)));
		return list(entries.isEmpty() ? "2" : "1", entries);
	}

	private String articlesList(Map<String, String> p) {
		String act = p.getOrDefault("act", ""), date = p.getOrDefault("date", "");
		List<Article> found = new ArrayList<>();
		if (act.equals("0") && number(date) != null) {
			Map<Integer, Article> firstOfMonth = new LinkedHashMap<>();
			for (Article a : articles)
				if (a.date().getYear() == number(date))
					firstOfMonth.putIfAbsent(a.date().getMonthValue(), a);
			found.addAll(firstOfMonth.values());
		} else if (act.equals("1") && date.indexOf('-') > 0) {
			Integer y = number(date.substring(0, date.indexOf('-')));
			Integer m = number(date.substring(date.indexOf('-') + 1));
			if (y == null || m == null)
				return list("0", List.of());
			for (Article a : articles)
				if (a.date().getYear() == y && a.date().getMonthValue() == m)
					found.add(a);
		} else if (act.equals("2") && number(date) != null && number(p.get("week")) != null) {
			for (Article a : articles)
				if (a.date().getYear() == number(date) && a.week() == number(p.get("week")))
					found.add(a);
		} else {
			return list("0", List.of());
		}
		return items(found);
	}

	private String mylist(Map<String, String> p) {
		User u = user(p);
		if (u == null)
			return list("0", List.of());
		List<Article> bought = new ArrayList<>();
		for (String aid : u.bought)
			bought.add(byAid.get(aid));
		bought.sort(Comparator.comparing(Article::date).reversed());
		return page(bought, p.get("idx"));
	}

	private String collection(Map<String, String> p) {
		User u = user(p);
		if (u == null)
			return list("0", List.of());
		List<Article> collected = new ArrayList<>();
		for (String aid : u.collected)
			collected.add(byAid.get(aid));
		return page(collected, p.get("idx"));
	}

	private String page(List<Article> all, String idxParam) {
		Integer idx = number(idxParam);
		if (idx == null || idx < 1)
			return list("0", List.of());
		long from = (long) (idx - 1) * PAGE;
		if (from >= all.size())
			return items(List.of());
		return items(all.subList((int) from, (int) Math.min(all.size(), from + PAGE)));
	}

	private String productsList() {
		List<String> entries = new ArrayList<>();
		for (Product pr : products)
			entries.add("<product>" + el("pid", pr.pid()) + el("title", pr.title()) + el("price", pr.price())
					+ "</product>");
		return list(entries.isEmpty() ? "2" : "1", entries);
	}

	private String buy(Map<String, String> p) {
		User u = user(p);
		Product pr = null;
		for (Product x : products)
			if (x.pid().equals(p.get("pid")))
				pr = x;
		if (u == null || pr == null)
			return nutlet("0");
		LocalDate today = LocalDate.now();
		LocalDate from = u.end == null || u.end.isBefore(today) ? today : u.end;
		u.end = from.plusDays(pr.days());
		u.remain += pr.articles();
		return nutlet("1");
	}

	private String storeFeedback(Map<String, String> p) {
		String content = p.getOrDefault("content", "");
		if (content.isBlank())
			return nutlet("0");
		Map<String, String> m = new LinkedHashMap<>();
		m.put("user", p.getOrDefault("user", ""));
		m.put("link", p.getOrDefault("link", ""));
		m.put("content", content);
		feedback.add(m);
		return nutlet("1");
	}

	private String reset(Map<String, String> p) {
		User u = usersByName.get(p.getOrDefault("user", ""));
		if (u == null)
			return nutlet("0");
		String chars = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++)
			sb.append(chars.charAt(random.nextInt(chars.length())));
		u.pass = sb.toString();
		lastResetPassword = u.pass;
		System.out.println("StubServer: new password for " + u.name + ": " + u.pass);
		return nutlet("1");
	}

	private String password(Map<String, String> p) {
		User u = user(p);
		String pass = p.getOrDefault("pass", "");
		if (u == null || pass.isEmpty())
			return nutlet("0");
		u.pass = pass;
		return nutlet("1");
	}

	private String enddate(Map<String, String> p) {
		User u = user(p);
		if (u == null)
			return nutlet("0");
		return nutlet("1", "end_date", u.end == null ? "" : u.end.toString(), "remain", String.valueOf(u.remain));
	}

	private String pics() {
		List<String> entries = new ArrayList<>();
		for (int i = articles.size() - 1; i >= 0 && entries.size() < PICS; i--)
			entries.add("<article>" + el("pic", articles.get(i).f().get("pic")) + "</article>");
		return list(entries.isEmpty() ? "2" : "1", entries);
	}

	/** A plain PNG in a colour of its own for each article, or null for an unknown aid. */
	private byte[] picture(String aid) throws IOException {
		if (!byAid.containsKey(aid))
			return null;
		int w = 480, h = 300;
		float hue = (float) ((Math.abs(aid.hashCode()) * 0.6180339887) % 1.0);
		int[] px = new int[w * h];
		Arrays.fill(px, Color.HSBtoRGB(hue, 0.45f, 0.85f));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, w, h, px, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- helpers

	private User user(Map<String, String> p) {
		String id = p.get("user");
		return id == null ? null : usersById.get(id);
	}

	private static Integer number(String s) {
		try {
			return s == null ? null : Integer.valueOf(s.strip());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static LocalDate date(String s) {
		try {
			return LocalDate.parse(s.strip());
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	private static String[] fields(Article a, String... keys) {
		String[] kv = new String[keys.length * 2];
		for (int i = 0; i < keys.length; i++) {
			kv[2 * i] = keys[i];
			kv[2 * i + 1] = a.f().get(keys[i]);
		}
		return kv;
	}

	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/** One record: res first, then the given key/value pairs. */
	private static String nutlet(String res, String... kv) {
		StringBuilder sb = new StringBuilder(HEAD).append("<nutlet>").append(el("res", res));
		for (int i = 0; i < kv.length; i += 2)
			sb.append(el(kv[i], kv[i + 1]));
		return sb.append("</nutlet>").toString();
	}

	/** A list: the entries, then res last. */
	private static String list(String res, List<String> entries) {
		return HEAD + "<list>" + String.join("", entries) + el("res", res) + "</list>";
	}

	private static String items(List<Article> found) {
		List<String> entries = new ArrayList<>();
		for (Article a : found)
			entries.add("<item>" + el("aid", a.aid()) + el("date", a.f().get("date")) + el("title", a.f().get("title"))
					+ el("pic", a.f().get("pic")) + el("author", a.f().get("author")) + "</item>");
		return list(entries.isEmpty() ? "2" : "1", entries);
	}

	private static String el(String name, String text) {
		return "<" + name + ">" + escape(text) + "</" + name + ">";
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&' -> sb.append("&amp;");
			case '<' -> sb.append("&lt;");
			case '>' -> sb.append("&gt;");
			case '"' -> sb.append("&quot;");
			default -> {
				if (c == '\r')
					sb.append("&#13;"); // kept as it is; a bare CR would be read as a line feed
				else if (c >= 0x20 || c == '\t' || c == '\n')
					sb.append(c); // other control characters are not allowed in XML 1.0
			}
			}
		}
		return sb.toString();
	}
}
