/*
 * Changes the logged-in user's password. getResult sends command 'c' to changepass and 'g' to
 * getpass. Both methods read the old, new and confirm values from the form and the email from the
 * session. changepass checks the values, encrypts them when configured, and compares the old value
 * with the password stored for that email. It then updates the row matched by session id, email
 * and old password, and keeps the previous value in xoldpass. setData and setForm must run before
 * getResult, since both methods read the session and the form.
 */
package elrezo.zab;

public class changepass implements zabInterface {
	public zabInfo zabinfo = null ;
	public zabFields field = null ;
	public zabForm form = null ;
	public String id = null ;
	static final char DQUOTE = '"' ;
	String text = "" ;
	String sql = "" ;
	String sa[] = null ;
	String result[] = null ;
	String [][]resultrow = null ;
	String datarow[] = null ;
	public void setData(zabInfo zabinfo) {
		this.zabinfo = zabinfo ;
		// The business id comes from the session and ends up, through zabTools.getInt, in the zid
		// condition of the update.
		id = (String) zabinfo.ses.getAttribute("id") ;
	}
	public void setForm(zabForm form) {
		this.form = form ;
	}
	public void setField(zabFields field) {
		this.field = field ;
	}
	public String getResult(String command) {
        Argument arg = new Argument(command) ;
        Argument larg = new Argument(command,'{','}') ;
        // Only 'c' and 'g' are handled; any other first character falls through to the empty
        // string below.
        switch (arg.c0) {
            case 'c' :
                return changepass() ;
            case 'g' :
                return getpass() ;
            default :
                break ;
        }
        return "" ;
	}
	public String getpass() {
		String error = "" ;
		String zemail = (String) zabinfo.ses.getAttribute("email") ;
		String oldpass = zabDisplay.getField("xoldpass",form.objects).value ;
		String newpass = zabDisplay.getField("xpassword",form.objects).value ;
		String conpass = zabDisplay.getField("xconpass",form.objects).value ;	
		// getpass looks up the stored password before any validation, and toString on the lookup
		// result gives the text it compares.
		String s = zabinfo.getLookupValue("xusers.xpassword(zemail= '"+quote(zemail)+"')").toString() ;	
		if (oldpass.equals(newpass)) return "**error=New Password Cannot be Same As Existing Password";
		else if (!newpass.equals(conpass)) return "**error=New Password Dosn't Match With Confirmed Password";	
		// The old password is encrypted only when encryption is configured as "yes" and the value
		// is non-empty, so an empty old password is compared as is.
		if(zabConf.passwordenc.equalsIgnoreCase("yes") && !oldpass.equals(""))
			oldpass = zabConf.encrypt(oldpass,zabConf.encseckey);
		if(!s.equals(oldpass)) return "**error=Old Password Is Not Correct";
		else changepass();
		return "" ;
	}
	public String changepass() {
		String zemail = (String) zabinfo.ses.getAttribute("email") ;
		String oldpass = zabDisplay.getField("xoldpass",form.objects).value ;
		String newpass = zabDisplay.getField("xpassword",form.objects).value ;
		String conpass = zabDisplay.getField("xconpass",form.objects).value ;
		// The checks run in order, so old "a", new "a", confirm "b" yields the same-as-existing
		// error, not the mismatch error.
		if (oldpass.equals(newpass)) return "**error=New Password Cannot be Same As Existing Password";
		else if (!newpass.equals(conpass)) return "**error=New Password Dosn't Match With Confirmed Password";
		String password = newpass ;
		
		// Old and new values use the same key, so the encrypted old value can equal the stored one
		// and the new value is saved in the same form.
		if(zabConf.passwordenc.equalsIgnoreCase("yes")) {
			if(!oldpass.equals(""))
				oldpass = zabConf.encrypt(oldpass,zabConf.encseckey) ;
			password = zabConf.encrypt(newpass,zabConf.encseckey) ;
		}
		// String.valueOf turns a null lookup into the text "null", so the comparison below never
		// throws on a missing user.
		String s = String.valueOf(zabinfo.getLookupValue("xusers.xpassword(zemail= '"+quote(zemail)+"')")) ;
		if(!s.equals(oldpass)) return "**error=Old Password Is Not Correct";
		// Matching on the current password as well as id and email means the row changes only if
		// the stored password still equals oldpass when the update runs.
		sql = "update xusers set xpassword = '"+quote(password)+"',xoldpass='"+quote(oldpass)+"' where zid="+zabTools.getInt(id)+" and zemail = '" + quote(zemail) + "'" ;
		sql += "and xpassword='"+quote(oldpass)+"'";
		// The string returned by executeSql replaces the sql field and is not inspected; the form
		// is shown again and the success text is returned.
		sql = zabinfo.executeSql(sql) ;
		zabDisplay.takeAction(zabinfo,form,"Show") ;
		return "Password Change Successfully" ;
	}
	// doubles single quotes so the value stays inside its SQL string literal
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''") ;
	}
	
}
