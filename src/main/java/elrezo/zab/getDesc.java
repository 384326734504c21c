/*
 * Answers a GET with one text value from the database, so a form can fill a description field from
 * another field's value. init fetches a connection pool once. doGet turns the request's linksql
 * into a parameterised query scoped by zid and binds the field value and an optional fixed value.
 * It then writes the first column of the last matching row as the whole response body, and a
 * failed connection or query yields an empty body.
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

/**
 * getDesc servlet
 * getting description for text fields
 * 
 **/

public class getDesc extends HttpServlet {

    final String thisName = "";
    /**
     * Set once in init and shared by every request this servlet serves; doGet borrows a connection
     * from it and hands it back after the query.
     */
    JDBCpool pool = null;

    /**
     * Initialize the servlet and get the connection pool.
     * @param config servlet config object parameters
     * @throws ServletException
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        pool = zabInfo.GetPool(this, thisName);
    }


    /**
     * get description for field based on value from another field
     * @param requestObj - HttpServletRequest object
     * @param responseObj - HttpServletResponse object
     * @throws IOException
     */
    protected void doGet(HttpServletRequest requestObj, HttpServletResponse responseObj)
            throws IOException {

        responseObj.setContentType("text/event-stream");
        responseObj.setCharacterEncoding("UTF-8");
        responseObj.setHeader("Cache-Control", "no-cache");


        zabInfo              zabinfo = new zabInfo();
        PrintWriter          writer   = responseObj.getWriter();
        Connection           con = null;
        PreparedStatement    stmt = null;
        String []            sa = null;
        String               sql = "";
        String               resultheader = "";
        String               result = "";
        int                  count = 0;
        String               table = "";


        int                  zid = zabTools.getInt(requestObj.getParameter("zid"));
        String               fieldid = requestObj.getParameter("fieldid");
        String               fieldval = requestObj.getParameter("xfieldval");
        String               linksql = requestObj.getParameter("linksql");
        String               xfields = requestObj.getParameter("xfields");
        String               fixedfield = requestObj.getParameter("fixedfield");
        String               fixedval = requestObj.getParameter("fixedval");


        sql = linksql;

        // Only a lowercase "where" is detected. Without it, linksql "select name from cust" with
        // zid 3 and fieldid "custno" becomes "select name from cust where zid=3 and custno=?".
        // With it, linksql must end in the compared column, so "... where custno" becomes "...
        // where custno =? and zid=3".
        if (sql.indexOf("where") < 0) {
            sql = sql + " where zid=" + zid;
            sql = sql + " and " + fieldid + "=?";
        } else {
            // linksql ends with the field to compare
            sql = sql + " =?";
            sql = sql + " and zid=" + zid;
        }

        // The fixed clause is appended last, so its placeholder is the second one and fieldval is
        // always bound to the first.
        if (!fixedfield.equals("nolink")) {
            //fixed field is found
            sql = sql + " and " + fixedfield + "=?";
        }

        ResultSet            rs=null;
        try {
            con = pool.getConnection();
        } catch (Exception esql ) {
            System.err.println(esql.getMessage());
        }
        // With no connection the client gets an empty body and nothing is handed back to the pool.
        if (con == null) {
            writer.close();
            return;
        }

        String pval = "";

        try {
            stmt = con.prepareStatement(sql);
            stmt.setString(1, fieldval);
            if (!fixedfield.equals("nolink")) stmt.setString(2, fixedval);
            rs = stmt.executeQuery();
            // Each row overwrites pval, so with several matches the last row's first column is
            // sent, and with none the empty string.
            while (rs.next()) {
                pval=rs.getString(1);
            }

        } catch (SQLException esql) {
            System.err.println(esql.getMessage());
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (SQLException e) { // do nothing
            }
            // Written in finally so the client gets a reply before the connection is released
            // below; the reply is empty if the query failed.
            writer.write(pval);
        }

        pool.releaseConnection(con);
        writer.close();

    }

}
