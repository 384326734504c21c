/*
 * Saves one edited table cell. The request names a table, a column and primary-key values, and the
 * servlet writes the new value with an UPDATE filtered by zid and each key column. The table,
 * column and key names are placed into the SQL text only after they match an identifier pattern,
 * while the values are bound as parameters. It echoes the submitted value HTML-escaped, or "false"
 * when the update did not run, and afterwards may call a stored procedure built from the same
 * values.
 */
package elrezo.zab;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class zabDataTableAjax extends HttpServlet {
    final String thisName = "";
    JDBCpool pool = null;
    public void init(ServletConfig config) throws javax.servlet.ServletException {
        super.init(config);          
        pool = zabInfo.GetPool(this,thisName);
    }
    /**
     * Null gives false. The test trims first, so " col " passes.
     */
    private static boolean isIdentifier(String s) {
        return (s != null) && s.trim().matches("[A-Za-z0-9_.]+");
    }
    private static String escapeHtml(String s) {
        if (s == null) return null;
        // Replaces the ampersand first so the entities added afterwards are not escaped again; "<"
        // becomes "&lt;", not "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {        
        doPost(req, res);
    }
    protected void doPost(HttpServletRequest requestObj, HttpServletResponse responseObj)
                    throws IOException {
        responseObj.setContentType("text/html");
        responseObj.setHeader("Cache-Control", "no-cache");
        zabInfo zInfo = new zabInfo();
        PrintWriter writer = responseObj.getWriter();
        Connection con=null;
        Statement stmt=null;
        PreparedStatement pstmt = null;
        String[] fieldObjects=null;
        String sql = "";
        String dataType;               
        String result = "false";
        // The id has the form column;key1,key2. For example, "price;7,A" gives fieldName "price"
        // and pkeyval ["7","A"].
        String[] idvalues = zabTools.parse(requestObj.getParameter("id"),";"); 
        String fieldName= idvalues[0];
        String[] pkeyval = zabTools.parse(idvalues[1],",");
        String fieldValue = requestObj.getParameter("value");        
        String dataValue  = requestObj.getParameter("dataValue");
        String command = requestObj.getParameter("command");
        // The literal text "null" counts as no command.
        if ((command == null) || (command.equals("null"))) command="";
        String[] pkey = zabTools.parse(requestObj.getParameter("pkey"),",");      
        String returnValue = fieldValue;
        String user = "";
        String pass = "";
        user= "zabadmin";
        pass= "";      
        String user_id= requestObj.getParameter("user_id");
        String user_pass= requestObj.getParameter("user_pass");
        // A missing or non-numeric zid makes parseInt throw, which ends the request before any SQL
        // runs.
        int zid =  Integer.parseInt(requestObj.getParameter("zid"));    
        String table = requestObj.getParameter("table");
        int i;        
        dataType = requestObj.getParameter("datatype");          
        if (dataType== null) dataType="";
        String spname = requestObj.getParameter("spname");            
        if ((spname== null) || !isIdentifier(spname)) spname="";
        // Builds the procedure text from zid, user_id, each key value and the new value, doubling
        // single quotes. For example, upd_x with zid 5, user u1, key 7 and value 9 gives: upd_x
        // 5,'u1','7','9'. The value used is the one from before the date reformat below.
        if (!spname.equals("")) {
           // quotes in the values are doubled to keep them inside the SQL string literals
           spname=spname+" "+zid+",'"+String.valueOf(user_id).replace("'", "''")+"'";                    
           // Loops over pkey but indexes pkeyval, so there must be at least as many key values as
           // key names.
           for(i=0;i<pkey.length;i++) spname= spname+",'"+String.valueOf(pkeyval[i]).replace("'", "''")+"'";
           spname=spname+",'"+String.valueOf(fieldValue).replace("'", "''")+"'";
        } 
                
        try{                    
           // On failure con stays null.
           con = pool.getConnection();
        }
        catch(Exception esql){
            result = "false";
        }                    

          //date values arrive as dd?mm?yyyy and are stored as yyyy-mm-dd
                    
    if (dataType.startsWith("date")) {  
             // Takes the year from positions 6 to 9, the month from 3 to 4 and the day from 0 to
             // 1, so the separators at positions 2 and 5 may be any character.
             String  dd=fieldValue.substring(6,10)+"-"+fieldValue.substring(3,5)+"-"+fieldValue.substring(0,2);
             fieldValue=dd;
    }                 
             
             int rec=0;
             int k=-1;
             if (!command.equals("delete")) {
                 // Produces: update T set F= ? where zid= ? and K1= ? and so on, with one clause
                 // per key name.
                 sql = "update "+table+" set "+fieldName+"= ? ";
                         sql=sql+" where zid= ?";
                         for(i=0;i<pkey.length;i++){
                             sql=sql+" and "+pkey[i]+"= ?";                      
                         }
                    try {
                        // The name checks run inside the try, so an invalid name lands in the
                        // catch and leaves k at -1, which answers "false".
                        if (!isIdentifier(table) || !isIdentifier(fieldName)) throw new SQLException("invalid name");
                        for(i=0;i<pkey.length;i++) if (!isIdentifier(pkey[i])) throw new SQLException("invalid name");
                        pstmt=con.prepareStatement(sql);   
                        rec++;
                        // Binds the text with type OTHER, so converting it to the column's type is
                        // left to the driver and database.
                        pstmt.setObject(rec,fieldValue,java.sql.Types.OTHER) ;  
                        rec++;
                        pstmt.setInt(rec,zid);
                        // There is one placeholder per key name but one binding per key value, so
                        // the two counts must match.
                        for(i=0;i<pkeyval.length;i++) {
                           rec++;
			   pstmt.setString(rec,pkeyval[i]);  
                        }                         
                        // Holds the number of rows changed; 0 rows still counts as success and
                        // echoes the value.
                        k= pstmt.executeUpdate(); 
                    }
                    catch (SQLException esql) {  
                       System.err.println(esql.getMessage());
                    }
                    catch (Exception ex) {
                               
                    }
                    finally {
                        try {
                            if (pstmt != null) pstmt.close();
                            if (con != null) pool.releaseConnection(con);
                        } catch (SQLException e) { }
                    }  
                    
                    if (k <0) { writer.println("false"); }
                    else { writer.println(escapeHtml(returnValue)); }
                    
                    // The procedure runs only after the update has executed, even when it changed
                    // no rows.
                    if ((k>=0) && (!spname.equals(""))) { executeSP(spname); } 
             
         }
         // A delete command runs no update and writes no answer; only the connection taken earlier
         // is returned here.
         if (command.equals("delete") && (con != null)) { try { pool.releaseConnection(con); } catch (Exception e) { } }
         writer.close();
     }
     /**
      * Borrows a separate connection from the pool. For Oracle or MySQL it prefixes the text with
      * "call ". It then walks the result rows, reading the first column of each, and returns
      * nothing to the caller; failures are only logged.
      */
     private void executeSP(String sql)
        {
            String sqlArgs[] = null;
            String value="";
            Connection con=null;
            Statement stmt=null;
            try{                
                con = pool.getConnection();                                
                
            } catch (Exception e) { System.err.println(e.getMessage()); }
            if (con == null) return;
            if (zabConf.jdbcOracle || zabConf.jdbcMYSQL) sql = "call " + sql;
            ResultSet rs=null;                        
            try {
                stmt = con.createStatement();
                int rowCount=0;
                rs = stmt.executeQuery(sql);
                while (rs.next()) {
                    value = rs.getString(1);
                    rowCount++;
                }                          
                }
                catch (SQLException e) {
                    System.err.println(e.getMessage());
                    
                }
                finally {
                    try {
                        if (stmt != null) stmt.close();
                        if (con != null) pool.releaseConnection(con);
                    } catch (SQLException e) { }
                }                                               
        }
}
