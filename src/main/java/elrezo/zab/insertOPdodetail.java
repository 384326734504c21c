/*
 * Allocates the next document number for a transaction type and warehouse, and records a new open
 * order header under that number. Inside a lock on the class, it reads the counter row from xtrn,
 * adds the increment and builds the number from the transaction code, today's date and the padded
 * counter. It then writes the new counter back. The number is printed and the header is inserted
 * only if that update changed a row. Errors are logged through zabInfo.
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

public class insertOPdodetail extends HttpServlet {
	final String thisName="";
	JDBCpool pool=null;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		zabInfo.LoadGlobal();
		pool=zabInfo.GetPool(this,"");
	}

	protected void doGet(HttpServletRequest requestObj, HttpServletResponse responseObj) throws IOException {
		responseObj.setContentType("text/xml");
		responseObj.setHeader("Cache-Control", "no-cache");
		zabInfo zabinfo=new zabInfo();
		PrintWriter out = responseObj.getWriter();
		
		Connection con = null;
		PreparedStatement stmt = null;
		String s="";
		String sql="",result = "";
		String cus="";
		int num=0;
		int inc=0;
		boolean updated=false;
	
		Date today=new Date(System.currentTimeMillis());
		// java.sql.Date.toString gives yyyy-mm-dd, so characters 0-4, 5-7 and 8-10 hold the year,
		// month and day.
		String date=today.toString().substring(0, 10);
		String userid = requestObj.getParameter("userid");
		int size=zabTools.getInt(requestObj.getParameter("size"));
		String typetrn=requestObj.getParameter("trntype");
		String trn=requestObj.getParameter("trn");
		String wh=requestObj.getParameter("wh");
		String year="",day="",per="";
		year = date.substring(0,4);
		per = date.substring(5,7);
		day = date.substring(8,10);		
		
		ResultSet rs = null;
		// The warehouse code is appended to trn, and the combined value is used both as the xtrn
		// key and as the prefix of the number.
		trn = trn + wh;
		sql = "select xnum,xinc from xtrn where xtypetrn=? and xtrn=?";		
		// The lock covers the read, the increment and the write-back, so two requests in this JVM
		// cannot be given the same counter value.
		synchronized (insertOPdodetail.class) {
		try {
			con = pool.getConnection();
		} catch (Exception esql) {
			zabinfo.log("zErr0002msg",esql.getMessage(),"Return Code = 0");
			out.close();
			return;
		}
		if (con == null) { out.close(); return; }
		try {
			stmt = con.prepareStatement(sql);
			stmt.setString(1, typetrn);
			stmt.setString(2, trn);
			rs = stmt.executeQuery();
			// When several rows match, the last one read wins. When none match, num and inc stay
			// 0, the update below matches nothing, and the response is empty.
			while (rs.next()) {
				num=rs.getInt("xnum");
				inc=rs.getInt("xinc");
			}
		} catch (SQLException esql) {
			zabinfo.log("zErr0002msg",esql.getMessage(),"Return Code = 0");
		} finally {
			try {
				if (stmt != null) { stmt.close(); }
			} catch (SQLException esql) {	}
		}
		// For example, xnum 41 with xinc 1 gives 42. That value is written back and, padded to
		// size digits with '0', becomes the end of the number.
		num=num+inc;
		s=num+"";
		s=zabTools.padL(s, size, '0');
		result = zabTools.padR(trn,4,' ') + year + per + day + s;
		
		//Update xtrn table
		sql = "update xtrn set xnum=" + num + " where xtypetrn=? and xtrn=?";		
		try {
			if (con == null) { con = pool.getConnection(); }
		} catch (Exception e) {
			zabinfo.log("zErr0002msg",e.getMessage(),"Return Code = 0");
		}
		try {
			stmt = con.prepareStatement(sql);
			stmt.setString(1, typetrn);
			stmt.setString(2, trn);
			int k=stmt.executeUpdate();
			if(k<=0) zabinfo.log("zErr0002upd","Cannot Update Record","Return Code = "+k);
			updated=k>0;
		} catch (SQLException esql) {
			zabinfo.log("zErr0002msg",esql.getMessage(),"Return Code = 0");
		} finally {
			try {
				if (stmt != null) { stmt.close(); }
			} catch (SQLException esql) {	}
		}
		
		}
		// If the counter was not stored, nothing is printed or inserted, so a number is never
		// handed out without being recorded.
		if (!updated) {
			pool.releaseConnection(con);
			out.close();
			return;
		}
		// The number is sent before the header insert, so the client still receives it even if the
		// insert fails.
		out.println(result);
		
		date = year + "-" + zabTools.padL(per,2,'0') + "-" + zabTools.padL(day,2,'0');
		
		sql="insert into opdoheader(ztime,zauserid,zid,xdornum,xdate,xnote,";
		sql=sql+"xdisc,xdiscf,xcus,xvatamt,xpaytype,xcrdcardno,xissuebank,";
		sql=sql+"xctype,xstatusord,xdiscamt)";
		// ztime and xdate come from the database's GETDATE(). zid and the remaining columns take
		// the fixed values shown, including 'Cash' and 'Open'.
		sql=sql+"values(GETDATE(),?,100010,?,GETDATE(),'',";
		sql=sql+"0,0,'',0,'Cash','','','','Open',0)";

		try {
			if (con == null) { con = pool.getConnection(); }
		} catch (Exception e) {}
		try {
			stmt = con.prepareStatement(sql);
			stmt.setString(1, userid);
			// The allocated number becomes the header's xdornum.
			stmt.setString(2, result);
			int k=stmt.executeUpdate();
			if(k<=0) zabinfo.log("zErr0002ins","Cannot Insert Record","Return Code = "+k);
		} catch (SQLException esql) {
			System.err.println(esql.getMessage());
			zabinfo.log("zErr0002msg",esql.getMessage(),"Return Code = 0");
		} finally {
			try {
				if (stmt != null) { stmt.close(); }
			} catch (SQLException esql) {	}
		}
	
		// The connection is returned only once the header insert has been tried, whether or not it
		// succeeded.
		pool.releaseConnection(con);
		out.close();
	}
}
