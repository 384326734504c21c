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
		var tot = document.getElementsByName("xtotamt");
		for (var i = 0; i < tot.length; i++)
			tot[i].value = document.getElementById("xposamtval").value;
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
