// Stands in for the shop's web service: answers the app's briveren calls from a JSON catalogue and in-memory state.
package shop;

import briveren.BriveRen;
import briveren.FaultException;
import briveren.ObjectReader;
import briveren.Struct;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

@SuppressWarnings("unchecked")
public class ShopServer {
	private static final String[] FIELDS = {"first_name", "last_name", "email", "birthday", "street", "suite_number",
			"city", "state", "zip", "country"};
	private static final String[] REQUIRED = {"first_name", "last_name", "email", "password"};
	private static ShopServer instance;

	private static class Account {
		Integer id;
		String ref, token, password;
		final Map<String, String> fields = new LinkedHashMap<>();
		int points;
		final Set<String> usedCodes = new HashSet<>();
		Object[] surveyAnswers;
	}

	private Map<String, Object> catalogue;
	private Path images; // the pictures beside the catalogue
	private final Map<String, String> sessions = new LinkedHashMap<>(); // session id -> customer id
	private final List<Account> accounts = new ArrayList<>();
	private final List<Struct> notifications = new ArrayList<>();
	private final List<String> tokens = new ArrayList<>();
	private final List<Map<String, Object>> mails = new ArrayList<>();
	private int lastAccountId, lastCustomerId;

	public static synchronized ShopServer start() {
		if (instance == null) {
			ShopServer shop = new ShopServer();
			shop.reset();
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				http.createContext("/service/api", shop::handle);
				http.createContext("/images/", shop::image);
				// started from a daemon thread, so the server's threads are daemons and never keep the JVM alive
				Thread starter = new Thread(http::start);
				starter.setDaemon(true);
				starter.start();
				starter.join();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			instance = shop;
		}
		return instance;
	}

	public synchronized void reset() {
		String path = System.getProperty("shop.catalogue", "stubs/shop/catalogue.json");
		try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
			catalogue = (Map<String, Object>) plain(new Gson().fromJson(in, Object.class));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		images = Paths.get(path).toAbsolutePath().resolveSibling("images");
		SimpleDateFormat format = gmtFormat();
		for (Map<String, Object> news : list("news")) {
			try {
				news.put("published_at", format.parse((String) news.get("published_at")));
			} catch (ParseException e) {
				throw new IllegalArgumentException("news " + news.get("id") + ": " + e.getMessage());
			}
		}
		sessions.clear();
		accounts.clear();
		notifications.clear();
		tokens.clear();
		mails.clear();
		lastAccountId = 0;
		lastCustomerId = 0;
	}

	public synchronized void postNotification(String message) {
		Struct n = new Struct();
		n.put("created_at", new Date());
		n.put("message", message);
		notifications.add(n);
	}

	public synchronized List<Map<String, Object>> contactMails() {
		return new ArrayList<>(mails);
	}

	public synchronized List<String> pushTokens() {
		return new ArrayList<>(tokens);
	}

	/** The survey answers kept for that account, or null. */
	public synchronized Object[] surveyAnswers(Object accountId) {
		return account(accountId).surveyAnswers;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		if (!"POST".equals(exchange.getRequestMethod()) || !path.matches("/service/api(;s=[^/;]*)?")) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		Object answer;
		try {
			ObjectReader in = new ObjectReader(exchange.getRequestBody());
			String cmd = (String) in.readObject();
			Object[] args = (Object[]) in.readObject();
			synchronized (this) {
				answer = call(cmd, args);
			}
		} catch (FaultException e) {
			answer = e;
		} catch (Exception e) {
			answer = new FaultException((short) 1, "Cannot read the call: " + e);
		}
		send(exchange, "application/briveren", BriveRen.asBytes(answer));
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** GET /images/<name>: the file of that name in the pictures folder, or 404. */
	private void image(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/images/".length());
		Path file;
		synchronized (this) {
			file = images.resolve(name);
		}
		if (!"GET".equals(exchange.getRequestMethod()) || !Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		send(exchange, URLConnection.guessContentTypeFromName(name), Files.readAllBytes(file));
	}

	private Struct call(String cmd, Object[] args) {
		switch (cmd) {
			case "session.start": {
				Map<?, ?> p = (Map<?, ?>) args[0];
				if (!(p.get("service_id") instanceof Integer))
					return refuse("A session needs a service_id.");
				String customer = null;
				for (Map.Entry<?, ?> e : p.entrySet())
					if (!"service_id".equals(e.getKey()) && e.getValue() instanceof String)
						customer = (String) e.getValue();
				if (customer == null)
					customer = "customer-" + (++lastCustomerId);
				String id = UUID.randomUUID().toString().replace("-", "");
				sessions.put(id, customer);
				Struct s = new Struct();
				s.put("id", id);
				s.put("ba_customer_id", customer);
				return ok(s);
			}
			case "account.create": {
				Map<?, ?> p = (Map<?, ?>) args[0];
				for (String key : REQUIRED)
					if (str(p.get(key)).isEmpty())
						return refuse("The field " + key.replace('_', ' ') + " is required.");
				if (byEmail(str(p.get("email"))) != null)
					return refuse("An account already exists with this e-mail.");
				Account a = new Account();
				a.id = ++lastAccountId;
				a.ref = UUID.randomUUID().toString();
				a.token = UUID.randomUUID().toString();
				a.password = str(p.get("password"));
				for (String key : FIELDS)
					a.fields.put(key, str(p.get(key)));
				accounts.add(a);
				return ok(struct(a));
			}
			case "account.login": {
				Account a = byEmail(str(args[0]));
				if (a == null || !a.password.equals(str(args[1])))
					return refuse("Wrong e-mail or password.");
				return ok(struct(a));
			}
			case "account.find_by_ref": {
				for (Account a : accounts)
					if (a.ref.equals(str(args[0])))
						return ok(struct(a));
				return refuse("Unknown account.");
			}
			case "account.update": {
				Account a = account(args[0]);
				if (a == null)
					return refuse("Unknown account.");
				Map<?, ?> p = (Map<?, ?>) args[1];
				Account other = byEmail(str(p.get("email")));
				if (other != null && other != a)
					return refuse("An account already exists with this e-mail.");
				for (String key : FIELDS)
					if (p.get(key) != null)
						a.fields.put(key, str(p.get(key)));
				if (!str(p.get("password")).isEmpty())
					a.password = str(p.get("password"));
				return ok(struct(a));
			}
			case "account.forgot_password": {
				if (byEmail(str(args[0])) == null)
					return refuse("No account uses this e-mail.");
				return ok("The instructions to reset your password have been sent to " + str(args[0]) + ".");
			}
			case "contact.mail":
				mails.add(new LinkedHashMap<String, Object>((Map<String, Object>) args[0]));
				return ok("Your message has been sent.");
			case "survey.get":
				if (account(args[0]) == null)
					return refuse("Unknown account.");
				return ok(wire(catalogue.get("survey")));
			case "survey.set": {
				Account a = account(args[0]);
				if (a == null)
					return refuse("Unknown account.");
				a.surveyAnswers = (Object[]) args[1];
				return ok("Thank you for your answers.");
			}
			case "survey.state": {
				Account a = account(args[0]);
				return a == null ? refuse("Unknown account.") : ok(a.surveyAnswers != null);
			}
			case "notification.register_token": {
				String token = str(((Map<?, ?>) args[0]).get("token"));
				if (token.isEmpty())
					return refuse("A token is required.");
				if (!tokens.contains(token))
					tokens.add(token);
				return ok("The token is registered.");
			}
			case "notification.find_all": {
				List<Struct> all = new ArrayList<>(notifications);
				Collections.reverse(all);
				return ok(all.toArray());
			}
			case "notification.count_by_date": {
				Date since;
				try {
					since = gmtFormat().parse(str(args[0]));
				} catch (ParseException e) {
					return refuse("The date must read yyyy-MM-dd HH:mm.");
				}
				int count = 0;
				for (Struct n : notifications)
					if (n.getDate("created_at").after(since))
						count++;
				return ok(count);
			}
			case "static_content.legal_information":
			case "static_content.terms_conditions":
			case "static_content.loyalty_program":
			case "static_content.tutorial":
				return ok(wire(((Map<?, ?>) catalogue.get("static_content")).get(cmd.substring(cmd.indexOf('.') + 1))));
			case "news.find_all": {
				Struct s = new Struct();
				s.put("items", wire(catalogue.get("news")));
				return ok(s);
			}
			case "category.find_all": {
				String parent = args.length > 0 ? str(args[0]) : "";
				List<Struct> found = new ArrayList<>();
				for (Map<String, Object> c : list("categories")) {
					if (!str(c.get("parent_id")).equals(parent))
						continue;
					int subs = 0;
					for (Map<String, Object> sub : list("categories"))
						if (str(sub.get("parent_id")).equals(str(c.get("id"))))
							subs++;
					Struct s = pick(c, "id", "name", "photo_url", "position");
					s.put("count_sub_categories", subs);
					found.add(s);
				}
				found.sort(Comparator.comparing(s -> s.getInteger("position")));
				return ok(found.toArray());
			}
			case "product.find_all_by_category_id":
			case "product.find_all_by_keyword": {
				boolean byCategory = cmd.endsWith("category_id");
				String wanted = str(args[0]).toLowerCase(Locale.US);
				List<Struct> found = new ArrayList<>();
				for (Map<String, Object> p : list("products"))
					if (byCategory ? str(p.get("category_id")).equals(wanted)
							: str(p.get("name")).toLowerCase(Locale.US).contains(wanted))
						found.add(pick(p, "id", "name", "photo_url"));
				return ok(found.toArray());
			}
			case "product.find_by_id": {
				Map<String, Object> p = find("products", "id", str(args[0]));
				if (p == null)
					return refuse("Unknown product.");
				Struct s = (Struct) wire(p);
				s.remove("category_id");
				List<Object> news = new ArrayList<>();
				for (Object id : (List<?>) p.get("news"))
					news.add(wire(find("news", "id", str(id))));
				s.put("news", news.toArray());
				return ok(s);
			}
			case "physician.find_all_by_location": {
				double lat = Double.parseDouble(str(args[0])), lon = Double.parseDouble(str(args[1]));
				double radius = Double.parseDouble(str(args[2]));
				List<Object[]> near = new ArrayList<>();
				for (Map<String, Object> p : list("physicians")) {
					double d = km(lat, lon, Double.parseDouble(str(p.get("latitude"))),
							Double.parseDouble(str(p.get("longitude"))));
					if (d <= radius)
						near.add(new Object[] {d, p});
				}
				near.sort(Comparator.comparing(o -> (Double) o[0]));
				List<Struct> found = new ArrayList<>();
				for (Object[] o : near) {
					Struct s = physician((Map<String, Object>) o[1]);
					s.put("distance", String.format(Locale.US, "%.2f", (Double) o[0]));
					found.add(s);
				}
				return ok(found.toArray());
			}
			case "physician.find_all_by_keyword": {
				String wanted = str(args[0]).toLowerCase(Locale.US);
				List<Struct> found = new ArrayList<>();
				for (Map<String, Object> p : list("physicians")) {
					Struct s = physician(p);
					for (String key : new String[] {"practice_name", "physicians", "city", "state", "zip"})
						if (s.getString(key).toLowerCase(Locale.US).contains(wanted)) {
							found.add(s);
							break;
						}
				}
				return ok(found.toArray());
			}
			case "qrcode.earn": {
				Account a = account(args[0]);
				if (a == null)
					return refuse("Unknown account.");
				List<Map<String, Object>> codes = new ArrayList<>();
				Set<String> seen = new HashSet<>();
				for (Object o : (Object[]) args[1]) {
					String code = str(((Map<?, ?>) o).get("code"));
					Map<String, Object> q = find("qrcodes", "code", code);
					if (q == null || !"earn".equals(q.get("kind")))
						return refuse("This code is not a valid earn code.");
					if (a.usedCodes.contains(code) || !seen.add(code))
						return refuse("This code has already been used.");
					codes.add(q);
				}
				int total = 0;
				List<Struct> products = new ArrayList<>();
				for (Map<String, Object> q : codes) {
					total += (Integer) q.get("points");
					a.usedCodes.add(str(q.get("code")));
					products.add(pick(find("products", "id", str(q.get("product_id"))), "name"));
				}
				a.points += total;
				Struct answer = ok(products.toArray());
				answer.put("total", total);
				return answer;
			}
			case "qrcode.validate":
			case "qrcode.redeem": {
				Account a = account(args[0]);
				if (a == null)
					return refuse("Unknown account.");
				String code = cmd.equals("qrcode.validate") ? str(((Object[]) args[1])[0])
						: str(((Map<?, ?>) args[1]).get("code"));
				Map<String, Object> q = find("qrcodes", "code", code);
				if (q == null || !"redeem".equals(q.get("kind")))
					return refuse("This code is not a valid redeem code.");
				int cost = (Integer) q.get("points");
				if (a.points < cost)
					return refuse("Not enough points: " + cost + " needed, " + a.points + " available.");
				if (cmd.equals("qrcode.redeem"))
					a.points -= cost;
				Struct s = pick(find("products", "id", str(q.get("product_id"))), "name");
				s.put("redeem_points", cost);
				return ok(s);
			}
			default:
				throw new FaultException((short) 2, "Unknown command " + cmd);
		}
	}

	private Struct physician(Map<String, Object> p) {
		Struct s = (Struct) wire(p);
		s.remove("flags");
		s.put("physicians", String.join("\\n", (List<String>) p.get("physicians")));
		s.put("suite_number", str(p.get("suite_number")));
		List<?> flags = (List<?>) p.get("flags");
		for (Object key : (List<?>) catalogue.get("physician_flags"))
			s.put(key, flags.contains(key));
		return s;
	}

	private static Struct struct(Account a) {
		Struct s = new Struct();
		s.put("id", a.id);
		s.put("ref", a.ref);
		s.put("token", a.token);
		s.putAll(a.fields);
		s.put("points", a.points);
		return s;
	}

	private Account account(Object id) {
		for (Account a : accounts)
			if (a.id.toString().equals(str(id).trim()))
				return a;
		return null;
	}

	private Account byEmail(String email) {
		for (Account a : accounts)
			if (a.fields.get("email").equalsIgnoreCase(email.trim()))
				return a;
		return null;
	}

	private List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) catalogue.get(key);
	}

	private Map<String, Object> find(String list, String key, String value) {
		for (Map<String, Object> m : list(list))
			if (str(m.get(key)).equals(value))
				return m;
		return null;
	}

	private static Struct pick(Map<String, Object> m, String... keys) {
		Struct s = new Struct();
		for (String key : keys)
			if (m.get(key) != null)
				s.put(key, wire(m.get(key)));
		return s;
	}

	private static Struct ok(Object value) {
		Struct s = new Struct();
		s.put("error", 0);
		s.put("return", value);
		return s;
	}

	private static Struct refuse(String message) {
		Struct s = new Struct();
		s.put("error", 1);
		s.put("return", message);
		return s;
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private static SimpleDateFormat gmtFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	/** Great-circle distance in km. */
	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}

	/** Gson's maps, lists and doubles as plain Java values, whole numbers as Integer. */
	private static Object plain(Object o) {
		if (o instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				m.put((String) e.getKey(), plain(e.getValue()));
			return m;
		}
		if (o instanceof List) {
			List<Object> l = new ArrayList<>();
			for (Object x : (List<?>) o)
				l.add(plain(x));
			return l;
		}
		if (o instanceof Double && (Double) o == Math.rint((Double) o))
			return ((Double) o).intValue();
		return o;
	}

	/** Catalogue values as wire values: maps as Struct (null values and "_" keys left out), lists as Object[]. */
	private static Object wire(Object o) {
		if (o instanceof Map) {
			Struct s = new Struct();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				if (e.getValue() != null && !((String) e.getKey()).startsWith("_"))
					s.put(e.getKey(), wire(e.getValue()));
			return s;
		}
		if (o instanceof List) {
			List<Object> l = new ArrayList<>();
			for (Object x : (List<?>) o)
				l.add(wire(x));
			return l.toArray();
		}
		return o;
	}
}
