/*
 * Serves GET requests for a point-of-sale screen and picks one of two actions by the xtype
 * parameter. With "trnno" it reads and advances a per-type counter in xtrn, builds a document
 * number from the counter and today's date, writes the counter back, prints the number and inserts
 * an opdoheader row for it. With "insertopdodetail" it adds a quantity to one item line of a
 * document through executeSQL, then prints an HTML table of all that document's lines with amount
 * and VAT totals. Each database step borrows a connection from the pool set up in init and returns
 * it in a finally block.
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

public class getPOSTrnno extends HttpServlet {
    final String thisName="";
   /**
    * Set once in init and shared by every request this servlet handles.
    */
   JDBCpool pool=null;

   @Override
   public void init(ServletConfig config) throws ServletException {
        super.init(config);
	zabInfo.LoadGlobal();
        pool=zabInfo.GetPool(this, "");
   }

    protected void doGet(HttpServletRequest requestObj, HttpServletResponse responseObj)
            throws IOException {
        responseObj.setContentType("text/xml");
        responseObj.setHeader("Cache-Control", "no-cache");
        zabInfo zabinfo=new zabInfo();
        PrintWriter   writer   = responseObj.getWriter();
        Connection con=null;  PreparedStatement stmt=null;
        String s="",sql="",cus="";
	int num=0,inc=0,i=0,j=0;
        // java.sql.Date.toString gives yyyy-mm-dd, so the fixed-position substrings taken later
        // split out year, month and day.
        java.sql.Date today =new java.sql.Date(System.currentTimeMillis());
	String date =today.toString().substring(0,10);
	String result="", temp[]=null;
	double qty=0.0,totamt=0.0,vatamt=0.0,totvatamt=0.0,rate=0.0;
	ResultSet rs=null;
	String dornum="";
	String type = requestObj.getParameter("xtype");     
	String userid = requestObj.getParameter("userid");
        if(type.equals("trnno")){
	     // size is the width passed to zabTools.padL together with the '0' fill character for the
	     // counter part of the number.
	     int size   =  zabTools.getInt(requestObj.getParameter("size"));
	     String typetrn   =  requestObj.getParameter("trntype");
	     String trn    =  requestObj.getParameter("trn");
	     String wh= requestObj.getParameter("wh");
	     String year="",day="",per="";
             year=date.substring(0,4);per=date.substring(5,7);day=date.substring(8,10);
	    // The counter row is looked up by the transaction code with the warehouse code appended,
	    // so each warehouse has its own row in xtrn.
	    trn=trn+wh;
	    sql="select xnum,xinc from xtrn where xtypetrn=? and xtrn=?";
	    // The read, the increment and the write-back all happen under one class-wide lock, so two
	    // requests in this JVM cannot read the same xnum and issue the same number.
	    synchronized (getPOSTrnno.class) {
	    try { con = pool.getConnection();}
            catch(Exception esql){  zabinfo.log("zErr0002msg", esql.getMessage(), "Return Code = 0");}
	    // Without a connection the response is closed empty and no number is issued.
	    if (con == null) { writer.close(); return; }
	    try {
	        stmt = con.prepareStatement(sql);
	        stmt.setString(1, typetrn);
	        stmt.setString(2, trn);
	         rs= stmt.executeQuery();
                         // If no row matches, num and inc stay 0 and the issued counter is 0; if
                         // several match, the last one read wins.
                         while (rs.next()) {
			     num =rs.getInt("xnum"); 
			     inc =rs.getInt("xinc"); 
			}
		} catch(SQLException esql ) {  zabinfo.log("zErr0002msg", esql.getMessage(), "Return Code = 0");}
	         finally{try{if (stmt != null) stmt.close();}catch(SQLException e){} try{pool.releaseConnection(con);}catch(Exception e){}}
		 // The new counter is the stored value plus its step, e.g. xnum 41 with xinc 1 gives 42,
		 // which is both written back and used in the number.
		 num=num+inc;
		 s= num+"";
		 s=zabTools.padL(s, size, '0');   
		 // The number is the code padded on the right to four places, then year, month and day,
		 // then the padded counter.
		 dornum=zabTools.padR(trn,4,' ')+year+per+day+s;
		 sql="update xtrn set xnum=? where xtypetrn=? and xtrn=?";
	        // A new connection is borrowed for the update while the lock is still held, because
	        // the previous one was released in the finally above.
	        try { con = pool.getConnection();}
            	catch(Exception e){  writer.println(e.getMessage());  }
	        try {
	                      stmt = con.prepareStatement(sql);
	                      stmt.setInt(1, num);
	                      stmt.setString(2, typetrn);
	                      stmt.setString(3, trn);
		              i= stmt.executeUpdate();
	 	              if (i <= 0) 
			       zabinfo.log("zErr0002upd", "Cannot Update Record", "Return Code = " + i);
		 }
		 catch(SQLException esql ) {  zabinfo.log("zErr0002msg", esql.getMessage(), "Return Code = 0");}
	         finally{try{if (stmt != null) stmt.close();}catch(SQLException e){} try{pool.releaseConnection(con);}catch(Exception e){}}
	    }
		// If the update changed no row or never ran, nothing is printed and no header is inserted,
		// so the caller gets an empty body.
		if (i <= 0) { writer.close(); return; }
		writer.println(dornum);
		date=year+"-"+zabTools.padL(per,2,'0')+"-"+zabTools.padL(day,2,'0');
		sql ="insert into opdoheader(ztime,zauserid,zid,xdornum,xdate,xnote,";
		sql+= "xdisc,xdiscf,xcus,xvatamt,xpaytype,xcrdcardno,xissuebank,";
		sql+= "xctype,xstatusord,xdiscamt)";
		// GETDATE() has the database fill both ztime and xdate; the other columns get fixed values
		// such as customer CUS-000000, payment Cash and status Open.
		sql+="values(GETDATE(),?,100010,?,GETDATE(),'',";
		sql+= "0,0,'CUS-000000',0,'Cash','','','','Open',0)";
	        try { con = pool.getConnection();}
                catch(Exception e){}
	        try {
	                      stmt = con.prepareStatement(sql);
	                      stmt.setString(1, userid);
	                      stmt.setString(2, dornum);
			      i= stmt.executeUpdate();
	 	              if (i <= 0) 
			      zabinfo.log("zErr0002ins", "Cannot Insert Record", "Return Code = " + i);
		 }
		 catch(SQLException esql ) {  zabinfo.log("zErr0002msg", esql.getMessage(), "Return Code = 0");}
	         finally{try{if (stmt != null) stmt.close();}catch(SQLException e){} try{pool.releaseConnection(con);}catch(Exception e){}}
	}else if (type.equals("insertopdodetail")){
		dornum=requestObj.getParameter("xdornum") ;
		String item    =  requestObj.getParameter("xitem");
		double qtyord  =  zabTools.getDouble(requestObj.getParameter("xqty"));
		rate=0.0;double amt=0.0;
		sql="select xqtyord from opdodetail where xdornum=? and xitem=?";
	        try { con = pool.getConnection();}
            	catch(Exception e){}
	        if (con == null) { writer.close(); return; }
	        try {
	                      stmt = con.prepareStatement(sql);
	                      stmt.setString(1, dornum);
	                      stmt.setString(2, item);
		              rs= stmt.executeQuery();
                         // If several rows match, the last quantity read is kept; if none match,
                         // qty stays 0.0.
                         while (rs.next()) 
			     qty = rs.getDouble("xqtyord"); 
		 }
		 catch(SQLException esql ) {  zabinfo.log("zErr0002msg", esql.getMessage(), "Return Code = 0");}
	         finally{try{if (stmt != null) stmt.close();}catch(SQLException e){} try{pool.releaseConnection(con);}catch(Exception e){}}
		 // A stored quantity of zero or less is treated as no line yet, so a row is inserted with
		 // the requested quantity; otherwise the two are added, e.g. 3 already ordered plus xqty 2
		 // updates the row to 5.
		 if(qty<=0){
		        sql ="insert into opdodetail(ztime,zauserid,zid,xdornum,xitem,xqtyord)";
		        sql+="values(GETDATE(),?,100010,?,?,?)";
			j=executeSQL(sql, userid, dornum, item, qtyord);
	     	}else {
	     	        qty+=qtyord;
		        sql="update  opdodetail set xqtyord=? where xdornum=? and xitem=?";
			j=executeSQL(sql, qty, dornum, item);
	    		}
		result="<TABLE border=2 cellpadding=2 cellspacing=2 valign=top width=100%>";
		result+="<TR><TD align=left valign=top bgcolor=#e2efba><SPAN class=caption>Item Code</A></SPAN>";
		result+="</TD>";
		result+="<TD align=Right valign=top bgcolor=#e2efb><SPAN class=caption>Quantity</SPAN></TD>";
		result+="<TD align=right valign=top bgcolor=#e2efb><SPAN class=caption>Rate</SPAN></TD>";
		result+="<TD align=Right valign=top bgcolor=#e2efb><SPAN class=caption>VAT</SPAN></TD>";
		result+="<TD align=Right valign=top bgcolor=#e2efb><SPAN class=caption>Amount</SPAN></TD></TR>";
	        try { con = pool.getConnection();}
                catch(Exception e){}
		String desc="";
		String itemcode="";
   		// Joins each line to caitem for its description, unit rate and per-unit VAT.
   		sql="select a.xitem,b.xdesc,a.xqtyord,b.xrate,b.xvatamt ";
		sql+="from opdodetail a join caitem b on a.xitem=b.xitem ";
		sql+="where a.xdornum=?";
		try {
 	                      stmt = con.prepareStatement(sql);
 	                      stmt.setString(1, dornum);
		              rs= stmt.executeQuery();
                         while (rs.next()) { 
			     itemcode = rs.getString("xitem"); 
			     desc = rs.getString("xdesc"); 
			     qty = rs.getDouble("xqtyord"); 
			     rate = rs.getDouble("xrate"); 
			     vatamt = rs.getDouble("xvatamt");
                                             // The stored VAT is per unit, so it is scaled by
                                             // quantity: 2 units at 0.25 give 0.5.
                                             vatamt=qty*vatamt;
			     // The line amount is quantity times rate rounded to two places, e.g. 2 at 1.5
			     // gives 3.0; totamt sums these rounded amounts.
			     amt=zabTools.getDouble(zabTools.round(qty*rate,2));
			     totamt+=amt;
			     // The VAT total is rounded to two places after each addition rather than once at
			     // the end.
			     totvatamt=zabTools.getDouble(zabTools.round(totvatamt + vatamt,2));
			     // Clicking a row calls the page's pickItem with the item code, quantity and
			     // description, the strings first passed through getHelp.jsAttr.
			     result+="<TR onclick=\"pickItem('"+getHelp.jsAttr(itemcode)+"',"+qty+",'"+getHelp.jsAttr(desc)+"')\">";
			     result+=zabConf.tdl+getHelp.escHtml(desc)+"</TD>"+zabConf.tdr+qty+"</TD>"+zabConf.tdr+rate+"</TD>";
			     result+=zabConf.tdr+vatamt+"</TD>";
			     result+=zabConf.tdr+amt+"</TD></TR>\n";
			}
		} 
		catch(SQLException esql ) {}
		finally{
			try{
			      if (stmt != null) stmt.close();
			      if (rs != null)   rs.close();
                      pool.releaseConnection(con);
		        }catch(SQLException e){}
			// These lines are in finally, so the hidden totals and the closing tag are written
			// even when the query throws, and the table then holds only the rows appended before
			// that point.
			result+="<INPUT NAME=\"xposamtval\" id=\"xposamtval\" TYPE=Hidden SIZE=20 MAXLENGTH=50 VALUE=\""+totamt+"\" >";
			result+="<INPUT NAME=\"xposvatamt\" id=\"xposvatamt\" TYPE=Hidden SIZE=20 MAXLENGTH=50 VALUE=\""+totvatamt+"\" >";
			result+="</table>";
			writer.println(result);
		}
         }
	// Reached by both branches and by any other xtype, which gets an empty response.
	writer.close();  
}

// params are bound in order: Double values as numbers, everything else as strings
private int executeSQL(String sql, Object... params){
	// Holds the update count, which stays 0 when the statement throws SQLException.
	int s=0;
        Connection con=null; PreparedStatement stmt=null;
     	try { con = pool.getConnection();}
            	catch(Exception e){}
	        try {
	                      stmt = con.prepareStatement(sql);
	                      for (int n=0; n<params.length; n++) {
	                          // JDBC numbers parameters from 1, hence n+1 for the n-th argument.
	                          if (params[n] instanceof Double) stmt.setDouble(n+1, (Double) params[n]);
	                          else stmt.setString(n+1, (String) params[n]);
	                      }
			      s= stmt.executeUpdate();
	 	 }
	         catch(SQLException esql ) { return s; }
	         finally{ try{if (stmt != null) stmt.close();}catch(SQLException e){}
		 try{pool.releaseConnection(con);}catch(Exception e){}
		 }
		return s;
        }

}
