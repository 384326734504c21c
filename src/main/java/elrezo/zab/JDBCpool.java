/*
 * Keeps a list of JDBC connections that callers borrow and return, opening each one either through
 * DriverManager with the configured URL and credentials or through a JNDI DataSource, as chosen by
 * zabConf.jdbcType. The list is created only when initializePool adds its first connection, so
 * that call must come before getConnection, releaseConnection or emptyPool. getConnection hands
 * out the first idle open entry and drops closed idle ones, otherwise it appends a new connection
 * already marked in use. releaseConnection clears the in-use flag of the matching entry, and
 * emptyPool closes idle entries but leaves them in the list.
 */
package elrezo.zab;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class JDBCpool implements Serializable
{
	private String driver = "";
	private String url    = "";
	private int    size   = 1;
	private String username = "sa";
	private String password = "";	
	private Vector pool = null;
	private Connection con = null;	
	
	/**
	 * Copies the settings once, so later changes to zabConf do not affect this pool's
	 * DriverManager connections.
	 */
	public JDBCpool(){
	
		driver   = zabConf.jdbcDriver;	
		url      = zabConf.jdbcURL;			
		username = zabConf.jdbcUserId;		
		password = zabConf.jdbcPassword;					
	}
	
	public synchronized void releaseConnection(Connection con)
	{
		// Matches by reference, so only the exact Connection object handed out is released, and an
		// unknown one is ignored; the connection stays open for reuse.
		for (int i=0;i<pool.size(); i++)
		{
			PooledConnection pcon = (PooledConnection)pool.elementAt(i);

			if (pcon.con==con)
			{
				Statement stmt = null;
				try	{
					stmt = con.createStatement();
				}
				catch (SQLException s) {
				}
				finally	{
					try	{
						if(stmt!=null){
							stmt.close();
						}
					}
					catch (SQLException s){
					}
				}								
				pcon.inuse = false;
				break;
			}
		}
	}
	/*
		Close all connections in the pool that are not in use...
	*/
	public void emptyPool()
	{
		// Closed entries stay listed until getConnection finds them idle and closed and removes
		// them.
		for (int i=0; i<pool.size(); i++)
		{
			PooledConnection pcon = (PooledConnection)pool.elementAt(i);
			if (pcon.inuse==false)
			{
				try
				{
					pcon.con.close();
				}
				catch(SQLException sex)
				{
				}
				catch(Exception ex)
				{
				}
			}				
		}
	}
	
	public Connection createConnection() throws Exception{
	
		Connection con = null;	
		
		// Any other jdbcType yields null, and failures in either branch are printed and return
		// null instead of throwing.
		if(zabConf.jdbcType.equals("jdbc")){
			try
			{
				con = DriverManager.getConnection( url,username, password );
			}
			catch (SQLException esql) {
				esql.printStackTrace();
			}
			catch (Exception e) {
			}			
		}
		else
		if(zabConf.jdbcType.equals("jndi"))
		{			
			try {
				InitialContext ctx = new InitialContext();
				DataSource ds = (DataSource) ctx.lookup("java:/comp/env/jdbc/zabdbjndi");
				if (ds == null){
					System.err.println("Data Source Not Found");
				}							
				con = ds.getConnection();
			}
			catch (NamingException e) {
				e.printStackTrace();
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return con;
	}
	
	private Connection createConnectionOld() throws Exception {
	
		Connection con = null;
		try
		{
			con = DriverManager.getConnection( url,username, password );
		}
		catch (SQLException esql) {
			System.err.println(esql.getMessage());
		}
		catch (Exception e) {
		}
		return con;
	}
	
	private void addConnection(PooledConnection value) {

			if (pool==null)
				pool = new Vector(size);

			pool.addElement(value);
	}
	
	public synchronized Connection getConnection() throws Exception
	{
		PooledConnection pcon = null;
		
		for (int i=0;i<pool.size(); i++)
		{
			pcon = (PooledConnection)pool.elementAt(i);
			if (pcon.inuse==false)
			{
				// A closed idle entry is dropped from the pool and the scan continues; if no open
				// idle entry is found, a new connection is created below.
				if (pcon.con.isClosed()) {
					pool.removeElementAt(i);
					// Stepping back rescans slot i, which now holds the next entry; removing index
					// 2 of 5 moves the old index 3 to 2.
					i--;
				}
				else {
					pcon.inuse=true;			
					return pcon.con;
				}
			}				
		}

		try {
			Connection con = createConnection();
			if (con == null) {
				return null;
			}
			pcon = new PooledConnection(con);
			pcon.inuse=true;
			pool.addElement(pcon);
			size++;			
		}
		catch(Exception e){
			System.err.println(e.getMessage());
		}
		return pcon.con;
	}
	
	/**
	 * Opens a new connection on every call and keeps it only in the field con, so
	 * releaseConnection will not find it.
	 */
	public synchronized Connection getConnectionNew() throws Exception {
	
		try {
			con = createConnection();			
		}
		catch(Exception e){
			System.err.println(e.getMessage());
		}		
		return con;
	}
	
	public synchronized void initializePool(int sz) throws Exception
	{
		size = sz;

		// Load the driver.
		Class.forName(driver);		
		for(int i=0; i<size; i++){
			Connection con = createConnection();
			// Failed creations are skipped, so sz 5 with two failures leaves three entries.
			if (con != null){
			
				PooledConnection pcon = new PooledConnection(con);
				addConnection(pcon);
				System.err.println("Creating Connection "+i);
			}
		}
	}	
			
	class PooledConnection
	{
		public Connection con = null;
		public boolean inuse = false;
		public PooledConnection(Connection c)
		{
			con = c;
		}
	}		

}
