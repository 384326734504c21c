/*
 * Renders the purchase order dashboard as one HTML fragment: a form holding a table of Highcharts
 * charts, each set up by an inline script. specialPage builds the page top to bottom. For each of
 * its three column charts it calls getDiv for the x-axis store names and getData for one series of
 * the current month's purchase totals per store, in lac. Both helpers run the same store query
 * with the same filter and order, so the n-th amount lines up with the n-th category. The pie and
 * bar charts carry literal data written into the script text.
 */
package elrezo.zab;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Hashtable;

/**
 * Builds the purchase order dashboard page as one HTML string. Every field is static and shared by
 * all callers. specialPage overwrites posdata, id and userid on each call; getDiv and getData use
 * sql, result and datarow one call at a time (synchronized).
 */
public class PODashBoard {
    static final char DQUOTE = '"';
    static final String SEPvalue = "ÿ" ;
	static String semester="";
	static String semestername="";
	static String userid="";
	public static String message="";
	static int totalcount=0;
	static String id="";

	static Date schdate=new Date(System.currentTimeMillis());
	/**
	 * Scratch SQL text written by getDiv and getData under the class lock. specialPage declares a
	 * local sql that hides this field, so it never writes it.
	 */
	static String sql="";
    /**
     * Holds the zabInfo passed to the latest specialPage call; every call replaces it, so
     * concurrent requests see whichever call wrote last.
     */
    static zabInfo posdata=new zabInfo();
    /**
     * Store list from the most recent helper query; getData keeps it while it loops over the
     * stores.
     */
    static String[] result=null;
    /**
     * Single-value result of getData's per-store sum query, replaced on each pass of its loop.
     */
    static String[] datarow=null;
	static String[][] resultrow=null;
    static String[] sa=null;
    static double totalfees=0;
    static double tutionfees=0;
    static Hashtable totFees=new Hashtable();
    static double firstinst=0;
    static double secinst=0;
    static double thirdinst=0;
	static String fname="";
	static String mname="";
	static String lname="";
	static String department="";
	static String cgpa="";
	static String addsemester="";
	
    /**
     * Returns the page markup as a string and writes nothing to the response itself. It makes six
     * database-backed helper calls, three to getDiv and three to getData, while building the
     * column charts.
     */
    public static String specialPage (zabInfo zabinfo ) 
    { 
  	   String s=""; 
  	   String sql="";
       String serial1="";
       String person1="";
       String room1="";
       String floor1="";
       String wing1="";
       String sup1="";
       String type1="";
       String manufacturer1="";
	   String ipadd1="";
	   String macadd1="";
       String[] donecourses=null;
       String[] notdone=null;
       String[] prereq=null;
       String[] validcourse=new String[1000];
 	 int count=0;
  	 
       posdata=zabinfo;
       // Both values come from the session as Strings and land in shared static fields, so they
       // reflect whichever request ran last.
       id=(String)posdata.ses.getAttribute("id");
       userid=(String)posdata.ses.getAttribute("email");
       String wh=(String)posdata.ses.getAttribute("wh");
  	 
  	 
  	   // The form posts back to zabinfo.servlet, and the hidden screen field below is submitted
  	   // with it.
  	   s +="<FORM  ACTION=\"" + zabinfo.servlet + "\" " + "METHOD=POST name=\"podashboardscreen\" id=\"opposscreen\">" + "\n";
     
       s +="<INPUT class=p NAME=screen TYPE=hidden VALUE=\"*podashboard\">" + "\n";
     // The inline chart scripts call $ (jQuery), which none of these script tags loads, so the
     // host page has to provide it before the scripts run.
     s +="<SCRIPT LANGUAGE=\"JavaScript1.2\" SRC=\"podashboard.js\"></SCRIPT>" + "\n";
     
     //graphics js
     s +="<SCRIPT LANGUAGE=\"JavaScript1.2\" SRC=\"highcharts.js\"></SCRIPT>" + "\n";
     // The 3D and exporting modules extend the core Highcharts object, so they must load after
     // highcharts.js.
     s +="<SCRIPT LANGUAGE=\"JavaScript1.2\" SRC=\"highcharts-3d.js\"></SCRIPT>" + "\n";
     s +="<SCRIPT LANGUAGE=\"JavaScript1.2\" SRC=\"exporting.js\"></SCRIPT>" + "\n";
  	    s +="<TABLE  BORDER=2 cellpadding=2 cellspacing=2 valign=top WIDTH=100%>" + "\n";
        s +="<TR>" + "\n";
       //for graphics
        s +="<TD id=\"topgraph\" colspan=2 align=center width=100% >" + "\n";
        // This div is the renderTo target of the first chart, and the style block that follows
        // gives it its width limits and its 400px height.
        s +="<div id=\"pobydiv\"></div>" ;
        s +="<style type=\"text/css\">" ;
        s +="#pobydiv, #sliders {" ;
        s +="min-width: 310px;" ;
        s +="max-width: 800px;" ;
        s +="margin: 0 auto;" ;
        s +="}" ;
        s +="#pobydiv {" ;
        s +="height: 400px; " ;
        s +="}" ;
        s +="</style>" ;
        s +="<script type=\"text/javascript\">" ;
        // Wrapping the chart in a document-ready handler delays creation until the pobydiv element
        // exists in the DOM.
        s +="$(function () {" ;
        s +="var chart = new Highcharts.Chart({" ;
        s +="chart: {" ;
        s +="    renderTo: 'pobydiv'," ;
        s +="    type: 'column'," ;
        s +="    margin: 75," ;
        s +="    options3d: {" ;
        s +="        enabled: true," ;
        // Zero alpha and beta show this wide chart face-on, while the two charts in the next row
        // are tilted 15 degrees each way.
        s +="        alpha: 0," ;
        s +="        beta: 0," ;
        s +="        depth: 50," ;
        s +="        viewDistance: 25" ;
        s +="    }" ;
        s +="}," ;
        s +="title: {" ;
        // The title is a literal; the month actually plotted comes from getData, whose series name
        // carries the month and year.
        s +="    text: 'Purchase By Division February, 2016'" ;
        s +="}," ;
        s +="subtitle: {" ;
        s +="    text: ''" ;
        s +="}," ;
        s +="legend: {" ;
        s +="    layout: 'vertical'," ;
        s +="    align: 'right'," ;
        s +="    verticalAlign: 'top'," ;
        s +="    x: -40," ;
        s +="    y: 80," ;
        s +="    floating: true," ;
        s +="    borderWidth: 1," ;
        s +="    backgroundColor: ((Highcharts.theme && Highcharts.theme.legendBackgroundColor) || '#FFFFFF')," ;
        s +="    shadow: true" ;
        s +="}," ;
        s +="xAxis: {" ;
        // getDiv returns text like categories:['East','West'], and the comma added here lets the
        // xAxis title entry follow inside the same object.
        s +=getDiv(zabinfo)  + "," ;
        s +="    title: {" ;
        s +="        text: null" ;
        s +="    }" ;
        s +="}," ;
        s +="yAxis: {" ;
        s +="    min: 0," ;
        s +="    title: {" ;
        s +="        text: 'Amount (Lac)'," ;
        s +="        align: 'high'" ;
        s +="    }," ;
        s +="    labels: {" ;
        s +="        overflow: 'justify'" ;
        s +="    }" ;
        s +="}," ;
        s +="plotOptions: {" ;
        s +="    column: {" ;
        s +="\t\tdepth: 45," ;
        s +="\t\tdataLabels: {" ;
        s +="    \t\tenabled: true" ;
        s +="\t\t}" ;
        s +="    }" ;
        s +="}," ;
        s +="series: [" ;
        // getData returns one object such as {name:'March,' plus the year, data:[12.35,0.00]}, and
        // the surrounding brackets make it the series array.
        s +=getData(zabinfo) ;
        s +="]" ;
        s +="});" ;
        s +="});" ;
        s +="</script>" ;
       
        //end graphics
        
        s +="</TD>\n" ;
        s +="</TR>\n" ;
        s +="<TR>" + "\n";
        s +="<TD id=\"topgraph\" align=center >\n" ;
        s +="<div id=\"pobydiv3\"></div>" ;
        s +="<script type=\"text/javascript\">" ;
        s +="$(function () {" ;
        // The chart variable belongs to this ready handler, so the showValues function and slider
        // handlers below act on this chart only.
        s +="var chart = new Highcharts.Chart({" ;
        s +="chart: {" ;
        s +="    renderTo: 'pobydiv3'," ;
        s +="    type: 'column'," ;
        s +="    margin: 75," ;
        
        s +="    options3d: {" ;
        s +="        enabled: true," ;
        s +="        alpha: 15," ;
        s +="        beta: 15," ;
        s +="        depth: 50," ;
        s +="        viewDistance: 25" ;
        s +="    }" ;
        
        s +="}," ;
        s +="title: {" ;
        s +="    text: 'Purchase By Division February, 2016'" ;
        s +="}," ;
        s +="subtitle: {" ;
        s +="    text: ''" ;
        s +="}," ;
        s +="legend: {" ;
        s +="    layout: 'vertical'," ;
        s +="    align: 'right'," ;
        s +="    verticalAlign: 'top'," ;
        s +="    x: -40," ;
        s +="    y: 80," ;
        s +="    floating: true," ;
        s +="    borderWidth: 1," ;
        s +="    backgroundColor: ((Highcharts.theme && Highcharts.theme.legendBackgroundColor) || '#FFFFFF')," ;
        s +="    shadow: true" ;
        s +="}," ;
        s +="xAxis: {" ;
        // Each column chart runs its own queries. With 4 stores, the page runs 3 store-name
        // queries plus 3 times (1 store query + 4 sum queries), which is 18 in all.
        s +=getDiv(zabinfo)  + "," ;
        s +="    title: {" ;
        s +="        text: null" ;
        s +="    }" ;
        s +="}," ;
        s +="yAxis: {" ;
        s +="    min: 0," ;
        s +="    title: {" ;
        s +="        text: 'Amount (Lac)'," ;
        s +="        align: 'high'" ;
        s +="    }," ;
        s +="    labels: {" ;
        s +="        overflow: 'justify'" ;
        s +="    }" ;
        s +="}," ;
        s +="plotOptions: {" ;
        s +="    column: {" ;
        s +="\t\tdepth: 45," ;
        s +="\t\tdataLabels: {" ;
        s +="    \t\tenabled: true" ;
        s +="\t\t}" ;
        s +="    }" ;
        s +="}," ;
        s +="series: [" ;
        s +=getData(zabinfo) ;
        s +="]" ;
        
        s +="});" ;
        // showValues copies the current 3D angles into the elements with ids R0-value and
        // R1-value. If no such elements are on the page, the jQuery calls do nothing.
        s +="function showValues() {" ;
        s +="$('#R0-value').html(chart.options.chart.options3d.alpha);" ;
        s +="$('#R1-value').html(chart.options.chart.options3d.beta);" ;
        s +="}" ;
        // A change on #R0 writes the new value into alpha and redraws without animation. The third
        // chart binds the same ids, so one slider move turns both lower charts.
        s +="$('#R0').on('change', function () {" ;
        s +="chart.options.chart.options3d.alpha = this.value;" ;
        s +="showValues();" ;
        s +="    chart.redraw(false);" ;
        s +="});" ;
        s +="$('#R1').on('change', function () {" ;
        s +="chart.options.chart.options3d.beta = this.value;" ;
        s +="showValues();" ;
        s +="chart.redraw(false);" ;
        s +="});" ;
        // Calling it once at startup shows the initial angles, 15 and 15, before any slider moves.
        s +="showValues();" ;
        s +="});" ;
        s +="</script>" ;
        s +="</TD>\n" ;
        
        s +="<TD id=\"topgraph\" align=center>\n" ;
        
        // Configured the same as the chart beside it, with the same helper calls and the same
        // #R0/#R1 bindings, but drawn in its own div.
        s +="<div id=\"pobydiv4\"></div>" ;
        s +="<script type=\"text/javascript\">" ;
        s +="$(function () {" ;
        s +="var chart = new Highcharts.Chart({" ;
        s +="chart: {" ;
        s +="    renderTo: 'pobydiv4'," ;
        s +="    type: 'column'," ;
        s +="    margin: 75," ;
        s +="    options3d: {" ;
        s +="        enabled: true," ;
        s +="        alpha: 15," ;
        s +="        beta: 15," ;
        s +="        depth: 50," ;
        s +="        viewDistance: 25" ;
        s +="    }" ;
        s +="}," ;
        s +="title: {" ;
        s +="    text: 'Purchase By Division February, 2016'" ;
        s +="}," ;
        s +="subtitle: {" ;
        s +="    text: ''" ;
        s +="}," ;
        s +="legend: {" ;
        s +="    layout: 'vertical'," ;
        s +="    align: 'right'," ;
        s +="    verticalAlign: 'top'," ;
        s +="    x: -40," ;
        s +="    y: 80," ;
        s +="    floating: true," ;
        s +="    borderWidth: 1," ;
        s +="    backgroundColor: ((Highcharts.theme && Highcharts.theme.legendBackgroundColor) || '#FFFFFF')," ;
        s +="    shadow: true" ;
        s +="}," ;
        s +="xAxis: {" ;
        s +=getDiv(zabinfo) + "," ;
        s +="    title: {" ;
        s +="        text: null" ;
        s +="    }" ;
        s +="}," ;
        s +="yAxis: {" ;
        s +="    min: 0," ;
        s +="    title: {" ;
        s +="        text: 'Amount (Lac)'," ;
        s +="        align: 'high'" ;
        s +="    }," ;
        s +="    labels: {" ;
        s +="        overflow: 'justify'" ;
        s +="    }" ;
        s +="}," ;
        s +="plotOptions: {" ;
        s +="    column: {" ;
        s +="\t\tdepth: 45," ;
        s +="\t\tdataLabels: {" ;
        s +="    \t\tenabled: true" ;
        s +="\t\t}" ;
        s +="    }" ;
        s +="}," ;
        s +="series: [" ;
        s +=getData(zabinfo) ;
        s +="]" ;
        s +="});" ;
        s +="function showValues() {" ;
        s +="$('#R0-value').html(chart.options.chart.options3d.alpha);" ;
        s +="$('#R1-value').html(chart.options.chart.options3d.beta);" ;
        s +="}" ;
        s +="$('#R0').on('change', function () {" ;
        s +="chart.options.chart.options3d.alpha = this.value;" ;
        s +="showValues();" ;
        s +="    chart.redraw(false);" ;
        s +="});" ;
        s +="$('#R1').on('change', function () {" ;
        s +="chart.options.chart.options3d.beta = this.value;" ;
        s +="showValues();" ;
        s +="chart.redraw(false);" ;
        s +="});" ;
        s +="showValues();" ;
        s +="});" ;
        s +="</script>" ;
        s +="</TD>\n" ;
        s +="</TR>\n" ;
        s +="<TR>" + "\n";
       // middle table
        s +="<TD align=center valign=center width=50%>\n" ;
        // A flat pie with literal slices. Highcharts computes point.percentage against the sum of
        // the y values, here 96.62, so the first slice shows 56.33 / 96.62 = 58.3%.
        s +="<div id=\"container\" style=\"min-width: 310px; height: 400px; max-width: 600px; margin: 0 auto\"></div>" ;
        s +="\t<script type=\"text/javascript\">" ;
        s +="$(function () {" ;
        s +="    $('#container').highcharts({" ;
        s +="        chart: {" ;
        s +="            plotBackgroundColor: null," ;
        s +="            plotBorderWidth: null," ;
        s +="            plotShadow: false," ;
        s +="            type: 'pie'" ;
        s +="        }," ;
        s +="        title: {" ;
        s +="            text: 'Purchase By Item Category February, 2016'" ;
        s +="        }," ;
        s +="        tooltip: {" ;
        s +="            pointFormat: '{series.name}: <b>{point.percentage:.1f}%</b>'" ;
        s +="        }," ;
        s +="        plotOptions: {" ;
        s +="            pie: {" ;
        s +="                allowPointSelect: true," ;
        s +="                cursor: 'pointer'," ;
        s +="                dataLabels: {" ;
        s +="                    enabled: true," ;
        s +="                    format: '<b>{point.name}</b>: {point.percentage:.1f} %'," ;
        s +="                    style: {" ;
        s +="                        color: (Highcharts.theme && Highcharts.theme.contrastTextColor) || 'black'" ;
        s +="                    }" ;
        s +="                }" ;
        s +="            }" ;
        s +="        }," ;
        s +="        series: [{" ;
        s +="            name: 'Brands'," ;
        s +="            colorByPoint: true," ;
        s +="            data: [{" ;
        s +="                name: 'Construction Matrials'," ;
        s +="                y: 56.33" ;
        s +="            }, {" ;
        s +="                name: 'Water Treatment Plant equipment'," ;
        s +="                y: 24.03," ;
        // The sliced and selected flags draw this slice pulled out from the pie when the page
        // first loads.
        s +="                sliced: true," ;
        s +="                selected: true" ;
        s +="            }, {" ;
        s +="                name: 'Computer & Network'," ;
        s +="                y: 10.38" ;
        s +="            }, {" ;
        s +="                name: 'Food & Snacks'," ;
        s +="                y: 4.77" ;
        s +="            }, {" ;
        s +="                name: 'Logistics'," ;
        s +="                y: 0.91" ;
        s +="            }, {" ;
        s +="                name: 'Mechanical'," ;
        s +="                y: 0.2" ;
        s +="            }]" ;
        s +="        }]" ;
        s +="    });" ;
        s +="});" ;
        s +="\t</script>" ;
        s +="\t</TD>\n" ;
        //for bar
        s +="<TD align=center valign=center>\n" ;
        
        // A horizontal bar chart of purchases by supplier; its categories and amounts are literals
        // rather than query results.
        s +="<div id=\"containerbar\" style=\"min-width: 310px; max-width: 800px; height: 400px; margin: 0 auto\"></div>" ;
        s +="<script type=\"text/javascript\">" ;
        s +="$(function () {" ;
        s +="$('#containerbar').highcharts({" ;
        s +="chart: {" ;
        s +="    type: 'bar'" ;
        s +="}," ;
        s +="title: {" ;
        s +="    text: 'Purchase By Supplier'" ;
        s +="}," ;
        s +="xAxis: {" ;
        s +="    categories: ['Heidelberg Cement  Bd. Ltd.', 'Madina Timber Supply', 'B.L Engineering', 'M/S Progati Traders', 'Bangladesh Trade International']," ;
        s +="    title: {" ;
        s +="        text: null" ;
        s +="    }" ;
        s +="}," ;
        s +="yAxis: {" ;
        s +="    min: 0," ;
        s +="    title: {" ;
        s +="        text: 'Amount (Lac)'," ;
        s +="        align: 'high'" ;
        s +="    }," ;
        s +="    labels: {" ;
        s +="        overflow: 'justify'" ;
        s +="    }" ;
        s +="}," ;
        s +="tooltip: {" ;
        // The tooltip adds the suffix ' Lac' after each value, matching the unit in the axis
        // title.
        s +="    valueSuffix: ' Lac'" ;
        s +="}," ;
        s +="plotOptions: {" ;
        s +="    bar: {" ;
        s +="        dataLabels: {" ;
        s +="            enabled: true" ;
        s +="        }" ;
        s +="    }" ;
        s +="}," ;
        s +="legend: {" ;
        s +="    layout: 'vertical'," ;
        s +="    align: 'right'," ;
        s +="    verticalAlign: 'top'," ;
        s +="    x: -40," ;
        s +="    y: 80," ;
        s +="    floating: true," ;
        s +="    borderWidth: 1," ;
        s +="    backgroundColor: ((Highcharts.theme && Highcharts.theme.legendBackgroundColor) || '#FFFFFF')," ;
        s +="    shadow: true" ;
        s +="}," ;
        s +="credits: {" ;
        s +="    enabled: false" ;
        s +="}," ;
        // Each series gives one value per supplier, matched by position, so the third supplier
        // gets 635, 947 and 4250 across the three series.
        s +="series: [{" ;
        s +="name: 'December,2015'," ;
        s +="data: [107, 31, 635, 203, 2]" ;
        s +="}, {" ;
        s +="name: 'January, 2016'," ;
        s +="data: [133, 156, 947, 408, 6]" ;
        s +="}, {" ;
        s +="name: 'February, 2016'," ;
        s +="data: [1052, 954, 4250, 740, 38]" ;
        s +="}]" ;
        s +="});" ;
        s +="});" ;
      
        s +="</script>" ;
        s +="\t</TD>\n" ;
        //end bar
        
        s +="</TR>" ;
        s +="<TR>" ;
      
       //for pie3d
        s +="<TD>" ;
        // A 3D pie: alpha 45 tilts the view and depth 35 sets the slice thickness. Its literal
        // shares add up to 100.0, so the shown percentages equal the y values.
        s +="<div id=\"contain\" style=\"width:200;height: 200px\"></div>" ;
        s +="\t<script type=\"text/javascript\">" ;
        s +="$(function () {" ;
        s +="$('#contain').highcharts({" ;
        s +="chart: {" ;
        s +="        type: 'pie'," ;
        s +="options3d: {" ;
        s +="            enabled: true," ;
        s +="            alpha: 45," ;
        s +="            beta: 0" ;
        s +="        }" ;
        s +="    }," ;
        s +="    title: {" ;
        s +="        text: 'Browser market shares at a specific website, 2015'" ;
        s +="    }," ;
        s +="    tooltip: {" ;
        s +="        pointFormat: '{series.name}: <b>{point.percentage:.1f}%</b>'" ;
        s +="    }," ;
        s +="    plotOptions: {" ;
        s +="        pie: {" ;
        s +="            allowPointSelect: true," ;
        s +="            cursor: 'pointer'," ;
        s +="            depth: 35," ;
        s +="            dataLabels: {" ;
        s +="                enabled: true," ;
        s +="                format: '{point.name}'" ;
        s +="            }" ;
        s +="        }" ;
        s +="    }," ;
        s +="    series: [{" ;
        s +="        type: 'pie'," ;
        s +="        name: 'Browser share'," ;
        s +="        data: [" ;
        s +="            ['Firefox', 50.0]," ;
        s +="            ['IE', 26.8]," ;
        s +="            {" ;
        s +="                name: 'Chrome'," ;
        s +="                y: 12.8," ;
        s +="                sliced: true," ;
        s +="                selected: true" ;
        s +="            }," ;
        s +="            ['Safari', 3.5]," ;
        s +="            ['Opera', 6.2]," ;
        s +="            ['Others', 0.7]" ;
        s +="        ]" ;
        s +="    }]" ;
        s +="});" ;
        s +="});" ;
       
        s +="\t</script>" ;
        s +="</TD>" ;
        //end pie3d

        s +="</TR>\n" ;
        s +="</TABLE>\n" ;
        
        s +="</FORM>";
      
       // The string contains only the form; the surrounding page and its script libraries come
       // from the caller.
       return s;
} 




/**
 * Builds the xAxis categories text from store names in branchview. It is synchronized on the class
 * because it and getData share the static sql and result fields, so neither can overwrite the
 * other's query mid-call.
 */
public static synchronized String getDiv(zabInfo zabinfo)
{

	String data="categories:[";
	PODashBoard.sql="select xlong ";
	PODashBoard.sql +="from branchview ";
	// Keep this filter and the ordering by xlong the same as the store query in getData, or the
	// category names and amounts fall out of step.
	PODashBoard.sql +="where xtypeobj='Store' and xlong<>''";
	PODashBoard.sql +="order by xlong";

	// A null result skips the loop and yields categories:[], which renders an axis with no named
	// categories.
	PODashBoard.result=zabinfo.getSqlValues(PODashBoard.sql);

	if(PODashBoard.result!=null)
	{
		for(int i=0;i<PODashBoard.result.length;i++)
		{
			// Backslashes are escaped before quotes. The other order would double the backslash
			// just added for a quote, ending the JavaScript string early. For example, O'Hare
			// becomes 'O\'Hare' and a\b becomes 'a\\b'.
			data +="'"+result[i].replace("\\", "\\\\").replace("'", "\\'")+"'";
			// A comma follows every name except the last, giving ['A','B'] and not ['A','B',].
			if(i<result.length-1)
			{
				data +=",";
			}
		}
	}

	data += "]";
	
	return data;
}

/**
 * Returns one series object for the current month holding each store's purchase order line total
 * in lac. It runs one store query and then one sum query per store, in the same store order getDiv
 * uses.
 */
public static synchronized String getData(zabInfo zabinfo)
{
	BigDecimal poamt=new BigDecimal(0.0);
	// Index 0 is left empty so the month numbers 1 to 12 from the date can index the array
	// directly.
	String[] monthname=new String[13];
	monthname[1]="January";
	monthname[2]="February";
	monthname[3]="March";
	monthname[4]="April";
	monthname[5]="May";
	monthname[6]="June";
	monthname[7]="July";
	monthname[8]="August";
	monthname[9]="September";
	monthname[10]="October";
	monthname[11]="November";
	monthname[12]="December";
	String data="";
	String data2="";
	String data3="";

	// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f in the JVM's default time zone. Splitting on
	// the space and then on '-' yields the year and month parts, which zabTools.getInt parses.
	Timestamp stamp=new Timestamp(System.currentTimeMillis());
	String stampString= stamp.toString();
    String date = stampString.split(" ")[0];           // Get the Date only
    String[] dateArray=date.split("-");
    int curyear=zabTools.getInt(dateArray[0].substring(0,4));
    int curper=zabTools.getInt(dateArray[1]);
    int last1year=curyear;
    // Each step back decrements the month and wraps 0 to 12 with the year minus one. From month 1
    // of year Y this gives 12, 11 and 10, all in Y-1; from month 3 it gives 2 and 1 in Y, then 12
    // in Y-1.
    int last1per=curper-1;
    if(last1per == 0)
    {
    	last1year=curyear-1;
    	last1per=12;
    }
    int last2year=last1year;
    int last2per=last1per-1;
    if(last2per == 0)
    {
    	last2year=last1year-1;
    	last2per=12;
    }
    int last3year=last2year;
    int last3per=last2per-1;
    if(last3per == 0)
    {
    	last3year=last2year-1;
    	last3per=12;
    }
	data3="{";
	// The series name is the month name, a comma and the year with no space, and it becomes the
	// legend entry.
	data3 +="name:'"+monthname[curper]+","+curyear+"',\n";
	data3 +="data: [";

	// Uses the same filter and ordering as getDiv's query but selects xcode, the value matched
	// against a.xtwh below. The i-th amount therefore belongs to the i-th category.
	PODashBoard.sql="select xcode from branchview where xlong<>'' and xtypeobj='Store' order by xlong";
	PODashBoard.result=zabinfo.getSqlValues(PODashBoard.sql);
	if(PODashBoard.result!=null)
	{
		for(int i=0;i<PODashBoard.result.length;i++)
		{
			// Sums line amounts over the detail rows joined to headers on zid and xpornum,
			// restricted to the current year, the current period and this store's warehouse code.
			PODashBoard.sql="select sum(b.xlineamt) ";
			PODashBoard.sql += "from poordheader a ";
			PODashBoard.sql += "join poorddetail b ";
			PODashBoard.sql += "on a.zid=b.zid ";
			PODashBoard.sql += "and a.xpornum=b.xpornum ";
			PODashBoard.sql += "where a.xyear="+curyear;
			PODashBoard.sql += " and a.xper="+curper;
			PODashBoard.sql += " and a.xtwh='"+PODashBoard.result[i]+"'";
	
			PODashBoard.datarow=zabinfo.getSqlValues(PODashBoard.sql);

			// SUM over no matching rows gives SQL NULL, shown here as a null entry, which becomes
			// 0.00. Other sums are divided by 100000 with RoundingMode.UP at the scale of the
			// parsed amount: 1234567.89 gives 12.35, and 1234567 at scale 0 gives 13.
			if(PODashBoard.datarow[0] == null)
			{
				poamt=zabTools.getBigDecimal("0.00");
			}
			else
			{
				// amounts shown in lac
				poamt=zabTools.getBigDecimal(PODashBoard.datarow[0]).divide(new BigDecimal("100000"), RoundingMode.UP);
			}
			// Concatenation uses BigDecimal.toString, so a store with no orders appears as 0.00 in
			// the data array.
			data3 +=poamt;

			if(i<PODashBoard.result.length-1)
			{
				data3 +=",";
			}
		}
	}
	// Closes the data array and the series object; specialPage supplies the surrounding brackets
	// for the series list.
	data3 +="]";
	data3 +="}\n";

	// data and data2 are still empty strings here, so the returned text is the single series built
	// in data3.
	return data+data2+data3;
}

}
