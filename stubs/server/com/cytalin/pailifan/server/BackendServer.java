/* Stand-in for the app's backend, which cannot be had: a small working replacement on the JDK's
 * com.sun.net.httpserver and org.json. It serves every endpoint the app calls (POST form field "json",
 * UTF-8 JSON replies, error "0" on success), keeps members, SMS codes, receipts, wallet, bank cards,
 * favourites and follows in memory, seeded from seed.json beside this file, and serves the images and
 * pages whose URLs it hands out. SMS codes are printed on System.out. Run alone: BackendServer [port]. */
package com.cytalin.pailifan.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer implements HttpHandler {
	private static final int PAGE = 10;
	private HttpServer http;
	private ServerSocket front;
	private ExecutorService pool;
	private String base;
	private JSONObject seed;
	private final Map<String, JSONObject> members = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>(), follows = new HashMap<>(), pending = new HashMap<>();
	private final List<JSONObject> tasks = new ArrayList<>(), pays = new ArrayList<>(), cards = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>(), pngs = new HashMap<>();
	private final Set<String> favs = new LinkedHashSet<>();
	private final List<JSONObject> shares = new ArrayList<>();
	private final Random rnd = new Random();
	private int seq = 1000;
	/** Endpoints whose next request waits (once each) until its latch opens or its time runs out, as a slow network does. */
	private final Map<String, Object[]> held = new ConcurrentHashMap<>();

	public static BackendServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		BackendServer s = new BackendServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		s.base = "http://127.0.0.1:" + s.front.getLocalPort() + "/";
		InputStream in = BackendServer.class.getResourceAsStream("seed.json");
		if (in == null) in = new FileInputStream("stubs/server/com/cytalin/pailifan/server/seed.json");
		try {
			s.seed = new JSONObject(new String(readAll(in), UTF_8).replace("~/", s.base));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		s.http.createContext("/", s);
		s.http.setExecutor(s.pool = Executors.newCachedThreadPool());
		s.http.start();
		s.pool.execute(s::accept);
		return s;
	}

	/* The JDK server refuses request paths that start with "//" (the app posts to PATH + "/shareMarket"), so the
	 * port it is reached on is a front socket that squeezes the slashes of each connection's request line and
	 * relays the connection to the server (replies say Connection: close, one request per connection). */
	private void accept() {
		try {
			while (true) {
				Socket c = front.accept();
				pool.execute(() -> relay(c));
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	private void relay(Socket c) {
		try (Socket cs = c; Socket s = new Socket("127.0.0.1", http.getAddress().getPort())) {
			InputStream ci = c.getInputStream();
			OutputStream so = s.getOutputStream();
			ByteArrayOutputStream l = new ByteArrayOutputStream();
			for (int b; (b = ci.read()) != -1 && b != '\n'; ) l.write(b);
			so.write((new String(l.toByteArray(), ISO_8859_1).replaceFirst(" /+", " /") + "\n").getBytes(ISO_8859_1));
			pool.execute(() -> {
				try {
					copy(ci, so);
					s.shutdownOutput();
				} catch (IOException e) {
					// the other side closed
				}
			});
			copy(s.getInputStream(), c.getOutputStream());
		} catch (IOException e) {
			// the client went away
		}
	}

	public int port() {
		return front.getLocalPort();
	}

	public String baseUrl() {
		return base;
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last SMS code issued for phone and flag, not yet used (the phone that would get it is the console). */
	public synchronized String smsCode(String phone, String flag) {
		return codes.get(phone + "/" + flag);
	}

	/** Holds the next request to the endpoint until the returned latch opens, or at most millis. */
	public CountDownLatch holdOnce(String endpoint, long millis) {
		CountDownLatch go = new CountDownLatch(1);
		held.put(endpoint, new Object[] {go, millis});
		return go;
	}

	/** The share confirmations (shareGame) received so far, each the param the app was handed, as sent. */
	public synchronized List<JSONObject> shares() {
		return new ArrayList<>(shares);
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in at " + s.baseUrl());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
		String[] type = {"application/json; charset=utf-8"};
		byte[] body = readAll(ex.getRequestBody()), out;
		Object[] hold = held.remove(path);
		if (hold != null) {
			try {
				((CountDownLatch) hold[0]).await((Long) hold[1], TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		synchronized (this) {
			out = serve(ex, path, body, type);
		}
		if (out == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type[0]);
			ex.getResponseHeaders().set("Connection", "close");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		}
		ex.close();
	}

	private byte[] serve(HttpExchange ex, String path, byte[] body, String[] type) {
		try {
			if (path.startsWith("img/")) {
				type[0] = "image/png";
				return png(path.substring(4));
			} else if (path.startsWith("up/")) {
				byte[] b = files.get(path.substring(3));
				String t = b == null ? null : URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(b));
				type[0] = t == null ? "image/jpeg" : t;
				return b;
			} else if (path.startsWith("page/")) {
				String h = page(path.substring(5), form(ex.getRequestURI().getRawQuery()));
				type[0] = "text/html; charset=utf-8";
				return h == null ? null : h.getBytes(UTF_8);
			} else {
				Map<String, String> f = new HashMap<>();
				Map<String, byte[]> parts = new LinkedHashMap<>();
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, f, parts);
				else f.putAll(form(new String(body, UTF_8)));
				String j = f.get("json");
				JSONObject r = call(path, j == null || j.trim().isEmpty() ? new JSONObject() : new JSONObject(j), parts);
				return (r == null ? err("404", "未知接口: " + path) : r).toString().getBytes(UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return ("{\"error\":\"500\",\"description\":" + JSONObject.quote(e.toString()) + "}").getBytes(UTF_8);
		}
	}

	private JSONObject call(String n, JSONObject q, Map<String, byte[]> parts) throws Exception {
		final JSONObject m = members.get(mid(q));
		final String mi = m == null ? "" : m.getString("id");
		int p = Math.max(1, q.optInt("page", 1));
		switch (n) {
		case "importantNotice":
			return ok("list", seed.getJSONObject("notice"));
		case "getAds": {
			String t = q.optString("id_ad_type", "1");
			JSONArray ads = new JSONArray();
			for (JSONObject a : list("ads"))
				if (a.getString("id_ad_type").equals(t) && in(a.getString("city"), q.optString("city")))
					ads.put(o("img", a.getString("img"), "go_type", a.getString("go_type"), "go_to_value", a.getString("go_to_value")));
			if (!"2".equals(t)) return ok("ads", ads);
			return ads.length() == 0 ? err("1", "暂无广告") : ok().put("img", ads.getJSONObject(0).getString("img"))
					.put("go_type", ads.getJSONObject(0).getString("go_type")).put("go_to_value", ads.getJSONObject(0).getString("go_to_value"));
		}
		case "checkMsg": {
			int c = 0;
			for (JSONObject t : mine(tasks, mi)) if ("4".equals(t.getString("status"))) c++;
			return ok("notice", "0", "active_count", "" + c);
		}
		case "get_my_city": {
			String name = q.optString("city").replace("市", "");
			JSONObject c = list("cities").get(0);
			for (JSONObject x : list("cities")) if (!name.isEmpty() && name.startsWith(x.getString("name"))) c = x;
			return ok("id", c.getString("id"), "photo_icon_url", c.getString("icon"));
		}
		case "checkPhone": {
			String ph = q.optString("phone");
			if (!ph.matches("1\\d{10}")) return err("1", "请输入正确的手机号");
			return find("phone", ph) != null ? err("1", "该手机号已注册") : ok("description", "该手机号可以注册");
		}
		case "sendCode": {
			String ph = q.optString("phone"), f = q.optString("flag");
			if (!ph.matches("1\\d{10}")) return err("1", "请输入正确的手机号");
			if (("2".equals(f) || "5".equals(f)) && find("phone", ph) == null) return err("1", "该手机号未注册");
			String c = String.format("%06d", rnd.nextInt(1000000));
			codes.put(ph + "/" + f, c);
			System.out.println("SMS code for " + ph + " (flag " + f + "): " + c);
			return ok("description", "验证码已发送");
		}
		case "register": {
			String ph = q.optString("phone"), pw = q.optString("password");
			if (!ph.matches("1\\d{10}") || pw.isEmpty()) return err("1", "请输入手机号和密码");
			if (find("phone", ph) != null) return err("1", "该手机号已注册");
			if (!code(ph, "1", q)) return err("1", "验证码错误");
			JSONObject x = member(ph, pw, "", "用户" + ph.substring(7), "");
			x.put("sex", q.optString("sex", "0")).put("age", q.optString("age_range"));
			return ok("description", "注册成功");
		}
		case "login": {
			JSONObject x = find("phone", q.optString("phone"));
			if (x == null || x.getString("password").isEmpty() || !x.getString("password").equals(q.optString("password")))
				return err("1", "手机号或密码错误");
			x.put("validate", UUID.randomUUID().toString().replace("-", ""));
			return ok("memberlist", info(x), "description", "登录成功");
		}
		case "wxLogin": {
			String oid = q.optString("openid");
			if (oid.isEmpty()) return err("1", "微信授权失败");
			JSONObject w = find("openid", oid);
			if (m == null) {
				if (w == null) {
					w = member("", "", oid, q.optString("nickname", "微信用户"), q.optString("headimgurl"));
					w.put("sex", "2".equals(q.optString("sex")) ? "1" : "0");
				}
				return ok("member_info", info(w), "confirm", "0", "description", "登录成功");
			}
			if (w != null && w != m) {
				pending.put(mi, w.getString("id"));
				return ok("member_info", info(m), "confirm", "1", "description", "该微信已绑定其他账号，是否合并?");
			}
			m.put("openid", oid);
			return ok("member_info", info(m), "confirm", "0", "description", "微信绑定成功");
		}
		case "mergeMember": {
			if (m == null) return err("1", "请先登录");
			boolean wx = q.has("openid");
			JSONObject o = find(wx ? "openid" : "phone", q.optString(wx ? "openid" : "phone"));
			if (o == null || !wx && !o.getString("id").equals(pending.get(mi)) && !o.getString("password").equals(q.optString("password")))
				return err("1", "账号或密码错误，无法合并");
			if (o != m) merge(m, o);
			pending.remove(mi);
			return ok("member_info", info(m), "description", "账号合并成功");
		}
		case "bindPhone": {
			if (m == null) return err("1", "请先登录");
			String ph = q.optString("phone"), pw = q.optString("password");
			if (!ph.matches("1\\d{10}") || pw.isEmpty()) return err("1", "请输入手机号和密码");
			JSONObject o = find("phone", ph);
			if (o == m) return err("1", "该手机号已绑定当前账号");
			if (!code(ph, "1", q)) return err("1", "验证码错误");
			if (o != null) {
				pending.put(mi, o.getString("id"));
				return ok("confirm", "1", "description", "该手机号已注册，是否合并两个账号?");
			}
			m.put("phone", ph).put("password", pw);
			return ok("confirm", "0", "member_info", info(m), "description", "手机号绑定成功");
		}
		case "forgetPassword":
		case "setPassword": {
			JSONObject x = find("phone", q.optString("phone"));
			if (x == null) return err("1", "该手机号未注册");
			if (q.optString("password").isEmpty()) return err("1", "请输入新密码");
			if (!code(x.getString("phone"), n.equals("setPassword") ? "5" : "2", q)) return err("1", "验证码错误");
			x.put("password", q.optString("password"));
			return ok("description", "密码修改成功");
		}
		case "validatePhone": {
			String ph = q.optString("phone");
			if (m == null) return err("1", "请先登录");
			if (find("phone", ph) != null) return err("1", "该手机号已注册");
			if (!code(ph, "4", q)) return err("1", "验证码错误");
			m.put("phone", ph);
			return ok("description", "手机号修改成功");
		}
		case "updateInfo": {
			if (m == null) return err("1", "请先登录");
			for (String k : new String[] {"name", "sex", "birthday", "address"}) if (q.has(k)) m.put(k, q.optString(k));
			return ok("memberlist", info(m), "description", "保存成功");
		}
		case "uploadHead": {
			if (m == null || parts.isEmpty()) return err("1", "头像上传失败");
			m.put("head", base + "up/" + store(parts.values().iterator().next()));
			return ok("memberlist", info(m), "description", "头像上传成功");
		}
		case "userCenter": {
			JSONArray a = new JSONArray();
			for (JSONObject x : list("user_menu")) a.put(new JSONObject(x.toString().replace("{m}", mi)).put("profile", x.getString("profile").replace("{balance}", money(m, "balance"))));
			Set<String> acts = new HashSet<>();
			for (JSONObject t : mine(tasks, mi)) acts.add(t.getString("id_active"));
			return ok("activeCount", "" + acts.size(), "list", a);
		}
		case "indexData":
			return ok("list", o("menu_list", new JSONArray(seed.getJSONArray("index_menu").toString().replace("{m}", mi))));
		case "actives":
		case "selectRebateGoods": {
			String kw = q.optString("keywords").trim();
			List<JSONObject> all = new ArrayList<>(), fav = new ArrayList<>();
			JSONArray att = new JSONArray();
			for (JSONObject a : list("activities")) {
				if (!in(a.getString("city"), q.optString("city"))) continue;
				if (kw.isEmpty() && "1".equals(a.optString("attend"))) att.put(act(a, mi, p));
				if (kw.isEmpty() || (a.getString("active_name") + " " + a.getString("keywords")).contains(kw))
					(n.equals("selectRebateGoods") && favs.contains(mi + "/" + a.getString("id_active")) ? fav : all).add(act(a, mi, p));
			}
			JSONObject r = ok();
			r.put("list", page(all, p, r));
			if (n.equals("actives")) return r.put("attend_list", p == 1 ? att : new JSONArray());
			return r.put("favorite_list", new JSONArray(p == 1 ? fav : new ArrayList<JSONObject>()));
		}
		case "getHotKeywords":
			return ok("list", seed.getJSONArray("keywords"));
		case "getRebateExplain": {
			String k = seed.getJSONObject("explain").optString(q.optString("param"));
			return k.isEmpty() ? err("1", "参数错误") : ok("url", base + "page/" + k + "?m=" + mi);
		}
		case "barcodeSearch": {
			String bc = q.optString("barcode"), name = "", cat = null;
			JSONArray l = new JSONArray();
			for (JSONObject g : list("goods"))
				if (g.getString("barcode").equals(bc)) {
					name = g.getString("proname");
					cat = byId(list("categories"), "category_id", g.getString("category_id")).getString("category_name");
				}
			for (JSONObject a : list("activities")) if (a.getString("barcode").equals(bc)) l.put(act(a, mi, 1));
			// a product with no activity of its own: the activities of its category
			if (l.length() == 0 && cat != null) for (JSONObject a : list("activities")) if (a.getString("keywords").contains(cat)) l.put(act(a, mi, 1));
			if (l.length() == 1) return ok("type", "1", "active_detail_url", l.getJSONObject(0).getString("active_detail_url"));
			return ok("type", "2", "product_name", name, "list", l);
		}
		case "getMemberFavoriteData":
		case "getActiveFavoriteList": {
			if (m == null && n.equals("getActiveFavoriteList")) return err("1", "请先登录");
			JSONArray l = new JSONArray();
			double sum = 0;
			for (String f : favs) {
				JSONObject a = f.startsWith(mi + "/") ? byId(list("activities"), "id_active", f.substring(mi.length() + 1)) : null;
				if (a == null) continue;
				l.put(act(a, mi, 1));
				sum += a.getDouble("rebate_amount");
			}
			if (n.equals("getActiveFavoriteList")) return ok("favorite_amount", fmt(sum), "list", l);
			return ok("favorite_list", o("fav_count", "" + l.length(), "fav_total_amount", fmt(sum),
					"is_favorite", favs.contains(mi + "/" + q.optString("id_active")) ? "1" : "0"));
		}
		case "favoriteActive": {
			if (m == null) return err("1", "请先登录");
			String id = q.optString("id_active");
			if ("1".equals(q.optString("type"))) {
				if (byId(list("activities"), "id_active", id) == null) return err("1", "活动不存在");
				favs.add(mi + "/" + id);
				return ok("description", "已加入收藏清单");
			}
			if (id.isEmpty()) favs.removeIf(f -> f.startsWith(mi + "/"));
			else favs.remove(mi + "/" + id);
			return ok("description", "已移出收藏清单");
		}
		case "getCooperateMarket":
		case "getUnCooperateMarket": {
			String co = n.equals("getCooperateMarket") ? "1" : "0", pt = q.optString("points", q.optString("point"));
			List<JSONObject> ms = new ArrayList<>(), l = new ArrayList<>();
			for (JSONObject k : list("markets"))
				if (co.equals(k.getString("cooperate")) && in(k.getString("city"), q.optString("city_id")) && k.getString("name").contains(q.optString("keyword"))) ms.add(k);
			ms.sort(Comparator.comparingDouble(k -> dist(k, pt)));
			for (JSONObject k : ms) {
				double d = dist(k, pt);
				l.add(o("id_market", k.getString("id_market"), "id_brand", k.getString("id_brand"), "brand_logo", k.getString("brand_logo"),
						"name", k.getString("name"), "market_type", k.getString("market_type"), "is_attention", k.getString("id_market").equals(follows.get(mi)) ? "1" : "0",
						"distance", d < 0 ? "" : d < 1000 ? (int) d + "m" : String.format(Locale.ROOT, "%.1fkm", d / 1000)));
			}
			if (co.equals("1")) return ok("list", new JSONArray(l));
			JSONObject r = ok();
			return r.put("list", page(l, p, r));
		}
		case "checkAttention": {
			if (m == null) return err("1", "请先登录");
			JSONObject k = byId(list("markets"), "id_market", follows.get(mi));
			return k == null ? ok() : err("2", "您已关注" + k.getString("name") + "，确定更换关注的超市吗?");
		}
		case "attentionMarket": {
			if (m == null) return err("1", "请先登录");
			if (byId(list("markets"), "id_market", q.optString("id_market")) == null) return err("1", "超市不存在");
			follows.put(mi, q.optString("id_market"));
			return ok("description", "关注成功");
		}
		case "delAttention":
			follows.remove(mi);
			return ok("description", "已取消关注");
		case "uploadMultiTicket":
		case "uploadTicket": {
			if (m == null) return err("1", "请先登录");
			JSONArray ids = q.optJSONArray("id_active");
			if (ids == null) ids = new JSONArray().put(q.optString("id_active"));
			if (parts.isEmpty()) return err("1", "请先拍摄小票");
			List<JSONObject> acts = new ArrayList<>();
			for (int i = 0; i < ids.length(); i++) {
				JSONObject a = byId(list("activities"), "id_active", ids.getString(i));
				if (a != null) acts.add(a);
			}
			if (acts.isEmpty()) return err("1", "请选择要返利的活动");
			JSONArray imgs = new JSONArray();
			for (byte[] b : parts.values()) imgs.put(store(b));
			for (JSONObject a : acts) tasks.add(0, task(a, mi, imgs));
			return ok("description", "小票上传成功，已审核通过，请到“我的小票”领取返利");
		}
		case "myTask": {
			if (m == null) return err("1", "请先登录").put("pagecount", "0");
			JSONObject r = ok(), cur = null;
			JSONArray g = new JSONArray(), pg = page(mine(tasks, mi), p, r);
			for (int i = 0; i < pg.length(); i++) {
				JSONObject t = pg.getJSONObject(i);
				if (cur == null || !cur.getString("times").equals(t.getString("times")))
					g.put(cur = o("times", t.getString("times"), "task", new JSONArray()));
				cur.getJSONArray("task").put(t);
			}
			return r.put("list", g);
		}
		case "getTaskImg": {
			JSONObject t = byId(tasks, "id_task", q.optString("id_task"));
			if (t == null) return err("1", "任务不存在");
			JSONArray l = new JSONArray(), im = t.getJSONArray("imgs");
			for (int i = 0; i < im.length(); i++) {
				BufferedImage b = null;
				try {
					b = ImageIO.read(new ByteArrayInputStream(files.get(im.getString(i))));
				} catch (IOException e) {
					// not an image ImageIO reads: size unknown
				}
				l.put(o("num", "" + (i + 1), "logolist", new JSONArray().put(o("logo", base + "up/" + im.getString(i),
						"width", b == null ? "0" : "" + b.getWidth(), "height", b == null ? "0" : "" + b.getHeight()))));
			}
			return ok("image_list", l);
		}
		case "getMemberRebate":
		case "doRebate": {
			JSONObject t = byId(mine(tasks, mi), "id_task", q.optString("id_task"));
			if (t == null || !"4".equals(t.getString("status"))) return err("1", "该小票暂不能领取返利");
			JSONObject a = byId(list("activities"), "id_active", t.getString("id_active"));
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			double r = a.getDouble("rebate_amount"), c = today.equals(m.optString("coupon_day")) ? 0 : a.getDouble("day_coupon");
			if (n.equals("getMemberRebate")) {
				int h = c > 0 ? 1 : 0;
				return ok("list", o("rebate_amount", fmt(r), "has_coupon", h, "has_day_coupon", h, "amount_all", fmt(r + c), "name", "每日红包 ¥" + fmt(c)));
			}
			if (q.optInt("do_coupon") != 1) c = 0;
			if (c > 0) m.put("coupon_day", today);
			credit(m, r + c, "返利-" + a.getString("active_name"));
			String amt = "¥" + fmt(r + c);
			t.put("status", "6").put("status_name", "已返利").put("alert_title", "返利成功").put("message", "返利已存入钱包")
					.put("amount", amt).put("flag_name", amt);
			return ok("description", "返利成功，" + amt + "已存入钱包");
		}
		case "myWallet":
			if (m == null) return err("1", "请先登录");
			return ok("amount", money(m, "balance"), "cashout_rule", seed.getString("cashout_rule"), "cashout", money(m, "cashout"),
					"bind_phone_status", m.getString("phone").isEmpty() ? "0" : "1");
		case "paymentDetails":
			return ok("list", new JSONArray(mine(pays, mi)));
		case "getMyBank": {
			if (m == null) return err("1", "请先登录");
			JSONArray l = new JSONArray();
			for (JSONObject c : mine(cards, mi)) {
				JSONObject b = byId(list("banks"), "id_bank", c.getString("id_bank"));
				String no = c.getString("bank_cardno");
				l.put(o("id_account", c.getString("id_account"), "id_bank", c.getString("id_bank"), "bank_name", b.getString("bank_name"),
						"bank_branch", c.getString("bank_branch"), "bank_cardno", "**** **** **** " + no.substring(no.length() - 4),
						"realname", c.getString("realname"), "phone", c.getString("phone"), "logo", b.getString("logo"),
						"bg_color", b.getString("bg_color"), "bg_logo", b.getString("bg_logo")));
			}
			return l.length() == 0 ? ok() : ok("list", l);
		}
		case "getBankList":
			return ok("list", seed.getJSONArray("banks"));
		case "newBindBankCard": {
			if (m == null) return err("1", "请先登录");
			if (!q.optString("bank_cardno").matches("\\d{12,19}")) return err("1", "请输入正确的银行卡号");
			if (q.optString("realname").trim().isEmpty()) return err("1", "请输入持卡人姓名");
			if (byId(list("banks"), "id_bank", q.optString("id_bank")) == null) return err("1", "请选择开户银行");
			String id = "" + (++seq);
			cards.add(o("id_account", id, "id_member", mi, "id_bank", q.optString("id_bank"), "bank_cardno", q.optString("bank_cardno"),
					"bank_branch", q.optString("bank_branch"), "realname", q.optString("realname").trim(), "phone", q.optString("phone")));
			return ok("id_account", id, "description", "银行卡绑定成功");
		}
		case "deleteBindBank":
			cards.removeIf(c -> mi.equals(c.optString("id_member")) && c.optString("id_account").equals(q.optString("id_account")));
			return ok("description", "银行卡已删除");
		case "cashOut":
		case "doCashOut": {
			if (m == null) return err("1", "请先登录");
			String title, content;
			if ("2".equals(q.optString("type"))) {
				if (m.getString("openid").isEmpty()) return err("1", "请先绑定微信");
				title = "微信钱包";
				content = m.getString("name");
			} else {
				JSONObject c = byId(mine(cards, mi), "id_account", q.optString("id_account"));
				if (c == null) return err("1", "请选择银行卡");
				String no = c.getString("bank_cardno");
				title = byId(list("banks"), "id_bank", c.getString("id_bank")).getString("bank_name") + "(尾号" + no.substring(no.length() - 4) + ")";
				content = c.getString("realname") + " " + c.getString("bank_branch");
			}
			String at = new SimpleDateFormat("MM月dd日").format(new Date(System.currentTimeMillis() + 2 * 86400000L));
			if (n.equals("cashOut")) return ok("list", o("title", title, "content", content, "account_time", at, "amount", money(m, "balance")));
			double v, min = seed.getDouble("cashout_min"), max = seed.getDouble("cashout_limit");
			try {
				v = Double.parseDouble(q.optString("cash_amount"));
			} catch (NumberFormatException e) {
				return err("1", "请输入提现金额");
			}
			if (m.getString("phone").isEmpty()) return err("1", "请先绑定手机号");
			if (v < min) return err("1", "提现金额不能少于" + fmt(min) + "元");
			if (v > max) return err("1", "单次提现不能超过" + fmt(max) + "元");
			if (v > m.getDouble("balance") + 0.001) return err("1", "余额不足");
			m.put("cashout", m.getDouble("cashout") + v);
			credit(m, -v, "提现-" + title);
			return ok("list", o("title", title, "content", content, "cash_amount", fmt(v), "account_time", at), "description", "提现申请已提交");
		}
		case "shareMarket":
		case "getMemberQRcode": {
			if (m == null && n.equals("getMemberQRcode")) return err("1", "请先登录");
			Object pr = q.opt("param");
			JSONObject pj;
			try {
				pj = pr instanceof JSONObject ? (JSONObject) pr : new JSONObject(pr == null ? "{}" : pr.toString());
			} catch (JSONException e) {
				pj = new JSONObject();
			}
			String tag = q.optString("tag"), id = pj.optString("id");
			JSONObject sh = seed.getJSONObject("share"), a = "2".equals(tag) ? byId(list("activities"), "id_active", id) : null;
			JSONObject r = ok("list", o("url", a != null ? actUrl(a) : base + "page/invite?m=" + mi, "pic", sh.getString("pic"),
					"title", a != null ? a.getString("active_name") + " 返¥" + a.getString("rebate_amount") : sh.getString("title"),
					"description", sh.getString("description")), "param", o("id_member", q.optString("id_member"), "tag", tag, "id", id).toString());
			return n.equals("shareMarket") ? r : r.put("qrcode_path", base + "img/qrcode" + mi + "_300x300.png");
		}
		case "shareGame":
			shares.add(q);
			return ok("description", "分享成功，感谢您的分享");
		default:
			return null;
		}
	}

	private JSONObject act(JSONObject a, String mi, int p) throws JSONException {
		String id = a.getString("id_active");
		return o("id_active", id, "active_name", a.getString("active_name"), "name", a.getString("active_name"), "logo", a.getString("logo"),
				"new_logo", a.getString("logo"), "rebate_type", a.getString("rebate_type"), "rebate_amount", a.getString("rebate_amount"),
				"amount", a.optString("amount", a.getString("rebate_amount")), "is_favorite", favs.contains(mi + "/" + id) ? "1" : "0",
				"active_detail_url", actUrl(a), "page", "" + p, "id_member", mi);
	}

	private String actUrl(JSONObject a) throws JSONException {
		return base + "page/active?v=1&id_active=" + a.getString("id_active");
	}

	private JSONObject task(JSONObject a, String mi, JSONArray imgs) throws JSONException {
		JSONObject k = byId(list("markets"), "id_market", a.getString("id_market"));
		Date d = new Date();
		String amt = "¥" + a.getString("rebate_amount"), full = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
		return o("id_task", "" + (++seq), "id_active", a.getString("id_active"), "id_member", mi, "id_market", k.getString("id_market"),
				"active_name", a.getString("active_name"), "active_type", a.getString("active_type"), "coupon_type", "1", "store_type", "1",
				"brand_logo", k.getString("brand_logo"), "logo", a.getString("logo"), "times", full.substring(0, 10), "c_time", full.substring(11),
				"create_time", full, "cr_time", full, "finish_count", "1", "ticket_times", "1", "rebate_type", a.getString("rebate_type"),
				"rebate_amount", a.getString("rebate_amount"), "amount", amt, "flag_name", amt, "status", "4", "status_name", "审核成功",
				"alert_title", "审核成功", "message", "小票已审核通过；请点击返利按钮领取现金", "is_look_ticket", "1", "is_show_ticket_title", "1",
				"market_name", k.getString("name"), "address", k.getString("address"), "imgs", imgs);
	}

	private void credit(JSONObject m, double v, String name) throws JSONException {
		m.put("balance", Math.round((m.getDouble("balance") + v) * 100) / 100.0);
		pays.add(0, o("id_member", m.getString("id"), "name", name, "create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
				"amount", (v >= 0 ? "+" : "") + fmt(v), "type", v >= 0 ? "1" : "2"));
	}

	private JSONObject member(String phone, String pw, String openid, String name, String head) throws JSONException {
		String id = "" + (++seq);
		JSONObject x = o("id", id, "phone", phone, "password", pw, "openid", openid, "name", name, "sex", "0", "age", "", "address", "",
				"birthday", "", "validate", "", "head", head.isEmpty() ? base + "img/head.png" : head, "balance", 0.0, "cashout", 0.0);
		members.put(id, x);
		return x;
	}

	private JSONObject info(JSONObject x) throws JSONException {
		String b = x.getString("phone").isEmpty() ? "1" : x.getString("openid").isEmpty() ? "2" : "0";
		JSONObject r = o("id_member", x.getString("id"), "id_member_info", x.getString("id"), "bind_status", b);
		for (String k : "sex name phone age address head birthday validate".split(" ")) r.put(k, x.getString(k));
		return r;
	}

	/** Moves everything of member b into member a and drops b. */
	private void merge(JSONObject a, JSONObject b) throws JSONException {
		String ai = a.getString("id"), bi = b.getString("id");
		for (String k : new String[] {"phone", "password", "openid", "birthday", "address"}) if (a.getString(k).isEmpty()) a.put(k, b.getString(k));
		a.put("balance", a.getDouble("balance") + b.getDouble("balance")).put("cashout", a.getDouble("cashout") + b.getDouble("cashout"))
				.put("points", a.optInt("points") + b.optInt("points"));
		for (List<JSONObject> l : Arrays.asList(tasks, pays, cards)) for (JSONObject x : l) if (bi.equals(x.getString("id_member"))) x.put("id_member", ai);
		for (String f : new ArrayList<>(favs)) if (f.startsWith(bi + "/") && favs.remove(f)) favs.add(ai + f.substring(bi.length()));
		String fm = follows.remove(bi);
		if (fm != null && !follows.containsKey(ai)) follows.put(ai, fm);
		members.remove(bi);
	}

	private String mid(JSONObject q) {
		String s = q.optString("id_member");
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("pailifan".getBytes(UTF_8), "DES"));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(s)), UTF_8);
		} catch (Exception e) {
			return s;
		}
	}

	private boolean code(String phone, String flag, JSONObject q) {
		String c = codes.get(phone + "/" + flag);
		return c != null && c.equals(q.optString("code").trim()) && codes.remove(phone + "/" + flag) != null;
	}

	private JSONObject find(String k, String v) throws JSONException {
		if (v == null || v.isEmpty()) return null;
		for (JSONObject x : members.values()) if (v.equals(x.getString(k))) return x;
		return null;
	}

	private static JSONObject byId(List<JSONObject> l, String k, String v) {
		for (JSONObject x : l) if (v != null && v.equals(x.optString(k))) return x;
		return null;
	}

	private static List<JSONObject> mine(List<JSONObject> l, String mi) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject x : l) if (!mi.isEmpty() && mi.equals(x.optString("id_member"))) r.add(x);
		return r;
	}

	private List<JSONObject> list(String k) throws JSONException {
		JSONArray a = seed.getJSONArray(k);
		List<JSONObject> r = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) r.add(a.getJSONObject(i));
		return r;
	}

	/** Puts pagecount into r and returns page p (1-based) of l. */
	private static JSONArray page(List<JSONObject> l, int p, JSONObject r) throws JSONException {
		r.put("pagecount", "" + Math.max(1, (l.size() + PAGE - 1) / PAGE));
		JSONArray a = new JSONArray();
		for (int i = (p - 1) * PAGE; i < Math.min(l.size(), p * PAGE); i++) a.put(l.get(i));
		return a;
	}

	/** Whether a comma list of city ids holds city (an empty list or city means any). */
	private static boolean in(String cities, String city) {
		return cities.isEmpty() || city.isEmpty() || Arrays.asList(cities.split(",")).contains(city);
	}

	/** Metres from "lng,lat" to the market, or -1 without a point. */
	private static double dist(JSONObject k, String pt) {
		String[] s = pt.split(",");
		try {
			double lng = Double.parseDouble(s[0]), lat = Double.parseDouble(s[1]);
			double dx = (k.optDouble("lng") - lng) * Math.cos(Math.toRadians(lat)) * 111320, dy = (k.optDouble("lat") - lat) * 110540;
			return Math.sqrt(dx * dx + dy * dy);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String money(JSONObject m, String k) {
		return fmt(m == null ? 0 : m.optDouble(k));
	}

	private static String fmt(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private String store(byte[] b) {
		String id = "" + (++seq);
		files.put(id, b);
		return id;
	}

	private static JSONObject o(Object... kv) throws JSONException {
		JSONObject r = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	private static JSONObject ok(Object... kv) throws JSONException {
		JSONObject r = o(kv).put("error", "0");
		return r.has("description") ? r : r.put("description", "成功");
	}

	private static JSONObject err(String code, String desc) throws JSONException {
		return o("error", code, "description", desc);
	}

	/** A solid-colour PNG; a name ending in _WxH.png gives its size, else 96x96. */
	private byte[] png(String name) throws IOException {
		byte[] b = pngs.get(name);
		if (b == null && name.endsWith(".png")) {
			Matcher s = Pattern.compile(".*_(\\d{1,4})x(\\d{1,4})\\.png").matcher(name);
			int w = s.matches() ? Integer.parseInt(s.group(1)) : 96, h = s.matches() ? Integer.parseInt(s.group(2)) : 96;
			BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int[] px = new int[w * h];
			Arrays.fill(px, java.awt.Color.HSBtoRGB((name.hashCode() & 0xfff) / 4096f, 0.5f, 0.9f));
			im.setRGB(0, 0, w, h, px, 0, w);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(im, "png", o);
			pngs.put(name, b = o.toByteArray());
		}
		return b;
	}

	private String page(String k, Map<String, String> p) throws JSONException {
		JSONArray pg = seed.getJSONObject("pages").optJSONArray(k);
		JSONObject a = byId(list("activities"), "id_active", p.get("id_active"));
		String t, b;
		if (k.equals("active") && a != null) {
			t = a.getString("active_name");
			b = "<img src=\"" + a.getString("logo") + "\" width=\"96\"><p>" + a.getString("desc") + "</p><p>返利 ¥" + a.getString("rebate_amount")
					+ "</p><p><a href=\"smt://uploadTicket=" + a.getString("id_active") + "\">拍小票领返利</a></p>";
		} else if (pg != null) {
			t = pg.getString(0);
			b = pg.getString(1);
			if (k.equals("detail")) {
				for (JSONObject x : mine(pays, p.containsKey("m") ? p.get("m") : ""))
					b += "<p>" + x.getString("create_time") + " " + x.getString("name") + " " + x.getString("amount") + "</p>";
				if (b.isEmpty()) b = "<p>暂无收支记录</p>";
			} else if (k.equals("sign")) {
				// the member's check-in: the first visit of the day adds points
				JSONObject x = members.get(p.get("m"));
				String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				int add = seed.getInt("sign_points");
				boolean first = x != null && !today.equals(x.optString("sign_day"));
				if (first) x.put("sign_day", today).put("points", x.optInt("points") + add);
				b = x == null ? "<p>请先登录，登录后每天签到领积分。</p>"
						: "<p>" + (first ? "签到成功，积分 +" + add : "今日已签到，明天再来") + "</p><p>我的积分：" + x.optInt("points") + "</p>" + b;
			}
		} else {
			return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + t
				+ "</title></head><body><h3>" + t + "</h3>" + b + "</body></html>";
	}

	private static Map<String, String> form(String s) throws UnsupportedEncodingException {
		Map<String, String> m = new HashMap<>();
		if (s != null) for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	/** Splits a multipart/form-data body: text parts into text, file parts (with a filename) into files. */
	private static void multipart(byte[] b, String ct, Map<String, String> text, Map<String, byte[]> files) {
		String d = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), s = new String(b, ISO_8859_1);
		Pattern np = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
		for (int i = s.indexOf(d); i >= 0 && !s.startsWith("--", i + d.length()); ) {
			int hs = s.indexOf("\r\n", i) + 2, he = s.indexOf("\r\n\r\n", hs), next = s.indexOf("\r\n" + d, he + 4);
			if (he < 0 || next < 0) break;
			String h = s.substring(hs, he);
			Matcher mn = np.matcher(h);
			String name = mn.find() ? mn.group(1) : "";
			if (h.contains("filename=")) files.put(name, Arrays.copyOfRange(b, he + 4, next));
			else text.put(name, new String(b, he + 4, next - he - 4, UTF_8));
			i = next + 2;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		copy(in, o);
		in.close();
		return o.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
	}
}
