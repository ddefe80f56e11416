// Stands in for the phonebook server that CG_CommonImpl calls (/phonebook/service/... and /phonebook/update/...).
package com.weldabex.gallery.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.weldabex.gallery.utils.HttpUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Users from stubs/data/users.txt (mobile password smsCheck), SMS catalogs and templates from
 * stubs/data/sms.json, the update from stubs/data/update/. start() (re)loads them and forgets
 * tokens, codes, messages, feedback and backups.
 */
public class PhonebookServer {
	static final Path DATA = Paths.get("stubs", "data");

	private static HttpServer server;
	private static String base;
	private static final Map<String, String[]> users = new HashMap<String, String[]>();
	private static final Map<String, String> tokens = new HashMap<String, String>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Map<String, List<String>> outbox = new HashMap<String, List<String>>();
	private static final Map<String, List<JsonObject>> messages = new HashMap<String, List<JsonObject>>();
	private static final Map<String, List<String>> feedback = new HashMap<String, List<String>>();
	private static final Map<String, List<JsonObject>> backups = new HashMap<String, List<JsonObject>>();
	private static JsonArray catalogs;
	private static JsonObject version;
	private static int lastBackId;
	private static final Random random = new Random();

	/** Starts the server once, points CG_CommonImpl at it (system property phonebook.server), resets its data. */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/phonebook/", PhonebookServer::handle);
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
			System.setProperty("phonebook.server", base);
		}
		users.clear();
		for (String line : Files.readAllLines(DATA.resolve("users.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 3 && !f[0].startsWith("#")) {
				users.put(f[0], f);
			}
		}
		catalogs = read("sms.json").getAsJsonArray();
		version = read("update/version.json").getAsJsonObject();
		version.addProperty("url", base + "/phonebook/update/" + version.remove("file").getAsString());
		tokens.clear();
		codes.clear();
		outbox.clear();
		messages.clear();
		feedback.clear();
		backups.clear();
		return base;
	}

	/** The last code user/getCode made for this mobile, null if none. */
	public static synchronized String code(String mobile) {
		return codes.get(mobile);
	}

	/** The SMS texts the server sent to this mobile (codes, passwords). */
	public static synchronized List<String> outbox(String mobile) {
		return list(outbox, mobile);
	}

	/** The sms/sendSms requests (tomobiles, content, scheduleTime, isHwx) sent with this token. */
	public static synchronized List<JsonObject> messages(String token) {
		return list(messages, token);
	}

	/** The user/feedback contents sent with this token. */
	public static synchronized List<String> feedback(String token) {
		return list(feedback, token);
	}

	/** The version update/version.json announces. */
	public static synchronized void setVersion(String vid, String name) {
		version.addProperty("vid", vid);
		version.addProperty("version", name);
	}

	/** Takes the update away: update/version.json then answers with an empty body. */
	public static synchronized void dropVersion() {
		version = null;
	}

	private static JsonElement read(String file) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8));
	}

	private static <T> List<T> list(Map<String, List<T>> map, String key) {
		if (!map.containsKey(key)) {
			map.put(key, new ArrayList<T>());
		}
		return map.get(key);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] reply;
		String type = "application/json;charset=UTF-8";
		if (path.startsWith("/phonebook/update/") && !path.endsWith("/version.json")) {
			Path file = DATA.resolve("update").resolve(Paths.get(path).getFileName().toString());
			if (!Files.isRegularFile(file)) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			reply = Files.readAllBytes(file);
			type = "application/vnd.android.package-archive";
		} else {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonObject answer;
			synchronized (PhonebookServer.class) {
				answer = answer(path, body, ex.getRequestHeaders().getFirst(HttpUtil.TOKEN_HEADER));
			}
			System.out.println("[PhonebookServer] " + ex.getRequestMethod() + " " + path + " " + body + " -> " + answer);
			reply = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	private static JsonObject answer(String path, String body, String token) {
		String rest = path.substring("/phonebook/".length()).replaceFirst("^service/", "");
		String[] p = rest.split("/");
		String op = p.length > 1 ? p[0] + "/" + p[1] : rest;
		String arg = p.length > 2 ? p[2] : null;
		JsonObject req = null;
		try {
			JsonElement e = JsonParser.parseString(body);
			if (e.isJsonArray() && e.getAsJsonArray().size() == 1 && e.getAsJsonArray().get(0).isJsonObject()) {
				req = e.getAsJsonArray().get(0).getAsJsonObject();
			}
		} catch (RuntimeException e) {
		}
		switch (op) {
		case "update/version.json":
			return version;
		case "user/auth": {
			if (req == null) {
				return base("4001", "请求数据有误");
			}
			String[] user = users.get(text(req, "username"));
			if (user == null || !user[1].equals(text(req, "password"))) {
				return base("2002", "用户名或密码错误");
			}
			String tokenid = UUID.randomUUID().toString().replace("-", "");
			tokens.put(tokenid, user[0]);
			JsonObject t = new JsonObject();
			t.addProperty("tokenid", tokenid);
			t.addProperty("mobile", user[0]);
			return body(base("0000", "登录成功"), t);
		}
		case "user/isSysUser":
			return users.containsKey(arg) ? base("2003", "用户已注册") : base("2001", "不是合法用户");
		case "user/forgetPassword":
			if (!users.containsKey(arg)) {
				return base("2001", "不是合法用户");
			}
			sms(arg, "您的通讯录账号密码是" + users.get(arg)[1] + "，请妥善保管。");
			return base("0000", "密码已发送");
		case "user/getCode": {
			if (!users.containsKey(arg)) {
				return base("2001", "不是合法用户");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(arg, code);
			sms(arg, "您的登录验证码是" + code + "。");
			return base("0000", "验证码已发送");
		}
		case "user/checkCode":
			if (req == null) {
				return base("4001", "请求数据有误");
			}
			if (codes.get(text(req, "mobile")) == null || !codes.get(text(req, "mobile")).equals(text(req, "code"))) {
				return base("2005", "验证码错误");
			}
			codes.remove(text(req, "mobile"));
			return base("0000", "验证成功");
		case "user/isAccountCheck":
			if (!users.containsKey(arg)) {
				return base("2001", "不是合法用户");
			}
			return "1".equals(users.get(arg)[2]) ? base("2007", "需要短信验证") : base("0000", "无需短信验证");
		case "user/updateAccountCheck": {
			String[] user = req == null ? null : users.get(text(req, "mobile"));
			if (user == null) {
				return base("2001", "不是合法用户");
			}
			if (!"0".equals(text(req, "smsCheck")) && !"1".equals(text(req, "smsCheck"))) {
				return base("4001", "请求数据有误");
			}
			user[2] = text(req, "smsCheck");
			return base("0000", "设置成功");
		}
		case "sms/queryRSmsCatalog": {
			JsonObject r = base("0000", "请求成功");
			JsonArray list = new JsonArray();
			for (JsonElement c : catalogs) {
				JsonObject cat = c.getAsJsonObject().deepCopy();
				cat.remove("sms");
				list.add(cat);
			}
			r.add("body", list);
			return r;
		}
		case "sms/queryRSms": {
			JsonObject r = base("0000", "请求成功");
			JsonArray list = new JsonArray();
			for (JsonElement c : catalogs) {
				if (c.getAsJsonObject().get("catid").getAsString().equals(arg)) {
					for (JsonElement s : c.getAsJsonObject().getAsJsonArray("sms")) {
						JsonObject m = new JsonObject();
						m.addProperty("catid", c.getAsJsonObject().get("catid").getAsInt());
						m.addProperty("content", s.getAsString());
						list.add(m);
					}
				}
			}
			r.add("body", list);
			return r;
		}
		}
		// Everything below needs a logged-in user.
		String mobile = tokens.get(token);
		if (mobile == null) {
			return base("1005", "登录已过期，请重新登录");
		}
		switch (op) {
		case "user/feedback":
			if (req == null || text(req, "content").isEmpty()) {
				return base("4001", "请求数据有误");
			}
			list(feedback, token).add(text(req, "content"));
			return base("0000", "提交成功");
		case "sms/sendSms":
			if (req == null || text(req, "tomobiles").isEmpty() || text(req, "content").isEmpty()) {
				return base("4001", "请求数据有误");
			}
			list(messages, token).add(req);
			System.out.println("[PhonebookServer] SMS from " + mobile + " to " + text(req, "tomobiles") + ": " + text(req, "content"));
			return base("0000", "发送成功");
		case "phonebook/back": {
			// A backup is one {"group":[...],"card":[...]} with at least one card.
			if (req == null || !req.has("group") || !req.get("group").isJsonArray() || !req.has("card")
					|| !req.get("card").isJsonArray() || req.getAsJsonArray("card").size() == 0) {
				return base("4001", "备份数据有误");
			}
			JsonObject back = new JsonObject();
			back.addProperty("backid", String.valueOf(++lastBackId));
			back.addProperty("backDate", new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date()));
			back.addProperty("count", String.valueOf(req.getAsJsonArray("card").size()));
			back.add("phonebook", req);
			list(backups, mobile).add(0, back);
			return base("0000", "备份成功");
		}
		case "phonebook/querybacklist":
		case "phonebook/queryback": {
			JsonObject r = base("0000", "请求成功");
			List<JsonObject> mine = list(backups, mobile);
			if (!mine.isEmpty()) {
				JsonArray list = new JsonArray();
				for (JsonObject b : op.endsWith("list") ? mine : mine.subList(0, 1)) {
					JsonObject item = b.deepCopy();
					item.remove("phonebook");
					list.add(item);
				}
				r.add("body", list);
			}
			return r;
		}
		case "phonebook/querydetail":
			for (JsonObject b : list(backups, mobile)) {
				if (b.get("backid").getAsString().equals(arg)) {
					return body(base("0000", "请求成功"), b);
				}
			}
			return base("4004", "备份不存在");
		}
		return base("4040", "无此服务");
	}

	private static void sms(String mobile, String text) {
		list(outbox, mobile).add(text);
		System.out.println("[PhonebookServer] SMS to " + mobile + ": " + text);
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static JsonObject base(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return o;
	}

	private static JsonObject body(JsonObject o, JsonObject item) {
		JsonArray a = new JsonArray();
		a.add(item);
		o.add("body", a);
		return o;
	}
}
