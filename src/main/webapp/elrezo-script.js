/*
 * The program's own functions that its pages (zabDisplay.getHeader, the point of sale, the custom
 * and log-in screens) and the answers of the ajax servlets getHelp and getPOSTrnno call.
 */

// The forms post as they are (onsubmit="return submitIt(this)").
function submitIt(form) {
	return true;
}

// The activation form's onsubmit.
function submitit(form) {
	return true;
}

// The custom screen's Back link: its own href leads back to the list.
function myFunction() {
	return true;
}

// GETs the servlet with the name/value pairs and hands its answer, trimmed, to done.
function zabGet(servlet, pairs, done) {
	var q = [];
	for (var i = 0; i + 1 < pairs.length; i += 2)
		q.push(encodeURIComponent(pairs[i]) + "=" + encodeURIComponent(pairs[i + 1]));
	var x = new XMLHttpRequest();
	x.onload = function () {
		done(x.responseText.replace(/^\s+|\s+$/g, ""));
	};
	x.open("GET", servlet + "?" + q.join("&"));
	x.send();
}

// The invoice number field of the point of sale: while it is empty, a new number from getPOSTrnno,
// counted in xtrn under 'Sales Number', 'PS' and the user's warehouse.
function getpostrnno(field, id, user, wh) {
	var f = document.getElementById(field);
	if (f.value != "")
		return;
	zabGet("getPOSTrnno", ["xtype", "trnno", "trntype", "Sales Number", "trn", "PS", "wh", wh, "size", "4", "userid", user], function (t) {
		f.value = t;
	});
}

// Item code and quantity of the point of sale: Enter adds the line to the invoice; getPOSTrnno
// answers the invoice's lines, with its totals in the hidden xposamtval and xposvatamt.
function getkey(field, user) {
	var e = window.event;
	var dornum = document.getElementById("xdornum").value;
	var item = document.getElementById("xitem");
	var qty = document.getElementById("xqtyord");
	if (!e || e.keyCode != 13 || dornum == "" || item.value == "")
		return;
	zabGet("getPOSTrnno", ["xtype", "insertopdodetail", "xdornum", dornum, "xitem", item.value, "xqty", qty.value, "userid", user], function (t) {
		document.getElementById("opdodetail").innerHTML = t;
		document.getElementById("xtotamt").value = document.getElementById("xnetamt").value = document.getElementById("xposamtval").value;
		document.getElementById("xtotvat").value = document.getElementById("xposvatamt").value;
		item.value = "";
		qty.value = "1.00";
		item.focus();
	});
}

// A line of the invoice: its item, quantity and description back into the entry fields.
function pickItem(code, qty, desc) {
	document.getElementById("xitem").value = code;
	document.getElementById("xqtyord").value = qty;
	document.getElementById("xdesc").value = desc;
}

// The customer field of the point of sale: the rows of table that hold the field's value, from
// getHelp, shown under the field.
function getHelppos(linksql, fixed, field, fieldid, table, fields, order, select, zid, rows, nextfieldid) {
	zabGet("getHelp", ["linksql", linksql, "fixed", fixed, "fixedval", "", "xfieldval", field.value, "fieldid", fieldid,
		"table", table, "xfields", fields, "order", order, "select", select, "zid", zid, "rows", rows,
		"nextfieldid", nextfieldid, "caption", ""], function (t) {
		document.getElementById("search" + fieldid).innerHTML = t;
	});
}

// A row of getHelp's answer: its value into the field, the list closed; with a linksql, getDesc
// gives the next field the value's description.
function pickResult(val, fieldid, searchid, nextfieldid, zid, linksql, fixed, fixedval) {
	document.getElementById(fieldid).value = val;
	document.getElementById(searchid).innerHTML = "";
	var next = document.getElementById(nextfieldid);
	if (next == null)
		return;
	if (linksql == "" || linksql == "nolink")
		next.focus();
	else
		zabGet("getDesc", ["zid", zid, "fieldid", fieldid, "xfieldval", val, "linksql", linksql, "fixedfield", fixed, "fixedval", fixedval], function (t) {
			next.value = t;
		});
}

function changecolor(row) {
	row.style.backgroundColor = "#e2efba";
}

function backcolor(row) {
	row.style.backgroundColor = "";
}

// The Abnormal box of a lab result (zabCustomScreen): its state, 1 or 0, into the row's field
// through zabDataTableAjax, whose parameters the arguments are.
function clickedcheck(boxid, value, dataValue, user, pass, zid, table, pkey, id, datatype) {
	var box = document.getElementById(boxid);
	zabGet("zabDataTableAjax", ["id", id, "value", box.checked ? "1" : "0", "dataValue", dataValue, "user_id", user,
		"user_pass", pass, "zid", zid, "table", table, "pkey", pkey, "datatype", datatype], function (t) {});
}

// The rows of view for the business zid whose key column holds value, from getHelp, into the div;
// the select names the value as zvalue, so getHelp searches no other column.
function zabRows(div, view, zid, key, value, fields, captions, order, done) {
	zabGet("getHelp", ["zid", zid, "table", view, "xfields", fields, "caption", captions, "select", key + "=quotezvaluequote",
		"xfieldval", value, "fixed", "nolink", "fixedval", "", "order", order, "rows", "1000", "fieldid", div, "nextfieldid", "",
		"linksql", "nolink"], function (t) {
		document.getElementById(div).innerHTML = t;
		if (done)
			done();
	});
}

// The DO number's barcode, drawn by JsBarcode, above the bill's rows.
function billbarcode(div, dornum) {
	var svg = document.createElementNS("http://www.w3.org/2000/svg", "svg");
	document.getElementById(div).insertBefore(svg, document.getElementById(div).firstChild);
	JsBarcode(svg, dornum);
}

// The bill pages (zabCustomScreen billdetails, billsummary): a DO's lines, with its number's barcode.
function billreport(view, zid, dornum) {
	zabRows("billreportresult", view, zid, "xdornum", dornum, "xitem,xdesc,xqtyord,xrate,xlineamt", "Item,Description,Quantity,Rate,Amount", "xrow", function () {
		billbarcode("billreportresult", dornum);
	});
}

function billsummary(view, zid, dornum) {
	zabRows("billreportresult", view, zid, "xdornum", dornum, "xpatient,xdate,xdesc,xlineamt", "Patient,Date,Description,Amount", "xrow", function () {
		billbarcode("billreportresult", dornum);
	});
}

// The OPD prescription page: the items of the case's outpatient orders.
function prescription(view, zid, xcase) {
	zabRows("mmprescription", view, zid, "xcase", xcase, "xdesc,xgenericname,xdosageandadmin,xqtyord", "Medicine,Generic Name,Dosage,Quantity", "xdate,xrow");
}

// The stock pack page: the order's items with their current stock.
function mocurrentstockpack(view, zid, ordernum) {
	zabRows("mocurrentstockpack", view, zid, "xordernum", ordernum, "xitem,xwh,xqtyord,xinhand", "Item,Store,Ordered,In Hand", "xrow");
}

// The first column of the helplist popup: the picked value into the field of the page that opened
// the popup, which then closes.
function updateParent(link, field) {
	window.opener.document.getElementsByName(field)[0].value = link.textContent;
	window.close();
	return false;
}

// The OTP pages: the code that xusers.xotp holds goes by SMS to the mobile the page was made for,
// with the country code 88 the pages show, through zabAppAuthentication and the gateway account of
// casmsconfig; neither the code nor the number is in the page.
function otpfunction() {
	zabGet("zabAppAuthentication", ["otp", "send"], function (t) {});
}
