package elrezo.zab;

// Graph and dashboard controller
public class zabGraphandDashboard {
    static String s = "";

    // Builds the Highcharts markup for a combined chart with three y axes:
    // a column series on the 2nd axis and spline series on the 3rd and 1st axes
    public static String comboMultiAxes(zabFields zFields) {
        s = "<figure " + zFields.embed + ">\n";
        s = s + "<div id=\"" + zFields.name + "\"></div>\n";
        s = s + "</figure>\n";
        s = s + "<script type=\"text/javascript\">\n";
        s = s + "$(function () {\n";
        // The name serves as both element id and jQuery selector, so it must be unique on the
        // page.
        s = s + "$('#" + zFields.name + "').highcharts({\n";
        s = s + "    chart: {\n";
        s = s + "        zoomType: 'xy'\n";
        s = s + "    },\n";
        s = s + "    title: {\n";
        // Title, subtitle, x settings, legend and series data are pasted in raw as option text.
        // Series names are pasted unquoted, so they must already be JavaScript literals.
        s = s + zFields.graphTitle + "\n";
        s = s + "    },\n";
        s = s + "    subtitle: {\n";
        s = s + zFields.graphSubTitle + "\n";
        s = s + "    },\n";
        s = s + "    xAxis: [{\n";
        // A literal "['']" marks an empty category list. A category axis is emitted instead, so
        // the x labels come from point names in the series data.
        if (zFields.graphXcategory.indexOf("['']") >= 0) {
            s = s + "type:'category',";
        } else {
            s = s + zFields.graphXcategory + ",\n";
        }
        s = s + zFields.graphXtitle + ",\n";
        s = s + "        crosshair: true\n";
        s = s + "    }],\n";
        // Primary yAxis
        s = s + "    yAxis: [{ \n";
        s = s + "        labels: {\n";
        // Format and suffix are joined by a space, e.g. "{value}" and "kg" give '{value} kg'.
        s = s + "            format: '" + zFields.graphpFormatValue + " " + zFields.graphpValueSuffix + "',\n";
        s = s + "            style: {\n";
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
            s = s + "    legend: {\n";
            s = s + "        layout: 'vertical',\n";
            s = s + "        align: 'left',\n";
            s = s + "        x: 80,\n";
            s = s + "        verticalAlign: 'top',\n";
            s = s + "        y: 55,\n";
            s = s + "        floating: true,\n";
            s = s + "        backgroundColor: (Highcharts.theme && Highcharts.theme.legendBackgroundColor) || '#FFFFFF'\n";
            s = s + "},\n"; }
            // With default colors, series take colors[0], [1], [2] in order, matching the axis
            // colors 0, 2nd; 1, 3rd; 2, primary. Reordering the series breaks that match.
            s = s + "series: [{\n";
        s = s + "name: " + zFields.graphSeriesName2 + ",\n";
        s = s + "            type: 'column',\n";
        // yAxis indexes are zero-based, so 1 binds this column series to the secondary axis, the
        // second entry in the yAxis array.
        s = s + "        yAxis: 1,\n";
        s = s + zFields.graphseriesdata2 + ",\n";
        s = s + "        tooltip: {\n";
        // The leading space makes the tooltip read "12 kg", not "12kg".
        s = s + "            valueSuffix: ' " + zFields.graph2ndValueSuffix + "'\n";
        s = s + "        }\n";
        s = s + " }\n";
            // 3rdgraph
            s = s + ", {\n";
        s = s + "name: " + zFields.graphSeriesName3 + ",\n";
        s = s + "        type: 'spline',\n";
        // Index 2 binds this spline to the third yAxis entry.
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
        // With no yAxis given, Highcharts puts this series on axis 0, the primary axis.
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
}
