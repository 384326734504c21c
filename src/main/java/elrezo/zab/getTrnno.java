/*
 * Allocates or reuses an outpatient order number for a patient and returns it as the response
 * body. doGet first looks for an open, unbilled order whose number starts with the requested
 * four-character prefix and writes any match. If none is found, it reads and advances the prefix's
 * counter in xtrn while holding a class-wide lock, builds a new number, stores the counter, writes
 * the number and inserts a matching open order header. Every query borrows a connection from the
 * shared pool set up in init and hands it back in a finally block.
 */
package elrezo.zab;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class  getTrnno extends HttpServlet
{
  /**
   * Passed to zabInfo.GetPool as the servlet's name when the pool is obtained.
   */
  final String thisName = "";
  JDBCpool pool = null;
  //======================
  public void init(ServletConfig config) throws ServletException
  {
     // Global settings are loaded before the pool is requested, so GetPool runs after LoadGlobal.
     super.init(config);
     zabInfo.LoadGlobal();
     pool = zabInfo.GetPool(this,thisName);
  }
  //==========================================================================
 /* HTTP doGet handler */
  //==========================================================================
   protected void doGet(HttpServletRequest requestObj,
               HttpServletResponse responseObj) throws IOException {

    responseObj.setContentType("text/xml");
    responseObj.setHeader("Cache-Control", "no-cache");
    // Used only to log errors under the zErr0002 codes.
    zabInfo zabinfo = new zabInfo();
    PrintWriter writer = responseObj.getWriter();
    Connection con = null;
    PreparedStatement stmt = null;
    String s = "", sql = "", result = "", cus="";
    int num =0, inc=0;
    //========================================
    String patient = requestObj.getParameter("xpatient");
    String softtype="";
    softtype =  requestObj.getParameter("xsofttype");
    String typetrn = requestObj.getParameter("xtypetrn");
    String trn = requestObj.getParameter("xtrn");
    String year = requestObj.getParameter("xyear");
    String date = requestObj.getParameter("xdate");
    // xsize is the total width of the prefix and counter parts of a new number; xsign selects
    // which order sign the lookup and insert use.
    int size = zabTools.getInt(requestObj.getParameter("xsize"));
    String user = requestObj.getParameter("xuser");
    String type = requestObj.getParameter("xtype");
    int sign = zabTools.getInt(requestObj.getParameter("xsign"));
    // No patient means no output at all, not even an empty line.
    if (patient.equals("")) return;
    // look for an open, unbilled order of this patient with the same transaction prefix
    if (softtype.equals("portal")){
     // The portal branch drops the join to mmpatientvisit, so it matches orders without requiring
     // an open visit.
     sql = "select a.xdornum from opdoheader a";
     sql += " where a.xpatient = ?";
     // sign comes from zabTools.getInt, so it is an int when it is joined into the SQL text.
     sql += " and a.xbillno='' and a.xstatusbill='Open' and a.xsign=" + sign;
     sql += " and left(a.xdornum,4)=?";
    } else {
     sql = "select a.xdornum from opdoheader a ";
     sql += "join mmpatientvisit b on a.xpatient=b.xpatient and a.xvisitno=b.xvisitno where a.xpatient = ?";
     sql += " and a.xbillno='' and a.xstatusbill='Open' and a.xsign=" + sign;
     sql += " and b.xstatus='Open'";
      sql += " and left(a.xdornum,4)=?";
    }
    ResultSet rs = null;
    try {
      con = pool.getConnection();
    }
    catch (Exception esql) {
      System.err.println(esql.getMessage());
      zabinfo.log("zErr0002msg", esql.getMessage(), "Return Code = 0");
    }
    if (con == null) { writer.close(); return; }
    try {
      stmt = con.prepareStatement(sql);
      stmt.setString(1, patient);
      stmt.setString(2, trn);
      rs = stmt.executeQuery();
      // With several matches the last row read wins.
      while (rs.next()) {
        result = rs.getString("xdornum");
      }
    }
    catch (SQLException esql) {
      zabinfo.log("zErr0002msg", esql.getMessage(), "Return Code = 0");
    }
    finally {
      try {
        if (stmt != null) stmt.close();
        if (con != null) pool.releaseConnection(con);
      }
      catch (SQLException esql) {}
      // Runs whether or not a match was found, so when a new number is made the body holds an
      // empty line before it.
      writer.println(result);
    }
    if (result.equals("") || result.equals("null")){
      // Locking on the class keeps the read of xnum, the increment and the update together, so two
      // requests in this JVM cannot get the same counter.
      synchronized (getTrnno.class) {
      sql = "select xnum,xinc from xtrn where xtypetrn=? and xtrn=?";
      try {
        con = pool.getConnection();
      }
      catch (Exception esql) {
        zabinfo.log("zErr0002msg", esql.getMessage(), "Return Code = 0");
      }
      try {
        stmt = con.prepareStatement(sql);
        stmt.setString(1, typetrn);
        stmt.setString(2, trn);
        rs = stmt.executeQuery();
        // If the prefix has no xtrn row, num and inc stay 0 and the counter part is built from 0.
        while (rs.next()) {
          num = rs.getInt("xnum");
          inc = rs.getInt("xinc");
        }
      }
      catch (SQLException esql) {
        zabinfo.log("zErr0002msg", esql.getMessage(), "Return Code = 0");
      }
      finally {
        try {
          if (stmt != null) stmt.close();
          if (con != null) pool.releaseConnection(con);
        }
        catch (SQLException esql) {}
      }
      num += inc;
      s=new Integer(num).toString();
      // The counter is given width size-4, so with the four-character prefix the two parts span
      // size characters; for example num 41, inc 1 and size 10 give 42 with a fill of '0' to width
      // 6, placed after the prefix and year.
      s=zabTools.padL(s,(size-4),'0');
      trn=zabTools.padR(trn,4,' ');
      // The number uses the xyear parameter; year is overwritten from the date only later.
      result=trn + year + s;
      //=======================================================================
      // update number
      sql = "update xtrn set xnum=" + num +  " where xtypetrn=? and xtrn=?";
      try {
        con = pool.getConnection();
      }
      catch (Exception e) {
        writer.println(e.getMessage());
      }
      try {
        stmt = con.prepareStatement(sql);
        stmt.setString(1, typetrn);
        stmt.setString(2, trn);
        int k = stmt.executeUpdate();
        // If no row was updated the number is not written and no order is inserted.
        if (k <= 0) {
          zabinfo.log("zErr0002upd", "Cannot Update Record", "Return Code = " + k);
          return;
        }
        writer.println(result);
      }
      catch (SQLException esql) {
        zabinfo.log("zErr0002msg", esql.getMessage(), "Return Code = 0");
        return;
      }
      finally {
        try {
          if (stmt != null) stmt.close();
          if (con != null) pool.releaseConnection(con);
        }
        catch (SQLException esql) {}
      }
      }
      String day ="", per ="", yearperdate = "";
      // The fixed offsets expect the date as two-digit day, two-digit month and four-digit year at
      // positions 0, 3 and 6, with one separator between each.
      year = date.substring(6,10);
      per = date.substring(3,5);
      day = date.substring(0,2);
      // yearperdate joins the parts as yyyymmdd; date is rebuilt as yyyy-mm-dd but only
      // yearperdate reaches the insert.
      yearperdate=year + zabTools.padL(per,2,'0' ) + zabTools.padL(day,2,'0');
      date=year + "-" + zabTools.padL(per,2,'0' ) + "-" + zabTools.padL(day,2,'0');
      //create request
      sql = "insert into opdoheader(ztime,zauserid,zid,xdornum,xdate,xpatient,xref,xnote,xprime,";
      sql += "xdisc,xdiscf,xdatecom,xcase,xcus,xvatamt,xdue,xpaid,xpaytype,xcrdcardno,xissuebank,";
      sql += " xctype,xstatusjv,xauthorno,xbillno,xdateexp,xdatechq,xsign,xvisittype,xvisitno,xstatusbill,xdiscamt,";
      sql += "xvoucher,xyearperdate,xbalprime,xstaff,xtypetrn,xordernum,xstatusord)";
      sql += "values(GETDATE(),?,100010,?,GETDATE(),?,'','',0,";
      sql += "0,0,'2999-01-01','','',0,0,0,'Cash','','','','Open','','','2999-01-01','2999-01-01',";
      // The new header is an open OPD cash order with visit number 0 and zero amounts; the
      // 2999-01-01 values fill the date columns with a fixed far-future date.
      sql += sign + ",'OPD',0,'Open',0,'',?,0,'',";
      sql += "?,?,'Open')";
      try {
        con = pool.getConnection();
      }
      catch (Exception e) {}
      try {
        stmt = con.prepareStatement(sql);
        stmt.setString(1, user);
        stmt.setString(2, result);
        stmt.setString(3, patient);
        stmt.setString(4, yearperdate);
        stmt.setString(5, type);
        // The new number fills both xdornum and xordernum.
        stmt.setString(6, result);
        int k = stmt.executeUpdate();
        if (k <= 0) {
          zabinfo.log("zErr0002ins", "Cannot Insert Record", "Return Code = " + k);
        }
      }
      catch (SQLException esql) {
        System.err.println(esql.getMessage());
        zabinfo.log("zErr0002msg", esql.getMessage(), "Return Code = 0");
      }
      finally {
        try {
          if (stmt != null) stmt.close();
          if (con != null) pool.releaseConnection(con);
        }
        catch (SQLException esql) {}
      }
    }
    pool.releaseConnection(con);
    writer.close();
  }

}
