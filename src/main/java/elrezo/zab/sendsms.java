/*
 * Sends transaction SMS notices and one-time log-in codes through an HTTP SMS gateway. getResult
 * routes an 's' command to sendSMS, which selects the day's MR and PM transactions whose xvalue is
 * still empty. For each row it builds a deposit or debit message and posts it with the gateway
 * account read from casmsconfig. Each send tries sendPost on a direct connection and falls back to
 * sendPostProxy only when the request body was never written, which the shared posted flag tracks.
 * The gateway's result/status reply is stored in bmtransaction.xvalue, which keeps a notified row
 * out of later runs, while sendOTP uses the same two senders with no transaction to update.
 */
package elrezo.zab;

import com.github.markusbernhardt.proxy.ProxySearch;
import com.github.markusbernhardt.proxy.selector.misc.BufferedProxySelector;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class sendsms implements zabInterface{
	public zabInfo zabinfo = null;
	public zabFields field = null;
	public zabForm form = null;
	public String id = null;
	/**
	 * These scratch arrays and the SQL text are reused across calls, and sendPost and
	 * sendPostProxy overwrite sql while sendSMS is looping; this works because the rows have
	 * already been read into resultrow.
	 */
	String[] sa = null;
	String[] result = null;
	String[][] resultrow = null;
	String sql = "";
	static final char DQUOTE = '"';

	@Override
	public void setData(zabInfo zabinfo) {
		this.zabinfo = zabinfo;
		this.id = (String)zabinfo.ses.getAttribute("id");
	}

	@Override
	public void setForm(zabForm form) {
		this.form = form;

	}

	@Override
	public void setField(zabFields field) {
		this.field = field;
	}

	@Override
	public String getResult(String param) {

		Argument     a = new Argument    (param);
		Argument z = new Argument (param, '{', '}');
	     switch (a.c0) {
	          case 's': return sendSMS (z.arg);
	        }
		return "";
	}

	/**
	 * Returns the Vector that zabinfo.fields holds for the current form, or null when that form
	 * has no entry.
	 */
	public Vector getVector(){
		Vector v = null;
		if(zabinfo.fields.get(zabinfo.currentForm) != null){
		v= (Vector)zabinfo.fields.get(zabinfo.currentForm);
		} return v;

		}

	public String sendSMS(String param) {
		String s = "";
		// param is a comma-separated list whose first item names the zabinfo value that holds the
		// transaction date.
		sa = zabTools.parse(param,",");

		String date=zabinfo.get(sa[0]);
		String ordernum="";
		String cus="";
		String paytype="";
		double amt=0.0;
		String countrycode="";
		String mobile="";
		String zorg="";
		String messege="Dear Sir,Your client code ";

		// date must have at least ten characters, or substring throws before any query runs.
		zabTools.getDate(date.substring(0,10));

		// The empty-xvalue test picks only rows the gateway has not answered yet, and escapeSql
		// doubles any quote in the date so it stays inside the literal.
		sql = "select a.xordernum,a.xcus,a.xtypeobj,a.xprime,b.xcountrycode,b.xmobile,z.zorg from bmtransaction a join bmmemberinfo b "
		+ "on a.zid="+"b.zid and a.xcus=b.xcus join zbusiness z on a.zid=z.zid "
		+ "where left(a.xordernum,2) in ('MR','PM') and a.xdate='"+escapeSql(date)+"'"+" and coalesce(a.xvalue,'')=''";
		resultrow = zabinfo.getSqlRows(sql);
		if(resultrow!=null){
		for(int i = 0; i < resultrow.length; i++){
			ordernum=resultrow[i][0];
			cus=resultrow[i][1];
			paytype=resultrow[i][2];
			amt=zabTools.getDouble(resultrow[i][3]);
			countrycode=resultrow[i][4];
			mobile=resultrow[i][5];
			zorg=resultrow[i][6];
			// The query admits only MR and PM prefixes, so one of these branches always sets the
			// message, which ends with the zorg value. For example, customer C01 with paytype Cash
			// and amt 500.0 on an MR row gives "...client code C01 has deposited Cash Tk 500.0 on
			// <date>, <zorg>".
			if(ordernum.substring(0,2).equals("MR")){
	    		messege="Dear Sir,Your client code "+cus+" has deposited "+paytype+" Tk "+amt+" on "+zabTools.dateDisplay(date,'D','-')+", "+resultrow[i][6];
			}
			else if(ordernum.substring(0,2).equals("PM")){
	    		messege="Dear Sir,Your client code "+cus+" has debited "+paytype+" Tk "+amt+" on "+zabTools.dateDisplay(date,'D','-')+", "+resultrow[i][6];
			}

			String userid="";
			String password="";
			String sender="";
			// The account is read again for each row, and with no casmsconfig row the credentials
			// stay empty strings and the send still goes ahead. The request's sender field carries
			// zorg, not xsender.
			sql="select xuserid,xpassword,xsender from casmsconfig";
			result = zabinfo.getSqlRow(sql);

			if(result!=null){
				userid=result[0];
				password=result[1];
				sender=result[2];
			}


			// Try a direct connection first, fall back to the system proxy
			posted = false;
			try {
				sendPost(messege,countrycode+mobile,ordernum,userid,password,sender,zorg);
			}
			    catch (Exception e) {
			    	// A failure after sendPost has written the body leaves posted true, so the
			    	// proxy retry is skipped and the SMS is not sent twice. A failure before that
			    	// point, such as a refused direct connection, retries through the proxy.
			    	// Errors from the proxy attempt are dropped, and the loop moves on to the next
			    	// row.
			    	if (!posted)
			    	try {
						sendPostProxy(messege,countrycode+mobile,ordernum,userid,password,sender,zorg);
					} catch (Exception e1) {
					}
				}

		}
		}

		return "";
}

	// a log-in code to the mobile, from the gateway account of casmsconfig under its sender name
	public void sendOTP(String mobile, String otp) {
		// With no casmsconfig row the method returns without sending or reporting anything.
		result = zabinfo.getSqlRow("select xuserid,xpassword,xsender from casmsconfig");
		if (result == null)
			return;
		String messege = "Your confidential code is " + otp;
		posted = false;
		try {
			// A null ordernum tells the senders to skip the transaction update. The casmsconfig
			// sender name is passed in the zorg slot, and that slot is the value the request sends
			// as sender.
			sendPost(messege, mobile, null, result[0], result[1], result[2], result[2]);
		} catch (Exception e) {
			if (!posted)
			try {
				sendPostProxy(messege, mobile, null, result[0], result[1], result[2], result[2]);
			} catch (Exception e1) {
				// Only a failed proxy attempt is reported, and only on standard error; the caller
				// gets no result either way.
				System.err.println("The code could not be sent: " + e1.getMessage());
			}
		}
	}

	private final String USER_AGENT = "Mozilla/5.0";

	/**
	 * sendPost sets this once the request body is written, and callers reset it before each send
	 * and read it to decide on the proxy retry.
	 */
	private boolean posted = false;

	/**
	 * String.valueOf turns null into the text "null" before UTF-8 form encoding, so a missing
	 * value is sent as that word.
	 */
	private static String enc(String v) throws Exception {
		return URLEncoder.encode(String.valueOf(v), "UTF-8");
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal, so ab'c becomes
	 * ab''c; null passes through as null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private void sendPostProxy(String messege,String mobile,String ordernum,String userid,String password,String sender,String zorg) throws Exception {

		String url = "http://api.bulksms.icombd.com/api/v3/sendsms/plain";

		// NO_PROXY remains when proxy discovery throws, so the request then goes out directly.
		Proxy proxy = Proxy.NO_PROXY;
		try {
		    // Lets the JVM and ProxySearch consult the platform proxy settings. The PAC cache
		    // holds 32 entries for 1000*60*5 = 300000 ms, which is five minutes, with entries
		    // cached per URL.
		    System.setProperty("java.net.useSystemProxies", "true");
		    ProxySearch ps = ProxySearch.getDefaultProxySearch();
		    ps.setPacCacheSettings(32, 1000*60*5, BufferedProxySelector.CacheScope.CACHE_SCOPE_URL);
		    List l = ps.getProxySelector().select(new URI("http://www.google.com/"));

		    Iterator iter = l.iterator();
		    // The loop leaves proxy set to the last entry the selector returns for the lookup URI.
		    while(iter.hasNext()) {
		    	proxy = (Proxy) iter.next();
		        InetSocketAddress addr = (InetSocketAddress)proxy.address();
		    }
		}catch(Exception e){
			System.err.println("no Proxy");
		}


    	URL obj = new URL(url);

		HttpURLConnection con = (HttpURLConnection)obj.openConnection(proxy);


		con.setRequestMethod("POST");
		con.setRequestProperty("User-Agent", USER_AGENT);
		con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

    	// The user id, password, zorg and message are URL-encoded, and the mobile number follows
    	// GSM= after a leading "+".
    	String urlParameters = "user=" + enc(userid) + "+" +"&password=" + enc(password) +"&sender=" + enc(zorg) + "&SMSText=" + enc(messege) + "&GSM=" + "+" + mobile;

		// Send post request
		con.setDoOutput(true);
		DataOutputStream wr = new DataOutputStream(con.getOutputStream());
		wr.writeBytes(urlParameters);
		wr.flush();
		wr.close();

		// getResponseCode completes the exchange, and getInputStream then throws for an HTTP error
		// status, so such a reply ends the method with an exception and no xvalue update.
		con.getResponseCode();

		BufferedReader in = new BufferedReader(
		        new InputStreamReader(con.getInputStream()));
		String inputLine;
		StringBuffer response = new StringBuffer();

		while ((inputLine = in.readLine()) != null) {
			response.append(inputLine);
		}
		in.close();

		zabXMLParser xmlp = new zabXMLParser();
    	// Only the status attribute of the result element in the XML reply is kept.
    	xmlp.parseXmlString(response.toString());
    	String value = xmlp.getValue("result", "status");

		// a log-in code has no transaction
		if (ordernum == null)
			return;
		// Writing the status into xvalue is what removes the row from the next sendSMS query.
		sql="update bmtransaction set xvalue='" + escapeSql(value) + "' where xordernum='" + escapeSql(ordernum) + "'";
		zabinfo.executeSql(sql);

	}

	private void sendPost(String messege,String mobile,String ordernum,String userid,String password,String sender,String zorg) throws Exception {

		String url = "http://api.bulksms.icombd.com/api/v3/sendsms/plain";

    	URL obj = new URL(url);

		HttpURLConnection con = (HttpURLConnection)obj.openConnection();


		con.setRequestMethod("POST");
		con.setRequestProperty("User-Agent", USER_AGENT);
		con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

		String urlParameters = "user=" + enc(userid) + "+" +"&password=" + enc(password) +"&sender=" + enc(zorg) + "&SMSText=" + enc(messege) + "&GSM=" + "+" + mobile;

		// Send post request
		con.setDoOutput(true);
		DataOutputStream wr = new DataOutputStream(con.getOutputStream());
		wr.writeBytes(urlParameters);
		wr.flush();
		wr.close();
		// This is set only after the body is flushed and closed, so any later failure tells the
		// caller not to retry through the proxy.
		posted = true;

		con.getResponseCode();

		BufferedReader in = new BufferedReader(
		        new InputStreamReader(con.getInputStream()));
		String inputLine;
		StringBuffer response = new StringBuffer();

		while ((inputLine = in.readLine()) != null) {
			response.append(inputLine);
		}
		in.close();

		zabXMLParser xmlp = new zabXMLParser();
    	xmlp.parseXmlString(response.toString());
    	String value = xmlp.getValue("result", "status");

		// a log-in code has no transaction
		if (ordernum == null)
			return;
		sql="update bmtransaction set xvalue='" + escapeSql(value) + "' where xordernum='" + escapeSql(ordernum) + "'";
		zabinfo.executeSql(sql);

	}

}
