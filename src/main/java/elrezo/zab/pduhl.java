/*
 * Builds an HTML table of staff matching the filled-in search fields of the form. getResult
 * dispatches to Search, which routes to SearchStaff. SearchStaff first collects matching xstaff
 * values from pdmst and then fetches one detail row per match. setData must run first, because it
 * stores zabinfo and the session id that scopes both queries by zid. The output accumulates in the
 * shared field s, which is reset when each new table starts.
 */
package elrezo.zab;

public class pduhl implements zabInterface
{
public zabInfo zabinfo=null;
public zabFields field=null;
public zabForm form=null;
public String id=null;

static final char DQUOTE='\"';

String sa[]=null;
String result[]=null,datarow[]=null;
String sql="";
String s="";

public void setData(zabInfo zabinfo)
{
  this.zabinfo=zabinfo;
  id=(String)zabinfo.ses.getAttribute("id");
}

public void setForm(zabForm form)
{this.form=form;}

public void setField(zabFields field)
{this.field=field;}

/**
 * a1's leading character c0 selects the action, and a2 holds what lies between the braces. Only
 * 's' leads anywhere; any other character returns an empty string.
 */
public String getResult(String arg)
    {
    Argument a1 = new Argument(arg);
    Argument a2 = new Argument(arg, '{','}');

    switch (a1.c0) {
	case 's':
	    return Search(a2.arg,a2.command);
	default:
	    return "";
    }
  }

public String Search(String arg1,String arg2)
{
// Index 6 of the command picks the search kind, so a command shorter than seven characters makes
// charAt throw StringIndexOutOfBoundsException.
switch(arg2.charAt(6)) {
	case 's':
	    return SearchStaff();
default:
	return "";
}
}

// Doubles single quotes so a value can sit inside a quoted SQL literal
static String esc(String value)
{return value==null?null:value.replace("'","''");}

// Encodes text for use in HTML content and quoted attributes
private static String html(String value)
{return value==null?null:value.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&#39;");}

public String SearchStaff()
{
String result[]=null;
// Each suffix stays empty unless its form field is filled, so the query carries only the filters
// the user supplied.
String staff1="",status1="",name1="",empstatus1="",statusapissue1="",orgunit1="",deptname1="",section1="",rscyesno1="",xid1="";
String staff=zabDisplay.getField("xstaff",form.objects).value;
// Free-text fields match anywhere through like '%...%' after esc, so O'Neil becomes like
// '%O''Neil%'.
if(!staff.equals("")){staff1=" and xstaff like '%"+esc(staff)+"%'";}
String name=zabDisplay.getField("xname",form.objects).value;
if(!name.equals("")){name1=" and xname like '%"+esc(name)+"%'";}
String status=zabDisplay.getField("xstatus",form.objects).value;
if(!status.equals("")){status1=" and xstatus like '%"+esc(status)+"%'";}
String empstatus=zabDisplay.getField("xempstatus",form.objects).value;
if(!empstatus.equals("")){empstatus1=" and xempstatus like '%"+esc(empstatus)+"%'";}
String statusapissue=zabDisplay.getField("xstatusapissue",form.objects).value;
// Coded fields use exact equality instead of a substring match.
if(!statusapissue.equals("")){statusapissue1=" and xstatusapissue = '"+esc(statusapissue)+"'";}
String orgunit=zabDisplay.getField("xorgunit",form.objects).value;
if(!orgunit.equals("")){orgunit1=" and xorgunit = '"+esc(orgunit)+"'";}
String deptname=zabDisplay.getField("xdeptname",form.objects).value;
if(!deptname.equals("")){deptname1=" and xdeptname = '"+esc(deptname)+"'";}
String section=zabDisplay.getField("xsection",form.objects).value;
if(!section.equals("")){section1=" and xsection = '"+esc(section)+"'";}
String rscyesno=zabDisplay.getField("xrscyesno",form.objects).value;
if(!rscyesno.equals("")){rscyesno1=" and xrscyesno = '"+esc(rscyesno)+"'";}
String xid=zabDisplay.getField("xid",form.objects).value;
if(!xid.equals("")){xid1=" and xid like '%"+esc(xid)+"%'";}
sql="select xstaff from pdmst where zid = '"+id+"'"+staff1+status1+name1+empstatus1+statusapissue1+orgunit1+deptname1+section1+rscyesno1+xid1+"";
// With every suffix empty the query equals the bare zid clause, and the search is refused instead
// of listing every row for this zid.
if(sql.equals("select xstaff from pdmst where zid = '"+id+"'")){return("<h3>Cannot Search With Blank Parameter Please Fill With Your Required Parameter</h3>");}
result=zabinfo.getSqlValues(sql);
if(result==null)
{return("<h3>*Cannot Find Any Match*</h3>");}
else  if(result!=null)
{s=zabConf.table;
s+="<th>Employee ID<th>Status<th>Name<th>Category<th>Appointment Letter Issued?<th>Org Unit<th>Department<th>Section<th>Is RSC Clinician?";
s+="<th>National ID";
for(int i=0;i<result.length;i++)
{String datarow[]=null;
         // The column order here matches the header cells, so datarow[0] is xstatus and datarow[8]
         // is xid.
         sql="select xstatus,xname,xempstatus,xstatusapissue,xorgunit,xdeptname,xsection,xrscyesno,xid from pdmst ";
        sql+="where zid = '"+id+"' and xstaff = '"+esc(result[i])+"'";        
datarow=zabinfo.getSqlRow(sql);
// html() encodes the staff value both in the link's query string and in its visible text.
s+="<tr class=value>"+zabConf.tdl3+"<a href=\"login?screen=pdmstquery&command=Show&xstaff="+html(result[i])+"\"><strong>"+html(result[i])+"</strong></a></td>";
s+=zabConf.tdl3+html(datarow[0])+"</td>";
s+=zabConf.tdl3+html(datarow[1])+"</td>";
s+=zabConf.tdl3+html(datarow[2])+"</td>";
s+=zabConf.tdl3+html(datarow[3])+"</td>";
s+=zabConf.tdl3+html(datarow[4])+"</td>";
s+=zabConf.tdl3+html(datarow[5])+"</td>";
s+=zabConf.tdl3+html(datarow[6])+"</td>";
s+=zabConf.tdl3+html(datarow[7])+"</td>";
s+=zabConf.tdl3+html(datarow[8])+"</td>";

s+="</tr>";
           }
          s+="</table>";
          }
return s; 
}
}
