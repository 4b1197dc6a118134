/*
 * Stand-in for the x3 platform's xpush and xstate modules and for the CIA sign-in service, so that
 * the suites run on this machine. It is not x3 or CIA: it keeps the droplets in the x3interface
 * database and the x3Home files, reads the module configs each time it uses them, logs as the x3
 * host does, and answers as ../../shared/DESIGN.md section 6 sets out. Started by stubs/start.sh.
 */
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class X3StandIn {
	private static final List<String> OPS = Arrays.asList("restart", "stop", "suspend", "revive", "recycle");
	private static String x3Home;
	private static Connection db;

	public static void main(String[] args) throws Exception {
		Properties conf = new Properties();
		try (FileReader reader = new FileReader("conf/test.properties")) {
			conf.load(reader);
		}
		x3Home = conf.getProperty("x3Home");
		db = DriverManager.getConnection("jdbc:postgresql://" + conf.getProperty("xpushIp") + ":"
				+ conf.getProperty("dbPort") + "/x3interface", conf.getProperty("dbUsernameForinterface"),
				conf.getProperty("dbPasswordForinterface"));
		Cia cia = new Cia();
		serve(Integer.parseInt(conf.getProperty("ciaProxyPort")), cia::handle);
		serve(Integer.parseInt(conf.getProperty("xstatePort")), X3StandIn::xstate);
		serve(Integer.parseInt(conf.getProperty("xpushPort")), X3StandIn::xpush);
		Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay(X3StandIn::fillPrePushPool, 1, 1,
				TimeUnit.SECONDS);
		System.out.println("x3 stand-in up: xpush, xstate and CIA");
	}

	interface Handler {
		Answer handle(String path, Map<String, String> params) throws Exception;
	}

	static class Answer {
		int status;
		String body;
		String location;

		Answer(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	private static void serve(int port, Handler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", exchange -> {
			Answer answer;
			try {
				Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
				params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				synchronized (X3StandIn.class) {
					answer = handler.handle(exchange.getRequestURI().getPath(), params);
				}
			} catch (Exception e) {
				e.printStackTrace();
				answer = new Answer(500, String.valueOf(e));
			}
			send(exchange, answer);
		});
		server.start();
	}

	private static void send(HttpExchange exchange, Answer answer) throws IOException {
		byte[] body = answer.body.getBytes(StandardCharsets.UTF_8);
		if (answer.location != null) {
			exchange.getResponseHeaders().set("Location", answer.location);
		}
		exchange.sendResponseHeaders(answer.status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return params;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	// ---------- x3Home: configs and logs ----------

	private static Properties config(String module) throws IOException {
		Properties p = new Properties();
		try (FileReader reader = new FileReader(x3Home + "/" + module + "/conf/" + module + ".properties")) {
			p.load(reader);
		}
		return p;
	}

	private static void log(String module, String event) throws IOException {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + event + "\n";
		Files.write(Paths.get(x3Home, module, "logs", module + ".log"), line.getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	// ---------- x3interface ----------

	private static int update(String sql, Object... args) throws SQLException {
		try (PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				st.setObject(i + 1, args[i]);
			}
			return st.executeUpdate();
		}
	}

	private static List<String[]> query(String sql, Object... args) throws SQLException {
		List<String[]> rows = new ArrayList<String[]>();
		try (PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				st.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = st.executeQuery()) {
				int columns = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					String[] row = new String[columns];
					for (int c = 0; c < columns; c++) {
						row[c] = rs.getString(c + 1);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	private static String stateOf(String dn) throws SQLException {
		List<String[]> rows = query("select state from apps where name=?", dn);
		return rows.isEmpty() ? null : rows.get(0)[0];
	}

	// 新的droplet：apps一行（库名x3<uuid>_db），每个应用一行droplet
	private static void newDroplet(String name, String uuid, String orgId, String appIds, String state,
			boolean prePush) throws SQLException {
		update("insert into apps(name, org_id, app_ids, dbname, state, pre_push) values (?,?,?,?,?,?)", name, orgId,
				appIds, "x3" + uuid + "_db", state, prePush);
		for (String appId : appIds.split(",")) {
			update("insert into droplet(name, app_id, state) values (?,?,?)", name, appId, state);
		}
	}

	private static void remove(String name) throws SQLException {
		update("delete from apps where name=?", name);
		update("delete from droplet where name=?", name);
	}

	private static void setState(String dn, String state, String more) throws Exception {
		update("update apps set state=? where name=?", state, dn);
		update("update droplet set state=? where name=?", state, dn);
		log("xpush", dn + " " + state + more);
	}

	// ---------- xpush ----------

	private static Answer xpush(String path, Map<String, String> p) throws Exception {
		String dn = p.get("dn");
		if (path.equals("/push")) {
			return new Answer(200, push(dn, p.get("orgId"), p.get("appIds")));
		}
		if (path.equals("/runSpec")) {
			return new Answer(200, runSpec(dn, p.get("op")));
		}
		if (path.equals("/upgrade/submitSpec")) {
			String[] names = dn.split(",");
			int submitted = 0;
			for (String name : names) {
				if (update("update apps set ger_name=? where name=?", p.get("gerName"), name) > 0) {
					submitted++;
					log("xpush", name + " UPGRADE " + p.get("gerName"));
				}
			}
			return new Answer(200, submitted + " of " + names.length + " domains submitted to " + p.get("gerName"));
		}
		return new Answer(404, path + " not found");
	}

	private static String push(String dn, String orgId, String appIds) throws Exception {
		List<String> pushed = Arrays.asList(appIds.split(","));
		String prePushed = null;
		if ("true".equals(config("xpush").getProperty("dispatchPrePushEnabled"))) {
			for (String[] row : query("select name, app_ids from apps where pre_push and state='STARTED' order by name")) {
				if (Arrays.asList(row[1].split(",")).containsAll(pushed)) {
					prePushed = row[0];
					break;
				}
			}
		}
		remove(dn);
		if (prePushed != null) {
			update("update apps set name=?, org_id=?, pre_push=false where name=?", dn, orgId, prePushed);
			update("update droplet set name=? where name=?", dn, prePushed);
			log("xpush", dn + " STARTED prePushed=" + prePushed);
		} else {
			newDroplet(dn, UUID.randomUUID().toString(), orgId, appIds, "STOPPED", false);
			log("xpush", dn + " STOPPED");
		}
		update("insert into white_list(name) values (?) on conflict do nothing", dn);
		return dn + " push OK";
	}

	private static String runSpec(String dn, String op) throws Exception {
		if (!OPS.contains(op)) {
			return op + " not support";
		}
		String state = stateOf(dn);
		if (state == null) {
			return dn + " not found";
		}
		switch (op) {
		case "restart":
			restart(dn);
			return dn + " restart OK";
		case "stop":
			setState(dn, "STOPPED", "");
			return dn + " stop OK";
		case "suspend":
			if (!state.equals("STARTED")) {
				return "suspend failed. " + dn + " is " + state;
			}
			setState(dn, "SUSPENDED", "");
			return dn + " suspend OK";
		case "revive":
			return revive(dn, state);
		default:
			if (!query("select name from apps where name=? and recycle_enable", dn).isEmpty()) {
				setState(dn, "RECYCLED", "");
				return dn + " recycle OK";
			}
			return dn + " is not recycle enabled";
		}
	}

	private static void restart(String dn) throws Exception {
		setState(dn, "RESTARTING", "");
		setState(dn, "STARTED", "");
	}

	// STOPPED的droplet唤醒超时：500，reviveTimeoutRestartEnabled时随后重启
	private static String revive(String dn, String state) throws Exception {
		Properties xpush = config("xpush");
		setState(dn, "REVIVING", " reviveAppTimeout=" + xpush.getProperty("reviveAppTimeout"));
		if (state.equals("STOPPED")) {
			if ("true".equals(xpush.getProperty("reviveTimeoutRestartEnabled"))) {
				restart(dn);
			}
			return dn + " failed. 500 Internal Server Error";
		}
		setState(dn, "STARTED", "");
		return dn + " revive OK";
	}

	// 预创建池：prePushPoolConfig=<ids>:<size>
	private static void fillPrePushPool() {
		synchronized (X3StandIn.class) {
			try {
				Properties xpush = config("xpush");
				String[] pool = xpush.getProperty("prePushPoolConfig", "").split(":");
				if (!"true".equals(xpush.getProperty("genPrePushEnabled")) || pool.length != 2) {
					return;
				}
				int count = query("select name from apps where pre_push and state='STARTED' and app_ids=?", pool[0]).size();
				for (; count < Integer.parseInt(pool[1]); count++) {
					String name = UUID.randomUUID().toString();
					newDroplet(name, name, null, pool[0], "STARTED", true);
					log("xpush", name + " STARTED prePush=" + pool[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// ---------- xstate ----------

	private static Answer xstate(String path, Map<String, String> p) throws Exception {
		if (!path.equals("/userFire") && !path.equals("/syncuser")) {
			return new Answer(404, path + " not found");
		}
		String dn = p.get("dn");
		boolean act = !(path.equals("/syncuser")
				&& JSON.parseArray(config("xstate").getProperty("x3RequestFromSet", "[]")).contains(p.get("from")));
		String state = stateOf(dn);
		int code;
		String did = "none";
		if (state == null) {
			code = 902;
		} else if (state.equals("SUSPENDED")) {
			code = 901;
			if (act) {
				revive(dn, state);
				did = "revive";
			}
		} else {
			code = 903;
			if (act && state.equals("STOPPED")) {
				restart(dn);
				did = "restart";
			}
		}
		log("xstate", dn + " " + code + " " + did);
		return new Answer(200, String.valueOf(code));
	}

	// ---------- CIA, reached as an HTTP proxy ----------

	static class Cia {
		private final Map<String, String> orgs = new HashMap<String, String>();
		private final Map<String, String> users = new HashMap<String, String>();
		private final HashSet<String> codes = new HashSet<String>();
		private final HashSet<String> tokens = new HashSet<String>();
		private long nextOrgId = 90000010001L;

		Cia() throws IOException {
			for (String line : Files.readAllLines(Paths.get("stubs/cia-orgs.txt"))) {
				String[] org = line.trim().split("\\s+");
				if (org.length == 2) {
					orgs.put(org[0], org[1]);
				}
			}
		}

		private static Answer refuse(int status) {
			return new Answer(status, "{\"result\":false}");
		}

		private static Answer ok(JSONObject body) {
			body.put("result", true);
			return new Answer(200, body.toJSONString());
		}

		private static boolean appCredentials(String appKey, String appSecret) {
			return "YOUR_APP_KEY".equals(appKey) && "YOUR_APP_SECRET".equals(appSecret);
		}

		private String newToken() {
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.add(token);
			return token;
		}

		Answer handle(String path, Map<String, String> p) throws Exception {
			switch (path) {
			case "/special_api/v1/orgUser/registerEnterpriseWithMobileWithOutActive": {
				JSONObject user = JSON.parseObject(p.get("entUserInfo"));
				String mobile = user == null ? null : user.getString("mobile");
				if (!appCredentials(p.get("appKey"), p.get("appSecret")) || mobile == null) {
					return refuse(401);
				}
				if (users.containsKey(mobile)) {
					return refuse(409);
				}
				users.put(mobile, user.getString("password"));
				orgs.put(mobile, String.valueOf(nextOrgId++));
				JSONObject body = new JSONObject();
				body.put("orgAccount", mobile);
				body.put("orgId", orgs.get(mobile));
				return ok(body);
			}
			case "/internal_api/authorize": {
				if (!"newapp".equals(p.get("client_id")) || p.get("redirect_uri") == null) {
					return refuse(401);
				}
				String code = UUID.randomUUID().toString().replace("-", "");
				codes.add(code);
				Answer answer = new Answer(302, "{\"result\":true}");
				answer.location = p.get("redirect_uri") + "?auth_code=" + code + "&state=" + p.get("state");
				return answer;
			}
			case "/internal_api/authentication": {
				String md5 = users.get(p.get("auth_username"));
				boolean issued = codes.remove(p.get("auth_code"));
				if (!issued || !"newapp".equals(p.get("client_id")) || !"secret".equals(p.get("client_secret"))
						|| md5 == null || !md5.equals(p.get("password"))) {
					return refuse(401);
				}
				JSONObject body = new JSONObject();
				body.put("accessToken", newToken());
				body.put("orgId", orgs.get(p.get("auth_username")));
				return ok(body);
			}
			case "/api/v1/trailServiceWithOss": {
				JSONObject sub = JSON.parseObject(p.get("subInfo"));
				if (!tokens.contains(p.get("access_token")) || sub == null || !"YOUR_APP_KEY".equals(sub.getString("appKey"))) {
					return refuse(401);
				}
				JSONObject body = new JSONObject();
				body.put("appId", sub.getString("appId"));
				return ok(body);
			}
			case "/special_api/v1/getTokenByOrgId": {
				JSONObject sub = JSON.parseObject(p.get("subInfo"));
				if (sub == null || !"YOUR_CLIENT_ID".equals(sub.getString("client_id"))
						|| !"YOUR_CLIENT_SECRET".equals(sub.getString("client_secret"))
						|| !appCredentials(sub.getString("appKey"), sub.getString("appSecret"))) {
					return refuse(401);
				}
				if (!orgs.containsValue(sub.getString("orgId"))) {
					return refuse(404);
				}
				JSONObject body = new JSONObject();
				body.put("accessToken", newToken());
				return ok(body);
			}
			case "/special_api/v1/organization/findOrganizationByOrgAccount": {
				JSONObject org = JSON.parseObject(p.get("orgInfo"));
				if (!appCredentials(p.get("appKey"), p.get("appSecret")) || org == null) {
					return refuse(401);
				}
				String orgId = orgs.get(org.getString("orgAccount"));
				if (orgId == null) {
					return refuse(404);
				}
				JSONObject body = new JSONObject();
				body.put("orgAccount", org.getString("orgAccount"));
				body.put("orgId", orgId);
				return ok(body);
			}
			default:
				return refuse(404);
			}
		}
	}
}
