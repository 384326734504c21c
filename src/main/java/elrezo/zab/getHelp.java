/*
 * Serves a search list: it finds rows of a named table whose listed columns contain the typed
 * value, or that match a caller-supplied condition, and returns them as an HTML table. doGet hands
 * over to doPost. doPost builds the SQL and its ordered parameter list from request parameters and
 * runs it on a connection from the pool set up in init. It renders each row with its first column
 * as a link calling pickResult, and escHtml and jsAttr escape the values it places into markup or
 * into that script.
 */
package elrezo.zab;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * getHelp servlet
 * searches a table for a value
 * and returns the resultset formated with links
 **/

public class getHelp extends HttpServlet {

    final String thisName = "";
    /**
     * Filled once in init; each request borrows a connection and releases it in doPost's finally
     * block.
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


    public void doGet(HttpServletRequest request,
                      HttpServletResponse responseObj)
            throws  ServletException, IOException{
        // GET and POST get the same response.
        doPost (request,responseObj);
    }


    /**
     * return a table (html) of matching rows, limited by the rows parameter
     * @param requestObj - HttpServletRequest object
     * @param responseObj - HttpServletResponse object
     * @throws IOException
     */
        protected void doPost(HttpServletRequest requestObj, HttpServletResponse responseObj)
                throws IOException {

            responseObj.setContentType("text/html");
            responseObj.setHeader("Cache-Control", "no-cache");


            zabInfo              zabinfo = new zabInfo();
        PrintWriter          writer   = responseObj.getWriter();
        Connection           con = null;
        PreparedStatement    stmt = null;
        String               s = "";
        String []            sa = null;
        String               sql = "";
        String               resultheader = "";
        String               result = "";
        String               cus = "";
        int                  num = 0;
        int                  inc = 0;
        int                  count = 0;
        boolean              nocolumnselect = false;


        int                  zid = zabTools.getInt(requestObj.getParameter("zid"));
        int                  rows = zabTools.getInt(requestObj.getParameter("rows"));
        // A rows value of 0 falls back to 20; rows caps how many result rows are rendered.
        if (rows == 0) {
            rows = 20;
        }
        String               fieldid = requestObj.getParameter("fieldid");
        String               table = requestObj.getParameter("table");
        String               fields = requestObj.getParameter("xfields");
        String               select = requestObj.getParameter("select");
        String               fixedfield = requestObj.getParameter("fixed");
        String               fixedval = requestObj.getParameter("fixedval");
        String               fieldval = requestObj.getParameter("xfieldval");
        String               order = requestObj.getParameter("order");
        String               nextfieldid = requestObj.getParameter("nextfieldid");
        String               caption = requestObj.getParameter("caption");
        String               linksql = requestObj.getParameter("linksql");


        // The first listed column is the value handed to pickResult; the other columns are only
        // displayed.
        sa = zabTools.parse(fields,",");

        if (zabConf.jdbcPostgreSQL) {
            sql = "select " + sa[0];
        } else {
            sql = "select " + sa[0];
        }
        if (sa.length>1){
            for (int i=1;i<sa.length; i++) {
                sql=sql+","+sa[i];
            }
        }

        sql = sql + " from " + table;
        sql = sql + " where zid=" + zid;

        // the values go to the query as its parameters, in this list's order
        List<String> values = new ArrayList<String>();
        // without zvalue in the select, search the value in all fields
        if (select.indexOf("zvalue") < 0) {
            // For xfields "code,name" and xfieldval "ab" this yields "and (code like ? or name
            // like ?)" with "%ab%" bound twice.
            sql = sql + " and (" + sa[0] + " like ?";
            values.add("%" + fieldval + "%");
            if (sa.length>1) {
                for (int i=1;i<sa.length; i++) {
                    sql=sql+" or "+sa[i]+" like ?";
                    values.add("%" + fieldval + "%");
                }
            }
            sql = sql + ")";
        }

        if (!select.equals("")) {
            // The words quote and percent become ' and %, and the percent replacement runs over
            // the whole statement built so far, not just the select text. For example, "name like
            // quotezvaluequote" becomes "name like 'zvalue'", and the loop below turns that into
            // "name like ?" bound to fieldval, once per occurrence.
            sql=sql + " and " + select.replaceAll("quote","'");
            sql = sql.replaceAll("percent","%");
            if (select.indexOf("zvalue")>=0) {
                while (sql.indexOf("'zvalue'") >= 0) {
                    sql = sql.replaceFirst("'zvalue'","?");
                    values.add(fieldval);
                }
            }
        }


        if (!fixedfield.equals("nolink")) {
            //fixed field is found
            sql = sql + " and " + fixedfield + "=?";
            // Added after any select parameters, matching the order of placeholders in the SQL.
            values.add(fixedval);
        }

        if ( !order.equals("")) {
            sql = sql +" order by " + order + "\n";
        }


        resultheader = "<table id=\"searchtable\">\n";
        resultheader= resultheader+"<tr>\n";
        /* defining results' headers */
        String [] cap = zabTools.parse(caption,",");

        // Header cells are written only for two or more captions; a single caption leaves the
        // header row empty.
        if (cap.length>1) {
            for (int i=0; i<cap.length; i++) {
                resultheader = resultheader + "<th class=\"th-sm\" align=left valign=top >";
                resultheader = resultheader + "<span>"+escHtml(cap[i])+"</span></th>\n";
            }
        }

        // Only PostgreSQL gets a LIMIT; on other databases the row cap comes solely from the loop
        // test below.
        if (zabConf.jdbcPostgreSQL) {
            sql = sql + " limit " + rows;
        }
        int lines = 0;

        ResultSet            rs=null;
        try {
            con = pool.getConnection();
        } catch (Exception esql ) {
            System.err.println(esql.getMessage());
            zabinfo.log("zErr0002msg",esql.getMessage(),"Return Code = 0");
        }



        String pval = "";
        try {
            // Thrown so that a missing connection goes through the same logging and No Data Found
            // output as a failed query.
            if (con == null) throw new SQLException("no connection");
            stmt = con.prepareStatement(sql);
            for (int i = 0; i < values.size(); i++) stmt.setString(i + 1, values.get(i));
            rs = stmt.executeQuery();
            // rs.next() runs before the count test, and count is compared before it is
            // incremented. With rows 20, rows 1 to 20 are rendered and the 21st fetch ends the
            // loop.
            while (rs.next() && count++ < rows) {
                pval=rs.getString(sa[0]);
                // Values go through jsAttr because they sit in single-quoted JavaScript strings
                // inside a double-quoted onclick attribute; the visible text uses escHtml.
                result = result + "<tr><td><a href=# style=\"text-decoration:none;\" onclick=\"pickResult('" + jsAttr(pval) + "','"+jsAttr(fieldid)+"','" +  "search" + jsAttr(fieldid) + "','"+jsAttr(nextfieldid)+"','"+zid+"','"+jsAttr(linksql)+"','"+jsAttr(fixedfield)+"','"+jsAttr(fixedval)+"')\"  ><span onmouseover=\"changecolor(this)\" onmouseout=\"backcolor(this)\"> "+escHtml(pval)+"</span></a></td>\n";
                if (sa.length > 1) {
                    for (int i=1; i<sa.length; i++) {
                        // Any column whose name contains "date" is shown through dateDisplay
                        // rather than as raw text.
                        if (sa[i].indexOf("date") >= 0) {
                            result = result + "<td><span class=p>" + escHtml(zabTools.dateDisplay(rs.getString(sa[i]),'D','-'))+ "</span></td>\n";
                        }else {
                            result = result + "<td><span class=p>" + escHtml(rs.getString(sa[i])) + "</span></td>\n";
                        }
                    }
                }
                result = result + "</tr>";
            }

        } catch (SQLException esql) {
            zabinfo.log("zErr0002msg",esql.getMessage(),"Return Code = 0");
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (SQLException e) { // do nothing
            }
            if (con != null) pool.releaseConnection(con);


            // Rows built before a query error are still shown. With none, one No Data Found cell
            // spans as many columns as there are captions.
            if (count >0) {
                result = resultheader + result;
                result = result + "</table>";
            } else {
                result = resultheader + "<tr><td colspan="+cap.length+" style=\"text-decoration:none;\" align=center><span>No Data Found</span></td></tr>\n";
                result = result + "</table>";
            }

            writer.println(result);
        }

        writer.close();

    }

    static String escHtml(String s) {
        if (s == null) return null;
        // & is replaced first so the entities added by the later replacements are not escaped
        // again; null passes through as null.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String jsStr(String s) {
        if (s == null) return null;
        // Makes s fit inside a JavaScript string literal of either quote style. The backslash goes
        // first so added escapes are not doubled, and < becomes \x3c so the text cannot close a
        // script element.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("<", "\\x3c")
                .replace("\r", "\\r").replace("\n", "\\n");
    }

    static String jsAttr(String s) {
        if (s == null) return null;
        // Escapes for a single-quoted JavaScript string, then HTML-escapes the result because it
        // sits in an attribute the browser decodes before running the script. O'Neil becomes
        // O\'Neil, then O\&#39;Neil in the markup, which the script sees as O\'Neil.
        return escHtml(s.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\r", "\\r").replace("\n", "\\n"));
    }

}
