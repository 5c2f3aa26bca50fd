// Stand-in for the app's own server: a small JDK HTTP program, reached as the app's HTTP proxy, answering
// every endpoint the app calls from stubs/stubserver/seed.json and keeping changes in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppServer {
	private final HttpServer server;
	private final JSONObject db;
	private int orderSeq;
	private final Map<String, Integer> counts = new HashMap<String, Integer>();

	private AppServer(HttpServer server, JSONObject db) {
		this.server = server;
		this.db = db;
	}

	/** Loads the seed afresh and serves it on the port (0 = a free one). */
	public static AppServer start(int port) throws IOException {
		JSONObject db;
		try {
			db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/stubserver/seed.json")), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		AppServer app = new AppServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), db);
		app.server.createContext("/", app::handle);
		app.server.start();
		return app;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The live data: users (collections, coupons), "orders", "groupOrders", "activeCount". */
	public JSONObject data() {
		return db;
	}

	/** How many requests to the path (without "/jiaxiao/") were answered. */
	public synchronized int count(String path) {
		Integer n = counts.get(path);
		return n == null ? 0 : n;
	}

	public static void main(String[] args) throws IOException {
		AppServer app = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("AppServer listening on " + app.port());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/(jiaxiao/)?", "");
		Path pic = Paths.get("stubs/stubserver", path);
		if (path.matches("\\w+\\.(png|jpg)") && Files.isRegularFile(pic)) {
			// the seed's picture URLs: placeholder pictures kept beside seed.json
			send(ex, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(pic));
			return;
		}
		Map<String, String> q = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), q);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
		Object out;
		try {
			out = answer(path, q);
		} catch (JSONException | RuntimeException e) {
			out = fail();
		}
		if (out == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		send(ex, (out instanceof String ? "text/html" : "application/json") + "; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
		counts.put(path, count(path) + 1);
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static void parse(String s, Map<String, String> q) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	private Object answer(String path, Map<String, String> q) throws JSONException {
		JSONObject u = user(q), d = new JSONObject(), rec;
		String city = cityId(q.get("city"));
		JSONArray a = new JSONArray();
		switch (path) {
		case "updateStudentActive.do":
			db.put("activeCount", db.optInt("activeCount") + 1);
			break;
		case "student/getHomePageImg.do":
			d.put("rollList", db.get("rollList")).put("question", db.get("question"));
			break;
		case "student/getHomePageClassInfo.do":
			for (JSONObject c : rows("studentClasses", "cityId", city)) a.put(pick(c, "classType", "studentClassId"));
			d.put("form", a);
			break;
		case "getCountys.do":
			for (JSONObject c : rows("countys", "cityId", city)) a.put(pick(c, "countyId", "countyName"));
			d.put("countys", a);
			break;
		case "student/getCitys.do":
			for (JSONObject c : rows("citys", null, null)) a.put(pick(c, "city", "cityId"));
			d.put("citys", a);
			break;
		case "student/getUserInfo.do":
			if (u == null) return fail();
			d = pick(u, "userId", "phone", "user_2", "recommendCount", "name");
			break;
		case "student/getPersonalInfo.do":
			if (u == null) return fail();
			d.put("messageCount", newer(u, "messages", q.get("messageLastTime")));
			d.put("couponCount", newer(u, "coupons", q.get("couponLastTime")));
			d.put("courseCount", newer(u, "courses", q.get("courseLastTime")));
			break;
		case "student/getClassComparisonInfo.do": {
			JSONObject sc = find("studentClasses", "studentClassId", q.get("studentClassId"));
			if (sc == null || (!empty(q.get("city")) && !sc.getString("cityId").equals(city))) return fail();
			d.put("coachesClassInfo", new JSONObject().put("title", sc.getString("classType")));
			a.put(new JSONObject().put("title", "班型").put("paramsName", "classId").put("c1", sc.get("c1")).put("c2", sc.get("c2")));
			for (JSONObject s : rows("screens", "cityId", sc.getString("cityId"))) a.put(pick(s, "title", "paramsName", "list"));
			d.put("paramsMap", a);
			break;
		}
		case "student/getClassCoachesInfoScreen.do": {
			List<JSONObject> list = offers(q.get("classId"));
			if (list == null) return fail();
			JSONArray map = new JSONArray();
			List<String> schools = new ArrayList<String>();
			for (JSONObject r : list) {
				boolean ok = empty(q.get("name")) || r.getString("name").contains(q.get("name"));
				for (Map.Entry<String, String> e : q.entrySet()) {
					JSONObject s = find("screens", "paramsName", e.getKey());
					if (s != null) ok &= match(r, e.getKey(), s.getString("match"), e.getValue());
				}
				if (!ok) continue;
				a.put(coachRow(r));
				if (schools.contains(r.getString("fahrschuleId"))) continue;
				schools.add(r.getString("fahrschuleId"));
				map.put(pick(r, "schoolName", "fahrschuleId", "latitude", "longitude", "classId"));
			}
			d.put("coachesClassInfo", a).put("coachesClassMap", map);
			break;
		}
		case "student/getOneClassCoachesInfo.do": {
			List<JSONObject> list = offers(q.get("classId"));
			if (list == null) return fail();
			for (JSONObject r : list)
				if (match(r, "countyId", "eq", q.get("countyId")) && match(r, "workYear", "min", q.get("year")) && match(r, "price", "range", q.get("price")))
					a.put(coachRow(r));
			d.put("coachesClassInfo", a);
			break;
		}
		case "student/getCoachesList.do": {
			List<JSONObject> list = offers(q.get("classId"));
			JSONObject school = find("schools", "fahrschuleId", q.get("fahrschuleId"));
			if (list == null || school == null) return fail();
			for (JSONObject r : list) if (match(r, "fahrschuleId", "eq", q.get("fahrschuleId"))) a.put(coachRow(r));
			d = pick(school, "latitude", "longitude", "address", "schoolName").put("coaches", a);
			break;
		}
		case "student/getOneCoachAndClassPriceInfo.do":
			if ((rec = offer(q)) == null) return fail();
			d.put("oneCoachesClassInfo", pick(rec, "name", "age", "workYear", "carModel", "schoolName", "latitude", "longitude", "address",
					"coachesno", "attentionCount", "personalPhotoUrl", "classType", "price").put("sexName", rec.getInt("sex") == 1 ? "女" : "男"));
			recommend(d, rec, u);
			d.put("isCollect", u != null && indexOf(arr(u, "collections"), rec.getString("coachesId"), null) >= 0 ? 1 : 0);
			break;
		case "CollectionCoaches.do":
			if (u == null || (rec = offer(q)) == null || indexOf(arr(u, "collections"), rec.getString("coachesId"), null) >= 0) return fail();
			arr(u, "collections").put(pick(rec, "coachesId", "classId"));
			break;
		case "CancelCollectCoaches.do": {
			int i = u == null ? -1 : indexOf(arr(u, "collections"), q.get("coachesId"), null);
			if (i < 0) return fail();
			arr(u, "collections").remove(i);
			break;
		}
		case "studentPayCoaches.do": {
			if (u == null) return fail();
			JSONArray paid = arr(u, "paid");
			for (int i = 0; i < paid.length(); i++) {
				JSONObject p = paid.getJSONObject(i);
				if ((rec = offer(p.getString("coachesId"), p.getString("classId"))) == null) continue;
				a.put(pick(rec, "sex", "classId", "name", "age", "workYear", "carModel", "schoolName", "price", "classType", "latitude",
						"longitude", "address", "coachesno", "personalPhotoUrl").put("userId", rec.getString("coachesId")));
			}
			d.put("collectCount", arr(u, "collections").length()).put("coachesList", a);
			break;
		}
		case "student/getCoachesClassChargeDetal.do": {
			if ((rec = offer(q)) == null) return fail();
			JSONObject sc = classOf(rec.getString("classId"));
			JSONArray fees = sc.getJSONArray("fees");
			int rest = rec.getInt("price");
			for (int i = 0; i < fees.length(); i++) {
				a.put(fees.getJSONObject(i));
				rest -= fees.getJSONObject(i).getInt("price");
			}
			a.put(new JSONObject().put("title", "培训费").put("content", rec.getString("text")).put("price", rest));
			int total = 0;
			for (int i = 0; i < a.length(); i++) total += a.getJSONObject(i).getInt("price");
			d.put("ChargeDetail", a).put("totalPrice", total).put("retakePrice", sc.getString("retakePrice"));
			d.put("paySuccess", u != null && indexOf(arr(u, "paid"), rec.getString("coachesId"), rec.getString("classId")) >= 0);
			recommend(d, rec, u);
			break;
		}
		case "student/createStudentOrder.do":
			if (u == null || (rec = offer(q)) == null) return fail();
			d.put("orderNum", "S" + (100000 + ++orderSeq)).put("isStudent", u.optBoolean("enrolled") ? 1 : 0);
			arr(db, "orders").put(pick(rec, "coachesId", "classId", "price").put("orderNum", d.get("orderNum"))
					.put("userId", u.get("userId")).put("isProtect", q.get("isProtect")));
			break;
		case "student/getCouponList.do": {
			if (u == null) return fail();
			JSONArray cs = arr(u, "coupons");
			for (int i = 0; i < cs.length(); i++)
				if (!cs.getJSONObject(i).optBoolean("used"))
					a.put(pick(cs.getJSONObject(i), "id", "couponType", "type", "msg", "price", "count", "validityTime"));
			d.put("couponList", a);
			break;
		}
		case "student/userZeroCoupon.do": {
			JSONObject c = null;
			JSONArray cs = u == null ? a : arr(u, "coupons");
			for (int i = 0; i < cs.length(); i++)
				if (cs.getJSONObject(i).getString("id").equals(q.get("id"))) c = cs.getJSONObject(i);
			if (c == null || c.getInt("couponType") != 1 || c.getInt("type") != 1 || c.optBoolean("used")) return fail();
			c.put("used", true);
			d.put("msg", "已成功使用" + c.getString("msg"));
			break;
		}
		case "student/groupPurchase.do":
			if (u != null && u.optBoolean("enrolled")) return result(-2, d);
			d = u != null && u.has("group") ? new JSONObject(u.getJSONObject("group").toString()) : d.put("groupType", 0);
			break;
		case "student/group/getGroupCityCountyPrice.do":
			if (empty(q.get("county"))) {
				if (city.isEmpty()) break;
				for (JSONObject c : rows("countys", "cityId", city)) a.put(groupPrice(c));
				d.put("countyPriceList", a);
			} else {
				for (JSONObject c : rows("countys", "cityId", city))
					if (c.getString("countyName").equals(q.get("county").trim())) d.put("countyGroupPrice", groupPrice(c));
			}
			break;
		case "student/payGroupOrder.do": {
			JSONObject c = find("countys", "countyId", q.get("countyId"));
			int type = empty(q.get("groupType")) ? 0 : Integer.parseInt(q.get("groupType"));
			if (c == null || type < 1 || type > 4 || empty(q.get("paymentMethod")) || empty(q.get("name")) || empty(q.get("phoneNum"))) return fail();
			d.put("orderNum", "G" + (100000 + ++orderSeq)).put("price", c.getJSONArray("groupPrice").getInt(type - 1));
			JSONObject o = new JSONObject(d.toString()).put("countyId", q.get("countyId")).put("groupType", type).put("userId", u == null ? 0 : u.get("userId"));
			for (String k : new String[] {"paymentMethod", "name", "phoneNum"}) o.put(k, q.get(k));
			arr(db, "groupOrders").put(o);
			break;
		}
		case "classIntroduction.do": {
			JSONObject sc = find("studentClasses", "studentClassId", q.get("studentClassId"));
			return page((sc == null ? "班型" : sc.getString("classType")) + "介绍");
		}
		case "groupon/startStudy.do":
			return page("现在就学车");
		case "consult.do":
			return page("在线咨询");
		default:
			return null;
		}
		return result(0, d);
	}

	private static String page(String title) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
	}

	private static JSONObject result(int code, JSONObject data) {
		try {
			return new JSONObject().put("errorCode", code).put("data", data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject fail() {
		return result(1, new JSONObject());
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) if (src.has(k)) o.put(k, src.get(k));
		return o;
	}

	/** The array under key, created when missing. */
	private static JSONArray arr(JSONObject o, String key) throws JSONException {
		if (!o.has(key)) o.put(key, new JSONArray());
		return o.getJSONArray(key);
	}

	/** Rows of a seed table whose key equals value (all rows when key is null). */
	private List<JSONObject> rows(String table, String key, String value) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray t = db.getJSONArray(table);
		for (int i = 0; i < t.length(); i++)
			if (key == null || t.getJSONObject(i).optString(key).equals(value)) list.add(t.getJSONObject(i));
		return list;
	}

	private JSONObject find(String table, String key, String value) throws JSONException {
		List<JSONObject> list = rows(table, key, value);
		return value == null || list.isEmpty() ? null : list.get(0);
	}

	/** The city's id, "" for an unknown or missing city ("市" ignored). */
	private String cityId(String city) throws JSONException {
		JSONObject c = city == null ? null : find("citys", "city", city.replace("市", "").trim());
		return c == null ? "" : c.getString("cityId");
	}

	/** The logged-in user: "userId" (or "studentId") parameter. */
	private JSONObject user(Map<String, String> q) throws JSONException {
		String id = q.containsKey("userId") ? q.get("userId") : q.get("studentId");
		for (JSONObject u : rows("users", null, null)) if (u.getString("userId").equals(id)) return u;
		return null;
	}

	/** Items of the user's list with a time after last ("" or null = all). */
	private static int newer(JSONObject u, String key, String last) throws JSONException {
		JSONArray a = arr(u, key);
		int n = 0;
		for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("time").compareTo(last == null ? "" : last) > 0) n++;
		return n;
	}

	/** Index of the {coachesId, classId} entry (classId null = any class), -1 when absent. */
	private static int indexOf(JSONArray a, String coachesId, String classId) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			if (o.getString("coachesId").equals(coachesId) && (classId == null || o.getString("classId").equals(classId))) return i;
		}
		return -1;
	}

	/** The student class (category) holding the class id in its c1 or c2 list. */
	private JSONObject classOf(String classId) throws JSONException {
		for (JSONObject sc : rows("studentClasses", null, null))
			for (String t : new String[] {"c1", "c2"})
				for (int i = 0; i < sc.getJSONArray(t).length(); i++)
					if (sc.getJSONArray(t).getJSONObject(i).getString("param").equals(classId)) return sc;
		return null;
	}

	/** Every coach teaching the class, as a record of coach, school and class (cheapest first); null for an unknown class. */
	private List<JSONObject> offers(String classId) throws JSONException {
		JSONObject sc = classId == null ? null : classOf(classId);
		if (sc == null) return null;
		String text = "";
		for (String t : new String[] {"c1", "c2"})
			for (int i = 0; i < sc.getJSONArray(t).length(); i++)
				if (sc.getJSONArray(t).getJSONObject(i).getString("param").equals(classId)) text = sc.getJSONArray(t).getJSONObject(i).getString("text");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : rows("coaches", null, null)) {
			if (!c.getJSONObject("classes").has(classId)) continue;
			JSONObject r = new JSONObject(c.toString());
			JSONObject s = find("schools", "fahrschuleId", c.getString("fahrschuleId"));
			for (String k : new String[] {"schoolName", "address", "latitude", "longitude", "countyId"}) r.put(k, s.get(k));
			int fans = 0;
			for (JSONObject u : rows("users", null, null)) if (indexOf(arr(u, "collections"), c.getString("coachesId"), null) >= 0) fans++;
			r.put("attentionCount", c.getInt("attentionCount") + fans).put("price", c.getJSONObject("classes").getInt(classId));
			r.put("classId", classId).put("classType", sc.getString("classType")).put("text", text).remove("classes");
			list.add(r);
		}
		list.sort((x, y) -> x.optInt("price") - y.optInt("price"));
		return list;
	}

	private JSONObject offer(String coachesId, String classId) throws JSONException {
		List<JSONObject> list = offers(classId);
		if (list != null) for (JSONObject r : list) if (r.getString("coachesId").equals(coachesId)) return r;
		return null;
	}

	private JSONObject offer(Map<String, String> q) throws JSONException {
		return offer(q.get("coachesId"), q.get("classId"));
	}

	/** eq: same text; range "lo-hi" (either end may be empty); min: at least. Empty value = no filter. */
	private static boolean match(JSONObject r, String field, String how, String v) {
		if (empty(v)) return true;
		if (how.equals("eq")) return r.optString(field).equals(v);
		int x = r.optInt(field);
		if (how.equals("min")) return x >= Integer.parseInt(v);
		String[] lh = v.split("-", -1);
		return (lh[0].isEmpty() || x >= Integer.parseInt(lh[0])) && (lh.length < 2 || lh[1].isEmpty() || x <= Integer.parseInt(lh[1]));
	}

	private static JSONObject coachRow(JSONObject r) throws JSONException {
		return pick(r, "coachesId", "name", "workYear", "price", "recommendCoaches", "latitude", "longitude", "hpcount", "attentionCount",
				"starIconUrl", "personalPhotoUrl");
	}

	/** Recommend coupons: the coach's (one when the coach is recommended) and the student's (the user's recommend count). */
	private void recommend(JSONObject d, JSONObject rec, JSONObject u) throws JSONException {
		JSONObject r = db.getJSONObject("recommend");
		d.put("coachesRecommend", pick(r.getJSONObject("coach"), "price", "msg").put("count", rec.optInt("recommendCoaches")));
		d.put("studentRecommend", pick(r.getJSONObject("student"), "price", "msg").put("count", u == null ? 0 : u.optInt("recommendCount")));
	}

	private static JSONObject groupPrice(JSONObject county) throws JSONException {
		JSONArray prices = county.getJSONArray("groupPrice"), list = new JSONArray();
		for (int i = 0; i < prices.length(); i++)
			list.put(new JSONObject().put("groupType", i + 1).put("price", prices.getInt(i)).put("countyId", county.getString("countyId")));
		return new JSONObject().put("groupCountyName", county.getString("countyName")).put("priceList", list);
	}
}
