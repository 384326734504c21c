/*
 * Produces the HTML and inline script for an operations dashboard: a form holding a two-by-two
 * table of Highcharts charts, of which only the top-left column chart is fed from the database.
 * specialPage writes the markup and calls getDiv for that chart's x-axis categories and getData
 * for its single series, splicing both fragments into the chart's configuration object. getDiv and
 * getData apply the same store filter and ordering on branchview, so the nth category label lines
 * up with the nth amount. specialPage stores its argument and two session attributes in static
 * fields, so each call replaces what the previous call left there.
 */
package elrezo.zab;

import java.util.Hashtable;

/**
 * Builds the operations dashboard page as one HTML string with Highcharts charts. It also builds
 * the store-wise chart fragments from the database. Its fields are static: specialPage overwrites
 * posdata, id and userid on each call, while getDiv and getData work on locals.
 */
public class OPDashBoard
{
    static final char DQUOTE = '"';
    static final String SEPvalue = new Character((char) 255).toString();
    static String semester = "";
    static String semestername = "";
    static String userid = "";
    public static String message = "";
    static int totalcount = 0;
    static String id = "";
    /**
     * Set once when the class is loaded, so it keeps that moment rather than the time of any later
     * call.
     */
    static java.sql.Date schdate = new java.sql.Date(System.currentTimeMillis());
    /**
     * getDiv and getData keep their own local sql, result and datarow, so these fields are not
     * touched by them.
     */
    static String sql = "";
    /**
     * Replaced by each specialPage call; getDiv and getData take a parameter of the same name that
     * shadows this field, so they query through whatever object is passed to them.
     */
    static zabInfo posdata = new zabInfo();
    static String[] result = null;
    static String[] datarow = null;
    static String[][] resultrow = null;
    static String[] sa = null;
    static double totalfees = 0.00;
    static double tutionfees = 0.00;
    static Hashtable totFees = new Hashtable();
    static double firstinst = 0.00;
    static double secinst = 0.00;
    static double thirdinst = 0.00;
    static String fname = "";
    static String mname = "";
    static String lname = "";
    static String department = "";
    static String cgpa = "";
    static String addsemester = "";

    /**
     * Renders the dashboard form with four charts. The first charts the stores and this month's
     * figures from getDiv and getData; the others' figures and labels are fixed in the markup.
     */
    public static String specialPage(zabInfo zabinfo) {
      String s = "";
      String sql = "";
      String serial1 = "";
      String person1 = "";
      String room1 = "";
      String floor1 = "";
      String wing1 = "";
      String sup1 = "";
      String type1 = "";
      String manufacturer1 = "";
      String ipadd1 = "";
      String macadd1 = "";
      String[] donecourses = null;
      String[] notdone = null;
      String[] prereq = null;
      String[] validcourse = new String[1000];
      int count = 0;
      // A missing session attribute leaves null in the field, while a value that is not a String
      // makes the cast throw ClassCastException.
      posdata = zabinfo;
      id = (String)posdata.ses.getAttribute("id");
      userid = (String)posdata.ses.getAttribute("email");
      String wh = (String)posdata.ses.getAttribute("wh");
      // The form posts back to the servlet named in zabinfo, and the hidden screen field sends
      // *opdashboard along with the other inputs.
      s = s + "<FORM onSubmit=\"return submitIt(this)\" ACTION=\"" + zabinfo.servlet + "\" METHOD=POST name=\"opdashboardscreen\" id=\"opdashboardscreen\">"+"\n";
      s = s + "<INPUT "+"class=p NAME=screen" + " TYPE=hidden VALUE=\"*opdashboard\">" +"\n";
      s = s + "<SCRIPT SRC=\"funnel.js\"></SCRIPT>"+"\n";
      s = s + "<SCRIPT LANGUAGE=\"JavaScript1.2\" SRC=\"highcharts.js\"></SCRIPT>"+"\n";
      s = s + "<SCRIPT LANGUAGE=\"JavaScript1.2\" SRC=\"highcharts-3d.js\"></SCRIPT>"+"\n";
      s = s + "<SCRIPT LANGUAGE=\"JavaScript1.2\" SRC=\"exporting.js\"></SCRIPT>"+"\n";
      s = s + "<TABLE  BORDER=2 cellpadding=2 cellspacing=2 valign=top WIDTH=100%>"+"\n";
      s = s + "<TR>"+"\n";
      s = s + "<TD align=center valign=center width=50%>"+"\n";
      s = s + "<div id=\"container3dbar\"></div>"+"\n";
      s = s + "<div id=\"sliders\">"+"\n";
      s = s + "<table>"+"\n";
      // Both range inputs start at 15, the same alpha and beta given to options3d below, so the
      // sliders and the chart agree before any change.
      s = s + "<tr><td>Alpha Angle</td><td><input id=\"R0\" type=\"range\" min=\"0\" max=\"45\" value=\"15\"/> <span id=\"R0-value\" class=\"value\"></span></td></tr>"+"\n";
      s = s + "<tr><td>Beta Angle</td><td><input id=\"R1\" type=\"range\" min=\"0\" max=\"45\" value=\"15\"/> <span id=\"R1-value\" class=\"value\"></span></td></tr>"+"\n";
      s = s + "</table>"+"\n";
      s = s + "</div>"+"\n";
      s = s + "<style type=\"text/css\">"+"\n";
      s = s + "#container3dbar, #sliders {"+"\n";
      s = s + "min-width: 310px;"+"\n";
      s = s + "max-width: 800px;"+"\n";
      s = s + "margin: 0 auto;"+"\n";
      s = s + "}"+"\n";
      s = s + "#container3dbar {"+"\n";
      s = s + "height: 400px; "+"\n";
      s = s + "}"+"\n";
      s = s + "</style>"+"\n";
      // Wrapping the setup in $(function ...) delays it until the document is ready, so the
      // container3dbar div and the sliders already exist when the chart is built.
      s = s + "<script type=\"text/javascript\">"+"\n";
      s = s + "$(function () {"+"\n";
      // The chart is kept in a variable so the slider handlers below can change its 3D angles and
      // redraw it.
      s = s + "var chart = new Highcharts.Chart({"+"\n";
      s = s + "chart: {"+"\n";
      s = s + "    renderTo: 'container3dbar',"+"\n";
      s = s + "    type: 'column',"+"\n";
      s = s + "    margin: 75,"+"\n";
      s = s + "    options3d: {"+"\n";
      s = s + "        enabled: true,"+"\n";
      s = s + "        alpha: 15,"+"\n";
      s = s + "        beta: 15,"+"\n";
      s = s + "        depth: 50,"+"\n";
      s = s + "        viewDistance: 25"+"\n";
      s = s + "    }"+"\n";
      s = s + "},"+"\n";
      s = s + "title: {"+"\n";
      s = s + "    text: 'Sales By Region'"+"\n";
      s = s + "},"+"\n";
      s = s + "subtitle: {"+"\n";
      s = s + "    text: ''"+"\n";
      s = s + "},"+"\n";
      s = s + "xAxis: {"+"\n";
      // getDiv returns a complete categories:[...] property, so the comma added here separates it
      // from the title property that follows inside xAxis.
      s = s + getDiv(zabinfo) + ","+"\n";
      s = s + "    title: {"+"\n";
      s = s + "        text: null"+"\n";
      s = s + "    }"+"\n";
      s = s + "},"+"\n";
      s = s + "yAxis: {"+"\n";
      s = s + "    min: 0,"+"\n";
      s = s + "    title: {"+"\n";
      s = s + "        text: 'Amount (Lac)',"+"\n";
      s = s + "        align: 'high'"+"\n";
      s = s + "    },"+"\n";
      s = s + "    labels: {"+"\n";
      s = s + "        overflow: 'justify'"+"\n";
      s = s + "    }"+"\n";
      s = s + "},"+"\n";
      s = s + "plotOptions: {"+"\n";
      s = s + "    column: {"+"\n";
      s = s + "\t\tdepth: 45,"+"\n";
      s = s + "\t\tdataLabels: {"+"\n";
      s = s + "    \t\tenabled: true"+"\n";
      s = s + "\t\t}"+"\n";
      s = s + "    }"+"\n";
      s = s + "},"+"\n";
      s = s + "series: ["+"\n";
      // getData returns one series object literal with its own name and data, placed directly
      // inside the series array; its amounts follow the same store order as the categories above.
      s = s + getData(zabinfo);
      s = s + "]"+"\n";
      s = s + "});"+"\n";
      s = s + "function showValues() {"+"\n";
      // showValues copies the current angles into the spans beside each slider; it runs once at
      // load and again after every change.
      s = s + "$('#R0-value').html(chart.options.chart.options3d.alpha);"+"\n";
      s = s + "$('#R1-value').html(chart.options.chart.options3d.beta);"+"\n";
      s = s + "}"+"\n";
      s = s + "$('#R0').on('change', function () {"+"\n";
      // The new angle is written into the chart's options and redraw(false) repaints without
      // animation, so the view follows the slider directly.
      s = s + "chart.options.chart.options3d.alpha = this.value;"+"\n";
      s = s + "showValues();"+"\n";
      s = s + "    chart.redraw(false);"+"\n";
      s = s + "});"+"\n";
      s = s + "$('#R1').on('change', function () {"+"\n";
      s = s + "chart.options.chart.options3d.beta = this.value;"+"\n";
      s = s + "showValues();"+"\n";
      s = s + "chart.redraw(false);"+"\n";
      s = s + "});"+"\n";
      s = s + "showValues();"+"\n";
      s = s + "});"+"\n";
      s = s + "</script>"+"\n";
      s = s + "\t</TD>"+"\n";
      s = s + "<TD align=center valign=center>"+"\n";
      // From here the fragments are appended without newline characters, so this chart's markup
      // and script come out on a single line of the page source.
      s = s + "<div id=\"container\" style=\"height: 400px\"></div>";
      s = s + "\t<script type=\"text/javascript\">";
      s = s + "$(function () {";
      s = s + "$('#container').highcharts({";
      s = s + "chart: {";
      s = s + "        type: 'pie',";
      s = s + "options3d: {";
      s = s + "            enabled: true,";
      s = s + "            alpha: 45,";
      s = s + "            beta: 0";
      s = s + "        }";
      s = s + "    },";
      s = s + "    title: {";
      s = s + "        text: 'Sales By Territory'";
      s = s + "    },";
      s = s + "    tooltip: {";
      s = s + "        pointFormat: '{series.name}: <b>{point.percentage:.1f}%</b>'";
      s = s + "    },";
      s = s + "    plotOptions: {";
      s = s + "        pie: {";
      s = s + "            allowPointSelect: true,";
      s = s + "            cursor: 'pointer',";
      s = s + "            depth: 35,";
      s = s + "            dataLabels: {";
      s = s + "                enabled: true,";
      s = s + "                format: '{point.name}'";
      s = s + "            }";
      s = s + "        }";
      s = s + "    },";
      s = s + "    series: [{";
      s = s + "        type: 'pie',";
      s = s + "        name: 'Sales Info',";
      s = s + "        data: [";
      // These pie values are literal; the tooltip shows each slice's percentage of their total,
      // and the object entry with sliced and selected is drawn pulled out of the pie.
      s = s + "            ['Dhanmondi', 15.0],";
      s = s + "            ['Mohammadpur', 26.8],";
      s = s + "            {";
      s = s + "                name: 'Mirpur',";
      s = s + "                y: 12.8,";
      s = s + "                sliced: true,";
      s = s + "                selected: true";
      s = s + "            },";
      s = s + "            ['Jatrabari', 20.5],";
      s = s + "            ['Badda', 15.5],";
      s = s + "            ['Adabor', 3.5],";
      s = s + "            ['Demra', 6.2],";
      s = s + "            ['Gulshan', 10.7]";
      s = s + "        ]";
      s = s + "    }]";
      s = s + "});";
      s = s + "});";
      s = s + "\t</script>";
      s = s + "\t</TD>"+"\n";
      s = s + "</TR>"+"\n";
      s = s + "<TR>"+"\n";
      s = s + "<TD align=center valign=center>"+"\n";
      // The bar chart's categories and all three monthly series are literal; each data array holds
      // five numbers, one per category in the same order.
      s = s + "<div id=\"containerbar\" style=\"min-width: 310px; max-width: 800px; height: 400px; margin: 0 auto\"></div>";
      s = s + "<script type=\"text/javascript\">";
      s = s + "$(function () {";
      s = s + "$('#containerbar').highcharts({";
      s = s + "chart: {";
      s = s + "    type: 'bar'";
      s = s +"},";
      s = s +"title: {";
      s = s +"    text: 'Depot Wise Sale'";
      s = s +"},";
      s = s +"xAxis: {";
      s = s +"    categories: ['Dhaka', 'Comilla', 'Chittagong', 'Sylhet', 'Noalhali'],";
      s = s +"    title: {";
      s = s +"        text: null";
      s = s +"    }";
      s = s +"},";
      s = s +"yAxis: {";
      s = s +"    min: 0,";
      s = s +"    title: {";
      s = s +"        text: 'Amount (Lac)',";
      s = s +"        align: 'high'";
      s = s +"    },";
      s = s +"    labels: {";
      s = s +"        overflow: 'justify'";
      s = s +"    }";
      s = s +"},";
      s = s +"tooltip: {";
      s = s +"    valueSuffix: ' Lac'";
      s = s +"},";
      s = s +"plotOptions: {";
      s = s +"    bar: {";
      s = s +"        dataLabels: {";
      s = s +"            enabled: true";
      s = s +"        }";
      s = s +"    }";
      s = s +"},";
      s = s +"legend: {";
      s = s +"    layout: 'vertical',";
      s = s +"    align: 'right',";
      s = s +"    verticalAlign: 'top',";
      s = s +"    x: -40,";
      s = s +"    y: 80,";
      s = s +"    floating: true,";
      s = s +"    borderWidth: 1,";
      // Uses the theme's legend background when a theme defines one, otherwise white.
      s = s +"    backgroundColor: ((Highcharts.theme && Highcharts.theme.legendBackgroundColor) || '#FFFFFF'),";
      s = s +"    shadow: true";
      s = s +"},";
      s = s +"credits: {";
      s = s +"    enabled: false";
      s = s +"},";
      s = s +"series: [{";
      s = s +"name: 'December,2015',";
      s = s +"data: [107, 31, 635, 203, 2]";
      s = s +"}, {";
      s = s +"name: 'January, 2016',";
      s = s +"data: [133, 156, 947, 408, 6]";
      s = s +"}, {";
      s = s +"name: 'February, 2016',";
      s = s +"data: [1052, 954, 425, 740, 38]";
      s = s +"}]";
      s = s +"});";
      s = s +"});";
      s = s +"</script>";
      s = s + "\t</TD>"+"\n";
      s = s + "<TD>";
      // Same 3D pie settings as the top-right chart, rendered into its own container id so the two
      // charts do not share a target.
      s = s + "<div id=\"contain\" style=\"height: 400px\"></div>";
      s = s + "\t<script type=\"text/javascript\">";
      s = s + "$(function () {";
      s = s + "$('#contain').highcharts({";
      s = s + "chart: {";
      s = s + "        type: 'pie',";
      s = s + "options3d: {";
      s = s + "            enabled: true,";
      s = s + "            alpha: 45,";
      s = s + "            beta: 0";
      s = s + "        }";
      s = s + "    },";
      s = s + "    title: {";
      s = s + "        text: 'Field Wise Sales'";
      s = s + "    },";
      s = s + "    tooltip: {";
      s = s + "        pointFormat: '{series.name}: <b>{point.percentage:.1f}%</b>'";
      s = s + "    },";
      s = s + "    plotOptions: {";
      s = s + "        pie: {";
      s = s + "            allowPointSelect: true,";
      s = s + "            cursor: 'pointer',";
      s = s + "            depth: 35,";
      s = s + "            dataLabels: {";
      s = s + "                enabled: true,";
      s = s + "                format: '{point.name}'";
      s = s + "            }";
      s = s + "        }";
      s = s + "    },";
      s = s + "    series: [{";
      s = s + "        type: 'pie',";
      s = s + "        name: 'Sales Info',";
      s = s + "        data: [";
      s = s + "            ['Araihazar', 25.0],";
      s = s + "            ['Midford', 15.0],";
      s = s + "            ['Jatrabari', 26.8],";
      s = s + "            {";
      s = s + "                name: 'Khilgaon',";
      s = s + "                y: 12.8,";
      s = s + "                sliced: true,";
      s = s + "                selected: true";
      s = s + "            },";
      s = s + "            ['Gulshan', 3.5],";
      s = s + "            ['Narayanganj', 6.2],";
      s = s + "            ['Tongi', 0.7]";
      s = s + "        ]";
      s = s + "    }]";
      s = s + "});";
      s = s + "});";
      s = s + "\t</script>";
      s = s + "</TD>";
      s = s + "</TR>"+"\n";
      s = s + "</TABLE>"+"\n";
      s = s + "</FORM>";
      return s;
    }
    /**
     * Builds the categories property for the column chart from store xlong values in branchview,
     * in xlong order; a null result gives categories:[] and the chart has no labels.
     */
    public static String getDiv(zabInfo posdata) {
      String data = "categories:[";
      String sql = "select xlong ";
      sql = sql + "from branchview ";
      sql = sql + "where xtypeobj='Store' and xlong<>''";
      sql = sql + "order by xlong";
      String[] result = posdata.getSqlValues(sql);
      if (result != null) {
        for (int i=0;i< result.length;i++) {
          if (i== result.length-1) {
            // Backslashes are doubled before quotes are escaped, so the backslash added for a
            // quote is not doubled again; a value a'b becomes 'a\'b' inside the single-quoted
            // JavaScript literal. Only the last entry is written without a trailing comma.
            data = data + "'"+result[i].replace("\\", "\\\\").replace("'", "\\'")+"'";
          } else {
            data = data + "'"+result[i].replace("\\", "\\\\").replace("'", "\\'")+"',";
          }
        }
      }
      data = data +"]";
      return data;
    }
    /**
     * Sums this month's order line amounts for each store and returns them, divided by 100000, as
     * one series object whose name is the current month and year.
     */
    public static String getData(zabInfo posdata) {
      java.math.BigDecimal poamt = new java.math.BigDecimal(0);
      // Index 0 stays null; indexes 1 to 12 line up with the month numbers parsed from the
      // timestamp.
      String[] monthname = new String[13];
      monthname[1] = "January";
      monthname[2] = "February";
      monthname[3] = "March";
      monthname[4] = "April";
      monthname[5] = "May";
      monthname[6] = "June";
      monthname[7] = "July";
      monthname[8] = "August";
      monthname[9] = "September";
      monthname[10] = "October";
      monthname[11] = "November";
      monthname[12] = "December";
      String data = "";
      String data2 = "";
      String data3 = "";

      java.sql.Timestamp ts = new java.sql.Timestamp(System.currentTimeMillis());
      // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, so splitting on the space and then
      // on dashes yields the year and the month; the month keeps its leading zero, as in 03, and
      // is parsed with zabTools.getInt.
      String curdate = ts.toString();
      String[] ar = curdate.split(" ");
      curdate = ar[0];
      String[] ar1 = curdate.split("-");
      int curyear=zabTools.getInt(ar1[0].substring(0,4));
      int curper=zabTools.getInt(ar1[1]);
      int last1year=curyear;
      // Each step back one month wraps at zero: a current month of 1 gives 12 in the year before,
      // and the next step back gives 11 in that same earlier year.
      int last1per=curper-1;
      if(last1per==0) {
        last1year = last1year-1;
        last1per = 12;
      }
      int last2year = last1year;
      int last2per = last1per-1;
      if(last2per==0) {
        last2year = last2year-1;
        last2per = 12;
      }
      int last3year = last2year;
      int last3per = last2per-1;
      if(last3per==0) {
        last3year = last3year-1;
        last3per = 12;
      }
      data3 = "{";
      // Month name and year are joined with a comma and no space; a current month of 3 gives March
      // followed directly by the year.
      data3 = data3 +"name:'"+monthname[curper]+","+curyear+"',\n";
      data3 = data3 +"data: [";
      // Same filter and order as getDiv but selecting xcode, so the ith code belongs to the ith
      // category label; each code is then used in the per-store query below.
      String sql = "select xcode from branchview where xlong<>'' and xtypeobj='Store' order by xlong";
	  String[] result = posdata.getSqlValues(sql);
	  if (result != null) {
	    for (int i=0;i< result.length;i++) {
          // One query per store: header and detail rows are joined on zid and xpornum, limited to
          // the current year and period and to headers whose xtwh equals this store code, and the
          // detail line amounts are summed.
          sql = "select sum(b.xlineamt) ";
          sql = sql + "from poordheader a ";
          sql = sql + "join poorddetail b ";
          sql = sql + "on a.zid=b.zid ";
          sql = sql + "and a.xpornum=b.xpornum ";
          sql = sql + "where a.xyear="+curyear;
          sql = sql + " and a.xper="+curper;
          sql = sql + " and a.xtwh='"+result[i]+"'";
		  String[] datarow = posdata.getSqlValues(sql);
          // SQL SUM over no matching rows yields NULL; a null first value is charted as 0.00 so
          // every store still gets its position in the data array.
          if(datarow[0]==null) {
            poamt = zabTools.getBigDecimal("0.00");
          } else {
            // amount in lac
            poamt = zabTools.getBigDecimal(datarow[0]).divide(new java.math.BigDecimal("100000"),java.math.RoundingMode.UP);
          }        
		  // Only the last value is written without a trailing comma, matching the category list
		  // built by getDiv.
		  if (i== result.length-1) {
            data3 = data3 + poamt;
		  } else {
            data3 = data3 + poamt +",";
		  }
	    }
	  }
      data3 = data3+"]";
      data3 = data3+"}\n";
      return data+data2+data3;
    }
}
