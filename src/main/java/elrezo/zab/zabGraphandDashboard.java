package elrezo.zab;

public class zabGraphandDashboard {
	
	static String s="";
	
	public static String dualAxes(zabFields zabFields) {
		
		// Plain assignment, so nothing from an earlier call carries over.
		s = "<figure " + zabFields.embed + ">\n";
		s = s + "<div id=\"" + zabFields.name + "\"></div>\n";		    
		s = s + "</figure>\n";
		s = s + "<script type=\"text/javascript\">\n";
		
		s = s + "$(function () {\n";
		s = s + "$('#" + zabFields.name + "').highcharts({\n";
		
		s = s + "  chart: {\n";
		s = s + "    zoomType: 'xy'\n";
		s = s + "  },\n";
		
		s = s + "  title: {\n";
		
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
			// Inserted as is and followed by a comma, so it must be one complete property.
			s = s + zabFields.graphXcategory + ",\n";
		}
		
		s = s + "    crosshair: true\n";

		s = s + "  }],\n";
		s = s + "  yAxis: [{\n";
		s = s + "    labels: {\n";
		// Format and suffix are joined by a space, so '{value}' and 'kg' give '{value} kg'.
		s = s + "            format: '" + zabFields.graphpFormatValue + " " + zabFields.graphpValueSuffix + "',\n";
		s = s + "      style: {\n";
		s = s + "       color: Highcharts.getOptions().colors[1]\n";
		s = s + "      }\n";
		s = s + "   },\n";
		s = s + "    title: {\n";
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
		
		if (zabFields.graphpLegend.equals(""))  {
			
		}
		else {
			s = s + "legend: {\n";
		    s = s + zabFields.graphpLegend + "\n";
		    s = s + "  },\n";			
		}
			
		// The column series comes first, so by default it takes colors[0] and the spline takes
		// colors[1]. These match the axis colors above.
		s = s + "  series: [{\n";
		s = s + "name: " + zabFields.graphSeriesName2 + ",\n";
		s = s + "    type: 'column',\n";
		// Binds the column series to the second, right-hand axis, titled graphSeriesName2. The
		// spline sets no yAxis, so it uses the first axis.
		s = s + "    yAxis: 1,\n";
		s = s + zabFields.graphseriesdata2 + "\n";
		
		if (zabFields.graphseries2datalabel.equals(""))  {
			
		}
		else {
			// Starts with a comma, so graphseriesdata2 must not end with one.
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
		
		if (zabFields.graphseries2datalabel.equals(""))  {
			
		}
		else {
			// Closes the dataLabels block opened above, after any style block. It uses the same
			// emptiness test so the braces stay balanced.
			s = s + "            }\n";
		}
		
		if (zabFields.graphSeries2DataToolTip.equals(""))  {
			
		}
		else {
			s = s + ",          tooltip: {\n";
			s = s + zabFields.graphSeries2DataToolTip + "\n";
			s = s + "            }\n";
		}
		
		s = s + "  }, {\n";
		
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
		
		if (zabFields.graphSeries1DataLabel.equals(""))  {
			
		}
		else {
			// Closes the spline's dataLabels block. It must use the same condition as its opening
			// or the script's braces go out of balance.
			s = s + "            }\n";
		
		}
		if (zabFields.graphSeries1DataToolTip.equals(""))  {
			
		}
		else {
			s = s + ",          tooltip: {\n";
			s = s + zabFields.graphSeries1DataToolTip + "\n";
			s = s + "            }\n";
		
		}
		s = s + "  }]\n";
		s = s + "});\n";
		s = s + "});\n";
		s = s + "</script>";
		

		return s;
	}

}
