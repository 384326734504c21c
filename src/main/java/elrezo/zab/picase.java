/*
 * Answers search and count requests from a form-driven screen and returns the outcome as an HTML
 * fragment. getResult picks a handler by inspecting the parsed request string. Most handlers read
 * values from the current form's fields, turn each non-blank value into an extra SQL condition,
 * run the query through the shared zabInfo and wrap the count, sum or matching rows in markup.
 * piCaseAfter instead copies one piname row into another table and redisplays the form. setData
 * must run before any handler because it supplies zabinfo and the session id that every where
 * clause filters on; setForm must supply the form whose objects the field lookups read.
 */
package elrezo.zab;

public class picase implements zabInterface {
	/**
	 * Shared database and session context; it stays null until setData is called, and every
	 * handler dereferences it.
	 */
	public zabInfo zabinfo = null;
 	public zabFields field = null;
 	/**
 	 * Form whose objects every handler reads through zabDisplay.getField; it must be set with
 	 * setForm before getResult is called.
 	 */
 	public zabForm form = null;
 	/**
 	 * Session attribute "id", captured in setData and used as the zid value in every query below.
 	 */
 	public String id = null;
 	/**
 	 * Wraps the href values of the generated result links.
 	 */
 	final static char DQUOTE = '\"';
 	public void setData( zabInfo zabinfo ){
 		this.zabinfo = zabinfo;
 		// The id is read only once here, so a later change to the session attribute is not seen
 		// until setData is called again.
 		id = (String)zabinfo.ses.getAttribute("id");
 	}
 	
 	public void setForm( zabForm form ){
 		this.form = form;
 	}
 	
 	public void setField( zabFields field ){this.field = field;}
 	
 	// doubles single quotes so a value can sit inside a quoted SQL literal
 	private static String sqlText( String value ){
 		return value == null ? null : value.replace("'","''");
 	}
 	
 	// escapes markup characters so a value can be shown as plain text in a page
 	private static String htmlText( String value ){
 		if( value == null ) return null;
 		// Ampersands are replaced first; otherwise the ampersands produced by the later
 		// replacements would be escaped again, turning < into &amp;lt; instead of &lt;.
 		return value.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&#39;");
 	}
 	
 	/**
 	 * Dispatches on argument.c0, then c1, then c2 of the parsed request. The Argument built with
 	 * brace characters supplies the command and arg handed to Total and piCase. Any c0 not listed
 	 * yields an empty string.
 	 */
 	public String getResult( String param ){
 		Argument argument = new Argument(param);
 		Argument braced = new Argument(param,'{','}');
 		switch( argument.c0 ){
 			case 't' :
 				return Total(braced.command);
 			case 'h' :
 				return HealthCount();
 			case 'm' :
 				return MentalCount();
 			case 'c' :
 				return CountInfo();
 			case 'p' :
 				// Under 'p', c1 selects PDSearch or PropertyCount. Otherwise c2 picks piCase, and
 				// any other c2 falls back to SearchInfo.
 				switch( argument.c1 ){
 					case 'd' :
 						return PDSearch();
 					case 'r' :
 						return PropertyCount();
 					default :
 							switch( argument.c2 ){
 								case 'c' :
 									return piCase( braced.arg, braced.command);
 								default :
 									return SearchInfo();
 							}
 					}
 					
 			// Reached only for 's' itself: every path of the 'p' branch returns, so control never
 			// falls through into this case.
 			case 's' :
 				return SearchInfo();
 			default : return "";
 		}
 	}
 	
 	/**
 	 * Only the character at index 6 of command is examined, so command must be at least seven
 	 * characters long or charAt throws. An 'a' there forwards param as the target table name to
 	 * piCaseAfter; any other character returns an empty string.
 	 */
 	public String piCase( String param,String command ){
 		String result = "";
 		switch( command.charAt(6)){
 			case 'a' :
 				return piCaseAfter(param,command);
 		} 
 		return result;
 	}
 	
 	public String Total( String param ){
 		String result = "";
 		// Only the character at index 6 of param is examined: 'q' gives the quantity sum and 'v'
 		// gives the value sum. Any other character gives an empty string, and a param shorter than
 		// six characters makes charAt throw.
 		switch( param.charAt(5) ){
 			case 'q' :
 				return TotalQty();
 			case 'v' :
 				return TotalValue();
 		}
 		return result;
 	}
 	
 	/**
 	 * The parameter named form is a table name used in the update. It differs from this.form, the
 	 * screen whose fields are read. The action argument is not read.
 	 */
 	public String piCaseAfter( String form,String action ){
 		int xrow = zabTools.getInt(""+zabDisplay.getField("xrow",this.form.objects).value);
 		// xrow and xid come from the form, while xcaseno comes from the shared globals map.
 		// Together they identify the source piname record and the destination row.
 		String xid = zabDisplay.getField("xid",this.form.objects).value;
 		String sql = "";
 		String[] strs = null;
 		String xcaseno = (String)zabinfo.globals.get("xcaseno");
 		// The fourteen selected columns fill strs in this order. The update below reads strs[0] to
 		// strs[13] by position, so adding or reordering a column here means shifting every index
 		// there.
 		sql = "select xname,xalias,xalias1,xmadd,xpadd,xbirthdate,xsex,xheight,xwtunit,xcomplexion,xpassport,xsid,xrem,xrem1";
 			sql += " from piname where zid = "+"'"+id+"'"+" and xid = "+"'"+sqlText(xid)+"'";
 			strs = zabinfo.getSqlRow(sql);
 			// When no piname row matches, nothing is written, the form is not redisplayed and the
 			// method still returns an empty string.
 			if( strs != null ){
 				sql = "update "+form+" set xname = "+"'"+sqlText(strs[0])+"',xalias = "+"'"+sqlText(strs[1])+"',xalias1 = "+"'"+sqlText(strs[2])+"',";
 					// A null birth date is written as SQL null rather than inside quotes, so the
 					// column receives a real null. Every other column is always quoted.
 					sql += "xmadd = "+"'"+sqlText(strs[3])+"',xpadd = "+"'"+sqlText(strs[4])+"',xbirthdate = "+(strs[5]==null?"null":"'"+sqlText(strs[5])+"'")+",";
 					sql += "xsex = "+"'"+sqlText(strs[6])+"',xheight = "+"'"+sqlText(strs[7])+"',xwtunit = "+"'"+sqlText(strs[8])+"',xcomplexion = "+"'"+sqlText(strs[9])+"',";
 					sql += "xpassport = "+"'"+sqlText(strs[10])+"',xsid = "+"'"+sqlText(strs[11])+"',xrem = "+"'"+sqlText(strs[12])+"',xrem1 = "+"'"+sqlText(strs[13])+"'";
 				// xrow was parsed to an int, so it is appended without quotes.
 				sql += " where zid = "+"'"+id+"'"+" and xcaseno = "+"'"+sqlText(xcaseno)+"'"+" and xrow = "+xrow;
 				zabinfo.executeSql(sql);
 				// Show runs only after the update has executed, so the redisplayed form reflects
 				// the copied values.
 				zabDisplay.takeAction(zabinfo,this.form,"Show");
 			}
 			return "";
 	}
 	
 	/**
 	 * Sums xqty over pipropertyview for the session's zid. Each of the fields xlong1 to xlong5 and
 	 * xunit adds an exact-match condition when it is non-blank. For example, xlong1 A and xunit kg
 	 * give where zid = '<id>' and xlong1 = 'A' and xunit = 'kg'. With every field blank, all rows
 	 * for the zid are summed.
 	 */
 	public String TotalQty(){
 		String result = "";
 		String sql = "";
 		String[] strs = null;
 		// In this style of declaration only the second variable is initialised. The first one is
 		// always assigned from the form before it is used.
 		String Level1,Level11 = "";
 		String Level2,Level21 = "";
 		String Level3,Level31 = "";
 		String Level4,Level41 = "";
 		String Level5,Level51 = "";
 		String unit,unit1 = "";
 		Level1 = zabDisplay.getField("xlong1",form.objects).value;
 		// Calling equals on the value assumes getField returns a field whose value is non-null.
 		if(!Level1.equals(""))Level11 = " and xlong1 = "+"'"+sqlText(Level1)+"'";
 		Level2 = zabDisplay.getField("xlong2",form.objects).value;
 		if(!Level2.equals(""))Level21 = " and xlong2 = "+"'"+sqlText(Level2)+"'";
 		Level3 = zabDisplay.getField("xlong3",form.objects).value;
 		if(!Level3.equals(""))Level31 = " and xlong3 = "+"'"+sqlText(Level3)+"'";
 		Level4 = zabDisplay.getField("xlong4",form.objects).value;
 		if(!Level4.equals(""))Level41 = " and xlong4 = "+"'"+sqlText(Level4)+"'";
 		Level5 = zabDisplay.getField("xlong5",form.objects).value;
 		if(!Level5.equals(""))Level51 = " and xlong5 = "+"'"+sqlText(Level5)+"'";
 		unit = zabDisplay.getField("xunit",form.objects).value;
 		if(!unit.equals(""))unit1 = " and xunit = "+"'"+sqlText(unit)+"'";
 		sql = "select sum(xqty) from pipropertyview where zid = "+"'"+id+"'";
 			sql += Level11+Level21+Level31+Level41+Level51+unit1;
 			// The finished query is printed to standard output before it runs.
 			System.out.println(sql);
 		strs = zabinfo.getSqlValues(sql);
 		if( strs == null ) result = "<h3>*Cannot Find Any Match*</h3>";
 		// The raw sum is printed unescaped, followed by the escaped unit the user entered.
 		if( strs != null ) result = "<FONT SIZE=4 COLOR=red>C<ACRONYM>ounting</ACRONYM> M<ACRONYM>atches</ACRONYM> T<ACRONYM>otal</ACRONYM> : "+strs[0]+"  "+htmlText(unit)+"</font>";
 		return result;
 	}
 	
 	/**
 	 * Same filters as TotalQty, except that xunit is not used, and the result is a sum of xvalue
 	 * instead of xqty.
 	 */
 	public String TotalValue(){
 		String result = "";
 		String sql = "";
 		String[] strs = null;
 		String Level1,Level11 = "";
 		String Level2,Level21 = "";
 		String Level3,Level31 = "";
 		String Level4,Level41 = "";
 		String Level5,Level51 = "";
 		Level1 = zabDisplay.getField("xlong1",form.objects).value;
 		if(!Level1.equals(""))Level11 = " and xlong1 = "+"'"+sqlText(Level1)+"'";
 		Level2 = zabDisplay.getField("xlong2",form.objects).value;
 		if(!Level2.equals(""))Level21 = " and xlong2 = "+"'"+sqlText(Level2)+"'";
 		Level3 = zabDisplay.getField("xlong3",form.objects).value;
 		if(!Level3.equals(""))Level31 = " and xlong3 = "+"'"+sqlText(Level3)+"'";
 		Level4 = zabDisplay.getField("xlong4",form.objects).value;
 		if(!Level4.equals(""))Level41 = " and xlong4 = "+"'"+sqlText(Level4)+"'";
 		Level5 = zabDisplay.getField("xlong5",form.objects).value;
 		if(!Level5.equals(""))Level51 = " and xlong5 = "+"'"+sqlText(Level5)+"'";
 		sql = "select sum(xvalue) from pipropertyview where zid = "+"'"+id+"'";
 			sql += Level11+Level21+Level31+Level41+Level51;
 			System.out.println(sql);
 		strs = zabinfo.getSqlValues(sql);
 		if( strs == null ) result = "<h3>*Cannot Find Any Match*</h3>";
 		// The sum is passed through zabTools.getBigDecimal before display and is followed by the
 		// literal currency word Taka.
 		if( strs != null ) result = "<FONT SIZE=4 COLOR=red>C<ACRONYM>ounting</ACRONYM> M<ACRONYM>atches</ACRONYM> T<ACRONYM>otal</ACRONYM> : "+zabTools.getBigDecimal(""+strs[0])+" Taka"+"</font>";
 		return result;
 	}
 	
 	/**
 	 * Counts xid rows in pipropertyview using the same five exact-match level filters as
 	 * TotalValue.
 	 */
 	public String PropertyCount(){
 		String result = "";
 		String sql = "";
 		String[] strs = null;
 		String Level1,Level11 = "";
 		String Level2,Level21 = "";
 		String Level3,Level31 = "";
 		String Level4,Level41 = "";
 		String Level5,Level51 = "";
 		Level1 = zabDisplay.getField("xlong1",form.objects).value;
 		if(!Level1.equals(""))Level11 = " and xlong1 = "+"'"+sqlText(Level1)+"'";
 		Level2 = zabDisplay.getField("xlong2",form.objects).value;
 		if(!Level2.equals(""))Level21 = " and xlong2 = "+"'"+sqlText(Level2)+"'";
 		Level3 = zabDisplay.getField("xlong3",form.objects).value;
 		if(!Level3.equals(""))Level31 = " and xlong3 = "+"'"+sqlText(Level3)+"'";
 		Level4 = zabDisplay.getField("xlong4",form.objects).value;
 		if(!Level4.equals(""))Level41 = " and xlong4 = "+"'"+sqlText(Level4)+"'";
 		Level5 = zabDisplay.getField("xlong5",form.objects).value;
 		if(!Level5.equals(""))Level51 = " and xlong5 = "+"'"+sqlText(Level5)+"'";
 		sql = "select count(xid) from pipropertyview where zid = "+"'"+id+"'";
 			sql += Level11+Level21+Level31+Level41+Level51;
 			System.out.println(sql);
 		strs = zabinfo.getSqlValues(sql);
 		if( strs == null ) result = "<h3>*Cannot Find Any Match*</h3>";
 		if( strs != null ) result = "<FONT SIZE=4 COLOR=red>C<ACRONYM>ounting</ACRONYM> M<ACRONYM>atches</ACRONYM> T<ACRONYM>otal</ACRONYM> : "+strs[0]+"</font>";
 		return result;
 	}
 	/**
 	 * Counts piname rows for the zid. Most fields match as substrings through like '%value%', so
 	 * sex M also matches any value containing M. Weight and age are compared numerically instead.
 	 */
 	public String CountInfo(){
 		String result = "";
 		String sql = "";
 		String[] strs = null;
 		String qualification,qualification1 = "";
 		String occupation,occupation1 = "";
 		String profession,profession1 = "";
 		String affiliation,affiliation1 = "";
 		String birthdate1 = "";
 		String age,age1 = "";
 		String height1 = "";
 		String weight,weight1 = "";
 		String remark1 = "";
 		String sex,sex1 = "";
 		String complexion,complexion1 = "";
 		String ceyes,ceyes1 = "";
 		String sid,sid1 = "";
 		String mstat,mstat1 = "";
 		String district,district1 = "";
 		String desc,desc1 = "";
 		String preacapos,preacapos1 = "";
 		String statusedu,statusedu1 = "";
 		String illiteracy,illiteracy1 = "";
 		String code,code1 = "";
 		String deptname,deptname1 = "";
 		String ministry,ministry1 = "";
 		String income1 = "";
 		String type,type1 = "";
 		String soccupation,soccupation1 = "";
 		String religion,religion1 = "";
 		qualification = zabDisplay.getField("xqualification",form.objects).value;
 		if(!qualification.equals(""))qualification1 = " and xqualification like "+"'%"+sqlText(qualification)+"%'";
 		occupation = zabDisplay.getField("xoccupation",form.objects).value;
 		if(!occupation.equals(""))occupation1 = "and xoccupation like "+"'%"+sqlText(occupation)+"%'";
 		profession = zabDisplay.getField("xprofession",form.objects).value;
 		// The xprofession form field is compared against the xalias column, not against a
 		// profession column.
 		if(!profession.equals(""))profession1 = " and xalias like "+"'%"+sqlText(profession)+"%'";
 		affiliation = zabDisplay.getField("xaffiliation",form.objects).value;
 		if(!affiliation.equals(""))affiliation1 = " and xaffiliation like "+"'%"+sqlText(affiliation)+"%'";
 		double weght1,weght2 = 0;
 		weight = zabDisplay.getField("xwtunit",form.objects).value;
 		// Weight matches within plus or minus five. For example, 70 produces between 65.0 and
 		// 75.0, since doubles concatenate with a decimal part. A zero, negative or unparseable
 		// value adds no condition.
 		if(zabTools.getDouble(weight) > 0){
 			weght1 = zabTools.getDouble(weight) - 5;
 			weght2 = zabTools.getDouble(weight) + 5;
 			weight1 = " and xwtunit between "+weght1+" and "+weght2;
 		}
 		complexion = zabDisplay.getField("xcomplexion",form.objects).value;
 		if(!complexion.equals(""))complexion1 = " and xcomplexion like "+"'%"+sqlText(complexion)+"%'";
 		ceyes = zabDisplay.getField("xcolorofeyes",form.objects).value;
 		if(!ceyes.equals(""))ceyes1 = " and xcolorofeyes like "+"'%"+sqlText(ceyes)+"%'";
 		sid = zabDisplay.getField("xsid",form.objects).value;
 		if(!sid.equals(""))sid1 = " and xsid like "+"'%"+sqlText(sid)+"%'";
 		sex = zabDisplay.getField("xsex",form.objects).value;
 		if(!sex.equals(""))sex1 = " and xsex like "+"'%"+sqlText(sex)+"%'";
 		mstat = zabDisplay.getField("xmstat",form.objects).value;
 		if(!mstat.equals(""))mstat1 = " and xmstat like "+"'%"+sqlText(mstat)+"%'";
 		district = zabDisplay.getField("xdistrict",form.objects).value;
 		if(!district.equals(""))district1 = " and xdistrict like "+"'%"+sqlText(district)+"%'";
 		desc = zabDisplay.getField("xdesc",form.objects).value;
 		if(!desc.equals(""))desc1 = " and xdesc like "+"'%"+sqlText(desc)+"%'";
 		preacapos = zabDisplay.getField("xpreacapos",form.objects).value;
 		if(!preacapos.equals(""))preacapos1 = " and xpreacapos like "+"'%"+sqlText(preacapos)+"%'";
 		statusedu = zabDisplay.getField("xstatusedu",form.objects).value;
 		if(!statusedu.equals(""))statusedu1 = " and xstatusedu like "+"'%"+sqlText(statusedu)+"%'";
 		illiteracy = zabDisplay.getField("xilliteracy",form.objects).value;
 		if(!illiteracy.equals(""))illiteracy1 = " and xilliteracy like "+"'%"+sqlText(illiteracy)+"%'";
 		code = zabDisplay.getField("xcode",form.objects).value;
 		if(!code.equals(""))code1 = " and xcode like "+"'%"+sqlText(code)+"%'";
 		deptname = zabDisplay.getField("xdeptname",form.objects).value;
 		if(!deptname.equals(""))deptname1 = " and xdeptname like "+"'%"+sqlText(deptname)+"%'";
 		ministry = zabDisplay.getField("xministry",form.objects).value;
 		if(!ministry.equals(""))ministry1 = " and xministry like "+"'%"+sqlText(ministry)+"%'";
 		type = zabDisplay.getField("xtype",form.objects).value;
 		if(!type.equals(""))type1 = " and xtype like "+"'%"+sqlText(type)+"%'";
 		soccupation = zabDisplay.getField("xsoccupation",form.objects).value;
 		if(!soccupation.equals(""))soccupation1 = "and xsoccupation like "+"'%"+sqlText(soccupation)+"%'";
 		religion = zabDisplay.getField("xreligion",form.objects).value;
 		if(!religion.equals(""))religion1 = "and xreligion like "+"'%"+sqlText(religion)+"%'";
 		double age1_ = 0;
 		age = zabDisplay.getField("xage",form.objects).value;
 		// Age is an exact match on the difference between the current year and the birth year. For
 		// example, 30 produces = 30.0, so the birthday within the year is ignored.
 		if(zabTools.getDouble(age) > 0){
 			age1_ = zabTools.getDouble(age);
 			age1 = "and date_part('year',getdate())-date_part('year',xbirthdate) = "+age1_;
 		}else{
 			age1 = "";
 		}
 		// Fragments are appended in a fixed order after the zid condition, and blank fields
 		// contribute empty strings. Every field blank therefore counts all rows for the zid.
 		sql = "select count(xid) from piname where zid = "+"'"+id+"'";
 			sql += qualification1+occupation1+profession1+affiliation1+weight1+complexion1;
 			sql += ceyes1+sid1+sex1+age1+mstat1+district1+desc1;
 			sql += preacapos1+statusedu1+illiteracy1+code1+deptname1+ministry1+type1+soccupation1+religion1;
 			System.out.println(sql);
 		strs = zabinfo.getSqlValues(sql);
 		if( strs == null ) result = "<h3>*Cannot Find Any Match*</h3>";
 		if( strs != null ) result = "<FONT SIZE=4 COLOR=red>C<ACRONYM>ounting</ACRONYM> M<ACRONYM>atches</ACRONYM> T<ACRONYM>otal</ACRONYM> : "+strs[0]+"</font>";
 		return result;
 	}
 	
  	/**
  	 * Searches piname with substring matches on text fields and plus-or-minus-five ranges on
  	 * height, weight and age. It lists each hit as a table row that links to that record's Show
  	 * screen.
  	 */
  	public String SearchInfo(){
 		String result = "";
 		String sql = "";
 		String[] strs = null;
 		String idcode,idcodel = "";
 		String name,namel = "";
 		String alias,aliasl = "";
 		String alias1,alias2l = "";
 		String fname,fnamel = "";
 		String mname,mnamel = "";
 		String madd,maddl = "";
 		String padd,paddl = "";
 		String remark,remarkl = "";
 		String sexl = "";
 		String height,heightl = "";
 		String weight,weightl = "";
 		String complexion,complexionl = "";
 		String ceyes,ceyesl = "";
 		String age,agel = "";
 		String desc,descl = "";
 		String passportl = "";
 		String sid,sidl = "";
 		String qualification,qualificationl = "";
 		String occupation,occupationl = "";
 		String nationality,nationalityl = "";
 		String district,districtl = "";
 		String affiliation,affiliationl = "";
 		String nsiclassl = "";
 		String nsisecl = "";
 		String spouse,spousel = "";
 		String soccupation,soccupationl = "";
 		idcode = zabDisplay.getField("xid",form.objects).value;
 		if(!idcode.equals(""))idcodel = " and xid like "+"'%"+sqlText(idcode)+"%'";
 		name = zabDisplay.getField("xname",form.objects).value;
 		if(!name.equals(""))namel = " and xname like "+"'%"+sqlText(name)+"%'";
 		alias = zabDisplay.getField("xalias",form.objects).value;
 		if(!alias.equals(""))aliasl = " and xalias like "+"'%"+sqlText(alias)+"%'";
 		alias1 = zabDisplay.getField("xalias1",form.objects).value;
 		if(!alias1.equals(""))alias2l = " and xalias1 like "+"'%"+sqlText(alias1)+"%'";
 		fname = zabDisplay.getField("xfname",form.objects).value;
 		if(!fname.equals(""))fnamel = " and xfname like "+"'%"+sqlText(fname)+"%'";
 		mname = zabDisplay.getField("xmname",form.objects).value;
 		if(!mname.equals(""))mnamel = " and xmname like "+"'%"+sqlText(mname)+"%'";
 		madd = zabDisplay.getField("xmadd",form.objects).value;
 		if(!madd.equals(""))maddl = " and xmadd like "+"'%"+sqlText(madd)+"%'";
 		padd = zabDisplay.getField("xpadd",form.objects).value;
 		if(!padd.equals(""))paddl = " and xpadd like "+"'%"+sqlText(padd)+"%'";
		remark = zabDisplay.getField("xrem",form.objects).value;
 		if(!remark.equals(""))remarkl = " and xrem like "+"'%"+sqlText(remark)+"%'";
 		int heght1,heght2 = 0;
 		height = zabDisplay.getField("xheight",form.objects).value;
 		// Height uses integer arithmetic. For example, 170 gives between 165 and 175, while a
 		// value that parses to 0 or less adds no condition.
 		if(zabTools.getInt(height) > 0){
 			heght1 = zabTools.getInt(height) - 5;
 			heght2 = zabTools.getInt(height) + 5;
 			heightl = " and xheight between "+heght1+" and "+heght2;
 		}
 		double weght1,weght2 = 0;
 		weight = zabDisplay.getField("xwtunit",form.objects).value;
 		if(zabTools.getDouble(weight) > 0){
 			weght1 = zabTools.getDouble(weight) - 5;
 			weght2 = zabTools.getDouble(weight) + 5;
 			weightl = " and xwtunit between "+weght1+" and "+weght2;
 		}
 		complexion = zabDisplay.getField("xcomplexion",form.objects).value;
 		if(!complexion.equals(""))complexionl = " and xcomplexion like "+"'%"+sqlText(complexion)+"%'";
 		ceyes = zabDisplay.getField("xcolorofeyes",form.objects).value;
 		if(!ceyes.equals(""))ceyesl = " and xcolorofeyes like "+"'%"+sqlText(ceyes)+"%'";
 		double age1,age2 = 0;
 		age = zabDisplay.getField("xage",form.objects).value;
 		if(zabTools.getDouble(age) > 0){
 			age1 = zabTools.getDouble(age) - 5;
 			age2 = zabTools.getDouble(age) + 5;
 			// nullif turns an empty xage into null before the cast to numeric, so rows with a
 			// blank age never fall inside the range. The ::numeric cast is PostgreSQL syntax.
 			agel = " and nullif(xage,'')::numeric between "+age1+" and "+age2;
 		}
 		desc = zabDisplay.getField("xdesc",form.objects).value;
 		if(!desc.equals(""))descl = " and xdesc like "+"'%"+sqlText(desc)+"%'";
 		sid = zabDisplay.getField("xsid",form.objects).value;
 		if(!sid.equals(""))sidl = " and xsid like "+"'%"+sqlText(sid)+"%'";
 		qualification = zabDisplay.getField("xqualification",form.objects).value;
 		if(!qualification.equals(""))qualificationl = " and xqualification like "+"'%"+sqlText(qualification)+"%'";
 		occupation = zabDisplay.getField("xoccupation",form.objects).value;
 		if(!occupation.equals(""))occupationl = " and xoccupation like "+"'%"+sqlText(occupation)+"%'";
 		nationality = zabDisplay.getField("xnationality",form.objects).value;
 		if(!nationality.equals(""))nationalityl = " and xnationality like "+"'%"+sqlText(nationality)+"%'";
 		district = zabDisplay.getField("xdistrict",form.objects).value;
 		if(!district.equals(""))districtl = " and xdistrict like "+"'%"+sqlText(district)+"%'";
 		affiliation = zabDisplay.getField("xaffiliation",form.objects).value;
 		if(!affiliation.equals(""))affiliationl = " and xaffiliation like "+"'%"+sqlText(affiliation)+"%'";
 		spouse = zabDisplay.getField("xspouse",form.objects).value;
 		if(!spouse.equals(""))spousel = " and xspouse like "+"'%"+sqlText(spouse)+"%'";
 		soccupation = zabDisplay.getField("xsoccupation",form.objects).value;
 		if(!soccupation.equals(""))soccupationl = " and xsoccupation like "+"'%"+sqlText(soccupation)+"%'";
 		sql = "select xid from piname where zid = "+"'"+id+"'"+idcodel+namel+aliasl+alias2l+fnamel+mnamel;
 			sql += maddl+paddl+remarkl+heightl+weightl+complexionl+ceyesl+agel+descl+sidl+qualificationl+occupationl+nationalityl+districtl+affiliationl+spousel+soccupationl;
 			// Comparing against the bare prefix detects that no condition was added. In that case
 			// a prompt is returned instead of listing every row for the zid.
 			if(sql.equals("select xid from piname where zid = "+"'"+id+"'"))return "<h3>Cannot Search With Blank Parameter Please Fill With Your Required Parameter</h3>";
 			strs = zabinfo.getSqlValues(sql);
 		// A null array from getSqlValues is treated as no match. Otherwise each element is one
 		// matching xid.
 		if( strs == null ) result = "<h3>*Cannot Find Any Match*</h3>";
 		if( strs != null ){
 			result = "<h3>"+"I found the following that match your entry.</h3>"; 
 			result += zabConf.table;
 			// Eight header cells line up with the eight cells per row: the linked code plus the
 			// seven columns fetched below.
 			result += "<th class=s>"+"Code"+"<th class=s>"+"Name"+"<th class=s>"+"Alias"+
 				"<th class=s>"+"Alias1"+"<th class=s>"+"Father's Name"+"<th class=s>"+"Mother's Name"
 				+"<th class=s>"+"Present Address"+"<th class=s>"+"Permanent Address"
 				;
 				// Each hit costs one extra query. Its seven columns fill str in select order,
 				// which is how str[0] to str[6] map to the cells.
 				for( int ii = 0; ii < strs.length; ++ii ){
 					String [] str = null;
 					sql = "select xname,xalias,xalias1,xfname,xmname,xmadd,xpadd";
 					sql += " from piname where zid = "+"'"+id+"'"+" and xid = "+"'"+sqlText(strs[ii])+"'";
 					str = zabinfo.getSqlRow(sql);
 					// The xid is escaped both in the href query string and in the visible link
 					// text.
 					result += "<tr class=td>"+
 								zabConf.tdl+"<a href="+DQUOTE+"login?screen=piname&command=Show&xid="+htmlText(strs[ii])+DQUOTE+">"+"<strong>"+htmlText(strs[ii])+"</strong></a></td>"+
 								zabConf.tdl+htmlText(str[0])+"</td>"+
 								zabConf.tdl+htmlText(str[1])+"</td>"+
 								zabConf.tdl+htmlText(str[2])+"</td>"+
 								zabConf.tdl+htmlText(str[3])+"</td>"+
 								zabConf.tdl+htmlText(str[4])+"</td>"+
 								zabConf.tdl+htmlText(str[5])+"</td>"+
 								zabConf.tdl+htmlText(str[6])+"</td>"+
 								"</tr>"
 								;
 								}
 								result += "</table>";
 		}
 		return result;
 	}
 	
 	/**
 	 * Works like SearchInfo but on pdmst keyed by xstaff. It filters with substring matches on
 	 * staff, name, rank and the organisational name columns, then lists each hit with a link to
 	 * the pdmst Show screen.
 	 */
 	public String PDSearch(){
 		String result = "";
 		String sql = "";
 		String[] strs = null;
 		String staff,staffl = "";
 		String name,namel = "";
 		String rank,rankl = "";
 		String divname,divnamel = "";
 		String secname,secnamel = "";
 		String deptname,deptnamel = "";
 		String unitname,unitnamel = "";
 		String areaname,areanamel = "";
 		staff = zabDisplay.getField("xstaff",form.objects).value;
 		if(!staff.equals(""))staffl = " and xstaff like "+"'%"+sqlText(staff)+"%'";
 		name = zabDisplay.getField("xname",form.objects).value;
 		if(!name.equals(""))namel = " and xname like "+"'%"+sqlText(name)+"%'";
 		rank = zabDisplay.getField("xrank",form.objects).value;
 		if(!rank.equals(""))rankl = " and xrank like "+"'%"+sqlText(rank)+"%'";
 		divname = zabDisplay.getField("xdivname",form.objects).value;
 		if(!divname.equals(""))divnamel = " and xdivname like "+"'%"+sqlText(divname)+"%'";
 		secname = zabDisplay.getField("xsecname",form.objects).value;
 		if(!secname.equals(""))secnamel = " and xsecname like "+"'%"+sqlText(secname)+"%'";
 		deptname = zabDisplay.getField("xdeptname",form.objects).value;
 		if(!deptname.equals(""))deptnamel = " and xdeptname like "+"'%"+sqlText(deptname)+"%'";
 		unitname = zabDisplay.getField("xunitname",form.objects).value;
 		if(!unitname.equals(""))unitnamel = " and xunitname like "+"'%"+sqlText(unitname)+"%'";
 		areaname = zabDisplay.getField("xareaname",form.objects).value;
 		if(!areaname.equals(""))areanamel = " and xareaname like "+"'%"+sqlText(areaname)+"%'";
 		sql = "select xstaff from pdmst where zid = "+"'"+id+"'"+staffl+namel+rankl+
 				divnamel+secnamel+deptnamel+unitnamel+areanamel;
 			// Returns the blank-parameter prompt when none of the eight fields added a condition.
 			if(sql.equals("select xstaff from pdmst where zid = "+"'"+id+"'"))return "<h3>Cannot Search With Blank Parameter Please Fill With Your Required Parameter</h3>";
 			strs = zabinfo.getSqlValues(sql);
 		if( strs == null ) result = "<h3>*Cannot Find Any Match*</h3>";
 		if( strs != null ){
 			result = "<h3>"+"I found the following that match your entry.</h3>"; 
 			result += zabConf.table;
 			result += "<th class=s>"+"Code"+"<th class=s>"+"Name"+"<th class=s>"+"Alias"+
 				"<th class=s>"+"Alias1"+"<th class=s>"+"Father's Name"+"<th class=s>"+"Mother's Name"
 				+"<th class=s>"+"Present Address"+"<th class=s>"+"Permanent Address"
 				;
 				for( int ii = 0; ii < strs.length; ++ii ){
 					String [] str = null;
 					// Per-hit lookup of seven pdmst columns. Their order fixes which str index
 					// fills each cell after the link.
 					sql = "select xname,xrank,xdivname,xsecname,xdeptname,xunitname,xareaname";
 					sql += " from pdmst where zid = "+"'"+id+"'"+" and xstaff = "+"'"+sqlText(strs[ii])+"'";
 					// Each per-hit query is echoed to standard error.
 					System.err.println(sql);
 					str = zabinfo.getSqlRow(sql);
 					result += "<tr class=td>"+
 								zabConf.tdl+"<a href="+DQUOTE+"login?screen=pdmst&command=Show&xstaff="+htmlText(strs[ii])+DQUOTE+">"+"<strong>"+htmlText(strs[ii])+"</strong></a></td>"+
 								zabConf.tdl+htmlText(str[0])+"</td>"+
 								zabConf.tdl+htmlText(str[1])+"</td>"+
 								zabConf.tdl+htmlText(str[2])+"</td>"+
 								zabConf.tdl+htmlText(str[3])+"</td>"+
 								zabConf.tdl+htmlText(str[4])+"</td>"+
 								zabConf.tdl+htmlText(str[5])+"</td>"+
 								zabConf.tdl+htmlText(str[6])+"</td>"+
 								"</tr>"
 								;
 								}
 								result += "</table>";
 		}
 		return result;
 	}
 	
 	/**
 	 * Counts pihealth rows for the zid. xtypeh must match exactly, while xdesc matches as a
 	 * substring through Like. Blank fields add no condition.
 	 */
 	public String HealthCount(){
 		String result = "";
 		String sql = "";
 		String[] strs = null;
 		String typeh,typeh1 = "";
 		String desc,desc1 = "";
 		typeh = zabDisplay.getField("xtypeh",form.objects).value;
 		if(!typeh.equals(""))typeh1 = " and xtypeh = "+"'"+sqlText(typeh)+"'";
 		desc = zabDisplay.getField("xdesc",form.objects).value;
 		if(!desc.equals(""))desc1 = " and xdesc Like "+"'%"+sqlText(desc)+"%'";
 		// Unlike the other handlers, the zid value is appended here without surrounding quotes.
 		sql = "select count(xid) from pihealth where zid = "+id+typeh1+desc1;
 		System.out.println(sql);
 		strs = zabinfo.getSqlValues(sql);
 		if( strs == null ) result = "<h3>*Cannot Find Any Match*</h3>";
 		if( strs != null ) result = "<FONT SIZE=4 COLOR=red>C<ACRONYM>ounting</ACRONYM> M<ACRONYM>atches</ACRONYM> T<ACRONYM>otal</ACRONYM> : "+strs[0]+"</font>";
 		return result;
 	}
 	
 	/**
 	 * Mirrors HealthCount on pimental, filtering on xtypem exactly and on xdesc as a substring.
 	 */
 	public String MentalCount(){
 		String result = "";
 		String sql = "";
 		String[] strs = null;
 		String typem,typem1 = "";
 		String desc,desc1 = "";
 		typem = zabDisplay.getField("xtypem",form.objects).value;
 		if(!typem.equals(""))typem1 = " and xtypem = "+"'"+sqlText(typem)+"'";
 		desc = zabDisplay.getField("xdesc",form.objects).value;
 		if(!desc.equals(""))desc1 = " and xdesc Like "+"'%"+sqlText(desc)+"%'";
 		sql = "select count(xid) from pimental where zid = "+id+typem1+desc1;
 		System.out.println(sql);
 		strs = zabinfo.getSqlValues(sql);
 		if( strs == null ) result = "<h3>*Cannot Find Any Match*</h3>";
 		// As in the other counters, a null result array becomes the no-match message, and
 		// otherwise the first value is shown as the count.
 		if( strs != null ) result = "<FONT SIZE=4 COLOR=red>C<ACRONYM>ounting</ACRONYM> M<ACRONYM>atches</ACRONYM> T<ACRONYM>otal</ACRONYM> : "+strs[0]+"</font>";
 		return result;
 	}

}
