/*
 * Stands in for the cinema company's server, which can't be had: a small HTTP server with the seed data of
 * /cinema-seed.json (stubs/server/resources) that does the real work in memory (seats, orders, payment,
 * member cards, coupons, users, SMS codes). Tests start it in-process; main() listens on 127.0.0.1:18080.
 *
 * PROTOCOL (the app's net layer, HengDianQuery and Query use it)
 * Transport: HTTP POST to any path (the app uses /member and /product), body application/x-www-form-urlencoded
 *   UTF-8 (URL query parameters are read too). The parameter "action" names the call. "token" (from user_Login)
 *   names the user; calls marked [L] need it. Reply: always HTTP 200 with a JSON object.
 *   Success: {"errorCode":0, <payload keys>}. Failure: {"errorCode":N, "message":"中文说明"}.
 * Error codes: 400 bad/missing input · 401 not logged in / token unknown · 403 wrong password or SMS code ·
 *   404 not found · 409 conflict (seat taken, user exists, card/coupon already bound, unpaid order) ·
 *   410 order expired / not payable, coupon used or expired · 622 member-card balance too low ·
 *   802 cinema card (level 0) not initialized.
 * Objects: keys are the app models' bean properties (Cinema, City, Movie, MovieGallery, MoviePlan, Plan, Seat,
 *   Product, TicketOrder, ProductOrder, MemberCard, MemberDiscount, Coupon, CouponValue, Privilege, User,
 *   PayResult). payInfo = {orderId, amount (yuan still to pay), payMethod, subject}.
 * Order status: 1 unpaid, 2 cancelled (unpaid for 15 min: seats freed), 4 paid/ticket issued.
 *   TicketOrder.orderStatus is a number, ProductOrder.orderStatus a string. Prices include the service fee.
 * Member price: the ticket part (price - fee) times the card's discount, plus the fee; snacks at their vipPrice.
 *   A cinema card (level 0) is accepted only at its own cinema.
 * Paging: page (from 1), count (default 10).
 *
 * Actions (params → reply keys):
 *   city_Query                                           → cities [City]
 *   cinema_Query      city_id [movie_id]                 → cinemas [Cinema] (with movie_id: those showing it)
 *   movie_Showing     city_id                            → movies [Movie] (released, with showings in the city)
 *   movie_Coming      city_id                            → movies [Movie] (not yet released)
 *   movie_InCinema    cinema_id                          → movies [Movie]
 *                     (the three movie lists leave out desc; only movie_Detail sends it)
 *   movie_Detail      movie_id                           → movie Movie
 *   movie_Gallery     movie_id                           → galleries [MovieGallery]
 *   plan_Date         cinema_id movie_id                 → dates ["yyyy-MM-dd,<count of showings>"]
 *   plan_Query        movie_id cinema_id plan_date       → plans MoviePlan {movie, planInfo [Plan]}
 *   seat_Query        plan_id                            → seats [Seat] (status 1 = sold or locked)
 *   getgoods          cinemaId (method, uid)             → data [Product]
 *   activity_Search   city_id                            → result [Privilege]
 *   order_Add     [L] mobile plan_id cinema_id seat_no seat_info ("area_row_col,…") goods_id goods_count
 *                                                        → order TicketOrder; 409 + unpaid TicketOrder when the
 *                                                          user has an unpaid order for the same showing
 *   order_Query   [L] order_id | order_type=0 page count → orders [TicketOrder]
 *   order_Delete  [L] order_id                           → (unpaid ticket or snack order; seats freed)
 *   order_Confirm [L] order_id pay_method (0 none, 1 third party, 2 card) [coupon_ids]
 *                     [membercard_no membercard_password] → payInfo. 0: coupons must cover it, paid now.
 *                     1: stays unpaid until pay_Notify. 2: the card pays what the coupons leave.
 *   order_PayByCard [L] order_id membercard_no membercard_password → (paid; 622, 802)
 *   pay_Notify        order_id amount                    → (the payment provider: order or charge paid)
 *   member_Add    [L] cinema_id membercard_no membercard_password mobile → (card bound to the user)
 *   member_Query  [L]                                    → cards [MemberCard]
 *   member_Detail [L] membercard_no                      → card MemberCard
 *   member_Discount [L] membercard_no cinema_id order_id [plan_id] → discount MemberDiscount
 *   member_Validcode [L] mobile membercard_no membercard_password → (SMS code for unbinding)
 *   member_Delete [L] membercard_no membercard_password mobile validcode → (card unbound)
 *   member_Charge [L] membercard_no amount               → payInfo (a charge order, paid by pay_Notify)
 *   coupon_Add    [L] coupon_code                        → coupon Coupon
 *   coupon_Query  [L] [order_id] page count              → coupons [Coupon] (unused; with order_id also valid)
 *   coupon_Check  [L] coupon_ids order_id [plan_id]      → value CouponValue (what the order costs after them)
 *   goods_OrderAdd [L] goods ([{productId,count}]) cinema_id mobile → order ProductOrder
 *   goods_OrderQuery [L] order_id → order ProductOrder | page count → orders [ProductOrder]
 *   order_ResendSms [L] mobile order_id                  → (pickup code of a paid snack order sent again)
 *   user_Login        mobile password (MD5)              → user User {userName, token}
 *   user_Register     mobile password validcode          → ()
 *   user_ResetPassword mobile password validcode         → ()
 *   user_ChangePassword [L] old_password new_password    → ()
 *   validcode_Register mobile / validcode_Reset mobile   → () (code written to System.out; no SMS is sent)
 */
package com.brivezo.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class CinemaServer {

	/** An unpaid order keeps its seats this long */
	static final long LOCK_MILLIS = 15 * 60 * 1000L;
	static final int MAX_SEATS = 4;
	/**
	 * Image URLs point at this host's /img/ path. However, the one context registered in start()
	 * answers every path with a JSON reply from call(). A request for one of these images gets a
	 * JSON error rather than a picture.
	 */
	static final String IMG = "http://127.0.0.1:18080/img/";

	/**
	 * All state lives in these lists and maps for the life of the object, and nothing is written
	 * out. A new CinemaServer therefore starts again from /cinema-seed.json, with no logins, no
	 * orders, and order ids counting from 100001.
	 */
	private final List<JSONObject> cities, movies, cinemas, goods, cards, coupons, activities;
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, Plan> plans = new LinkedHashMap<String, Plan>();
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	private final Random random = new Random();
	private int nextOrderId = 100001;
	private HttpServer server;

	/** A showing, with the seats that orders hold (seatNo → orderId) */
	static class Plan {
		String id, cinemaId, movieId;
		JSONObject json, hall;
		long start;
		double price, fee;
		final Map<String, String> taken = new HashMap<String, String>();
	}

	/** A refused call: errorCode, message and, rarely, more keys */
	static class ApiError extends RuntimeException {
		final int code;
		final JSONObject extra;

		ApiError(int code, String message) {
			this(code, message, null);
		}

		ApiError(int code, String message, JSONObject extra) {
			super(message);
			this.code = code;
			this.extra = extra;
		}
	}

	public CinemaServer() {
		JSONObject seed;
		try {
			InputStream in = CinemaServer.class.getResourceAsStream("/cinema-seed.json");
			seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("cinema-seed.json", e);
		}
		cities = list(seed, "cities");
		movies = list(seed, "movies");
		cinemas = list(seed, "cinemas");
		goods = list(seed, "goods");
		cards = list(seed, "cards");
		coupons = list(seed, "coupons");
		activities = list(seed, "activities");
		for (JSONObject u : list(seed, "users")) {
			u.put("_cards", new JSONArray());
			u.put("_coupons", new JSONArray());
			users.put(u.getString("mobile"), u);
		}
		for (JSONObject m : movies) {
			m.put("showDate", day(m.getIntValue("_showDay")));
			m.put("moviePoster", IMG + "poster_" + m.getString("movieId") + ".jpg");
		}
		for (JSONObject c : coupons) {
			c.put("endDate", day(c.getIntValue("_endDay")));
		}
		for (JSONObject c : cinemas) {
			c.put("frontImg", IMG + "cinema_" + c.getString("cinemaId") + ".jpg");
			c.put("logo", IMG + "logo_" + c.getString("cinemaId") + ".png");
		}
		// Showings, movie release dates and coupon end dates are all fixed from the clock when the
		// object is built. A long-running instance never adds new days. Its showings run out as
		// bookable() turns false, and release and end dates stay as they were computed.
		makePlans(seed.getIntValue("planDays"));
	}

	/** Showings for the next days, from each cinema's schedule */
	private void makePlans(int days) {
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (JSONObject c : cinemas) {
			for (JSONObject s : list(c, "_plans")) {
				JSONObject movie = byKey(movies, "movieId", s.getString("movieId"));
				JSONObject hall = byKey(list(c, "_halls"), "hallId", s.getString("hallId"));
				List<String> times = s.getJSONArray("times").toJavaList(String.class);
				for (int d = 0; d < days; d++) {
					for (int i = 0; i < times.size(); i++) {
						Plan p = new Plan();
						p.id = c.getString("cinemaId") + movie.getString("movieId") + d + i;
						p.cinemaId = c.getString("cinemaId");
						p.movieId = movie.getString("movieId");
						p.hall = hall;
						p.price = s.getDoubleValue("price");
						p.fee = s.getDoubleValue("payServicePrice");
						String featureTime = day(d) + " " + times.get(i) + ":00";
						p.start = parseTime(featureTime);
						JSONObject j = new JSONObject(true);
						j.put("planId", p.id);
						j.put("featureTime", featureTime);
						j.put("language", s.getString("language"));
						j.put("screenType", s.getString("screenType"));
						j.put("hallName", hall.getString("hallName"));
						j.put("price", s.getString("price"));
						j.put("vipPrice", s.getDoubleValue("vipPrice"));
						j.put("payServicePrice", p.fee);
						j.put("movie", pub(movie));
						j.put("cinema", pub(c));
						p.json = j;
						plans.put(p.id, p);
					}
				}
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	public int start(int port) throws IOException {
		// Only the loopback address is bound. Port 0 lets the JDK pick a free port, and the port
		// returned is the one actually bound, so in-process tests should use the return value.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> p = new HashMap<String, String>();
				parseForm(exchange.getRequestURI().getRawQuery(), p);
				parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), p);
				JSONObject reply = call(p);
				byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The last SMS code made for this phone (the server's log shows it too) */
	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	public static void main(String[] args) throws IOException {
		int port = new CinemaServer().start(18080);
		System.out.println("[cinema] listening on 127.0.0.1:" + port);
	}

	/** One call: the reply object, success or failure */
	synchronized JSONObject call(Map<String, String> p) {
		JSONObject reply;
		try {
			expireOrders();
			reply = dispatch(p);
			reply.put("errorCode", 0);
		} catch (ApiError e) {
			reply = e.extra != null ? e.extra : new JSONObject();
			reply.put("errorCode", e.code);
			reply.put("message", e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = new JSONObject();
			reply.put("errorCode", 400);
			reply.put("message", "参数错误");
		}
		System.out.println("[cinema] " + p.get("action") + " -> " + reply.getIntValue("errorCode"));
		return reply;
	}

	private JSONObject dispatch(Map<String, String> p) {
		String action = need(p, "action");
		switch (action) {
			case "city_Query": return reply("cities", pubs(cities));
			case "cinema_Query": return cinemaQuery(p);
			case "movie_Showing": return movieShowing(p);
			case "movie_Coming": return movieComing();
			case "movie_InCinema": return movieInCinema(p);
			case "movie_Detail": return reply("movie", pub(movie(need(p, "movie_id"))));
			case "movie_Gallery": return movieGallery(p);
			case "plan_Date": return planDate(p);
			case "plan_Query": return planQuery(p);
			case "seat_Query": return reply("seats", seats(plan(need(p, "plan_id"))));
			case "getgoods": return reply("data", pubs(goodsOf(cinema(need(p, "cinemaId")))));
			case "activity_Search": return activitySearch(p);
			case "order_Add": return orderAdd(p);
			case "order_Query": return orderQuery(p);
			case "order_Delete": return orderDelete(p);
			case "order_Confirm": return orderConfirm(p);
			case "order_PayByCard": return orderPayByCard(p);
			case "pay_Notify": return payNotify(p);
			case "member_Add": return memberAdd(p);
			case "member_Query": return reply("cards", pubs(userCards(user(p))));
			case "member_Detail": return reply("card", pub(boundCard(user(p), need(p, "membercard_no"))));
			case "member_Discount": return memberDiscount(p);
			case "member_Validcode": return memberValidcode(p);
			case "member_Delete": return memberDelete(p);
			case "member_Charge": return memberCharge(p);
			case "coupon_Add": return couponAdd(p);
			case "coupon_Query": return couponQuery(p);
			case "coupon_Check": return couponCheck(p);
			case "goods_OrderAdd": return goodsOrderAdd(p);
			case "goods_OrderQuery": return goodsOrderQuery(p);
			case "order_ResendSms": return orderResendSms(p);
			case "user_Login": return userLogin(p);
			case "user_Register": return userSetPassword(p, true);
			case "user_ResetPassword": return userSetPassword(p, false);
			case "user_ChangePassword": return userChangePassword(p);
			case "validcode_Register": return validcode(p, true);
			case "validcode_Reset": return validcode(p, false);
			default: throw new ApiError(400, "未知的请求：" + action);
		}
	}

	// ---------------------------------------------------------------- cities, cinemas, movies, showings

	private JSONObject cinemaQuery(Map<String, String> p) {
		String cityId = need(p, "city_id");
		String movieId = p.get("movie_id");
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject c : cinemas) {
			if (cityId.equals(c.getString("_cityId"))
					&& (isEmpty(movieId) || hasPlans(c.getString("cinemaId"), movieId))) {
				result.add(pub(c));
			}
		}
		return reply("cinemas", result);
	}

	private JSONObject movieShowing(Map<String, String> p) {
		String cityId = need(p, "city_id");
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject m : movies) {
			if (m.getIntValue("_showDay") > 0) {
				continue;
			}
			for (JSONObject c : cinemas) {
				if (cityId.equals(c.getString("_cityId")) && hasPlans(c.getString("cinemaId"), m.getString("movieId"))) {
					result.add(listed(m));
					break;
				}
			}
		}
		return reply("movies", result);
	}

	private JSONObject movieComing() {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject m : movies) {
			if (m.getIntValue("_showDay") > 0) {
				result.add(listed(m));
			}
		}
		return reply("movies", result);
	}

	private JSONObject movieInCinema(Map<String, String> p) {
		String cinemaId = cinema(need(p, "cinema_id")).getString("cinemaId");
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject m : movies) {
			if (hasPlans(cinemaId, m.getString("movieId"))) {
				result.add(listed(m));
			}
		}
		return reply("movies", result);
	}

	private JSONObject movieGallery(Map<String, String> p) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (String name : movie(need(p, "movie_id")).getJSONArray("_galleries").toJavaList(String.class)) {
			JSONObject g = new JSONObject();
			g.put("imgBig", IMG + "gallery_" + name + ".jpg");
			result.add(g);
		}
		return reply("galleries", result);
	}

	private JSONObject planDate(Map<String, String> p) {
		String cinemaId = cinema(need(p, "cinema_id")).getString("cinemaId");
		JSONObject movie = movie(need(p, "movie_id"));
		Map<String, Integer> dates = new LinkedHashMap<String, Integer>();
		for (Plan plan : plans.values()) {
			if (plan.cinemaId.equals(cinemaId) && plan.movieId.equals(movie.getString("movieId")) && bookable(plan)) {
				String date = plan.json.getString("featureTime").substring(0, 10);
				dates.put(date, dates.containsKey(date) ? dates.get(date) + 1 : 1);
			}
		}
		List<String> result = new ArrayList<String>();
		for (Map.Entry<String, Integer> e : dates.entrySet()) {
			result.add(e.getKey() + "," + e.getValue());
		}
		Collections.sort(result);
		return reply("dates", result);
	}

	private JSONObject planQuery(Map<String, String> p) {
		JSONObject movie = movie(need(p, "movie_id"));
		String cinemaId = cinema(need(p, "cinema_id")).getString("cinemaId");
		String date = need(p, "plan_date");
		if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) {
			throw new ApiError(400, "日期格式不正确");
		}
		List<JSONObject> planInfo = new ArrayList<JSONObject>();
		for (Plan plan : plans.values()) {
			if (plan.cinemaId.equals(cinemaId) && plan.movieId.equals(movie.getString("movieId"))
					&& plan.json.getString("featureTime").startsWith(date)) {
				planInfo.add(plan.json);
			}
		}
		JSONObject moviePlan = new JSONObject(true);
		moviePlan.put("movie", pub(movie));
		moviePlan.put("planInfo", planInfo);
		return reply("plans", moviePlan);
	}

	/** The seat map of a showing: row × col of the hall, an aisle column, areas by row */
	private List<JSONObject> seats(Plan plan) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		int rows = plan.hall.getIntValue("rows"), cols = plan.hall.getIntValue("cols");
		int aisle = plan.hall.getIntValue("aisle");
		for (int r = 1; r <= rows; r++) {
			for (int c = 1; c <= cols; c++) {
				JSONObject s = new JSONObject(true);
				String no = seatNo(plan, r, c);
				s.put("seatNo", no);
				s.put("seatAreaId", areaOf(plan, r));
				s.put("seatRow", String.valueOf(r));
				s.put("seatCol", String.valueOf(c));
				s.put("seatInfo", r + "排" + c + "座");
				s.put("status", plan.taken.containsKey(no) ? 1 : 0);
				s.put("x", c - 1 + (aisle > 0 && c > aisle ? 1 : 0));
				s.put("y", r - 1);
				result.add(s);
			}
		}
		return result;
	}

	private static String seatNo(Plan plan, int row, int col) {
		return plan.hall.getString("hallId") + String.format(Locale.US, "%02d%02d", row, col);
	}

	private static String areaOf(Plan plan, int row) {
		for (JSONObject a : list(plan.hall, "areas")) {
			if (row <= a.getIntValue("toRow")) {
				return a.getString("areaId");
			}
		}
		return "";
	}

	private JSONObject activitySearch(Map<String, String> p) {
		String cityId = need(p, "city_id");
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject a : activities) {
			if (cityId.equals(a.getString("_cityId"))) {
				result.add(pub(a));
			}
		}
		return reply("result", result);
	}

	// ---------------------------------------------------------------- ticket orders

	private JSONObject orderAdd(Map<String, String> p) {
		JSONObject user = user(p);
		String mobile = mobile(p);
		Plan plan = plan(need(p, "plan_id"));
		if (!plan.cinemaId.equals(need(p, "cinema_id"))) {
			throw new ApiError(400, "场次不属于该影院");
		}
		if (!bookable(plan)) {
			throw new ApiError(410, "该场次已停止售票");
		}
		for (JSONObject o : orders.values()) {
			if (isTicket(o) && user.getString("mobile").equals(o.getString("_user"))
					&& status(o) == 1 && plan.id.equals(o.getString("planId"))) {
				JSONObject extra = new JSONObject();
				extra.put("unpaid", pub(o));
				throw new ApiError(409, "已有同场次未支付订单", extra);
			}
		}
		String[] nos = need(p, "seat_no").split(",");
		String[] infos = need(p, "seat_info").split(",");
		if (nos.length != infos.length || nos.length > MAX_SEATS) {
			throw new ApiError(400, "每单最多选" + MAX_SEATS + "个座位");
		}
		StringBuilder seatInfo = new StringBuilder();
		for (int i = 0; i < nos.length; i++) {
			String[] parts = infos[i].split("_");
			if (parts.length != 3) {
				throw new ApiError(400, "座位信息有误");
			}
			int row = Integer.parseInt(parts[1]), col = Integer.parseInt(parts[2]);
			if (row < 1 || col < 1 || row > plan.hall.getIntValue("rows")
					|| col > plan.hall.getIntValue("cols") || !parts[0].equals(areaOf(plan, row))
					|| !nos[i].equals(seatNo(plan, row, col))) {
				throw new ApiError(400, "座位信息有误");
			}
			if (plan.taken.containsKey(nos[i])) {
				throw new ApiError(409, row + "排" + col + "座已被占用，请重新选座");
			}
			seatInfo.append(i > 0 ? " " : "").append(row).append("排").append(col).append("座");
		}
		// Snacks ordered with the seats: ids and counts as comma lists.
		List<JSONObject> items = new ArrayList<JSONObject>();
		List<Integer> counts = new ArrayList<Integer>();
		String goodsIds = p.get("goods_id"), goodsCounts = p.get("goods_count");
		if (!isEmpty(goodsIds)) {
			String[] ids = goodsIds.split(","), cnts = isEmpty(goodsCounts) ? new String[0] : goodsCounts.split(",");
			if (ids.length != cnts.length) {
				throw new ApiError(400, "卖品数量有误");
			}
			for (int i = 0; i < ids.length; i++) {
				items.add(product(plan.cinemaId, ids[i]));
				counts.add(positive(cnts[i]));
			}
		}
		int goodsCount = 0;
		double goodsTotal = 0, goodsVipTotal = 0;
		StringBuilder goodsName = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			goodsCount += counts.get(i);
			goodsTotal += items.get(i).getDoubleValue("price") * counts.get(i);
			goodsVipTotal += items.get(i).getDoubleValue("vipPrice") * counts.get(i);
			goodsName.append(i > 0 ? "、" : "").append(items.get(i).getString("name"));
		}
		JSONObject o = newOrder("ticket", user);
		for (String no : nos) {
			plan.taken.put(no, o.getString("orderId"));
		}
		o.put("_count", nos.length);
		o.put("_price", plan.price);
		o.put("_fee", plan.fee);
		o.put("_goodsTotal", goodsTotal);
		o.put("_goodsVipTotal", goodsVipTotal);
		o.put("_money", round(plan.price * nos.length + goodsTotal));
		o.put("_cinemaId", plan.cinemaId);
		o.put("count", nos.length);
		o.put("seatNo", need(p, "seat_no"));
		o.put("seatInfo", seatInfo.toString());
		o.put("mobile", mobile);
		o.put("money", money(o.getDoubleValue("_money")));
		o.put("unitPrice", money(plan.price));
		o.put("orderStatus", 1);
		o.put("payMethod", 0);
		o.put("payServicePrice", (int) plan.fee);
		o.put("planId", plan.id);
		o.put("plan", plan.json);
		o.put("cinemaId", Integer.parseInt(plan.cinemaId));
		o.put("goodsId", isEmpty(goodsIds) ? "" : goodsIds);
		o.put("goodsName", goodsName.toString());
		o.put("goodsCount", String.valueOf(goodsCount));
		o.put("goodsPrice", money(goodsCount > 0 ? goodsTotal / goodsCount : 0));
		o.put("goodsVipPrice", money(goodsCount > 0 ? goodsVipTotal / goodsCount : 0));
		o.put("subsidyPrice", 0);
		o.put("subsidyDesc", "");
		return reply("order", pub(o));
	}

	private JSONObject orderQuery(Map<String, String> p) {
		JSONObject user = user(p);
		String orderId = p.get("order_id");
		if (!isEmpty(orderId)) {
			JSONObject o = userOrder(user, orderId);
			if (!isTicket(o)) {
				throw new ApiError(404, "订单不存在");
			}
			return reply("orders", Collections.singletonList(pub(o)));
		}
		if (!"0".equals(need(p, "order_type"))) {
			throw new ApiError(400, "订单类型不正确");
		}
		return reply("orders", page(p, userOrders(user, "ticket")));
	}

	private JSONObject orderDelete(Map<String, String> p) {
		JSONObject o = userOrder(user(p), need(p, "order_id"));
		if (status(o) != 1) {
			throw new ApiError(410, "订单已支付或已取消，不能删除");
		}
		release(o);
		orders.remove(o.getString("orderId"));
		return new JSONObject();
	}

	private JSONObject orderConfirm(Map<String, String> p) {
		JSONObject user = user(p);
		JSONObject o = payable(userOrder(user, need(p, "order_id")));
		String method = need(p, "pay_method");
		List<JSONObject> used = couponsFor(user, o, p.get("coupon_ids"));
		JSONObject card = null;
		if (!isEmpty(p.get("membercard_no"))) {
			card = boundCard(user, p.get("membercard_no"));
			checkCardPass(card, p.get("membercard_password"));
			checkCardCinema(card, o);
		}
		double due = Math.max(0, round(priceWith(o, card) - couponValue(used)));
		if ("0".equals(method)) {
			if (due > 0) {
				throw new ApiError(400, "订单还需支付" + money(due) + "元，请选择支付方式");
			}
			reserve(o, used);
			paid(o, 0);
		} else if ("1".equals(method)) {
			reserve(o, used);
			o.put("_due", due);
			if (due == 0) {
				paid(o, 1);
			}
		} else if ("2".equals(method)) {
			if (card == null) {
				throw new ApiError(400, "请选择会员卡");
			}
			reserve(o, used);
			payWithCard(o, card, due);
		} else {
			throw new ApiError(400, "不支持的支付方式");
		}
		return reply("payInfo", payInfo(o, due, Integer.parseInt(method), isTicket(o) ? "电影票" : "卖品"));
	}

	private JSONObject orderPayByCard(Map<String, String> p) {
		JSONObject user = user(p);
		JSONObject o = payable(userOrder(user, need(p, "order_id")));
		JSONObject card = boundCard(user, need(p, "membercard_no"));
		checkCardPass(card, p.get("membercard_password"));
		checkCardCinema(card, o);
		payWithCard(o, card, priceWith(o, card));
		return new JSONObject();
	}

	/** The card pays: 802 for a cinema card never charged, 622 when its balance is short */
	private void payWithCard(JSONObject o, JSONObject card, double amount) {
		if (card.getIntValue("level") == 0 && !card.getBooleanValue("_initialized")) {
			throw new ApiError(802, "会员卡未初始化，请先到影院充值");
		}
		double balance = card.getDoubleValue("balance");
		if (balance < amount) {
			throw new ApiError(622, "会员卡余额不足，请充值");
		}
		card.put("balance", round(balance - amount));
		card.put("point", card.getIntValue("point") + (int) amount);
		paid(o, 2);
	}

	private JSONObject payNotify(Map<String, String> p) {
		JSONObject o = orders.get(need(p, "order_id"));
		if (o == null) {
			throw new ApiError(404, "订单不存在");
		}
		payable(o);
		if (!o.containsKey("_due")) {
			throw new ApiError(410, "订单未确认支付");
		}
		if (Math.abs(Double.parseDouble(need(p, "amount")) - o.getDoubleValue("_due")) > 0.005) {
			throw new ApiError(400, "支付金额不符");
		}
		paid(o, 1);
		return new JSONObject();
	}

	/** Member price of an order with this card (no card: the full price) */
	private static double priceWith(JSONObject o, JSONObject card) {
		if (card == null) {
			return o.getDoubleValue("_money");
		}
		if ("goods".equals(o.getString("_type"))) {
			return round(o.getDoubleValue("_goodsVipTotal"));
		}
		if ("charge".equals(o.getString("_type"))) {
			return o.getDoubleValue("_money");
		}
		int count = o.getIntValue("_count");
		double fee = o.getDoubleValue("_fee");
		double ticket = round((o.getDoubleValue("_price") - fee) * card.getDoubleValue("_discount")) + fee;
		return round(ticket * count + o.getDoubleValue("_goodsVipTotal"));
	}

	private static JSONObject payInfo(JSONObject o, double amount, int method, String subject) {
		JSONObject info = new JSONObject(true);
		info.put("orderId", o.getString("orderId"));
		info.put("amount", amount);
		info.put("payMethod", method);
		info.put("subject", subject);
		return info;
	}

	/** Paid: the ticket or pickup code is issued, coupons are spent, a charge tops up its card */
	private void paid(JSONObject o, int method) {
		setStatus(o, 4);
		o.remove("_due");
		if ("charge".equals(o.getString("_type"))) {
			JSONObject card = byKey(cards, "cardNo", o.getString("_card"));
			card.put("balance", round(card.getDoubleValue("balance") + o.getDoubleValue("_money")));
			card.put("_initialized", true);
			return;
		}
		for (JSONObject c : coupons) {
			if (o.getString("orderId").equals(c.getString("_order"))) {
				c.put("_used", true);
			}
		}
		o.put("ticketNo", digits(8));
		o.put("validCode", digits(6));
		if (isTicket(o)) {
			o.put("payMethod", method);
			o.put("qrCode", o.getString("ticketNo") + o.getString("validCode"));
			o.put("orderMsg", "购票成功，请凭取票号和验证码到影院取票");
		} else {
			sms(o.getString("mobile"), "取货码 " + o.getString("validCode"));
		}
	}

	/** Unpaid ticket and snack orders past the lock time are cancelled and give back their seats */
	private void expireOrders() {
		long now = System.currentTimeMillis();
		for (JSONObject o : orders.values()) {
			if (!"charge".equals(o.getString("_type")) && status(o) == 1
					&& now - o.getLongValue("_created") > LOCK_MILLIS) {
				release(o);
				setStatus(o, 2);
			}
		}
	}

	/** Frees an unpaid order's seats and the coupons kept for it */
	private void release(JSONObject o) {
		if (isTicket(o)) {
			Plan plan = plans.get(o.getString("planId"));
			for (Iterator<Map.Entry<String, String>> it = plan.taken.entrySet().iterator(); it.hasNext();) {
				if (it.next().getValue().equals(o.getString("orderId"))) {
					it.remove();
				}
			}
		}
		reserve(o, Collections.<JSONObject>emptyList());
	}

	// ---------------------------------------------------------------- member cards

	private JSONObject memberAdd(Map<String, String> p) {
		JSONObject user = user(p);
		JSONObject card = byKey(cards, "cardNo", need(p, "membercard_no"));
		if (card == null) {
			throw new ApiError(404, "会员卡不存在");
		}
		checkCardPass(card, p.get("membercard_password"));
		String mobile = mobile(p);
		String cinemaId = p.get("cinema_id");
		if (card.getIntValue("level") == 0 && !isEmpty(cinemaId) && !cinemaId.equals(card.getString("cinemaId"))) {
			throw new ApiError(400, "该会员卡不属于所选影院");
		}
		if (card.containsKey("_mobile")) {
			throw new ApiError(409, "该会员卡已被绑定");
		}
		card.put("_mobile", mobile);
		user.getJSONArray("_cards").add(card.getString("cardNo"));
		return new JSONObject();
	}

	private JSONObject memberDiscount(Map<String, String> p) {
		JSONObject user = user(p);
		JSONObject card = boundCard(user, need(p, "membercard_no"));
		JSONObject o = userOrder(user, need(p, "order_id"));
		String planId = p.get("plan_id");
		if (!isEmpty(planId) && !planId.equals(o.getString("planId"))) {
			throw new ApiError(400, "场次与订单不符");
		}
		checkCardCinema(card, o);
		double fee = isTicket(o) ? o.getDoubleValue("_fee") : 0;
		JSONObject d = new JSONObject(true);
		d.put("payServicePrice", fee);
		d.put("vipPrice", round(priceWith(o, card) - fee * o.getIntValue("_count")));
		return reply("discount", d);
	}

	private JSONObject memberValidcode(Map<String, String> p) {
		JSONObject card = boundCard(user(p), need(p, "membercard_no"));
		checkCardPass(card, p.get("membercard_password"));
		String mobile = mobile(p);
		if (!mobile.equals(card.getString("_mobile"))) {
			throw new ApiError(400, "手机号与绑定会员卡时的不一致");
		}
		makeCode(mobile);
		return new JSONObject();
	}

	private JSONObject memberDelete(Map<String, String> p) {
		JSONObject user = user(p);
		JSONObject card = boundCard(user, need(p, "membercard_no"));
		checkCardPass(card, p.get("membercard_password"));
		checkCode(mobile(p), p.get("validcode"));
		card.remove("_mobile");
		user.getJSONArray("_cards").remove(card.getString("cardNo"));
		return new JSONObject();
	}

	private JSONObject memberCharge(Map<String, String> p) {
		JSONObject user = user(p);
		JSONObject card = boundCard(user, need(p, "membercard_no"));
		double amount = Double.parseDouble(need(p, "amount"));
		if (amount <= 0 || amount > 5000) {
			throw new ApiError(400, "充值金额应在0到5000元之间");
		}
		JSONObject o = newOrder("charge", user);
		o.put("_card", card.getString("cardNo"));
		o.put("_money", round(amount));
		o.put("_due", round(amount));
		o.put("orderStatus", 1);
		return reply("payInfo", payInfo(o, round(amount), 1, "会员卡充值"));
	}

	private List<JSONObject> userCards(JSONObject user) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (String no : user.getJSONArray("_cards").toJavaList(String.class)) {
			result.add(byKey(cards, "cardNo", no));
		}
		return result;
	}

	private JSONObject boundCard(JSONObject user, String cardNo) {
		if (!user.getJSONArray("_cards").contains(cardNo)) {
			throw new ApiError(404, "您没有绑定该会员卡");
		}
		return byKey(cards, "cardNo", cardNo);
	}

	private static void checkCardPass(JSONObject card, String password) {
		if (!card.getString("cardPass").equals(password)) {
			throw new ApiError(403, "会员卡密码错误");
		}
	}

	private static void checkCardCinema(JSONObject card, JSONObject o) {
		if (card.getIntValue("level") == 0 && o.containsKey("_cinemaId")
				&& !card.getString("cinemaId").equals(o.getString("_cinemaId"))) {
			throw new ApiError(400, "该会员卡不能在此影院使用");
		}
	}

	// ---------------------------------------------------------------- coupons

	private JSONObject couponAdd(Map<String, String> p) {
		JSONObject user = user(p);
		JSONObject c = byKey(coupons, "_code", need(p, "coupon_code").trim());
		if (c == null) {
			throw new ApiError(404, "券码无效");
		}
		if (c.containsKey("_user")) {
			throw new ApiError(409, "该券已被绑定");
		}
		if (c.getIntValue("_endDay") < 0) {
			throw new ApiError(410, "该券已过期");
		}
		c.put("_user", user.getString("mobile"));
		user.getJSONArray("_coupons").add(c.getString("couponId"));
		return reply("coupon", pub(c));
	}

	private JSONObject couponQuery(Map<String, String> p) {
		JSONObject user = user(p);
		String orderId = p.get("order_id");
		if (!isEmpty(orderId)) {
			userOrder(user, orderId);
		}
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (String id : user.getJSONArray("_coupons").toJavaList(String.class)) {
			JSONObject c = byKey(coupons, "couponId", id);
			boolean usable = c.getIntValue("_endDay") >= 0
					&& (!c.containsKey("_order") || c.getString("_order").equals(orderId));
			if (!c.getBooleanValue("_used") && (isEmpty(orderId) || usable)) {
				result.add(pub(c));
			}
		}
		return reply("coupons", page(p, result));
	}

	private JSONObject couponCheck(Map<String, String> p) {
		JSONObject user = user(p);
		JSONObject o = payable(userOrder(user, need(p, "order_id")));
		String planId = p.get("plan_id");
		if (!isEmpty(planId) && !planId.equals(o.getString("planId"))) {
			throw new ApiError(400, "场次与订单不符");
		}
		List<JSONObject> used = couponsFor(user, o, need(p, "coupon_ids"));
		JSONObject value = new JSONObject();
		value.put("orderValue", Math.max(0, round(o.getDoubleValue("_money") - couponValue(used))));
		return reply("value", value);
	}

	/** The user's coupons named in ids, each unused, valid and not kept for another order */
	private List<JSONObject> couponsFor(JSONObject user, JSONObject o, String ids) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		if (isEmpty(ids)) {
			return result;
		}
		for (String id : ids.split(",")) {
			JSONObject c = byKey(coupons, "couponId", id.trim());
			if (c == null || !user.getJSONArray("_coupons").contains(c.getString("couponId"))) {
				throw new ApiError(404, "优惠券不存在");
			}
			if (c.getBooleanValue("_used") || c.getIntValue("_endDay") < 0) {
				throw new ApiError(410, c.getString("title") + "已使用或已过期");
			}
			if (c.containsKey("_order") && !c.getString("_order").equals(o.getString("orderId"))) {
				throw new ApiError(409, c.getString("title") + "已用于其他订单");
			}
			if (!result.contains(c)) {
				result.add(c);
			}
		}
		return result;
	}

	private static double couponValue(List<JSONObject> used) {
		double value = 0;
		for (JSONObject c : used) {
			value += c.getDoubleValue("_value");
		}
		return value;
	}

	/** Keeps exactly these coupons for the order */
	private void reserve(JSONObject o, List<JSONObject> used) {
		for (JSONObject c : coupons) {
			if (o.getString("orderId").equals(c.getString("_order"))) {
				c.remove("_order");
			}
		}
		for (JSONObject c : used) {
			c.put("_order", o.getString("orderId"));
		}
	}

	// ---------------------------------------------------------------- snack orders

	private JSONObject goodsOrderAdd(Map<String, String> p) {
		JSONObject user = user(p);
		String cinemaId = cinema(need(p, "cinema_id")).getString("cinemaId");
		String mobile = mobile(p);
		JSONArray items = JSON.parseArray(need(p, "goods"));
		if (items.isEmpty()) {
			throw new ApiError(400, "请选择卖品");
		}
		StringBuilder names = new StringBuilder(), prices = new StringBuilder(), counts = new StringBuilder();
		double total = 0, vipTotal = 0;
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject g = product(cinemaId, item.getString("productId"));
			int count = positive(item.getString("count"));
			total += g.getDoubleValue("price") * count;
			vipTotal += g.getDoubleValue("vipPrice") * count;
			String sep = i > 0 ? "," : "";
			names.append(sep).append(g.getString("name"));
			prices.append(sep).append(money(g.getDoubleValue("price")));
			counts.append(sep).append(count);
		}
		JSONObject o = newOrder("goods", user);
		o.put("_money", round(total));
		o.put("_goodsVipTotal", vipTotal);
		o.put("_cinemaId", cinemaId);
		o.put("money", money(total));
		o.put("orderStatus", "1");
		o.put("mobile", mobile);
		o.put("cinemaId", cinemaId);
		o.put("productNames", names.toString());
		o.put("productPrices", prices.toString());
		o.put("productCounts", counts.toString());
		o.put("ticketNo", "");
		o.put("validCode", "");
		return reply("order", pub(o));
	}

	private JSONObject goodsOrderQuery(Map<String, String> p) {
		JSONObject user = user(p);
		String orderId = p.get("order_id");
		if (!isEmpty(orderId)) {
			JSONObject o = userOrder(user, orderId);
			if (!"goods".equals(o.getString("_type"))) {
				throw new ApiError(404, "订单不存在");
			}
			return reply("order", pub(o));
		}
		return reply("orders", page(p, userOrders(user, "goods")));
	}

	private JSONObject orderResendSms(Map<String, String> p) {
		JSONObject o = userOrder(user(p), need(p, "order_id"));
		String mobile = mobile(p);
		if (!"goods".equals(o.getString("_type")) || status(o) != 4) {
			throw new ApiError(410, "订单未支付，没有取货码");
		}
		sms(mobile, "取货码 " + o.getString("validCode"));
		return new JSONObject();
	}

	// ---------------------------------------------------------------- users and SMS codes

	private JSONObject userLogin(Map<String, String> p) {
		JSONObject user = users.get(need(p, "mobile"));
		if (user == null) {
			throw new ApiError(404, "用户不存在");
		}
		if (!user.getString("password").equals(p.get("password"))) {
			throw new ApiError(403, "密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user.getString("mobile"));
		JSONObject u = new JSONObject(true);
		u.put("userName", user.getString("mobile"));
		u.put("token", token);
		return reply("user", u);
	}

	/** Register (no such user yet) or reset a password (the user exists), both with the SMS code */
	private JSONObject userSetPassword(Map<String, String> p, boolean register) {
		String mobile = mobile(p);
		String password = md5(p);
		JSONObject user = users.get(mobile);
		knownUser(mobile, !register);
		checkCode(mobile, p.get("validcode"));
		if (register) {
			user = new JSONObject();
			user.put("mobile", mobile);
			user.put("_cards", new JSONArray());
			user.put("_coupons", new JSONArray());
			users.put(mobile, user);
		}
		user.put("password", password);
		return new JSONObject();
	}

	private JSONObject userChangePassword(Map<String, String> p) {
		JSONObject user = user(p);
		if (!user.getString("password").equals(p.get("old_password"))) {
			throw new ApiError(403, "原密码错误");
		}
		String password = need(p, "new_password");
		if (!password.matches("[0-9a-f]{32}")) {
			throw new ApiError(400, "密码格式不正确");
		}
		user.put("password", password);
		return new JSONObject();
	}

	/** An SMS code for registering (no such user yet) or for a reset (the user exists) */
	private JSONObject validcode(Map<String, String> p, boolean register) {
		String mobile = mobile(p);
		knownUser(mobile, !register);
		makeCode(mobile);
		return new JSONObject();
	}

	private void knownUser(String mobile, boolean known) {
		if (users.containsKey(mobile) != known) {
			throw known ? new ApiError(404, "该手机号未注册") : new ApiError(409, "该手机号已注册");
		}
	}

	private void makeCode(String mobile) {
		String code = digits(6);
		smsCodes.put(mobile, code);
		sms(mobile, "验证码 " + code);
	}

	private void checkCode(String mobile, String code) {
		if (isEmpty(code) || !code.equals(smsCodes.get(mobile))) {
			throw new ApiError(403, "验证码错误");
		}
		smsCodes.remove(mobile);
	}

	/** No SMS is sent: the text goes to the log */
	private static void sms(String mobile, String text) {
		System.out.println("[SMS] " + mobile + ": " + text);
	}

	/** The user of the token; 401 without one */
	private JSONObject user(Map<String, String> p) {
		// Tokens are never removed or timed out, and each login adds another. Only a new
		// CinemaServer clears them.
		String mobile = tokens.get(p.get("token"));
		if (mobile == null) {
			throw new ApiError(401, "请先登录");
		}
		return users.get(mobile);
	}

	// ---------------------------------------------------------------- orders, lookups, helpers

	private JSONObject newOrder(String type, JSONObject user) {
		String id = String.valueOf(nextOrderId++);
		JSONObject o = new JSONObject(true);
		o.put("_type", type);
		o.put("_user", user.getString("mobile"));
		o.put("_created", System.currentTimeMillis());
		o.put("orderId", id);
		o.put("channelOrderId", "HD" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + id);
		o.put("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		orders.put(id, o);
		return o;
	}

	private JSONObject userOrder(JSONObject user, String orderId) {
		JSONObject o = orders.get(orderId);
		if (o == null || !user.getString("mobile").equals(o.getString("_user")) || "charge".equals(o.getString("_type"))) {
			throw new ApiError(404, "订单不存在");
		}
		return o;
	}

	private List<JSONObject> userOrders(JSONObject user, String type) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject o : orders.values()) {
			if (type.equals(o.getString("_type")) && user.getString("mobile").equals(o.getString("_user"))) {
				result.add(0, pub(o));
			}
		}
		return result;
	}

	private static JSONObject payable(JSONObject o) {
		if (status(o) != 1) {
			throw new ApiError(410, status(o) == 4 ? "订单已支付" : "订单已过期，请重新下单");
		}
		return o;
	}

	private static boolean isTicket(JSONObject o) {
		return "ticket".equals(o.getString("_type"));
	}

	private static int status(JSONObject o) {
		return Integer.parseInt(o.getString("orderStatus"));
	}

	private static void setStatus(JSONObject o, int status) {
		// TicketOrder reads a number, ProductOrder a string.
		o.put("orderStatus", "goods".equals(o.getString("_type")) ? String.valueOf(status) : (Object) status);
	}

	private boolean hasPlans(String cinemaId, String movieId) {
		for (Plan plan : plans.values()) {
			if (plan.cinemaId.equals(cinemaId) && plan.movieId.equals(movieId) && bookable(plan)) {
				return true;
			}
		}
		return false;
	}

	/** Sales stop lockTime minutes before the show */
	private static boolean bookable(Plan plan) {
		int lock = plan.json.getJSONObject("movie").getIntValue("lockTime");
		return plan.start - lock * 60000L > System.currentTimeMillis();
	}

	private Plan plan(String planId) {
		Plan plan = plans.get(planId);
		if (plan == null) {
			throw new ApiError(404, "场次不存在");
		}
		return plan;
	}

	private JSONObject movie(String movieId) {
		JSONObject m = byKey(movies, "movieId", movieId);
		if (m == null) {
			throw new ApiError(404, "影片不存在");
		}
		return m;
	}

	private JSONObject cinema(String cinemaId) {
		JSONObject c = byKey(cinemas, "cinemaId", cinemaId);
		if (c == null) {
			throw new ApiError(404, "影院不存在");
		}
		return c;
	}

	private List<JSONObject> goodsOf(JSONObject cinema) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject g : goods) {
			if (g.getString("cinemaId").equals(cinema.getString("cinemaId"))) {
				result.add(g);
			}
		}
		return result;
	}

	private JSONObject product(String cinemaId, String id) {
		JSONObject g = byKey(goods, "id", id);
		if (g == null || !g.getString("cinemaId").equals(cinemaId)) {
			throw new ApiError(404, "卖品不存在");
		}
		return g;
	}

	private static String mobile(Map<String, String> p) {
		String mobile = need(p, "mobile");
		if (!mobile.matches("1\\d{10}")) {
			throw new ApiError(400, "手机号码格式不正确");
		}
		return mobile;
	}

	private static String md5(Map<String, String> p) {
		String password = need(p, "password");
		if (!password.matches("[0-9a-f]{32}")) {
			throw new ApiError(400, "密码格式不正确");
		}
		return password;
	}

	private static int positive(String s) {
		int n = Integer.parseInt(s.trim());
		if (n < 1) {
			throw new ApiError(400, "数量不正确");
		}
		return n;
	}

	private static String need(Map<String, String> p, String key) {
		String value = p.get(key);
		if (isEmpty(value)) {
			throw new ApiError(400, "缺少参数 " + key);
		}
		return value;
	}

	private static List<JSONObject> page(Map<String, String> p, List<JSONObject> all) {
		int page = Math.max(1, isEmpty(p.get("page")) ? 1 : Integer.parseInt(p.get("page")));
		int count = Math.max(1, isEmpty(p.get("count")) ? 10 : Integer.parseInt(p.get("count")));
		int from = Math.min(all.size(), (page - 1) * count);
		return new ArrayList<JSONObject>(all.subList(from, Math.min(all.size(), from + count)));
	}

	private static JSONObject reply(String key, Object value) {
		JSONObject reply = new JSONObject(true);
		reply.put(key, value);
		return reply;
	}

	/** The object without the server's own "_" keys */
	private static JSONObject pub(JSONObject o) {
		JSONObject copy = new JSONObject(true);
		for (Map.Entry<String, Object> e : o.entrySet()) {
			if (!e.getKey().startsWith("_")) {
				copy.put(e.getKey(), e.getValue());
			}
		}
		return copy;
	}

	/** A movie as the lists send it: without its description */
	private static JSONObject listed(JSONObject movie) {
		JSONObject copy = pub(movie);
		copy.remove("desc");
		return copy;
	}

	private static List<JSONObject> pubs(List<JSONObject> list) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject o : list) {
			result.add(pub(o));
		}
		return result;
	}

	private static JSONObject byKey(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list) {
			if (String.valueOf(o.get(key)).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static List<JSONObject> list(JSONObject o, String key) {
		JSONArray array = o.getJSONArray(key);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.size(); i++) {
			result.add(array.getJSONObject(i));
		}
		return result;
	}

	/**
	 * Codes and ticket numbers come from java.util.Random and are not checked for repeats across
	 * orders.
	 */
	private String digits(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(random.nextInt(10));
		}
		return s.toString();
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Today plus offset days, yyyy-MM-dd */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	private static long parseTime(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
		} catch (java.text.ParseException e) {
			throw new IllegalStateException(time, e);
		}
	}

	private static void parseForm(String form, Map<String, String> p) throws IOException {
		if (isEmpty(form)) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
