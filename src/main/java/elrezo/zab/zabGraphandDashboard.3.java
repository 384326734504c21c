package elrezo.zab;

public class zabGraphandDashboard  {
	
	static String s= "";
	
	/**
	 * Builds a figure div and a Highcharts stacked column script for it. Every f field is pasted
	 * in as raw script text, so each must already be a complete fragment with its own quotes (e.g.
	 * "text: 'Sales'").
	 */
	public static String stackedColumn(zabFields f)
	{
		
		//Create the div tag 
		String s = "<figure "+f.embed+">\n";
		s += "<div id=\""+f.name+"\"></div>\n";
		s += "</figure>\n";
		
		//script
		s +="<script type=\"text/javascript\">\n";
		s +="$(function () {\n";
		// The selector must match the div id written above, and the jQuery ready wrapper delays
		// this until that div exists.
		s += "\t$('#"+f.name+"').highcharts({\n";
		//chart
		s += "\t\tchart: {\n";
		s += "      \ttype: 'column'\n";
		s += "      },\n";
		//title
		s += "      title: {\n";
		s += "\t\t\t"+f.graphTitle+",\n";
		s += "       },\n";
		//subtitle
		s += "      subtitle: {\n";
		s += f.graphSubTitle+"\n";
		s += "      },\n";
		//Xaxis
		s += "       xAxis: {\n";
		
		//Check for categories
		if(f.graphXcategory.indexOf("['']") >= 0){
			// The empty list ['']  means no categories were given, so x labels come from the point
			// names instead.
			s+= "type:'category',";}//no category
		else{
			s+= f.graphXcategory+",\n";}//category
			
		s += f.graphXtitle+"\n";
		s += "        },\n";		
		//Yaxis
		s += "        yAxis: {\n";
		s += "          min: 0,\n";
		s += "            title: {\n";
		s += f.graphYtitle+"\n";
		s += "           },\n";
		s += "stackLabels: {\n";
		s += "    enabled: true,\n";
		s += "    style: {\n";
		s += "      fontWeight: 'bold',\n";
		s += "      color: (Highcharts.theme && Highcharts.theme.textColor) || 'gray'\n";
		s += "    }\n";
		s += "}\n";
		s += "        },\n";
		//Legend
		s += "legend: {\n";
		s += "\t    align: 'right',\n";
		s += "\t    x: -30,\n";
		s += "\t    verticalAlign: 'top',\n";
		s += "    y: 25,\n";
		s += "    floating: true,\n";
		s += "    backgroundColor: (Highcharts.theme && Highcharts.theme.background2) || 'white',\n";
		s += "    borderColor: '#CCC',\n";
		s += "    borderWidth: 1,\n";
		s += "    shadow: false\n";
		s += "  },\n";
		//tooltip
		s += "       tooltip: {\n";
		s += "\t\t\t\t\theaderFormat: '<b>{point.x}</b><br/>',\n";
		// {point.stackTotal} is only filled because stacking is 'normal' below.
		s += "\t\t\t\t\tpointFormat: '{series.name}: {point.y}<br/>Total: {point.stackTotal}'\n";
		s += "        },\n";
		//Plotoption
		s += "        plotOptions: {\n";
		s += "column: {\n";
		s += "    stacking: 'normal',\n";
		s += "    dataLabels: {\n";
		s += "      enabled: true,\n";
		s += "      color: (Highcharts.theme && Highcharts.theme.dataLabelsColor) || 'white'\n";
		s += "    }\n";
		s += "}\n";
		s += "        },\n"; 	
		//series
		s += "\t        series: [\n";
		s += "\t\t\t\t{\n";
		s += " name: "+f.graphSeriesName1+",\n";
		s += f.graphseriesdata1+"\n";
		s += "\t        \t}\n";
		
		//second series, only when it has a name
		if(!f.graphSeriesName2.equals("")){	
			// The leading comma is valid because series 1 is always written first.
			s += ",{\n";
			s += " name: "+f.graphSeriesName2+",\n";
			s += f.graphseriesdata2+"\n";
			s += "  }\n";}
		
		//third series, only when it has a name
		if(!f.graphSeriesName3.equals("")){	
			s += ",{\n";
			s += " name: "+f.graphSeriesName3+",\n";
			s += f.graphseriesdata3+"\n";
			s += " }\n";
		}
		//End of series
		s += "\t\t\t]\n";
		//End of highcharts call
		s += "    });\n";
		//End of ready function
		s += "\t});\n";
		//End script
		s += "</script>\n";
		
		return s;
	}
	
}
