package elrezo.zab;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.FileUtils;
import org.htmlunit.WebClient;
import org.htmlunit.util.Cookie;

/**
 * Test support: the war's files deployed as webapps/zab under a test catalina.home, run by an
 * embedded Tomcat 9 as the real one runs them. Pool.init refuses today (the licence has expired)
 * and publishes no pool; behind that check this class does what Pool.init does after a passing
 * check, builds the schema with the admin servlet's "Alter Tables", and adds one business with
 * one user. It writes no licence file, key or date.
 * System properties: zab.test.db (database, default zab), zab.test.home (default target/zab-home),
 * zab.test.port (default: a free one).
 */
public class ZabServer {
	public static final String ADMIN_PWD = "zabadmin";
	public static final String EMAIL = "admin@zab";
	public static final String PASSWORD = "secret";
	public static final String DB = System.getProperty("zab.test.db", "zab");
	public static final String JDBC = "jdbc:postgresql://127.0.0.1:5432/";
	public static int zid;
	public static Context context;
	/** The same webapp as /refused, left as the licence check leaves it today. */
	public static Context refused;
	private static Tomcat tomcat;
	static String base;

	public static synchronized void start() throws Exception {
		if (tomcat != null) return;
		File home = new File(System.getProperty("zab.test.home", "target/zab-home")).getAbsoluteFile();
		System.setProperty("catalina.home", home.getPath());
		File app = new File(home, "webapps/zab");
		FileUtils.deleteDirectory(app);
		FileUtils.copyDirectory(new File("src/main/webapp"), app);
		// the libraries the build takes from their packages (pom.xml), as the war holds them
		FileUtils.copyDirectory(new File("target/webscripts"), app);
		File sys = new File(app, "WEB-INF/zab.sys");
		Files.writeString(sys.toPath(), Files.readString(sys.toPath()).replace("5432/zab?", "5432/" + DB + "?"));
		freshSchema();

		tomcat = new Tomcat();
		tomcat.setBaseDir(home.getPath());
		tomcat.setPort(Integer.getInteger("zab.test.port", 0));
		tomcat.getHost().setAppBase(home.getPath() + "/webapps");
		tomcat.setAddDefaultWebXmlToWebapp(false);
		context = tomcat.addWebapp("/zab", app.getPath());
		refused = tomcat.addWebapp("/refused", app.getPath());
		Tomcat.addServlet(context, "testlogin", new LoginSteps());
		context.addServletMappingDecoded("/testlogin", "testlogin");
		Tomcat.addServlet(context, "otpsteps", new OtpSteps());
		context.addServletMappingDecoded("/otpsteps", "otpsteps");
		// the webapp's own files (the scripts), as Tomcat's default servlet serves them
		Tomcat.addServlet(context, "default", new DefaultServlet());
		context.addServletMappingDecoded("/", "default");
		context.addMimeMapping("js", "text/javascript");
		tomcat.getConnector();
		tomcat.start();
		base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/";

		// behind the licence check: what Pool.init does once the check has passed
		zabInfo.LoadGlobal();
		JDBCpool pool = new JDBCpool();
		pool.initializePool(1);
		context.getServletContext().setAttribute("elrezo.zab.ConnectionPool", pool);

		new Client().post("zabadmin", "option", "Alter Tables", "pwd", ADMIN_PWD);
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.executeUpdate("insert into zbusiness(zorg,xcat,xdformat,xdsep) values('Test Ltd','Accounts','D','-')");
			java.sql.ResultSet rs = st.executeQuery("select max(zid) from zbusiness");
			rs.next();
			zid = rs.getInt(1);
			st.executeUpdate("insert into xroles(zid,xrole,xaccess) values(" + zid + ",'Admin','A')");
			PreparedStatement ps = c.prepareStatement("insert into xusers(zid,zemail,xpassword,zactive,xaccess,xdformat,xdsep,xwh,xrole) values(?,?,?,'1','A','D','-','','Admin')");
			ps.setInt(1, zid);
			ps.setString(2, EMAIL);
			ps.setString(3, PASSWORD);
			ps.executeUpdate();
		}
	}

	private static void freshSchema() throws Exception {
		try (Connection c = DriverManager.getConnection(JDBC + "postgres", "postgres", ""); Statement st = c.createStatement()) {
			if (!st.executeQuery("select 1 from pg_database where datname='" + DB + "'").next())
				st.executeUpdate("create database " + DB);
		}
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.executeUpdate("drop schema public cascade");
			st.executeUpdate("create schema public");
		}
	}

	public static Connection db() throws Exception {
		return DriverManager.getConnection(JDBC + DB, "postgres", "");
	}

	/** Runs each statement with every ? bound to the business id. */
	public static void sql(String... statements) throws Exception {
		try (Connection con = db()) {
			for (String s : statements) {
				PreparedStatement ps = con.prepareStatement(s);
				for (int i = 1; i <= ps.getParameterMetaData().getParameterCount(); i++)
					ps.setInt(i, zid);
				ps.executeUpdate();
			}
		}
	}

	/** The first column of the first row (every ? is the business id), or null. */
	public static String val(String query) throws Exception {
		try (Connection con = db()) {
			PreparedStatement ps = con.prepareStatement(query);
			for (int i = 1; i <= ps.getParameterMetaData().getParameterCount(); i++)
				ps.setInt(i, zid);
			java.sql.ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** A browser: its own cookies, so its own session. */
	public static class Client {
		private final CookieManager cookies = new CookieManager();
		private final HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).build();
		public int status;

		/** POSTs the screen with the name/value pairs to login, as its form does. */
		public String screen(String screen, String... pairs) throws Exception {
			String[] sa = new String[pairs.length + 2];
			sa[0] = "screen";
			sa[1] = screen;
			System.arraycopy(pairs, 0, sa, 2, pairs.length);
			return post("login", sa);
		}

		/** POSTs the name/value pairs to the servlet path under /zab/ (or to "/context/path") and answers the body. */
		public String post(String path, String... pairs) throws Exception {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i + 1 < pairs.length; i += 2)
				b.append(i == 0 ? "" : "&").append(URLEncoder.encode(pairs[i], StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
			HttpRequest r = HttpRequest.newBuilder(URI.create(base + (path.startsWith("/") ? path.substring(1) : "zab/" + path)))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.header("User-Agent", "Mozilla/5.0 (X11; Linux x86_64)")
				.POST(HttpRequest.BodyPublishers.ofString(b.toString())).build();
			HttpResponse<String> res = http.send(r, HttpResponse.BodyHandlers.ofString());
			status = res.statusCode();
			return res.body();
		}
	}

	/** A client whose session is in the state a log in leaves: the user checked, business zid chosen. */
	public static Client login() throws Exception {
		start();
		return login(zid);
	}

	/** The same for another business whose xusers row holds the test user. */
	public static Client login(int business) throws Exception {
		Client c = new Client();
		c.post("testlogin", "email", EMAIL, "password", PASSWORD, "id", "" + business, "command", "Log In");
		c.post("login", "id", "" + business);
		return c;
	}

	/** HtmlUnit's browser in the session of login(): its session cookie handed over. */
	public static WebClient browser() throws Exception {
		return browser(login());
	}

	/** HtmlUnit's browser in the session of the client. */
	public static WebClient browser(Client c) throws Exception {
		WebClient w = new WebClient();
		for (HttpCookie k : c.cookies.getCookieStore().getCookies())
			w.getCookieManager().addCookie(new Cookie("127.0.0.1", k.getName(), k.getValue(), "/zab", null, false));
		return w;
	}

	/**
	 * The steps of zabStaticScreen.login that follow its validLicense() check: checkUser on the
	 * posted e-mail and password. Registered by the tests only.
	 */
	static class LoginSteps extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			doPost(req, res);
		}

		protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
			JDBCpool pool = (JDBCpool) getServletContext().getAttribute("elrezo.zab.ConnectionPool");
			PrintWriter out = new PrintWriter(res.getOutputStream());
			zabInfo zabinfo = new zabInfo();
			zabinfo.servlet = "login";
			zabinfo.out = out;
			zabinfo.ses = req.getSession(true);
			zabinfo.req = req;
			zabinfo.res = res;
			try {
				zabinfo.con = pool.getConnection();
			} catch (Exception e) {
				throw new IOException(e);
			}
			zabinfo.saveRequest(req);
			out.print(zabStaticScreen.checkUser(zabinfo));
			pool.releaseConnection(zabinfo.con);
			out.close();
		}
	}

	/** The OTP steps of zabStaticScreen.login that follow its validLicense() check. Registered by the tests only. */
	static class OtpSteps extends HttpServlet {
		protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
			JDBCpool pool = (JDBCpool) getServletContext().getAttribute("elrezo.zab.ConnectionPool");
			zabInfo z = new zabInfo();
			z.servlet = "login";
			z.ses = req.getSession();
			z.req = req;
			try {
				z.con = pool.getConnection();
			} catch (Exception e) {
				throw new IOException(e);
			}
			z.saveRequest(req);
			res.setContentType("text/html");
			res.getWriter().print(zabStaticScreen.checkotp(z) ? zabStaticScreen.selectBusiness(z) : zabStaticScreen.otplogin(z));
			pool.releaseConnection(z.con);
		}
	}
}
