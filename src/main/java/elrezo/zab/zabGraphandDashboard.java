/*
 * Builds HTML strings that draw Highcharts charts through jQuery. Each static method reads one
 * zabFields and joins three parts: a figure wrapper, a div whose id is the field name, and a
 * script that calls highcharts on that div once the page is ready. Titles, category lists, series
 * data and legend bodies are pasted in verbatim as JavaScript fragments, so each must already be a
 * valid object-literal fragment with its own quotes. The methods share no state, and each returns
 * the complete markup.
 */
package elrezo.zab;

// Graph and dashboard controller
public class zabGraphandDashboard {
	
	static String s="";
	
	/**
	 * Draws a chart with two y axes. The column series sits on the opposite axis, index 1, and the
	 * spline series sits on axis 0.
	 */
	public static String dualAxes(zabFields zabFields) {
		
		// This local s hides the class field, so every call builds its string from empty.
		String s = "<figure " + zabFields.embed + ">\n";
		// The same name is used in the '#' selector below, so this id must be unique on the page
		// and must match that selector.
		s = s + "<div id=\"" + zabFields.name + "\"></div>\n";		    
		s = s + "</figure>\n";
		s = s + "<script type=\"text/javascript\">\n";
		
		// Wrapping the call in $(function) defers it until the DOM is ready, so the div above
		// exists when highcharts runs.
		s = s + "$(function () {\n";
		s = s + "$('#" + zabFields.name + "').highcharts({\n";
		
		s = s + "  chart: {\n";
		s = s + "    zoomType: 'xy'\n";
		s = s + "  },\n";
		
		s = s + "  title: {\n";
		
		// The title is inserted raw inside the braces, so graphTitle must carry its own property,
		// such as text with a quoted string.
		s = s + zabFields.graphTitle + "\n";

		s = s + "  },\n";
		s = s + "  subtitle: {\n";
		s = s + zabFields.graphSubTitle + "\n";
		s = s + "  },\n";
		
		s = s + "  xAxis: [{\n";
		
		// an empty category list falls back to a category axis
		if (zabFields.graphXcategory.indexOf("['']") >=0) {
			s = s + "type:'category',";
		} else {
			s = s + zabFields.graphXcategory + ",\n";
		}
		
		s = s + "    crosshair: true\n";

		s = s + "  }],\n";
		s = s + "  yAxis: [{\n";
		s = s + "    labels: {\n";
		// The format value and the suffix are joined by one space inside single quotes. For
		// example, {value} and kg give '{value} kg'.
		s = s + "            format: '" + zabFields.graphpFormatValue + " " + zabFields.graphpValueSuffix + "',\n";
		s = s + "      style: {\n";
		// Highcharts colours series in order. The spline is the second series and so gets
		// colors[1]. This axis reuses that colour so it visually matches its series.
		s = s + "       color: Highcharts.getOptions().colors[1]\n";
		s = s + "      }\n";
		s = s + "   },\n";
		s = s + "    title: {\n";
		// Series names are inserted unquoted, so graphSeriesName1 must include its own quotes.
		s = s + "text: " + zabFields.graphSeriesName1 + ",\n";		
		s = s + "      style: {\n";
		s = s + "       color: Highcharts.getOptions().colors[1]\n";
		s = s + "      }\n";
		s = s + "    }\n";
		s = s + "  }, {\n";
		s = s + "   title: {\n";
		s = s + "\t  text: " + zabFields.graphSeriesName2 + ",\n";
		s = s + "      style: {\n";
		s = s + "        color: Highcharts.getOptions().colors[0]\n";
		s = s + "      }\n";
		s = s + "    },\n";
		s = s + "    labels: {\n";
		s = s + "            format: '" + zabFields.graph2ndFormatValue + " " + zabFields.graph2ndValueSuffix + "',\n";
		s = s + "     style: {\n";
		s = s + "        color: Highcharts.getOptions().colors[0]\n";
		s = s + "      }\n";
		s = s + "   \t},\n";
		s = s + "    opposite: true\n";
		s = s + "  }],\n";
		s = s + "  tooltip: {\n";
		s = s + "    shared: true\n";
		s = s + "  },\n";
		
		// The legend block is written only when graphpLegend is non-empty. This equals check, like
		// the others, throws if the field is null.
		if (zabFields.graphpLegend.equals(""))  {
			
		}
		else {
			s = s + "legend: {\n";
		    s = s + zabFields.graphpLegend + "\n";
		    s = s + "  },\n";			
		}
			
		// The column series comes first, so it gets colors[0], the same colour as the opposite
		// axis. yAxis: 1 ties it to that axis.
		s = s + "  series: [{\n";
		s = s + "name: " + zabFields.graphSeriesName2 + ",\n";
		s = s + "    type: 'column',\n";
		s = s + "    yAxis: 1,\n";
		// The data fragment is followed only by optional blocks that begin with their own comma,
		// so it must not end in a comma itself.
		s = s + zabFields.graphseriesdata2 + "\n";
		
		if (zabFields.graphseries2datalabel.equals(""))  {
			
		}
		else {
			// The dataLabels object opened here is closed further down under the same condition.
			// Style can only appear nested inside it.
			s = s + "           ,dataLabels: {\n";
			s = s + zabFields.graphseries2datalabel + "\n";
			
			if (zabFields.graphSeries2DataLabelStyle.equals(""))  {
				
			}
			else {
				s = s + ",            style: {\n";
				s = s + zabFields.graphSeries2DataLabelStyle + "\n";
				s = s + "                }\n";				
			}			
		}
		
		// This repeats the dataLabels test to write the closing brace. Both tests must stay
		// identical or the braces will not balance.
		if (zabFields.graphseries2datalabel.equals(""))  {
			
		}
		else {
			s = s + "            }\n";
		}
		
		if (zabFields.graphSeries2DataToolTip.equals(""))  {
			
		}
		else {
			// The tooltip is independent of the data labels. Its leading comma works whether or
			// not dataLabels was written.
			s = s + ",          tooltip: {\n";
			s = s + zabFields.graphSeries2DataToolTip + "\n";
			s = s + "            }\n";
		}
		
		s = s + "  }, {\n";
		
		// This series sets no yAxis, so Highcharts places it on axis 0, the primary axis.
		s = s + "name: " + zabFields.graphSeriesName1 + ",\n";
		s = s + "    type: 'spline',\n";
		s = s + zabFields.graphseriesdata1 + "\n";
		
		if (zabFields.graphSeries1DataLabel.equals(""))  {
			
		}
		else {
			s = s + "          , dataLabels: {\n";
			s = s + zabFields.graphSeries1DataLabel + "\n";
			
			if (zabFields.graphSeries1DataLabelStyle.equals(""))  {
				
			}
			else {
				s = s + ",            style: {\n";
				s = s + zabFields.graphSeries1DataLabelStyle + "\n";
				s = s + "                }\n";				
			}
			
		}
		
		// This closes the dataLabels object opened above, under the same test.
		if (zabFields.graphSeries1DataLabel.equals(""))  {
			
		}
		else {
			s = s + "            }\n";
		
		}
		if (zabFields.graphSeries1DataToolTip.equals(""))  {
			
		}
		else {
			s = s + ",          tooltip: {\n";
			s = s + zabFields.graphSeries1DataToolTip + "\n";
			s = s + "            }\n";
		
		}
		// These lines close the series array, the options object, the highcharts call and the
		// ready function, in that order.
		s = s + "  }]\n";
		s = s + "});\n";
		s = s + "});\n";
		s = s + "</script>";
		

		return s;
	}


    // Builds the Highcharts markup for a combined chart with three y axes:
    // a column series on the 2nd axis and spline series on the 3rd and 1st axes
    public static String comboMultiAxes(zabFields zFields) {
        // This mirrors dualAxes, but it has a third axis and a third series. It also writes an
        // x-axis title and per-series tooltip suffixes.
        String s = "<figure " + zFields.embed + ">\n";
        s = s + "<div id=\"" + zFields.name + "\"></div>\n";
        s = s + "</figure>\n";
        s = s + "<script type=\"text/javascript\">\n";
        s = s + "$(function () {\n";
        s = s + "$('#" + zFields.name + "').highcharts({\n";
        s = s + "    chart: {\n";
        s = s + "        zoomType: 'xy'\n";
        s = s + "    },\n";
        s = s + "    title: {\n";
        s = s + zFields.graphTitle + "\n";
        s = s + "    },\n";
        s = s + "    subtitle: {\n";
        s = s + zFields.graphSubTitle + "\n";
        s = s + "    },\n";
        s = s + "    xAxis: [{\n";
        if (zFields.graphXcategory.indexOf("['']") >= 0) {
            s = s + "type:'category',";
        } else {
            s = s + zFields.graphXcategory + ",\n";
        }
        // graphXtitle is always written followed by a comma, so it must be a property such as
        // title: {text: '...'}.
        s = s + zFields.graphXtitle + ",\n";
        s = s + "        crosshair: true\n";
        s = s + "    }],\n";
        // Primary yAxis
        s = s + "    yAxis: [{ \n";
        s = s + "        labels: {\n";
        s = s + "            format: '" + zFields.graphpFormatValue + " " + zFields.graphpValueSuffix + "',\n";
        s = s + "            style: {\n";
        // This axis uses colors[2] because series 1 is third in the series list below, so
        // Highcharts gives it colour index 2. It is also drawn on the right because opposite is
        // true.
        s = s + "                color: Highcharts.getOptions().colors[2]\n";
        s = s + "            }\n";
        s = s + "        },\n";
        s = s + "        title: {\n";
        s = s + "text: " + zFields.graphSeriesName1 + ",\n";
        s = s + "            style: {\n";
        s = s + "                color: Highcharts.getOptions().colors[2]\n";
        s = s + "            }\n";
        s = s + "        },\n";
        s = s + "        opposite: true\n";
        // Secondary yAxis
        s = s + "        \t        }, { \n";
        // Grid lines are switched off on the second and third axes, so only the primary axis draws
        // a grid.
        s = s + "        gridLineWidth: 0,\n";
        s = s + "        title: {\n";
        s = s + "text: " + zFields.graphSeriesName2 + ",\n";
        s = s + "            style: {\n";
        s = s + "                color: Highcharts.getOptions().colors[0]\n";
        s = s + "            }\n";
        s = s + "        },\n";
        s = s + "        labels: {\n";
        s = s + "            format: '" + zFields.graph2ndFormatValue + " " + zFields.graph2ndValueSuffix + "',\n";
        s = s + "            style: {\n";
        s = s + "                color: Highcharts.getOptions().colors[0]\n";
        s = s + "            }\n";
        s = s + "        }\n";
        s = s + "  }\n";
            // ThirdyAxis
        s = s + ", { \n";
        s = s + "        gridLineWidth: 0,\n";
        s = s + "        title: {\n";
        s = s + "text: " + zFields.graphSeriesName3 + ",\n";
        s = s + "            style: {\n";
        s = s + "                color: Highcharts.getOptions().colors[1]\n";
        s = s + "            }\n";
        s = s + "        },\n";
        s = s + "        labels: {\n";
        s = s + "            format: '" + zFields.graph3rdFormatValue+ " " + zFields.graph3rdValueSuffix + "',\n";
        s = s + "            style: {\n";
        s = s + "                color: Highcharts.getOptions().colors[1]\n";
        s = s + "            }\n";
        s = s + "        },\n";
        s = s + "        opposite: true\n";
        s = s + "    }\n";
        s = s + "],\n";
        s = s + "    tooltip: {\n";
        s = s + "        shared: true\n";
        s = s + "    },\n";
        // LEGEND
        if (!zFields.graphpLegend.equals("")) {
            s = s + "legend: {\n";
            s = s + zFields.graphpLegend + "\n";
            s = s + "  },\n"; 
        } else {
            // When no legend body is given, a fixed floating vertical legend is placed 80 px right
            // and 55 px down from the top-left corner.
            s = s + "    legend: {\n";
            s = s + "        layout: 'vertical',\n";
            s = s + "        align: 'left',\n";
            s = s + "        x: 80,\n";
            s = s + "        verticalAlign: 'top',\n";
            s = s + "        y: 55,\n";
            s = s + "        floating: true,\n";
            // This falls back to white when no theme, or no theme legend colour, is defined.
            s = s + "        backgroundColor: (Highcharts.theme && Highcharts.theme.legendBackgroundColor) || '#FFFFFF'\n";
            s = s + "},\n"; }
            s = s + "series: [{\n";
        s = s + "name: " + zFields.graphSeriesName2 + ",\n";
        s = s + "            type: 'column',\n";
        s = s + "        yAxis: 1,\n";
        // The data fragment is followed by a comma and a tooltip here, so it must be a bare
        // property such as data: [...] without a trailing comma.
        s = s + zFields.graphseriesdata2 + ",\n";
        s = s + "        tooltip: {\n";
        // The suffix is written after a space. For example, mm gives the tooltip suffix ' mm'.
        s = s + "            valueSuffix: ' " + zFields.graph2ndValueSuffix + "'\n";
        s = s + "        }\n";
        s = s + " }\n";
            // 3rdgraph
            s = s + ", {\n";
        s = s + "name: " + zFields.graphSeriesName3 + ",\n";
        s = s + "        type: 'spline',\n";
        // yAxis: 2 binds this series to the third axis. Hiding markers and using a dashed line set
        // it apart from the solid spline.
        s = s + "        yAxis: 2,\n";
        s = s + zFields.graphseriesdata3 + ",\n";
            s = s + "        marker: {\n";
            s = s + "            enabled: false\n";
            s = s + "        },\n";
            s = s + "        dashStyle: 'shortdot',\n";
            s = s + "        tooltip: {\n";
            s = s + "            valueSuffix: ' " + zFields.graph3rdValueSuffix + "'\n";
            s = s + "        }\n";
            s = s + "        \t        }\n";
            s = s + ", {\n";
        // Series 1 sets no yAxis, so it is drawn against axis 0, the primary axis declared first.
        s = s + "name: " + zFields.graphSeriesName1 + ",\n";
        s = s + "        type: 'spline',\n";
        s = s + zFields.graphseriesdata1 + ",\n";
        s = s + "        tooltip: {\n";
        s = s + "            valueSuffix: ' " + zFields.graphpValueSuffix + "'\n";
        s = s + "        }\n";
        s = s + "  }]\n";
        s = s + "});\n";
        s = s + "});\n";
        s = s + "</script>";
        return s;
    }
	
	/**
	 * Draws a column chart on one y axis where up to three series stack per category, with totals
	 * shown above each stack.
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
		s += "\t$('#"+f.name+"').highcharts({\n";
		//chart
		s += "\t\tchart: {\n";
		s += "      \ttype: 'column'\n";
		s += "      },\n";
		//title
		s += "      title: {\n";
		// The title fragment is written followed by a comma.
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
			s+= "type:'category',";}//no category
		else{
			s+= f.graphXcategory+",\n";}//category
			
		s += f.graphXtitle+"\n";
		s += "        },\n";		
		//Yaxis
		s += "        yAxis: {\n";
		// A minimum of 0 makes every stack start at zero rather than at the lowest data value.
		s += "          min: 0,\n";
		s += "            title: {\n";
		s += f.graphYtitle+"\n";
		s += "           },\n";
		// stackLabels prints each category's stack total above its column.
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
		// The tooltip shows the hovered series value and the whole stack. For example, values 3
		// and 5 in one category show the series value and Total: 8.
		s += "\t\t\t\t\tpointFormat: '{series.name}: {point.y}<br/>Total: {point.stackTotal}'\n";
		s += "        },\n";
		//Plotoption
		s += "        plotOptions: {\n";
		s += "column: {\n";
		// Normal stacking adds the series values for each category on top of each other.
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
		// The first series is always written, even when its name is empty.
		s += f.graphseriesdata1+"\n";
		s += "\t        \t}\n";
		
		//second series, only when it has a name
		if(!f.graphSeriesName2.equals("")){	
			// The leading comma separates this entry from the one before it. This is why the first
			// series carries no trailing comma.
			s += ",{\n";
			s += " name: "+f.graphSeriesName2+",\n";
			s += f.graphseriesdata2+"\n";
			s += "  }\n";}
		
		//third series, only when it has a name
		if(!f.graphSeriesName3.equals("")){	
			// This test does not depend on series 2. A third series with an empty second name is
			// still appended directly after the first.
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
