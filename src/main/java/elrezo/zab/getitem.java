/*
 * Serves an XML list of items from the caitem table, each with a code, a name, a price and a VAT
 * amount. init looks up the shared connection pool once, and each GET borrows a connection, reads
 * every row and builds one document string. A missing connection gives 503 and a failed query
 * gives 500. The finally block only closes the statement, so the connection is released separately
 * on each of the two exits that follow.
 */
package elrezo.zab;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class getitem extends HttpServlet {
	final String thisName="";
	JDBCpool pool=null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		String prName = "";
		pool=zabInfo.GetPool(this,prName);
	}

	protected void doGet(HttpServletRequest requestObj, HttpServletResponse responseObj) throws IOException {
		responseObj.setContentType("text/xml");
		responseObj.setHeader("Cache-Control", "no-cache");
		zabInfo zabinfo=new zabInfo();
		PrintWriter out = responseObj.getWriter();
		Connection con = null;
		Statement stmt = null;
		String s="";
		String[] sa = null;
		String sql="";
		String result="";
		String cus="";
		int num=0;
		int inc=0;
		int count = 0;
		
		sql = "select xitem,xdesc,xrate,xvatamt from caitem";
		ResultSet rs = null;
		result = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		result = result +"<items>";
		try {
			con = pool.getConnection();
		} catch (Exception esql) {
			System.err.println(esql.getMessage());
			zabinfo.log("zErr0002msg",esql.getMessage(),"Return Code = 0");
		}
		if (con == null) {
			responseObj.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			return;
		}
		String pval = "";
		try {
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				// Descriptions get the same & to "and" and quote-to-space treatment as customer
				// names. xrate and xvatamt are inserted as the text returned by getString, without
				// passing through xmlEscape.
				result = result + "<item " + "code=\"" + xmlEscape(rs.getString("xitem")) + "\" name=\"" + xmlEscape(rs.getString("xdesc") == null ? "" : rs.getString("xdesc").replace("&", "and").replace("\"", " ")) + "\" price=\"" + rs.getString("xrate") + "\" vat=\"" + rs.getString("xvatamt") + "\"/>";
			}
		} catch (SQLException esql) {
			System.err.println(esql.getMessage());
			zabinfo.log("zErr0002msg",esql.getMessage(),"Return Code = 0");
			result = null;
		} finally {
			try {
				if (stmt != null) { stmt.close(); }
			} catch (SQLException esql) {	}
		}
		if (result == null) {
			// The connection is released here on the error path, and after printing on the success
			// path, because the finally block above does not return it.
			pool.releaseConnection(con);
			responseObj.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		result = result +"</items>";
		out.println(result);
		pool.releaseConnection(con);
		out.close();
	}

	private static String xmlEscape(String v) {
		if (v == null) { return ""; }
		// Attribute values are enclosed in double quotes, which is why this escape covers &, <, >
		// and " but leaves apostrophes unchanged.
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
