/*
 * Servlet that prepares database access when the webapp starts, and answers every request with an
 * access-denied page. init stores the "zabkey" init parameter in zabConf, loads the global
 * settings, and stops if the license check fails. For jdbcType "jdbc" it builds a JDBCpool,
 * publishes it in the servlet context, and lends one connection to the licensee business check.
 * For "jndi" it looks up the data source and opens one connection, then closes it. destroy empties
 * the pool when one was created.
 */
package elrezo.zab;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

public class Pool extends HttpServlet {

	/**
	 * Assigned only on the "jdbc" path of init, so for any other path it stays null and destroy
	 * skips it.
	 */
	JDBCpool pool = null;

	public void destroy() {
		// the pool only exists when init set up a "jdbc" pool
		if (pool != null) {
			pool.emptyPool();
		}
	}

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		String uid = config.getInitParameter("zabkey");
		// The raw parameter value goes into zabConf before uid is overwritten with its ciphered
		// form.
		zabConf.zabkey = uid;
		uid = Licensee.cipher(uid);
		int i = 1;
		if(i == 0) return;
		// Global settings must be loaded first, because validLicense and jdbcType read them.
		zabInfo.LoadGlobal();
		if (zabConf.validLicense() == false) {
			return;
		}
		// A jdbcType other than "jdbc" or "jndi" ends init with no database setup at all.
		if (zabConf.jdbcType.equals("jdbc") == true) {
			pool = new JDBCpool();
			try {
				pool.initializePool(1);
				ServletContext scon = this.getServletContext();
				// Other code in the webapp reaches the same pool through this attribute name.
				scon.setAttribute("elrezo.zab.ConnectionPool",pool);
			}
			catch(Exception e) {
				// The error is only logged, and pool stays assigned, so destroy still empties it.
				System.err.println(e.getMessage());
				return;
			}
			System.err.println("*ZABDB*ZABDB* Pool Initialized *ZABDB*ZABDB");
			zabInfo u = new zabInfo();
			Connection con = null;
			try {
				con = pool.getConnection(); // taking a connection out from the pool
			}
			catch(Exception e) {
				System.err.println(e.getMessage());
				return;
			}
			u.con = con;
			// The check reads its connection from u.con, and the connection goes back to the pool
			// on both outcomes.
			if(zabConf.licensee.checkBusiness(u) == false) {
					pool.releaseConnection(con); // return connection to the pool
					return;
			}
			pool.releaseConnection(con); // return connection to the pool
			System.err.println("*ZABDB*ZABDB* Pool Is Ready *ZABDB*ZABDB*");
			return;
		}
		else if (zabConf.jdbcType.equals("jndi") == true) {
			zabInfo u = new zabInfo();
			Connection con = null;
			try {
				InitialContext ic = new InitialContext();
				// On this path no pool is kept, and the connection is closed straight after it is
				// obtained.
				DataSource ds = (DataSource) ic.lookup("java:/comp/env/jdbc/zabdbjndi");
				if(ds == null) System.err.println("Data Source Not Found");
				con = ds.getConnection();
				System.err.println("*ZABDB*ZABDB* JNDI Initialized *ZABDB*ZABDB");
			} catch (NamingException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			u.con = con;
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			System.err.println("*ZABDB*ZABDB* JNDI Ready *ZABDB*ZABDB");
			return;
		}
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {
		// GET is handled the same way as POST.
		doPost(req, res);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {
		String s = "";
		res.setContentType("text/html");
		// The same denial text is written whatever the request holds.
		PrintWriter out = new PrintWriter(res.getOutputStream());
		String accessDenied = "Pool: Access Denied! Please Call Your Administrator!";
		out.println(
			"***"+accessDenied+"***");
		out.println("</body></html>");
		out.close();
		return;
	}

}
