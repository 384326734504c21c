/*
 * Answers app log-in and one-time-code requests, with GET handled exactly like POST. A request
 * carrying an otp parameter looks up the xotp stored for the session's email and password. When
 * both that code and the session's otpmobile exist, it passes the code to sendsms.sendOTP and
 * replies true, otherwise false. Any other request checks user_id and user_pwd against active
 * users of zid 100000 and replies with a JSON array holding the matched username and password, or
 * false. Database connections come from the pool obtained in init and are returned to it after the
 * reply.
 */
package elrezo.zab;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class zabAppAuthentication extends HttpServlet {
	final String thisName = "";

	JDBCpool pool = null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// The pool is obtained once per servlet instance and shared by all of its requests.
		this.pool = zabInfo.GetPool(this, "");
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doPost(req, res);
	}

	protected void doPost(HttpServletRequest requestObj, HttpServletResponse responseObj) throws IOException {
		responseObj.setContentType("text/html");
		responseObj.setHeader("Cache-Control", "no-cache");
		new zabInfo();

		PrintWriter writer = responseObj.getWriter();

		// otpfunction of the OTP pages: the code stored for the session's user goes by SMS to the mobile of its page
		if (requestObj.getParameter("otp") != null) {
			zabInfo zabinfo = new zabInfo();
			// The session and request are attached so sendsms.setData can read the session id and
			// the lookup can read the session's email and password.
			zabinfo.ses = requestObj.getSession();
			zabinfo.req = requestObj;
			try {
				zabinfo.con = pool.getConnection();
			} catch (Exception e) {
				writer.println("false");
				return;
			}
			zabinfo.saveRequest(requestObj);
			String otp = zabStaticScreen.lookupValue(zabinfo, "select xotp from xusers where zemail = ? and xpassword = ?",
				"" + zabinfo.ses.getAttribute("email"), "" + zabinfo.ses.getAttribute("password"));
			Object mobile = zabinfo.ses.getAttribute("otpmobile");
			// Without a stored code or a session mobile nothing is sent, and the reply is false.
			boolean valid = !otp.equals("") && mobile != null;
			if (valid) {
				sendsms sms = new sendsms();
				sms.setData(zabinfo);
				// "88" is prepended to the mobile stored in the session to form the number passed
				// to the gateway.
				sms.sendOTP("88" + mobile, otp);
			}
			pool.releaseConnection(zabinfo.con);
			writer.println(valid);
			writer.close();
			return;
		}

		Connection con = null;
		PreparedStatement stmt = null;

		String s = "";
		String[] sa = null;
		String[] datarow = null;
		String sql = "";

		String salesId = "";
		String result = "";
		String cus = "";
		int num = 0;
		int inc = 0;
		int count = 0;
		String id = "100000";
		Date today = new Date(System.currentTimeMillis());

		today.toString().substring(2,4);

		String newpass ="";
		String user="";

		String user_id = requestObj.getParameter("user_id");
	    String password = requestObj.getParameter("user_pwd");
		// id is concatenated as a fixed number, while the user id and password are bound as
		// parameters of the prepared statement.
		sql = "select zemail,xpassword " + "from xusers " +
		 "where zid=" + id +
		 " and zemail = ?" +
		 " and xpassword=?" +
		 " and zactive='1'";

		ResultSet rs = null;
		try {
			con = pool.getConnection();
		} catch (Exception esql) {
			writer.println("false");
			return;
		}

		try {
			 stmt = con.prepareStatement(sql);
			 stmt.setString(1, user_id);
			 stmt.setString(2, password);
			 rs = stmt.executeQuery();

			// Loop through all rows
			while (rs.next()) {
				  user=rs.getString("zemail");
				newpass=rs.getString("xpassword");
				  result="true";
			}
		} catch (SQLException esql) {
			System.err.println("2 "+esql.getMessage());
			result="false";
		} finally {
			// Close the statement
			try {
				if (stmt != null)
				stmt.close();
			} catch (SQLException esql) {
				result="false";
			 }
		}

		if(result.equals("true")){
			JSONObject obj = new JSONObject();
	        obj.put("username", user);
	        obj.put("password", newpass);
	        writer.println("["+obj.toJSONString()+"]");
		}else{

	        writer.println("false");

		}

		pool.releaseConnection(con);
		writer.close();
	}

}
