/*
 * A servlet that turns an order posted as XML in the final_order parameter into database rows and
 * answers with the plain text true or false. It parses the customer and the item lines, then looks
 * up the customer's warehouse and salesperson in cacus. It takes the next CO number from the xtrn
 * counter. It then inserts one opordheader row and one oporddetail row per item, all over one
 * pooled connection. fail() hands the connection back and writes false, while true is written only
 * after the header and every detail insert report an affected row.
 */
package elrezo.zab;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.ListIterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class postOrder extends HttpServlet
{
final String thisName="";
JDBCpool pool=null;

public void init(ServletConfig config) throws ServletException
{
super.init(config);
// The pool is fetched once in init and held in a field that every request to this servlet shares.
pool=zabInfo.GetPool(this,thisName);
}

 public void doGet(HttpServletRequest req,HttpServletResponse res)throws ServletException, IOException
{
// GET requests are handled exactly like POST.
doPost(req, res);
}

// Doubles single quotes so a value can sit inside a quoted SQL literal
static String esc(String value)
{return value==null?null:value.replace("'","''");}

// Reports failure to the client and returns the connection to the pool
private void fail(PrintWriter wrt, Statement stmt, Connection con)
{
try { if (stmt != null) { stmt.close(); } } catch (SQLException e) { }
if (con != null) { pool.releaseConnection(con); }
wrt.println("false");
wrt.close();
}

protected void doPost(HttpServletRequest requestObj,HttpServletResponse responseObj)throws IOException
{
// Response Header
responseObj.setContentType("text/html");
responseObj.setHeader("Cache-Control", "no-cache");
new zabInfo();
PrintWriter wrt=responseObj.getWriter();
        Connection con=null;
	Statement stmt=null;
	ResultSet rs=null;
       String sql="",numText="";
       String sa[]=null,datarow[]=null;
       String salesId="",result="";
       String cus="";
       int num=0,inc=0,count=0;
       String id="100010";

       Date sqldate=new Date(System.currentTimeMillis());
       // Characters 2 and 3 of the yyyy-mm-dd text are the two-digit year used in the order
       // number.
       String year=sqldate.toString().substring(2,4);

       String xml="";
       xml=requestObj.getParameter("final_order");
       zabXMLParser xmlpar= new zabXMLParser();     
       xmlpar.parseXmlString(xml);
       cus=xmlpar.getValuefile("Order", "customer"); 
       salesId=xmlpar.getValuefile("Order", "salesId");
       // The count attribute of Order/total sizes both arrays. Item elements beyond it are
       // dropped, and fewer items leave trailing codes null with quantity 0.0.
       List mylst=xmlpar.getAttribute("Order", "total", "count");
       int totitem=zabTools.getInt(mylst.get(0)+"");
       // myEmpls is cleared before each parseDocument pass, so each pass starts from an empty
       // list.
       xmlpar.myEmpls.clear();
       List itemlst=xmlpar.parseDocument("item", "code");
       String item [] = new String[totitem]; 
       double qty [] = new double[totitem];
       ListIterator itmlst=itemlst.listIterator();
       while(itmlst.hasNext()) { 
       if(count>=totitem) break;
       item[count] =itmlst.next()+"";
       count++;}
       xmlpar.myEmpls.clear();
       itemlst=xmlpar.parseDocument("item", "quantity");
       count=0;
       itmlst=itemlst.listIterator();
       while(itmlst.hasNext()) { 
       if(count>=totitem) break;
       qty[count] =zabTools.getDouble(itmlst.next()+"");
       count++;}

      String trn="CO";
      String wh="",sp="";
      // If several cacus rows match, the last one read wins; if none match, wh and sp stay empty.
      sql="select xwh,xsp from cacus where xcus='"+esc(cus)+"'";
      rs=null;
      try
        {con=pool.getConnection();}
        catch(Exception esql)
        {fail(wrt,stmt,con); return;}
      if(con==null) {fail(wrt,stmt,con); return;}
	try
	{
	     stmt = con.createStatement();
	     rs=stmt.executeQuery(sql);
		while(rs.next())
                {
                    wh=rs.getString("xwh");
                    sp=rs.getString("xsp");
                   }
	 }
          catch(SQLException esql)
	{
         fail(wrt,stmt,con); return;
        }
        finally
        {
	try
        {
            if (stmt != null) { stmt.close(); }
        }
        catch (SQLException esql)
        {wrt.println("false"); }
	}
        // The counter key is CO followed by the warehouse code, so each warehouse numbers its
        // orders separately.
        trn+=wh;
      
        // The lock makes the read, the increment and the update of xnum one step within this JVM,
        // so two requests here cannot take the same number.
        synchronized(postOrder.class)
        {
        sql="select xnum,xinc from xtrn where xtypetrn='CO Number' and xtrn='"+trn+"'";
        try
        {if(con==null) con=pool.getConnection();}
        catch(Exception esql)
        {wrt.println("false");}
	try
	{
	     stmt = con.createStatement();
	     rs=stmt.executeQuery(sql);
		while(rs.next())
                {
                    num=rs.getInt("xnum");
                    inc=rs.getInt("xinc");
		}
	}
        catch(SQLException esql)
	{
         fail(wrt,stmt,con); return;
        }
	finally
        {
          try
	  {
            if (stmt != null) { stmt.close(); }
          }
	  catch (SQLException esql)
          {
          wrt.println("false"); 
          }
	}
        // For example, xnum 41 and xinc 1 give 42. Without an xtrn row both stay 0, the update
        // below matches no row, and the request fails.
        num=num+inc;
        numText=num+"";

        sql="update xtrn set xnum="+num+" where xtypetrn='CO Number' and xtrn='"+trn+"'";
          try
        {if(con==null) con=pool.getConnection();}
        catch(Exception e)
        {wrt.println("false");}
	try
	{
	     stmt = con.createStatement();
	     int k=stmt.executeUpdate(sql);
             if(k<=0)
             {fail(wrt,stmt,con); return;}
	}
	catch(SQLException esql)
	{fail(wrt,stmt,con); return; }
	finally
	{
		try
		{
            if (stmt != null) { stmt.close(); }
                }
		catch (SQLException esql)
		{wrt.println("false");}
	}
        }
        // The number is padded to six digits. Warehouse W1 and number 42 give COW1, then the
        // two-digit year, then 000042.
        numText=zabTools.padL(numText,6,'0');
        trn+=year+numText;
        sql="INSERT INTO opordheader(ztime,zauserid,zid,xordernum,xcus,xdate,xwh,xsp,xstatusord)";
	// zid is fixed at 100010, GETDATE() stamps both ztime and xdate, and wh and sp are taken as
	// read from cacus.
	sql+="VALUES(GETDATE(),'',100010,'"+trn+"','"+esc(cus)+"',GETDATE(),";
	sql+="'"+wh+"','"+sp+"','Open'";
	sql+=")";
	try
	{if(con==null) con= pool.getConnection();}
	catch(Exception e)
	{wrt.println("false");}
	try
	{
		stmt = con.createStatement();
		int k =stmt.executeUpdate(sql);
		if(k<=0)
		{fail(wrt,stmt,con); return;}
	}
	catch(SQLException esql)
	{fail(wrt,stmt,con);
        System.err.println(esql.getMessage());
        return;
        }
	finally
	{
	    try
	    {
		if (stmt != null) {stmt.close(); }
	    }
	    catch (SQLException esql)
	    {wrt.println("false");}
	}
  
    // Detail rows are numbered from 1 in the order the items appeared in the XML.
    for(int i=0;i<totitem;i++)
    {
    sql="INSERT INTO oporddetail(ztime,zauserid,zid,xordernum,xrow,xitem,xqtyord)";
    sql+="VALUES(GETDATE(),'',100010,'"+trn+"',"+(i+1)+",'"+esc(item[i])+"',"+qty[i]+"";
    sql+=")";
    System.err.println(sql);
    try
    {if(con==null) con= pool.getConnection();}
    catch(Exception e)
    {wrt.println("false");}
    try
    {
	    stmt = con.createStatement();
	    int k =stmt.executeUpdate(sql);
	    if(k<=0)
	    {fail(wrt,stmt,con); return;}
    }
    catch(SQLException esql)
    {fail(wrt,stmt,con);
    System.err.println(esql.getMessage());
    return;
    }

        finally
        {
	try
	{
            if (stmt != null) {stmt.close(); }
	}
	catch (SQLException esql)
	{wrt.println("false");}
       }
        }

 // The connection returns to the pool only here on success or inside fail().
 pool.releaseConnection(con);
 wrt.println("true");
        wrt.close();
}
}
