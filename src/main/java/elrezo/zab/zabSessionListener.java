/*
 * Records a logout time when a servlet session ends. sessionDestroyed clears four session
 * attributes, then gets the shared connection pool from the servlet context via GetPool and runs
 * one update that stamps the current time on the login-trail rows whose session id matches.
 * Failures are printed to standard error and never propagate.
 */
package elrezo.zab;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class zabSessionListener implements HttpSessionListener{
	public void sessionCreated(HttpSessionEvent event) {
		}

	public void sessionDestroyed(HttpSessionEvent event) {
       event.getSession().removeAttribute("email");
       event.getSession().removeAttribute("id");
       event.getSession().removeAttribute("wh");
       event.getSession().removeAttribute("div");
       zabInfo.LoadGlobal();
       JDBCpool pool = null;
       // If this is null, pool.getConnection throws NullPointerException, which the generic catch
       // prints.
       pool = GetPool(event.getSession().getServletContext());
	   Connection con = null;
	   // record the logout time in the login trail for this session
	   String sql = "update zlogintrail set zlogouttime='"+
		  new Timestamp(System.currentTimeMillis())+"'";
	   sql += " where zsessionid='"+event.getSession().getId()+"'";
	   Statement stmt = null;
	   ResultSet rs = null;
	   try {
		   con = pool.getConnection();
		   stmt = con.createStatement();
		   stmt.executeUpdate(sql);
	   } catch (SQLException esql) {
		   System.err.println(esql.getMessage());
	   } catch (Exception ex){
		   System.err.println(ex.getMessage()); 
	   } finally {
		   try {
			   if (stmt != null) {
		      		stmt.close();
		   		}
		   	if (con != null){
				// The connection is handed back to the pool rather than closed, so it can be
				// reused.
				pool.releaseConnection(con);
			}
	   	} catch (SQLException e) {
	   	}
	   }
	}
	
	JDBCpool GetPool(ServletContext context)
	{
		JDBCpool pool = null;
		if (context != null){
			try{
				// A non-JDBCpool value throws ClassCastException here, which is swallowed, so the
				// method returns null.
				pool = (JDBCpool) context.getAttribute("elrezo.zab.ConnectionPool");
			} catch (Exception e){

			}
		}
		return pool;
	}

}
