// Stands in for the app's remote back end: the SOAP web services, the two trip form pages and the media/update host.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class StubServer {
	private static final Type LIST = new TypeToken<List<Map<String, String>>>() {}.getType();
	private static final Type MAP = new TypeToken<Map<String, String>>() {}.getType();
	/** Item kinds by type code (protocol.md §5) and the seed list holding them. */
	private static final Object[][] KINDS = { { 1, "attractions" }, { 2, "hotels" }, { 3, "restaurants" }, { 4, "rooms" },
			{ 8, "services" }, { 9, "ecology" }, { 10, "recreations" }, { 11, "shops" }, { 12, "videos" } };
	/** js* services: path stem → type code and the list key of its getAll...Info. */
	private static final Map<String, Integer> JS_TYPE = new HashMap<String, Integer>();
	private static final Map<String, String> JS_KEY = new HashMap<String, String>();
	static {
		String[][] js = { { "jsservices", "8", "jsServices" }, { "jsecology", "9", "jsEcology" },
				{ "jsrecreation", "10", "jsRecreation" }, { "jsshop", "11", "jsShop" }, { "jscharisma", "12", "jinshiCharisma" } };
		for (String[] j : js) {
			JS_TYPE.put(j[0], Integer.valueOf(j[1]));
			JS_KEY.put(j[0], j[2]);
		}
	}

	private final HttpServer server;
	private final File mediaDir;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private String plainReply;
	private final Map<Integer, List<Map<String, String>>> cat = new HashMap<Integer, List<Map<String, String>>>();
	private final Map<String, List<Map<String, String>>> data = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, List<Map<String, String>>> comments = new HashMap<String, List<Map<String, String>>>();
	private final List<String[]> favorites = new ArrayList<String[]>(), shares = new ArrayList<String[]>();
	private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>(),
			applications = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> logs, trips, pics;
	private Map<String, String> version;
	private int nextId = 1;

	private StubServer(int port) throws IOException {
		File seed = new File("stubs/data/seed.json");
		mediaDir = new File(seed.getAbsoluteFile().getParentFile(), "media");
		Reader r = new InputStreamReader(new ByteArrayInputStream(Files.readAllBytes(seed.toPath())), StandardCharsets.UTF_8);
		JsonObject root = gson.fromJson(r, JsonObject.class);
		for (Map.Entry<String, JsonElement> e : root.entrySet()) {
			if (e.getValue().isJsonArray()) data.put(e.getKey(), gson.<List<Map<String, String>>>fromJson(e.getValue(), LIST));
		}
		version = gson.fromJson(root.get("version"), MAP);
		for (Object[] k : KINDS) cat.put((Integer) k[0], list((String) k[1]));
		for (Map<String, String> c : list("comments")) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("author", c.get("author"));
			m.put("content", c.get("content"));
			m.put("plDate", c.get("plDate"));
			m.put("starCnt", c.get("star"));
			commentsOf(Integer.parseInt(c.get("type")), c.get("itemId")).add(m);
		}
		logs = list("travelLogs");
		trips = list("itineraries");
		pics = list("customerPics");
		for (Map<String, String> m : logs) nextId = Math.max(nextId, num(m.get("id")) + 1);
		for (Map<String, String> m : trips) nextId = Math.max(nextId, num(m.get("id")) + 1);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> handle(ex));
		server.start();
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println(s.getPort());
	}

	/** For tests: every SOAP call then answers with this plain text as its result instead of JSON; null restores JSON. */
	public synchronized void replyPlain(String text) {
		plainReply = text;
	}

	/** For tests: the feedback entries saved by saveFeedback ({tel, content}). */
	public synchronized List<Map<String, String>> getFeedback() {
		return feedback;
	}

	/** For tests: the applications saved by saveApply ({tel, content, applyType}). */
	public synchronized List<Map<String, String>> getApplications() {
		return applications;
	}

	private List<Map<String, String>> list(String key) {
		List<Map<String, String>> l = data.get(key);
		if (l == null) data.put(key, l = new ArrayList<Map<String, String>>());
		return l;
	}

	// ---------------------------------------------------------------- HTTP

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			String name = path.substring(path.lastIndexOf('/') + 1), low = path.toLowerCase(Locale.ROOT);
			byte[] body = readAll(ex.getRequestBody());
			if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
				File f = new File(mediaDir, name);
				if ((low.startsWith("/media/") || low.startsWith("/zsmedia/")) && f.isFile()) {
					send(ex, 200, mediaType(name), Files.readAllBytes(f.toPath()));
				} else {
					send(ex, 404, "text/plain", new byte[0]);
				}
			} else if (low.endsWith(".aspx")) {
				String r = form(name.toLowerCase(Locale.ROOT), formFields(body));
				send(ex, r == null ? 404 : 200, "text/plain; charset=utf-8", r == null ? new byte[0] : r.getBytes(StandardCharsets.UTF_8));
			} else {
				soap(ex, name.toLowerCase(Locale.ROOT).replace(".asmx", "").replace("webservice", ""), body);
			}
		} finally {
			ex.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) o.write(b, 0, n);
		return o.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) ex.getResponseBody().write(b);
	}

	private static String mediaType(String n) {
		String e = n.substring(n.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		return e.equals("png") ? "image/png" : e.equals("mp4") ? "video/mp4"
				: e.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	private void soap(HttpExchange ex, String svc, byte[] body) throws IOException {
		String method = "unknown", ns = "http://tempuri.org/", xml;
		int code = 200;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
			Element m = firstChild((Element) doc.getElementsByTagNameNS("*", "Body").item(0));
			method = m.getLocalName();
			if (m.getNamespaceURI() != null) ns = m.getNamespaceURI();
			Map<String, String> p = new HashMap<String, String>();
			for (Element c = firstChild(m); c != null; c = next(c)) p.put(c.getLocalName().trim(), isNull(c) ? null : c.getTextContent());
			String json = plainReply != null ? plainReply : gson.toJson(call(svc, method, p));
			xml = "<" + method + "Response xmlns=\"" + esc(ns) + "\"><" + method + "Result>" + esc(json) + "</" + method
					+ "Result></" + method + "Response>";
		} catch (Exception e) {
			code = 500;
			xml = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(method + ": " + e.getMessage())
					+ "</faultstring></soap:Fault>";
		}
		send(ex, code, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
				+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + xml + "</soap:Body></soap:Envelope>")
				.getBytes(StandardCharsets.UTF_8));
	}

	private static Element firstChild(Node n) {
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c;
		return null;
	}

	private static Element next(Node n) {
		for (Node c = n.getNextSibling(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c;
		return null;
	}

	private static boolean isNull(Element e) {
		NamedNodeMap a = e.getAttributes();
		for (int i = 0; i < a.getLength(); i++) {
			String n = a.item(i).getLocalName(), v = a.item(i).getNodeValue();
			if (("null".equals(n) || "nil".equals(n)) && ("true".equals(v) || "1".equals(v))) return true;
		}
		return false;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> formFields(byte[] b) throws IOException {
		Map<String, String> f = new HashMap<String, String>();
		for (String kv : new String(b, StandardCharsets.UTF_8).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return f;
	}

	// ---------------------------------------------------------------- calls

	private Object call(String svc, String method, Map<String, String> p) {
		String u = nz(p.get("userCode")), m = method.toLowerCase(Locale.ROOT);
		Integer js = JS_TYPE.get(svc);
		if (js != null && m.equals("getdetailbyid")) return detail(js, p.get("id"), u);
		if (js != null && m.equals("getall" + svc + "info")) return obj(JS_KEY.get(svc), rows(cat.get(js), js, u));
		switch (svc + "." + m) {
		case "maininfo.getmaininfo":
			return mainInfo();
		case "maininfo.getallname":
			return allNames();
		case "maininfo.gethotformonthbyid":
			return obj("Detail", Collections.singletonList(find(list("hotForMonth"), p.get("id"))));
		case "attraction.getattractioninfolistrenqi":
			return obj("zhihuijinshi", rows(renqi(1), 1, u));
		case "attraction.getattractioninfolistprice":
			return obj("zhihuijinshi", rows(byPrice(1), 1, u));
		case "attraction.getattinfolistjuli":
			return obj("zhihuijinshi", rows(juli(1, p), 1, u));
		case "attraction.getattractioninfolistbyrange":
			return obj("zhihuijinshi", rows(range(1, p), 1, u));
		case "attraction.getattractioninfobylevel":
			return obj("zhihuijinshi", rows(filter(1, "level", p.get("level")), 1, u));
		case "attraction.getattractioninfobytickettype":
			return obj("zhihuijinshi", rows(filter(1, "ticketType", p.get("ticketType")), 1, u));
		case "attraction.getattractionpricerange":
			return obj("priceRange", list("attractionPriceRange"));
		case "attraction.getattractionlevelrange":
			return obj("levelRange", list("attractionLevelRange"));
		case "attraction.getattractionticketrange":
			return obj("ticketTypeRange", list("attractionTicketRange"));
		case "attraction.getdetailbyattid":
			return detail(1, p.get("attId"), u);
		case "attraction.getnearbyattractions":
			return obj("attractionsMapInfo", nearby(1));
		case "hotel.gethotelinfolistrenqi":
			return obj("zhihuijinshi", rows(renqi(2), 2, u));
		case "hotel.gethotelinfolistprice":
			return obj("zhihuijinshi", rows(byPrice(2), 2, u));
		case "hotel.gethotelinfolistjuli":
			return obj("zhihuijinshi", rows(juli(2, p), 2, u));
		case "hotel.gethotelinfolistbyrange":
			return obj("zhihuijinshi", rows(range(2, p), 2, u));
		case "hotel.gethotelinfobylevel":
			return obj("zhihuijinshi", rows(filter(2, "level", p.get("level")), 2, u));
		case "hotel.gethotelpricerange":
			return obj("priceRange", list("hotelPriceRange"));
		case "hotel.gethotellevelrange":
			return obj("levelRange", list("hotelLevelRange"));
		case "hotel.getdetailbyhotelid":
			return detail(2, p.get("hotelId"), u);
		case "hotel.getdetailbyroomid":
			return detail(4, p.get("roomId"), u);
		case "hotel.getnearbyhotels":
			return obj("hotelsMapInfo", nearby(2));
		case "restaurant.getrestaurantinfolistrenqi":
			return obj("restaurantInfo", rows(renqi(3), 3, u));
		case "restaurant.getrestaurantinfolistprice":
			return obj("restaurantInfo", rows(byPrice(3), 3, u));
		case "restaurant.getrestaurantinfolistjuli":
			return obj("restaurantInfo", rows(juli(3, p), 3, u));
		case "restaurant.getdetailbyrestaurantid":
			return detail(3, p.get("restaurantId"), u);
		case "restaurant.getnearbyrestaurants":
			return obj("restaurantsMapInfo", nearby(3));
		case "favorite.savefavorite":
			return saveMark(favorites, p, u, "收藏");
		case "favorite.deletefavorite":
			return deleteMark(favorites, p, u, "收藏");
		case "favorite.getallfavoritesinfo":
			return marks(favorites, u, "favorites", "favoriteId");
		case "shares.saveshare":
			return saveMark(shares, p, u, "分享");
		case "shares.deleteshare":
			return deleteMark(shares, p, u, "分享");
		case "shares.getallsharesinfo":
			return marks(shares, u, "shares", "shareId");
		case "commentatt.savecommentatt":
			return saveComment(1, p.get("attId"), p);
		case "commentatt.getallcommentatt":
			return obj("comments", commentsOf(1, p.get("attId")));
		case "commenthotel.savecommenthotel":
			return saveComment(2, p.get("hotelId"), p);
		case "commenthotel.getallcommenthotel":
			return obj("comments", commentsOf(2, p.get("hotelId")));
		case "commentrestaurant.savecommentrestaurant":
			return saveComment(3, p.get("restaurantId"), p);
		case "commentrestaurant.getallcommentrestaurant":
			return obj("comments", commentsOf(3, p.get("restaurantId")));
		case "travellog.getalltravellog":
			return obj("travellog", pickAll(mine(logs, "author", u), "id", "title", "subtitle", "insertDate", "viewCnt"));
		case "travellog.deletetravellog":
			return deleteOwn(logs, "author", u, p.get("id"), "日志");
		case "travellog.getdetailbyid":
			return logDetail(p.get("id"));
		case "travellog.savetravellog":
			return saveLog(u, p);
		case "myitinerary.getallmyitinerary":
			return obj("myitinerary", tripRows(u, false));
		case "myitinerary.gettraveltogethercnt":
			return obj("myitinerary", tripRows(u, true));
		case "myitinerary.gettraveltogetherlist":
			return obj("partners", partners(find(trips, p.get("myItineraryId"))));
		case "users.getallcustomerpic":
			return obj("customerpics", pickAll(mine(pics, "userCode", u), "id", "content", "insertdate", "imgurl", "srcimgurl"));
		case "users.getcustomerpicbyid":
			return obj("Detail", pickAll(Collections.singletonList(find(pics, p.get("id"))), "id", "content", "insertdate",
					"imgurl", "srcimgurl"));
		case "feedback.savefeedback":
			return store(feedback, p, "反馈", "tel", "content");
		case "feedback.saveapply":
			return store(applications, p, "申请", "tel", "content", "applyType");
		case "versioncheck.getversioninfo":
			return version;
		default:
			throw new IllegalArgumentException("no such method on " + svc);
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s.trim();
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(nz(s));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> ack(boolean ok, String mesg) {
		return obj("success", ok ? "true" : "false", "mesg", mesg);
	}

	private static Map<String, Object> pick(Map<String, String> m, String... keys) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (String k : keys) if (m.containsKey(k)) r.put(k, m.get(k));
		return r;
	}

	private static List<Map<String, Object>> pickAll(List<Map<String, String>> l, String... keys) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, String> m : l) r.add(pick(m, keys));
		return r;
	}

	private static Map<String, String> find(List<Map<String, String>> l, String id) {
		for (Map<String, String> m : l) if (m.get("id").equals(nz(id))) return m;
		throw new IllegalArgumentException("no item " + id);
	}

	private Map<String, String> item(int t, String id) {
		List<Map<String, String>> l = cat.get(t);
		return l == null ? null : l.stream().filter(m -> m.get("id").equals(nz(id))).findFirst().orElse(null);
	}

	private static List<Map<String, String>> mine(List<Map<String, String>> l, String owner, String u) {
		List<Map<String, String>> r = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : l) if (!u.isEmpty() && u.equals(m.get(owner))) r.add(m);
		return r;
	}

	// ---------------------------------------------------------------- lists and sorts (protocol.md §6.3)

	private List<Map<String, String>> sorted(int t, Comparator<Map<String, String>> c) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>(cat.get(t));
		l.sort(c);
		return l;
	}

	private List<Map<String, String>> renqi(int t) {
		return sorted(t, (a, b) -> num(b.get("viewCount")) - num(a.get("viewCount")));
	}

	private List<Map<String, String>> byPrice(int t) {
		return sorted(t, (a, b) -> num(a.get("price")) - num(b.get("price")));
	}

	private List<Map<String, String>> juli(int t, Map<String, String> p) {
		final double lon, lat;
		try {
			lon = Double.parseDouble(p.get("longitude"));
			lat = Double.parseDouble(p.get("latitude"));
		} catch (RuntimeException e) {
			return renqi(t);
		}
		return sorted(t, Comparator.comparingDouble((Map<String, String> m) -> {
			double dy = Double.parseDouble(m.get("latitude")) - lat;
			double dx = (Double.parseDouble(m.get("longitude")) - lon) * Math.cos(Math.toRadians(lat));
			return dx * dx + dy * dy;
		}));
	}

	private List<Map<String, String>> range(int t, Map<String, String> p) {
		String s = nz(p.get("startPrice")), e = nz(p.get("endPrice"));
		List<Map<String, String>> r = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : renqi(t)) {
			int pr = num(m.get("price"));
			if ((s.isEmpty() || pr >= num(s)) && (e.isEmpty() || pr <= num(e))) r.add(m);
		}
		return r;
	}

	private List<Map<String, String>> filter(int t, String key, String v) {
		List<Map<String, String>> r = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : renqi(t)) if (nz(v).equals(m.get(key))) r.add(m);
		return r;
	}

	private List<Map<String, Object>> rows(List<Map<String, String>> l, int t, String u) {
		List<Map<String, Object>> r = pickAll(l, "id", "title", "address", "level", "price", "haoping", "tel", "imgurl",
				"viewCount", "latitude", "longitude");
		for (Map<String, Object> m : r) m.put("favorite", fav(u, t, (String) m.get("id")));
		return r;
	}

	private List<Map<String, Object>> nearby(int t) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, String> m : cat.get(t)) {
			if (m.containsKey("latitude") && m.containsKey("longitude")) {
				Map<String, Object> x = pick(m, "id", "title", "latitude", "longitude");
				x.put("mapName", m.get("title"));
				r.add(x);
			}
		}
		return r;
	}

	private String fav(String u, int t, String id) {
		return findMark(favorites, u, t, id) != null ? "1" : "0";
	}

	private String shareUrl(int t, String id) {
		return "http://www.service-host.example/app/share.aspx?type=" + t + "&id=" + id;
	}

	/** Detail of one catalogue item: its seed fields plus the computed ones the screens read. */
	private Map<String, Object> detail(int t, String id, String u) {
		Map<String, String> a = item(t, id);
		if (a == null) throw new IllegalArgumentException("no item " + id);
		Map<String, Object> d = new LinkedHashMap<String, Object>(a);
		d.put("favorite", fav(u, t, a.get("id")));
		d.put("shareurl", shareUrl(t, a.get("id")));
		d.put("subTitle", a.get("title"));
		if (t <= 3) d.put("pinglun", String.valueOf(commentsOf(t, a.get("id")).size()));
		if (t == 2) d.put("hotelName", a.get("title"));
		if (t == 3) d.put("restaurantName", a.get("title"));
		if (t == 4) {
			d.put("roomName", a.get("title"));
			d.put("hotelName", item(2, a.get("hotelId")).get("title"));
		}
		return obj("Detail", Collections.singletonList(d));
	}

	private Map<String, Object> mainInfo() {
		Map<String, String> best = null;
		int bt = 0;
		for (int t : new int[] { 1, 2, 3, 10 }) {
			for (Map<String, String> m : cat.get(t)) {
				if (best == null || num(m.get("viewCount")) > num(best.get("viewCount"))) {
					best = m;
					bt = t;
				}
			}
		}
		Map<String, Object> today = pick(best, "id", "title", "imgurl", "viewCount", "description");
		today.put("type", String.valueOf(bt));
		today.put("insertDate", best.get("uploadDate"));
		List<Map<String, String>> hot = new ArrayList<Map<String, String>>(list("hotForMonth"));
		hot.sort((a, b) -> num(b.get("viewCount")) - num(a.get("viewCount")));
		String[] f = { "id", "title", "imgurl", "viewCount" };
		return obj("mainPage", Arrays.asList(obj("recommendToday", Collections.singletonList(today)), obj("hotForMonth", hot),
				obj("hotelRecommend", pickAll(renqi(2).subList(0, 3), f), "restaurantRecommend",
						pickAll(renqi(3).subList(0, 3), f), "attractionRecommend", pickAll(renqi(1).subList(0, 3), f))));
	}

	private Map<String, Object> allNames() {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Object[] k : KINDS) {
			int t = (Integer) k[0];
			if (t != 4) for (Map<String, String> m : cat.get(t)) r.add(obj("name", m.get("title"), "type", String.valueOf(t), "id", m.get("id")));
		}
		return obj("allNameInfo", r);
	}

	// ---------------------------------------------------------------- favorites and shares: {user, type, id, title}

	private static String[] findMark(List<String[]> l, String u, int t, String id) {
		for (String[] m : l) if (m[0].equals(u) && m[1].equals(String.valueOf(t)) && m[2].equals(nz(id))) return m;
		return null;
	}

	/** The type code sent, or (when the client sends none) the one kind holding that id. */
	private int typeOf(Map<String, String> p) {
		if (p.get("type") != null) return Integer.parseInt(p.get("type").trim());
		int found = 0;
		for (Object[] k : KINDS) {
			if (item((Integer) k[0], p.get("attId")) != null) {
				if (found != 0) return 0;
				found = (Integer) k[0];
			}
		}
		return found;
	}

	private Map<String, Object> saveMark(List<String[]> l, Map<String, String> p, String u, String what) {
		if (u.isEmpty()) return ack(false, "请先登录");
		int t = typeOf(p);
		if (findMark(l, u, t, p.get("attId")) != null) return ack(true, "已" + what);
		l.add(new String[] { u, String.valueOf(t), nz(p.get("attId")), p.get("title") });
		return ack(true, what + "成功");
	}

	private Map<String, Object> deleteMark(List<String[]> l, Map<String, String> p, String u, String what) {
		if (u.isEmpty()) return ack(false, "请先登录");
		String[] m = findMark(l, u, typeOf(p), p.get("attId"));
		if (m == null) return ack(false, "没有该" + what);
		l.remove(m);
		return ack(true, "删除成功");
	}

	private Map<String, Object> marks(List<String[]> l, String u, String key, String idKey) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (String[] m : l) {
			if (m[0].equals(u)) {
				Map<String, String> it = item(Integer.parseInt(m[1]), m[2]);
				r.add(obj(idKey, m[2], "name", m[3] != null ? m[3] : it != null ? it.get("title") : "", "type", m[1]));
			}
		}
		return obj(key, r);
	}

	// ---------------------------------------------------------------- comments, logs, trips, feedback

	private List<Map<String, String>> commentsOf(int t, String id) {
		String k = t + ":" + nz(id);
		List<Map<String, String>> l = comments.get(k);
		if (l == null) comments.put(k, l = new ArrayList<Map<String, String>>());
		return l;
	}

	private static String now(String fmt) {
		return new SimpleDateFormat(fmt, Locale.ROOT).format(new Date());
	}

	private Map<String, Object> saveComment(int t, String id, Map<String, String> p) {
		if (nz(p.get("author")).isEmpty()) return ack(false, "请先登录");
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("author", nz(p.get("author")));
		c.put("content", nz(p.get("content")));
		c.put("plDate", now("yyyy-MM-dd"));
		c.put("starCnt", String.valueOf(Integer.parseInt(nz(p.get("star")))));
		commentsOf(t, id).add(c);
		return ack(true, "评论成功");
	}

	private Map<String, Object> saveLog(String u, Map<String, String> p) {
		if (u.isEmpty()) return ack(false, "请先登录");
		Map<String, String> l = new LinkedHashMap<String, String>();
		l.put("id", String.valueOf(nextId++));
		l.put("author", u);
		l.put("title", nz(p.get("title")));
		l.put("subtitle", nz(p.get("subtitle")));
		l.put("content", nz(p.get("content")));
		l.put("insertDate", now("yyyy-MM-dd HH:mm"));
		l.put("viewCnt", "0");
		logs.add(l);
		return ack(true, "保存成功");
	}

	private Map<String, Object> logDetail(String id) {
		Map<String, String> l = find(logs, id);
		Map<String, Object> d = new LinkedHashMap<String, Object>(l);
		d.put("shareurl", shareUrl(12, l.get("id")));
		return obj("Detail", Collections.singletonList(d));
	}

	private Map<String, Object> deleteOwn(List<Map<String, String>> l, String owner, String u, String id, String what) {
		if (u.isEmpty()) return ack(false, "请先登录");
		for (Map<String, String> m : mine(l, owner, u)) {
			if (m.get("id").equals(nz(id))) {
				l.remove(m);
				return ack(true, "删除成功");
			}
		}
		return ack(false, "没有该" + what);
	}

	private List<Map<String, String>> together(Map<String, String> trip) {
		List<Map<String, String>> r = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : trips) {
			if (!o.get("userCode").equals(trip.get("userCode")) && o.get("attId").equals(trip.get("attId"))
					&& o.get("playDate").equals(trip.get("playDate"))) r.add(o);
		}
		return r;
	}

	private List<Map<String, Object>> tripRows(String u, boolean cnt) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, String> t : mine(trips, "userCode", u)) {
			Map<String, String> a = item(1, t.get("attId"));
			Map<String, Object> x = obj("id", t.get("id"), "attId", t.get("attId"), "title", a.get("title"), "imgurl",
					a.get("imgurl"), "address", a.get("address"), "levelname", a.get("level"), "playdate", t.get("playDate"),
					"remark", t.get("remark"));
			if (cnt) x.put("togethercnt", String.valueOf(together(t).size()));
			r.add(x);
		}
		return r;
	}

	private List<Map<String, Object>> partners(Map<String, String> trip) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, String> o : together(trip)) {
			r.add(obj("userCode", o.get("userCode"), "title", item(1, o.get("attId")).get("title"), "playdate",
					o.get("playDate"), "remark", o.get("remark")));
		}
		return r;
	}

	/** P1 myitineraryadd.aspx (create, or update with id) and P2 myitinerarydel.aspx; "" on failure. */
	private String form(String page, Map<String, String> f) {
		String u = nz(f.get("usercode")), id = nz(f.get("id"));
		if (!page.equals("myitineraryadd.aspx") && !page.equals("myitinerarydel.aspx")) return null;
		if (u.isEmpty()) return "";
		Map<String, String> t = null;
		for (Map<String, String> m : mine(trips, "userCode", u)) if (m.get("id").equals(id)) t = m;
		if (page.equals("myitinerarydel.aspx")) {
			if (t == null) return "";
			trips.remove(t);
			return "{\"success\":\"true\"}";
		}
		if (item(1, f.get("attId")) == null || (t == null && !id.isEmpty())) return "";
		if (t == null) {
			t = new LinkedHashMap<String, String>();
			t.put("id", String.valueOf(nextId++));
			t.put("userCode", u);
			trips.add(t);
		}
		t.put("attId", nz(f.get("attId")));
		t.put("playDate", nz(f.get("playDate")));
		t.put("remark", nz(f.get("remark")));
		return "{\"success\":\"true\",\"id\":\"" + t.get("id") + "\"}";
	}

	private Map<String, Object> store(List<Map<String, String>> l, Map<String, String> p, String what, String... keys) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String k : keys) m.put(k, nz(p.get(k)));
		l.add(m);
		return ack(true, what + "成功");
	}
}
