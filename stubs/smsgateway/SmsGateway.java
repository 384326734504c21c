package smsgateway;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the SMS gateway that sendsms posts to (http://api.bulksms.icombd.com/api/v3/sendsms/plain),
 * which cannot be reached from here. It listens on 127.0.0.1, takes the gateway's form POST on that path,
 * also as an HTTP proxy would get it (absolute URI), so the program reaches it through the JVM settings
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>. It checks user, password and number (10 to 15 digits),
 * records the message and answers the XML that sendsms reads: <results><result><status>..</status>...
 * Status 0 = sent, 1 = wrong user or password, 2 = wrong number. sendsms writes its fields unencoded,
 * so each value is URL-decoded and trimmed ("user=abc+" and "GSM=+880..." give "abc" and "880...").
 * Run: java -cp <classes> smsgateway.SmsGateway <port> <user> <password>
 */
public class SmsGateway {
	public final List<Map<String, String>> sent = new Vector<Map<String, String>>();
	private final HttpServer server;

	public SmsGateway(int port, final String user, final String password) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/v3/sendsms/plain", (HttpExchange x) -> {
			Map<String, String> p = new HashMap<String, String>();
			for (String pair : new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.ISO_8859_1).trim());
			}
			String status = !user.equals(p.get("user")) || !password.equals(p.get("password")) ? "1"
				: p.get("GSM") == null || !p.get("GSM").matches("\\d{10,15}") ? "2" : "0";
			if (status.equals("0")) sent.add(p);
			System.err.println("smsgateway: status " + status + " " + p);
			byte[] b = ("<?xml version=\"1.0\"?><results><result><status>" + status + "</status><messageid>" + sent.size()
				+ "</messageid><destination>" + p.get("GSM") + "</destination></result></results>").getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", "text/xml");
			x.sendResponseHeaders(x.getRequestMethod().equals("POST") ? 200 : 405, b.length);
			try (OutputStream o = x.getResponseBody()) { o.write(b); }
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] a) throws IOException {
		SmsGateway g = new SmsGateway(Integer.parseInt(a[0]), a[1], a[2]);
		System.err.println("smsgateway on 127.0.0.1:" + g.port());
	}
}
