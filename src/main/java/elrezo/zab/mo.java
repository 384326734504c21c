/*
 * Runs manufacturing-order work on top of the shared zabinfo gateway: it explodes bills of
 * material into order lines, moves an order through its status steps (release, kit, complete,
 * undo) and posts the matching inventory transactions. It also runs two material-planning passes
 * that rebuild mpmrpdetail for a plan, and turns the planned purchases into requisitions.
 * getResult picks one action from the command, and every action reads the current record through
 * zabinfo.get or the form fields. Writes go three ways: raw SQL through executeSql, wrapped
 * statements through getSqlResult, and command-line scripts (buffer, set, move, insert) through
 * zabDisplay.process. Status changes are made by makeHistory, which rewrites moord.xstatusmor and
 * the form's status field.
 */
package elrezo.zab;

import java.sql.Date;
import java.util.Calendar;

/**
 * Callers must call setData and setForm before getResult, because nearly every action reads id,
 * zabinfo and form.objects.
 */
public class mo implements zabInterface {
	// Instance Variables
	public zabInfo zabinfo = null;
	/**
	 * Kept by setField only; no method here reads it, and the scripts are always given a fresh
	 * zabFields instead.
	 */
	public zabFields field = null;
	/**
	 * Supplies the xplan, xdate, xmornum and xstatusmor field values, and takes the new status
	 * back from makeHistory and msundo.
	 */
	public zabForm form = null;
	/**
	 * The session's id, used in every " where zid = ..." filter and in each getTrn call; it stays
	 * null until setData runs.
	 */
	public String id = null;
	/**
	 * Closes quoted values in script set commands, as in set pordt.xcur="...".
	 */
	final static char DQUOTE = '\"';

	/**
	 * Must run first: id comes from the session held by zi, and the planning and requisition
	 * queries filter on it.
	 */
	public void setData(zabInfo zi) {
		zabinfo = zi;
		id = (String) zabinfo.ses.getAttribute("id");
	}

	public void setForm(zabForm zfrm) {
		form = zfrm;
	}

	public void setField(zabFields zfld) {
		field = zfld;
	}

	/**
	 * Returns the chosen action's message, or an empty string when no case matches.
	 */
	public String getResult(String command) {
		String s = "";
		// The command is parsed by Argument, and its characters a.c0, a.c1 and a.c2 drive the
		// nested switch below.
		Argument a = new Argument(command);
		switch (a.c0) {
		case 'c':
			s = complete();
			break;
		case 'e':
			s = explode();
			break;
		case 'g':
			s = greq();
			break;
		case 'k':
			s = kit();
			break;
		case 'm':
			// Under 'm', the second character picks the plan run ('r') or the MS-order actions
			// ('s'); anything else falls back to release.
			switch (a.c1) {
			case 'r':
				s = mrprun();
				break;
			case 's':
				switch (a.c2) {
				case 'e':
					s = msexplode();
					break;
				case 'm':
					s = msmrprun();
					break;
				case 'u':
					s = msundo();
					break;
				// An unknown third character after "ms" runs release, the same fallback as an
				// unknown second character.
				default:
					s = release();
				}
				break;
			default:
				s = release();
			}
			break;
		case 'r':
			s = release();
			break;
		case 's':
			s = stock();
			break;
		case 'u':
			s = undo();
			break;

		}
		return (s);
	}

	/**
	 * Builds the plan for manufacturing-order demand in two passes. The first writes one
	 * mpmrpdetail row per item and bucket, holding demand, supply and a running balance. The
	 * second covers each shortfall with a planned purchase that is offset by lead time.
	 */
	public String mrprun() {
		String fstatus = "";
		String lstatus = "";
		String s = "";
		String plan = zabDisplay.getField("xplan", form.objects).value;
		// Truncating the string form of today to its first ten characters gives a plain date, used
		// for the bucket filter below.
		Date today = new java.sql.Date(System.currentTimeMillis());
		today = zabTools.getDate(new StringBuilder().append(today).toString()
				.substring(0, 10));
		String where = new StringBuilder(" where zid = '").append(id).append(
				"' ").toString();

		// Every mpmrpdetail row of this plan is deleted without a zid filter, so each run rebuilds
		// the plan from scratch.
		String sql = new StringBuilder(
				"delete from mpmrpdetail where xplan = '").append(plan.replace("'", "''"))
				.append("'").toString();
		s = zabinfo.executeSql(sql);
		// Set up start and end status
		fstatus = zabinfo.getStatus("xstatusmor", 2);
		lstatus = zabinfo.getStatus("xstatusmor", 4);

		// Collect and insert demand
		sql = new StringBuilder("select distinct xitem from moodtview").append(
				where).append(" and moodtview.xstatusmor >= '").append(fstatus)
				.append("' and moodtview.xstatusmor < '").append(lstatus)
				.append("'").toString();
		// Only items that have demand in that status range are planned; with none, the run stops
		// after the delete.
		String[] item = zabinfo.getSqlValues(sql);
		if (item == null)
			return ("No MO/MS found");

		// Only buckets dated today or later are used; column 0 is the bucket key and column 1 is
		// its date, which closes the bucket's window.
		sql = new StringBuilder("select xbucket,xdate from mppdt").append(where)
				.append(" and xplan='").append(plan).append(
						"' and xdate >= '").append(today).append("'").toString();
		String[][] buckets = zabinfo.getSqlRows(sql);
		if (buckets == null)
			return ("No Bucket Defined");
		// avail is the running balance carried from bucket to bucket for the current item; savail
		// is that balance plus the bucket's supply.
		double avail = 0.0d;
		double demand = 0.0d;
		double supply = 0.0d;
		double savail = 0.0d;
		String lastItem = "";
		String newItem = "";
		String[] datarow = null;
		// Items form the outer loop, so each item's buckets are handled in order and the running
		// balance never mixes items.
		for (int k = 0; k < item.length; k++) {
			for (int i = 0; i < buckets.length; i++) {
				// Get item details
				sql = new StringBuilder("select xsup,xwh,xstype from caitem")
						.append(where).append(" and xitem='").append(item[k])
						.append("'").toString();
				// This caitem row supplies xsup, xwh and xstype to both inserts below.
				datarow = zabinfo.getSqlRow(sql);
				String[] sa = new String[13];

				newItem = item[k];
				if (newItem == null)
					newItem = "";
				// Because the items are distinct, this holds only at the first bucket of each
				// item, where the balance is reset and the header row is written.
				if (!newItem.equals(lastItem)) {
					// The opening balance is the total imstock.xinhand across all warehouses of
					// the item.
					avail = zabTools.getDouble(zabinfo.getSummaryValue(
							"imstock", "xinhand",
							new StringBuilder("xitem = '").append(item[k])
									.append("'").toString(), "sum").toString());
					lastItem = newItem;
					sa[0] = "buffer mpmrpdetail";
					sa[1] = new StringBuilder(
							"set mpmrpdetail.xsup=\"").append(datarow[0])
							.append("\"").toString();
					sa[2] = new StringBuilder(
							"set mpmrpdetail.xwh=\"").append(datarow[1]).append(
							"\"").toString();
					sa[3] = new StringBuilder("set mpmrpdetail.xstype=\"")
							.append(datarow[2]).append("\"").toString();
					sa[4] = new StringBuilder(
							"set mpmrpdetail.xplan=\"").append(plan).append(
							"\"").toString();
					sa[5] = new StringBuilder(
							"set mpmrpdetail.xitem=\"").append(item[k]).append(
							"\"").toString();
					// Each item gets an extra row at bucket 0 with a fixed early date and no
					// quantities, written before its real buckets.
					sa[6] = "set mpmrpdetail.xbucket=0";
					sa[7] = "set mpmrpdetail.xdate=\"2001-01-01\"";
					sa[8] = "insert mpmrpdetail";
					s = zabDisplay.process(sa, new zabFields(), zabinfo, form);
				}
				// The first bucket takes all purchase supply and order demand scheduled up to its
				// date, including overdue ones.
				if (i == 0) {
					supply = zabTools.getDouble(zabinfo.getSummaryValue(
							"poorddetail", "xqtyord-xqtygrn",
							new StringBuilder("xitem = '").append(item[k])
									.append(
											"' and poorddetail.xdatesch <= '")
									.append(buckets[i][1]).append("'")
									.toString(), "sum").toString());
					demand = zabTools.getDouble(zabinfo.getSummaryValue(
							"moodtview",
							"xqtyreq",
							new StringBuilder("xitem = '").append(item[k])
									.append("' and moodtview.xstatusmor >= '")
									.append(fstatus).append(
											"' and moodtview.xstatusmor < '")
									.append(lstatus).append(
											"' and moodtview.xdatesch <= '")
									.append(buckets[i][1]).append("'")
									.toString(), "sum").toString());
				} else {
					// A later bucket takes only what falls after the previous bucket's date and up
					// to its own, so no quantity counts twice.
					supply = zabTools.getDouble(zabinfo.getSummaryValue(
							"poorddetail",
							"xqtyord-xqtygrn",
							new StringBuilder("xitem = '").append(item[k])
									.append(
											"' and poorddetail.xdatesch > '")
									.append(buckets[i - 1][1]).append(
											"' and poorddetail.xdatesch <= '")
									.append(buckets[i][1]).append("'")
									.toString(), "sum").toString());
					demand = zabTools.getDouble(zabinfo.getSummaryValue(
							"moodtview", "xqtyreq",
							new StringBuilder("xitem = '").append(item[k])
									.append(
											"' and moodtview.xstatusmor >= '")
									.append(fstatus).append(
											"' and moodtview.xstatusmor < '")
									.append(lstatus).append(
											"' and moodtview.xdatesch > '")
									.append(buckets[i - 1][1]).append(
											"' and moodtview.xdatesch <= '")
									.append(buckets[i][1]).append("'")
									.toString(), "sum").toString());
				}
				// The row records the balance on entry to the bucket (xavail) and that balance
				// plus the bucket's supply (xqtysavl).
				sa[0] = "buffer mpmrpdetail";
				sa[1] = new StringBuilder("set mpmrpdetail.xsup=\"").append(
						datarow[0]).append("\"").toString();
				sa[2] = new StringBuilder("set mpmrpdetail.xwh=\"").append(
						datarow[1]).append("\"").toString();
				sa[3] = new StringBuilder("set mpmrpdetail.xstype=\"").append(
						datarow[2]).append("\"").toString();
				sa[4] = new StringBuilder("set mpmrpdetail.xplan=\"").append(
						plan).append("\"").toString();
				sa[5] = new StringBuilder("set mpmrpdetail.xitem=\"").append(
						item[k]).append("\"").toString();
				sa[6] = new StringBuilder("set mpmrpdetail.xbucket=\"").append(
						buckets[i][0]).append("\"").toString();
				sa[7] = new StringBuilder("set mpmrpdetail.xdate=\"").append(
						buckets[i][1]).append("\"").toString();
				sa[8] = new StringBuilder("set mpmrpdetail.xdemand=").append(
						demand).toString();
				sa[9] = new StringBuilder("set mpmrpdetail.xsupply=").append(
						supply).toString();
				sa[10] = new StringBuilder("set mpmrpdetail.xavail=").append(
						avail).toString();
				savail = avail + supply;
				sa[11] = new StringBuilder("set mpmrpdetail.xqtysavl=").append(
						savail).toString();
				sa[12] = "insert mpmrpdetail";
				s = zabDisplay.process(sa, new zabFields(), zabinfo, form);
				// Rolls the balance forward: with avail 100, demand 30 and supply 10, the row
				// shows 100 and 110 and the next bucket opens at 80.
				avail = avail - demand;
				avail = avail + supply;
			}
		}

		Date today2 = new java.sql.Date(System.currentTimeMillis());
		Date podate = new java.sql.Date(System.currentTimeMillis());
		long leadtime = 0;
		String targetbucket = "";
		String lead = "";
		double qtyspo = 0.0d;
		double qtysavl = 0.0d;
		String[] row = null;
		// Second pass: each item's shortfall rows (xdemand > xqtysavl) are handled one at a time
		// until the query finds none.
		for (int i = 0; i < item.length; i++) {

			sql = new StringBuilder(
					"select xbucket,xdate,xitem,xdemand,xsupply,xavail,xqtysavl from mpmrpdetail")
					.append(where).append(" and xplan='").append(plan).append(
							"' and xitem='").append(item[i]).append("'").append(
							" and xdemand > xqtysavl").toString();

			row = zabinfo.getSqlRow(sql);
			while (row != null) {
				// The shortfall to buy: demand 120 against xqtysavl 80 gives 40.
				qtyspo = zabTools.getDouble(row[3]) - zabTools.getDouble(row[6]);
				// Day Earlier
				sql = new StringBuilder(
						"select xleadf,xleadv,xleadt from caitem").append(where)
						.append(" and xitem='").append(item[i]).append("'")
						.toString();

				// Lead days = xleadf + xleadt + xleadv times the quantity; with 2, 1 and 0.05 for
				// 40 units that is 5. Without a caitem row, lead keeps its previous value.
				datarow = zabinfo.getSqlRow(sql);
				if (datarow != null) {
					lead = new StringBuilder().append(
							zabTools.getDouble(datarow[0])
									+ zabTools.getDouble(datarow[2])
									+ (zabTools.getDouble(datarow[1]) * qtyspo))
							.toString();
				}
				leadtime = zabTools.getLong(lead);
				// The order date is the shortfall bucket's date, taken from its first ten
				// characters, moved back by the lead days in milliseconds.
				podate = new Date(zabTools.getDate(
						new StringBuilder().append(row[1].substring(0, 10))
								.toString()).getTime()
						- leadtime * 24 * 60 * 60 * 1000);
				// xqtysavl is raised to equal xdemand, so this row stops matching the shortfall
				// query and the while loop can move on.
				qtysavl = zabTools.getDouble(row[6]) + qtyspo;
				sql = new StringBuilder("string,\"update mpmrpdetail set xqtysrec=").append(
						qtyspo).append(" , xqtysavl = ").append(qtysavl)
						.append(" where xitem = '").append(item[i]).append(
								"' and xplan = '").append(plan).append(
								"' and xbucket='").append(row[0]).append("'\"")
						.toString();
				Variant v = zabinfo.getSqlResult(sql);

				// The target is the latest bucket dated on or before the order date. If none
				// exists, targetbucket keeps its earlier value.
				sql = new StringBuilder("select xbucket from mpmrpdetail")
						.append(where).append(" and xplan='").append(plan)
						.append("' and xitem='").append(item[i]).append(
								"' and xdate <= '").append(podate).append(
								"' order by xdate desc").toString();

				datarow = zabinfo.getSqlRow(sql);
				if (datarow != null)
					targetbucket = new StringBuilder().append(datarow[0])
							.toString();
				// The planned purchase quantity is written into the target bucket; greq later
				// reads it from there.
				sql = new StringBuilder("string,\"update mpmrpdetail set xqtyspo=")
						.append(qtyspo).append(" where xitem = '").append(
								item[i]).append("' and xplan = '").append(plan)
						.append("' and xbucket='").append(targetbucket).append(
								"'\"").toString();
				v = zabinfo.getSqlResult(sql);

				sql = new StringBuilder("select xbucket,xqtysavl from mpmrpdetail")
						.append(where).append(" and xplan='").append(plan)
						.append("' and xitem='").append(item[i]).append(
								"' and xbucket > '").append(row[0]).append("'")
						.toString();

				// The bought quantity also raises xqtysavl of every later bucket of the item, so
				// one purchase can clear later shortfalls too.
				buckets = zabinfo.getSqlRows(sql);
				for (int j = 0; buckets != null && j < buckets.length; j++) {
					qtysavl = zabTools.getDouble(buckets[j][1]) + qtyspo;
					sql = new StringBuilder("string,\"update mpmrpdetail set xqtysavl = ")
							.append(qtysavl).append(" where xitem = '").append(
									item[i]).append("' and xplan = '").append(
									plan).append("' and xbucket='").append(
									buckets[j][0]).append("'\"").toString();

					v = zabinfo.getSqlResult(sql);

				}
				// Re-reading after each update lets the next shortfall see the raised balances.
				sql = new StringBuilder(
						"select xbucket,xdate,xitem,xdemand,xsupply,xavail,xqtysavl from mpmrpdetail")
						.append(where).append(" and xplan='").append(plan)
						.append("' and xitem='").append(item[i]).append("'")
						.append(" and xdemand > xqtysavl").toString();
				row = zabinfo.getSqlRow(sql);

			}
		}
		// Returns the last script or delete result, not a summary of the run.
		return (s);
	}

	/**
	 * The MS-order form of mrprun. Demand comes from msorderview with no status filter, buckets
	 * from mpbucketdetail starting at the form's xdate, the opening balance from imstock.xavail,
	 * and supply from xqtypur-xqtygrn.
	 */
	public String msmrprun() {
		String s = "";
		String fstatus = zabinfo.getStatus("xstatusmor", 2);
		String lstatus = zabinfo.getStatus("xstatusmor", 4);
		String plan = zabDisplay.getField("xplan", form.objects).value;
		// The start date comes from the form's xdate field rather than the clock, and is cut to
		// its first ten characters like in mrprun.
		Date today = zabTools.getDate(zabDisplay.getField("xdate", form.objects).value);
		today=zabTools.getDate(new StringBuilder().append(today).toString().substring(0,10));
		String where = new StringBuilder(" where zid = '").append(
				id).append("' ").toString();

		// As in mrprun, every row of the plan is deleted first, with no zid filter.
		String sql = new StringBuilder("delete from mpmrpdetail where xplan = '").append(plan.replace("'", "''"))
				.append("'").toString();
		s = zabinfo.executeSql(sql);

		// Every item in msorderview for this zid is planned; no status range is applied.
		sql = new StringBuilder("select distinct xitem from msorderview").append(
				where).toString();
		String[] item = zabinfo.getSqlValues(sql);
		if (item == null)
			return ("No MS found");
		sql = new StringBuilder("select xbucket,xdate from mpbucketdetail").append(where).append(" and xplan='").append(plan)
				.append("' and xdate >= '").append(today)
				.append("'").toString();
		String[][] buckets = zabinfo.getSqlRows(sql);
		if (buckets == null)
			return ("No Bucket Defined");
		double avail = 0.0d;
		double demand = 0.0d;
		double supply = 0.0d;
		double savail = 0.0d;
		String lastItem = "";
		String newItem = "";
		String[] datarow = null;
		for (int k = 0; k < item.length; k++) {
			for (int i = 0; i < buckets.length; i++) {
				// Get item details
				sql = new StringBuilder("select xcus,xwh,xstype from caitem").append(where)
						.append(" and xitem='").append(item[k]).append("'").toString();				

				datarow = zabinfo.getSqlRow(sql);
				String[] sa = new String[13];

				newItem = item[k];
				if (newItem == null)
					newItem = "";
				if (!newItem.equals(lastItem)) {
					// The opening balance uses imstock.xavail summed over all warehouses of the
					// item.
					avail = zabTools.getDouble(zabinfo.getSummaryValue(
							"imstock", "xavail",
							new StringBuilder("xitem = '").append(item[k])
							.append("'").toString(), "sum").toString());
					lastItem = newItem;
					sa[0] = "buffer mpmrpdetail";
					sa[1] = new StringBuilder("set mpmrpdetail.xcus=\"").append(
							datarow[0]).append("\"").toString();
					sa[2] = new StringBuilder("set mpmrpdetail.xwh=\"").append(
							datarow[1]).append("\"").toString();
					sa[3] = new StringBuilder("set mpmrpdetail.xstype=\"")
					.append(datarow[2]).append("\"").toString();
					sa[4] = new StringBuilder("set mpmrpdetail.xplan=\"").append(
							plan).append("\"").toString();
					sa[5] = new StringBuilder("set mpmrpdetail.xitem=\"").append(
							item[k]).append("\"").toString();
					sa[6] = "set mpmrpdetail.xbucket=0";
					sa[7] = "set mpmrpdetail.xdate=\"2001-01-01\"";
					sa[8] = "insert mpmrpdetail";
					s = zabDisplay.process(sa, new zabFields(), zabinfo, form);
				}
				// The bucket windows work as in mrprun: all supply and demand up to the first
				// date, then only what falls between consecutive dates.
				if (i == 0) {
					supply = zabTools.getDouble(zabinfo.getSummaryValue(
							"poorddetail", "xqtypur-xqtygrn",
							new StringBuilder("xitem = '").append(item[k])
							.append(
									"' and poorddetail.xdatesch <= '").append(buckets[i][1]).append(
											"'").toString(), "sum").toString());
					demand = zabTools.getDouble(zabinfo.getSummaryValue(
							"msorderview", "xqtyreq",
							new StringBuilder("xitem = '").append(item[k])
							.append("' and msorderview.xdatesch <= '")
							.append(buckets[i][1]).append("'")
							.toString(), "sum").toString());
				} else {
					supply = zabTools.getDouble(zabinfo.getSummaryValue(
							"poorddetail",
							"xqtypur-xqtygrn",
							new StringBuilder("xitem = '").append(item[k])
							.append(
									"' and poorddetail.xdatesch > '").append(buckets[i-1][1]).append(
											"' and poorddetail.xdatesch <= '").append(buckets[i][1]).append("'").toString(),
											"sum").toString());
					demand = zabTools.getDouble(zabinfo.getSummaryValue(
							"msorderview", "xqtyreq",
							new StringBuilder("xitem = '").append(item[k])
							.append("' and msorderview.xdatesch > '").append(buckets[i-1][1]).append(
									"' and msorderview.xdatesch <= '").append(buckets[i][1]).append
									("'").toString(),
									"sum").toString());
				}
				sa[0] = "buffer mpmrpdetail";
				sa[1] = new StringBuilder("set mpmrpdetail.xcus=\"").append(datarow[0]).append("\"").toString();
				sa[2] = new StringBuilder("set mpmrpdetail.xwh=\"").append(datarow[1]).append("\"").toString();
				sa[3] = new StringBuilder("set mpmrpdetail.xstype=\"").append(datarow[2]).append("\"").toString();
				sa[4] = new StringBuilder("set mpmrpdetail.xplan=\"").append(plan).append("\"").toString();
				sa[5] = new StringBuilder("set mpmrpdetail.xitem=\"").append(item[k]).append("\"").toString();
				sa[6] = new StringBuilder("set mpmrpdetail.xbucket=\"").append(buckets[i][0]).append("\"").toString();
				sa[7] = new StringBuilder("set mpmrpdetail.xdate=\"").append(buckets[i][1]).append("\"").toString();
				sa[8] = new StringBuilder("set mpmrpdetail.xdemand=").append(demand).toString();
				sa[9] = new StringBuilder("set mpmrpdetail.xsupply=").append(supply).toString();
				sa[10] = new StringBuilder("set mpmrpdetail.xavail=").append(avail).toString();
				// The balance rolls forward as in mrprun: each row shows the balance on entry plus
				// the bucket's supply.
				savail=avail+supply; 
				sa[11] = new StringBuilder("set mpmrpdetail.xqtysavl=").append(savail).toString();
				sa[12] = "insert mpmrpdetail";
				s = zabDisplay.process(sa, new zabFields(), zabinfo, form);
				avail=avail-demand;
				avail=avail+supply;
			}
		}

		Date today2 = new java.sql.Date(System.currentTimeMillis());
		Date podate = today;
		long leadtime = 0;
		String targetbucket = "";
		String lead = "";
		double qtyspo = 0.0d;
		double qtysavl=0.0d;
		String[] row = null;
		for (int i = 0; i < item.length; i++) {

			// Unlike mrprun, the bucket-0 header rows are left out of the shortfall search by
			// xbucket<>0.
			sql = new StringBuilder(
					"select xbucket,xdate,xitem,xdemand,xsupply,xavail,xqtysavl from mpmrpdetail")
					.append(where).append(" and xplan='").append(plan).append(
							"' and xbucket<>0 and xitem='").append(item[i]).append("'").append
							(" and xdemand > xqtysavl").toString();

			row = zabinfo.getSqlRow(sql);
			while (row != null) {
				qtyspo = zabTools.getDouble(row[3]) - zabTools.getDouble(row[6]);
				// Prints the shortfall row's bucket, date, item, demand, xqtysavl and quantity to
				// standard error.
				System.err.println(
						new StringBuilder().append(row[0])
						.append(" ").append(row[1]).append(" ").append(row[2]).append(" ")
						.append(row[3]).append(" ").append(row[6]).append(" ")
						.append(qtyspo)
						.toString()
				);
				// Day Earlier
				sql = new StringBuilder("select xleadf,xleadv,xleadt from caitem").append(where)
						.append(" and xitem='").append(item[i]).append("'").toString();

				datarow = zabinfo.getSqlRow(sql);
				if (datarow!=null) {
					lead = new StringBuilder()
							.append(zabTools.getDouble(datarow[0])
									+ zabTools.getDouble(datarow[2])
									+ (zabTools.getDouble(datarow[1]) * qtyspo))
									.toString();
				}
				// The order date and the target-bucket, xqtysavl and later-bucket updates work as
				// in mrprun.
				leadtime = zabTools.getLong(lead);
				podate = new Date(zabTools.getDate(
						new StringBuilder().append(row[1].substring(0, 10)).toString()).getTime()
						- leadtime * 24 * 60 * 60 * 1000);
				qtysavl=zabTools.getDouble(row[6])+qtyspo;		
				sql = new StringBuilder("string,\"update mpmrpdetail set xqtysrec=").append
				(qtyspo).append(" , xqtysavl = ").append(qtysavl)
				.append(" where xitem = '").append(item[i]).append("' and xplan = '")
				.append(plan).append("' and xbucket='").append(row[0]).append("'\"").toString();

				Variant v = zabinfo.getSqlResult(sql);

				sql = new StringBuilder("select xbucket from mpmrpdetail").append(where).append(" and xplan='").append
				(plan).append("' and xitem='")
				.append(item[i]).append("' and xdate <= '").append(podate).append("' order by xdate desc").toString();

				datarow = zabinfo.getSqlRow(sql);
				if (datarow != null)
					targetbucket = new StringBuilder().append(datarow[0]).toString();
				sql = new StringBuilder("string,\"update mpmrpdetail set xqtyspo=").append(qtyspo)
				.append(" where xitem = '").append(item[i]).append("' and xplan = '").append(plan)
				.append("' and xbucket='").append(targetbucket).append("'\"").toString();

				v = zabinfo.getSqlResult(sql);

				sql = new StringBuilder("select xbucket,xqtysavl from mpmrpdetail").append(where).append(" and xplan='").append
				(plan).append("' and xitem='").append(item[i])
				.append("' and xbucket > '").append(row[0]).append("'").toString();

				buckets = zabinfo.getSqlRows(sql);
				for (int j = 0; buckets != null && j < buckets.length; j++) {	
					qtysavl = zabTools.getDouble(buckets[j][1]) + qtyspo;
					sql = new StringBuilder("string,\"update mpmrpdetail set xqtysavl = ")
					.append(qtysavl).append(" where xitem = '").append(item[i])
					.append("' and xplan = '").append(plan).append("' and xbucket='")
					.append(buckets[j][0]).append("'\"").toString();

					v = zabinfo.getSqlResult(sql);

				}
				sql = new StringBuilder(
						"select xbucket,xdate,xitem,xdemand,xsupply,xavail,xqtysavl from mpmrpdetail")
						.append(where).append(" and xplan='").append(plan).append(
								"' and xbucket<>0 and xitem='").append(item[i]).append("'").append
								(" and xdemand > xqtysavl").toString();
				// The loop ends once no bucket of the item shows demand above xqtysavl.
				row = zabinfo.getSqlRow(sql);

			}
		}
		return(s);
	}

	/**
	 * Turns the planned purchases (xqtyspo > 0) of the form's plan into requisitions. Each
	 * supplier gets one header, and each row becomes a detail line; the result is HTML links plus
	 * any line messages.
	 */
	public String greq() {
		String s = "";
		String plan = zabDisplay.getField("xplan", form.objects).value;
		String where = new StringBuilder(" where zid = '").append(
				id).append("' ").toString();
		// Get planned purchase quantities
		String sql = new StringBuilder("select xsup,xitem,xqtyspo,xdate from mpmrpdetail")
				.append(where).append(" and xplan = '").append(plan).append("' and xqtyspo > 0 ")
				.append(" order by xsup").toString();
		String[][] rows = zabinfo.getSqlRows(sql);
		String poreqnum = "";
		if (rows == null)
			return ("");
		// "Start" as the first value makes the first row open a header. Because the rows are
		// sorted by xsup, each supplier's rows come together and open exactly one header.
		String sup = "Start";
		double qty = 0.0d;
		int l = 0;
		for (int i = 0; i < rows.length; i++) {
			String newSup = rows[i][0];
			if (newSup == null)
				newSup = "";
			if (!newSup.equals(sup)) { // We know that supplers are grouped
				// Not the same supplier
				sup = newSup;
				// createReqHeader returns "number*message"; with no '*' the run stops. A message
				// longer than one character also stops it and is returned.
				String x = createReqHeader(sup);
				int k = x.indexOf('*');
				if (k < 0)
					return (new StringBuilder(s).append("<p>Cannot create PO for ").append(rows[i][1]).toString());
				poreqnum = x.substring(0, k);
				x = x.substring(k + 1);
				if (x.length() > 1)
					return (new StringBuilder(s).append(x).toString());
				s = new StringBuilder(s).append(
						"<p>PO number <a href=/login?screen=poreqheader&command=Show&xporeqnum=").append(poreqnum).append(
								">").append(poreqnum).append("</a>").append(
										" Created").toString();
			}
			qty = zabTools.getDouble(rows[i][2]);
			// The row index passed in is i over all rows, so line numbers run on across suppliers:
			// the third row overall gets xrow 30 even when it opens a new header.
			String x = createReqDetail(rows[i][1], qty, poreqnum, i,
					rows[i][3]);
			s = new StringBuilder(s).append(x).toString();
		}
		return (s);
	}

	/**
	 * Creates a poreq header through one script. With a supplier, the currency data comes from
	 * casup; without one, the base currency is used at an exchange rate of 1. Returns the new
	 * number, a '*' and the script result.
	 */
	public String createReqHeader(String sup) {
		// create Header
		String trn = "PORQ";
		String cur = "";
		double exch = 0.0d;
		if (trn == null || trn.equals(""))
			trn = "PO--";
		// The requisition number comes from getTrn under "Requisition" with prefix trn and length
		// argument 10.
		String poreqnum = zabinfo.getTrn(id, "Requisition", trn, 10);
		// The move commands below name xsup and xrow, so these globals are put in place before the
		// script runs.
		zabinfo.globals.put("xsup", sup);
		zabinfo.globals.put("xrow", "10");
		String[] sa = new String[16];
		sa[0] = "buffer poreq";
		sa[1] = new StringBuilder("set poreq.xporeqnum=\"").append(poreqnum).append("\"").toString();
		// Slots left unset stay null in the array given to process: slots 2, 4 and 8 to 15 when
		// there is no supplier, and slot 6 when there is one.
		if (!sup.equals(""))
			sa[2] = "move poreq=casup(xsup)";
		sa[3] = new StringBuilder("set poreq.xsup=\"").append(sup).append("\"").toString();
		if (!sup.equals("")) {
			sa[4] = new StringBuilder("set poreq.xorg=casup.xorg(\"xsup ='")
			.append(sup).append("'").append(DQUOTE).append(")").toString();
			// The exchange rate comes from two lookups, the supplier's currency in casup and then
			// that currency's xexch in xcur.
			exch = zabTools.getDouble(new StringBuilder().append(
					zabinfo.getLookupValue("xcur.xexch(xcur = '" +
							zabinfo.getLookupValue("casup.xcur(xsup = '" + sup + "')") + "')")).toString());
			sa[5] = new StringBuilder("set poreq.xexch=").append(exch).toString();
		}
		else {
			cur = new StringBuilder().append(zabinfo.getLookupValue
					("xlocals.xname(xtypelocal = 'Base Currency')")).toString();
			sa[5] = "set poreq.xexch=1";
			sa[6] = new StringBuilder("set poreq.xcur=\"").append(cur).append("\"").toString();
		}            

		sa[7] = "insert poreq";
		// The poreqsup and poreqdep rows are added only for a named supplier, copied from casup
		// and from the cadep row selected by xrow.
		if (!sup.equals("")) {
			sa[8] = "buffer poreqsup";
			sa[9] = "move poreqsup=casup(xsup)";
			sa[10] = new StringBuilder("set poreqsup.xporeqnum=\"").append(poreqnum).append("\"").toString();
			sa[11] = "insert poreqsup";
			sa[12] = "buffer poreqdep";
			sa[13] = "move poreqdep=cadep(xrow)";
			sa[14] = new StringBuilder("set poreqdep.xporeqnum=\"").append(poreqnum).append("\"").toString();
			sa[15] = "insert poreqdep";
		}
		String s = zabDisplay.process(sa, new zabFields(), zabinfo, form);  
		return (new StringBuilder(poreqnum).append("*").append(s).toString());
	}
	/**
	 * Adds one pordt line to requisition poreqnum. The price comes from a supplier contract if one
	 * is in force today, else from the item's standard cost; it is converted into the header's
	 * currency as rate.
	 */
	public String createReqDetail(String item, double qty, String poreqnum, int row, String sdate) {
		double disc = 0.0d, margin = 0.0d, comm = 0.0d, price = 0.0d, rate = 0.0d;
		String extension = "", extname = "", code = "", cur = "";
		String where = new StringBuilder(" where zid = '").append(
				id).append("' ").toString();
		Date today = new java.sql.Date(System.currentTimeMillis());
		today = zabTools.getDate(new StringBuilder().append(today).toString().substring(0,10));
		// Only the first ten characters of sdate are kept, so the bucket date string must be at
		// least that long.
		Date schdate = zabTools.getDate(new StringBuilder().append(sdate).toString().substring(0,10));
		System.err.println("sdate :"+sdate);
		System.err.println("schdate :"+schdate);
		String pricebasis = "";
		double exch = 0.0d, exchbuy = 0.0d;
		String sup = "";
		String[] results = null;

		// get currency and exchange
		results = zabinfo.getSqlRow("select xsup,xcur,xexch from poreq" + where + " and xporeqnum = '" + poreqnum + "'");
		if (results != null) {
			if (results[0] != null)
				sup = results[0];
			if (results[1] != null)
				cur = results[1];
			if (results[2] != null)
				exch = zabTools.getDouble(results[2]);	
		}   
		// Now Check Supplier Contracts
		results = zabinfo.getSqlRow("select xcur, xprice from poprc" + where 
				+ " and xitem = '" + zabTools.unQuote(item) + "' and xsup = '" + sup + "' and xproj = '' and xdateeff <= '" + today + "' and xdateexp >= '" + today 
				+ "'");
		if (results != null) {
			pricebasis = "Supplier Contract";
		}
		String curprice = "";
		exchbuy = 1.0d;
		disc = 0.0d;
		margin = 0.0d;
		comm = 0.0d;
		String pricecat = "";
		if (!pricebasis.equals("")) { // Supplier contract price
			if (results[0] != null)
				curprice = results[0];
			if (results[1] != null)
				price = zabTools.getDouble(results[1]);

			// Picks the discount of the smallest quantity break at or above qty: for qty 40 with
			// breaks 10, 50 and 100 it takes 50.
			results = zabinfo.getSqlRow("select xdisc from poprd" + where 
					+ " and xsup = '" + sup + "' and xproj = '' and xqty >= '" + qty + "' order by xqty");
			if (results != null && results[0] != null)
				disc = zabTools.getDouble(results[0]);
		}
		// Without a contract, the item's standard cost is used, but only when it is above zero;
		// margin and commission come from the podis break for its price category.
		if (pricebasis.equals("")) { // No supplier contract
			results = zabinfo.getSqlRow("select xcurcost,xstdcost,xpricecat from caitem" + where 
					+ " and xitem = '" + item + "'");
			if (results != null) { // get standard cost and margin
				if (results[0] != null)
					curprice = results[0];
				if (results[1] != null)
					price = zabTools.getDouble(results[1]);
				if (results[2] != null)
					pricecat = results[2];
				if (price > 0.0d) {
					pricebasis = "Standard Cost";
					results = zabinfo.getSqlRow("select xmargin,xcomm from podis" + where 
							+ " and xpricecat = '" + pricecat + "' and xqty >= '" + qty + "' order by xqty");
					if (results != null) { // sales margin , comission
						if (results[0] != null)
							margin = zabTools.getDouble(results[0]);
						if (results[1] != null)
							comm = zabTools.getDouble(results[1]);
					}
				}
			}
		}

		// With neither source, price stays 0 and the line is marked Undefined.
		if (pricebasis.equals("")) // No price basis for purchasing
			pricebasis = "Undefined";
		if (curprice.equals(""))
			curprice = cur;
		// Find exchbuy
		results = zabinfo.getSqlRow("select xexchbuy from xcur" + where + " and xcur = '" + curprice + "'");
		if (results != null && results[0] != null)
			exchbuy = zabTools.getDouble(results[0]);
		if (exchbuy <= 0.0d)
			exchbuy = 1.0d;
		// Converts into the header's currency: price 10, exchbuy 1.5 and header exch 3 give a rate
		// of 5.
		rate = price * exchbuy / exch;
		// xitem goes into the globals for the caitem move command in slot 1.
		zabinfo.globals.put("xitem", item);
		String[] sa = new String[26];
		sa[0] = "buffer pordt";
		sa[1] = "move pordt=caitem(xitem)";
		sa[2] = new StringBuilder("set pordt.xporeqnum=\"").append(poreqnum).append("\"").toString();
		// Line numbers step by ten from the row index: index 0 gives 10 and index 2 gives 30.
		sa[3] = new StringBuilder("set pordt.xrow=").append((row + 1) * 10).toString();
		sa[4] = new StringBuilder("set pordt.xqtyord=").append(qty).toString();
		sa[5] = new StringBuilder("set pordt.xstatuspdt=\"").append(zabinfo.
				getStatus("xstatuspdt", 2)).append(DQUOTE).toString();
		sa[6] = new StringBuilder("set pordt.xitem=\"").append(item).append(DQUOTE).toString();
		sa[7] = new StringBuilder("set pordt.xcode=\"").append(item).append(DQUOTE).toString();
		sa[8] = new StringBuilder("set pordt.xrate=").append(rate).toString();
		sa[9] = new StringBuilder("set pordt.xcur=\"").append(cur).append(DQUOTE).toString();
		sa[10] = new StringBuilder("set pordt.xpricebasis=\"").append(pricebasis).append(DQUOTE).toString();
		sa[11] = new StringBuilder("set pordt.xcurprice=\"").append(curprice).append(DQUOTE).toString();
		sa[12] = new StringBuilder("set pordt.xexch=").append(exch).toString();
		sa[13] = new StringBuilder("set pordt.xexchbuy=").append(exchbuy).toString();
		sa[14] = new StringBuilder("set pordt.xprice=").append(price).toString();
		sa[15] = new StringBuilder("set pordt.xrate=").append(rate).toString();
		sa[16] = new StringBuilder("set pordt.xdisc=").append(disc).toString();
		sa[17] = new StringBuilder("set pordt.xmargin=").append(margin).toString();
		sa[18] = new StringBuilder("set pordt.xcomm=").append(comm).toString();
		sa[19] = new StringBuilder("set pordt.xratesys=").append(rate).toString();
		sa[20] = new StringBuilder("set pordt.xdiscsys=").append(disc).toString();
		sa[21] = new StringBuilder("set pordt.xmarginsys=").append(margin).toString();
		sa[22] = new StringBuilder("set pordt.xcommsys=").append(comm).toString();
		// The bucket date is used as both the required date and the scheduled date.
		sa[23] = new StringBuilder("set pordt.xdatereq=\"").append(schdate).append(DQUOTE).toString();
		sa[24] = new StringBuilder("set pordt.xdatesch=\"").append(schdate).append(DQUOTE).toString();
		sa[25] = "insert pordt";
		String s = zabDisplay.process(sa, new zabFields(), zabinfo, form);  
		// An empty script result is replaced by an item label, which greq appends to its output.
		if (s.equals(""))
			return(new StringBuilder("For Item (").append(item).append(")").toString());
		return (s);
	}
	/**
	 * Only when the status differs, writes it to moord and to the form's status field. It returns
	 * an empty string in every case, so callers that append it add nothing.
	 */
	public String makeHistory(String statusmor, String statusold, String mornum, String msg) {
		String s = "";
		if (!statusmor.equals(statusold)) {
			String sql = new StringBuilder("string,\"update moord set xstatusmor='").append(statusmor).append
			("' where xmornum = '").append(mornum).append("'\"").toString();       
			Variant v = zabinfo.getSqlResult(sql);
			zabFields f = zabDisplay.getField("xstatusmor", form.objects);
			f.value = statusmor;
			String m = new StringBuilder("type=\"MO\";;object=\"").append(mornum).append("\";;action=\"MO Status Change\";;status=\"")
			.append(statusold).append("\";;new=\"").append(statusmor).append("\";;message=\"")
			.append(msg).append("\" ").toString();
		}
		return (s);
	}
	/**
	 * Completes an order whose status starts with index 4. It issues each component's kitted
	 * quantity, receives the finished quantity valued at the cost of those issues, records xqtycom
	 * and moves the status to index 5.
	 */
	public String complete() {
		String s = "";
		String mornum = zabinfo.get("xmornum");
		String statusmor = zabinfo.get("xstatusmor");
		String statusold = statusmor;
		String item = "", wh = "";
		double qty = 0.0d, avail = 0.0d;
		String[] dataRow = null;
		String[][] detailRows = null;
		String sql = null;
		int row = 0;

		// Check if complete possible
		sql = new StringBuilder("select xitem,xwh,xrow,xqtykit from moodt where xmornum = '").append(mornum).append("'").toString();
		detailRows = zabinfo.getSqlRows(sql);
		// Every line must show free stock (in hand less the open, work-order and transfer columns)
		// of zero or more in its warehouse; the first line below zero stops the run with a
		// message.
		if (detailRows != null && detailRows[0] != null ) {
			for (int i = 0; i < detailRows.length; i++) {
				item = detailRows[i][0];
				wh = detailRows[i][1];
				row = zabTools.getInt(detailRows[i][2]);
				qty = zabTools.getDouble(detailRows[i][3]);
				//				Find available stock
				sql = new StringBuilder("select (xinhand-xopalc-xopdor-xwokit-xtoout) from imstock where xitem = '")
				.append(item).append("' and xwh = '").append(wh).append("'").toString();
				dataRow = zabinfo.getSqlRow(sql);
				// A missing row or empty value counts as 0 available, which passes this check.
				if (dataRow != null && dataRow[0] != null && !dataRow[0].equals("")) {
					avail = zabTools.getDouble(dataRow[0]);
				} else {
					avail = 0.0D;
				}
				if (avail >= 0) {
					continue;
				} else {
					return (new StringBuilder("<p>Not enough Stock for ").append(item).append
							(" in Warehouse ").append(wh).toString());
				} 	
			}
		}


		// In any other status, the check above still runs but nothing is issued or received, and
		// an empty string is returned.
		if (statusold.startsWith(zabinfo.getStatus("xstatusmor", 4))) {
//			Issue Stock
			sql = new StringBuilder("select xitem,xwh,xqtykit,xrow from moodt where xmornum = '").append(mornum).append("'").toString();
			detailRows = zabinfo.getSqlRows(sql);
			if (detailRows != null && detailRows[0] != null ) {
				for (int i = 0; i < detailRows.length; i++) {
					row = zabTools.getInt(detailRows[i][3]);
					item = detailRows[i][0];
					wh = detailRows[i][1];
					qty = zabTools.getDouble(detailRows[i][2]);	
					//						Get type for costing	 
					String costType = new StringBuilder().append(zabinfo.getSystemValue(new StringBuilder("#prop(xcodes.xprops(\"xtype = 'Item Group' and xcode = '"
							).append(zabinfo.getLookupValue(new StringBuilder("caitem.xgitem(xitem = '"
									).append(item).append("')").toString())).append("'").append(DQUOTE).
									append("),").append(DQUOTE).append("costing").append(DQUOTE).append(")").toString())).toString();
					s = "";
					issueStock("MOIC", "Component Used", row, qty, null, item, wh, costType);	
				}
			}
			// After the component loop, item, wh and qty are reloaded from the order header for
			// the finished-goods receipt.
			item = zabinfo.get("xitem");
			wh = zabinfo.get("xwh");
			qty = zabTools.getDouble(zabinfo.get("xqtyprd"));
			// The receipt value is the sum of xval over this order's transactions with xsign below
			// zero, which includes the component issues just posted.
			double totval = zabTools.getDouble(zabinfo.getSummaryValue("imtrn", 
					"xval", new StringBuilder("xdocnum = '").append(mornum).append("' and xsign < 0").toString(), "sum").toString());
			receiveStock("MORF", "Finished Goods Received", 0, qty, "", item, wh, totval);
			sql = new StringBuilder("string,\"update moord set xqtycom=").append(qty).append(" where xmornum = '").
			append(mornum).append("'\"").toString();
			Variant v = zabinfo.getSqlResult(sql);
			statusmor = zabinfo.getStatus("xstatusmor", 5);	
			s = new StringBuilder(s).append(makeHistory(statusmor, statusold, mornum, 
					new StringBuilder("MO ").append(mornum).append(" Completed.").toString())).toString();

		}
		return (s);
	}
	/**
	 * Kits an order whose status starts with index 3 or 4. Once every line passes the stock check,
	 * each line's xqtykit is raised to its required quantity and the status becomes index 4.
	 */
	public String kit() {

		String s = "";
		String mornum = zabinfo.get("xmornum");
		String statusmor = zabinfo.get("xstatusmor");
		String item = "", wh = "";
		double qty = 0.0d, avail = 0.0d;
		String[] dataRow = null;
		String[][] detailRows = null;
		String sql = null;
		int row = 0;
		
		//Check if Kitting Possible
		
		sql = new StringBuilder("select xitem,xwh,xrow,xqtyreq from moodt where xmornum = '").append(mornum).append("'").toString();
		detailRows = zabinfo.getSqlRows(sql);
		if (detailRows != null && detailRows[0] != null ) {
			for (int i = 0; i < detailRows.length; i++) {
				 	item = detailRows[i][0];
					wh = detailRows[i][1];
				    row = zabTools.getInt(detailRows[i][2]);
				    qty = zabTools.getDouble(detailRows[i][3]);
//				    Check if stock available
				    sql = new StringBuilder("select (xinhand-xopalc-xopdor-xwokit-xtoout) from imstock where xitem = '")
					.append(item).append("' and xwh = '").append(wh).append("'").toString();
				    dataRow = zabinfo.getSqlRow(sql);
				    if (dataRow != null && dataRow[0] != null && !dataRow[0].equals("")) {
					    avail = zabTools.getDouble(dataRow[0]);
				    } else {
					    avail = 0.0D;
				    }
				    // Unlike complete, this check needs the free stock to cover the line's
				    // required quantity: 12 required against 10 free stops the run.
				    if (avail-qty >= 0) {
				    	continue;
				    } else {
				    	return (new StringBuilder("<p>Not enough Stock for ").append(item).append(" in Warehouse ").append(wh).toString()); 
				    }		
				}
		}
		
		String statusold = statusmor;
		item = zabinfo.get("xitem");
		wh = zabinfo.get("xwh");
		qty = zabTools.getDouble(zabinfo.get("xqtyprd"));
		// The header's item, warehouse and quantity read just above are replaced line by line in
		// the loop below.
		if (statusold.startsWith(zabinfo.getStatus("xstatusmor", 3)) || statusold.startsWith(zabinfo.getStatus("xstatusmor", 4))) {
			
			sql = new StringBuilder("select xitem,xwh,xqtyreq,xqtykit,xrow from moodt where xmornum = '").append(mornum).append("'").toString();
			detailRows = zabinfo.getSqlRows(sql);
			if (detailRows != null && detailRows[0] != null ) {
				for (int i = 0; i < detailRows.length; i++) {
					item = detailRows[i][0];
					wh = detailRows[i][1];
//					Get available stock
					sql = new StringBuilder("select xwoalc,xwokit from imstock where xitem = '")
					.append(item).append("' and xwh = '").append(wh).append("'").toString();
					double qtyreq = zabTools.getDouble(detailRows[i][2]);
					double qtykit = zabTools.getDouble(detailRows[i][3]);
					// Only the quantity still to kit is considered: required 12 with 5 kitted
					// leaves 7, and a line already fully kitted is skipped.
					qty = qtyreq - qtykit;
					if (qty == 0) { // Nothing to Kit
						continue;
					}
					dataRow = zabinfo.getSqlRow(sql);
					// The update happens only when an imstock row with a non-empty xwoalc exists;
					// then xqtykit becomes 5 + 7 = 12, the required amount.
					if (dataRow != null && dataRow[0] != null && !dataRow[0].equals("")) {
					    qty = qtykit + qty;
				  		row = zabTools.getInt(detailRows[i][4]);
				  		sql = new StringBuilder("string,\"update moodt set xqtykit=").append(qty).append(" where xmornum = '")
				  		.append(mornum).append("' and xrow = ").append(row).append("\"").toString();
				  	    Variant v = zabinfo.getSqlResult(sql);
				    }	
				}	
			}
			statusmor = zabinfo.getStatus("xstatusmor", 4);
			s = new StringBuilder(s).append(makeHistory(statusmor, statusold, mornum, 
					new StringBuilder("MO ").append(mornum).append(" Kitted.").toString())).toString();

		}
		return (s);
	}
	/**
	 * Releases an order whose status starts with index 2. It stores each line's free stock in
	 * moodt.xavail and moves the status to index 3; in other statuses it does nothing.
	 */
	public String release() {
		String s = "";
		String mornum = zabinfo.get("xmornum");
		String statusmor = zabinfo.get("xstatusmor");
		String statusold = statusmor;
		String item = zabinfo.get("xitem");
		String wh = zabinfo.get("xwh");
		double avail = 0.0d;
		double qty = zabTools.getDouble(zabinfo.get("xqtyprd"));
		String[] dataRow = null;
		String[][] detailRows = null;
		String sql = null;
		int row = 0;
		if (statusold.startsWith(zabinfo.getStatus("xstatusmor", 2))) {
//			Put stock availability
			sql = new StringBuilder("select xitem,xwh,xqtyreq,xrow from moodt where xmornum = '").append(mornum).append("'").toString();
			detailRows = zabinfo.getSqlRows(sql);
			if (detailRows != null && detailRows[0] != null ) {
				for (int i = 0; i < detailRows.length; i++) {
					item = detailRows[i][0];
					wh = detailRows[i][1];
					qty = zabTools.getDouble(detailRows[i][2]);
				    row = zabTools.getInt(detailRows[i][3]);
					sql = new StringBuilder("select (xinhand-xopalc-xopdor-xwokit-xtoout) from imstock where xitem = '")
					.append(item).append("' and xwh = '").append(wh).append("'").toString();
				    dataRow = zabinfo.getSqlRow(sql);
				    if (dataRow != null && dataRow[0] != null && !dataRow[0].equals("")) {
					    avail = zabTools.getDouble(dataRow[0]);
				    } else {
					    avail = 0.0D;
				    }
					sql = new StringBuilder("string,\"update moodt set xavail=").append(avail).append(" where xmornum = '")
					.append(mornum).append("' and xrow = ").append(row).append("\"").toString();
				    Variant v = zabinfo.getSqlResult(sql);
				} 	
			}
			statusmor = zabinfo.getStatus("xstatusmor", 3);
			s = new StringBuilder(s).append(makeHistory(statusmor, statusold, mornum, 
					new StringBuilder("MO ").append(mornum).append(" Released.").toString())).toString();

		}
		return (s);
	}
	/**
	 * Refreshes moodt.xavail for every line of the order in any status, without changing the
	 * status, and always returns an empty string.
	 */
	public String stock() {
		String s = "";
		String mornum = zabinfo.get("xmornum");
		String statusmor = zabinfo.get("xstatusmor");
		// Prints the current status to standard error.
		System.err.println(statusmor);
		String item = "", wh = "";
		double qty = 0.0d, avail = 0.0d;
		String[] dataRow = null;
		String[][] detailRows = null;
		String sql = null;
		int row = 0;

// Put stock availability
		sql = new StringBuilder("select xitem,xwh,xrow,xqtyreq from moodt where xmornum = '").append(mornum).append
		("'").toString();
		detailRows = zabinfo.getSqlRows(sql);
		if (detailRows != null && detailRows[0] != null ) {
			for (int i = 0; i < detailRows.length; i++) {
				item = detailRows[i][0];
				wh = detailRows[i][1];
				row = zabTools.getInt(detailRows[i][2]);
				qty = zabTools.getDouble(detailRows[i][3]);	
				sql = new StringBuilder("select (xinhand-xopalc-xopdor-xwokit-xtoout) from imstock where xitem = '").
				append(item).append("' and xwh = '").append(wh).append("'").toString();
				dataRow = zabinfo.getSqlRow(sql);
				if (dataRow != null && dataRow[0] != null && !dataRow[0].equals("")) {
					avail = zabTools.getDouble(dataRow[0]);
				} else {
					avail = 0.0D;
				}
				sql = new StringBuilder("string,\"update moodt set xavail=").append
				(avail).append(" where xmornum = '").append(mornum)
				.append("' and xrow = ").append(row).append("\"").toString();
				Variant v = zabinfo.getSqlResult(sql);
			}
		}
		return (s);
	}
	/**
	 * Reverses complete for an order whose status starts with index 5. It moves the finished
	 * quantity back from in hand to work-in-progress and issues it, returns each component to
	 * stock and restores its kit figure, then moves the status to index 4.
	 */
	public String undoComplete() {
		String s = "";
		String mornum = zabinfo.get("xmornum");
		String statusmor = zabinfo.get("xstatusmor");
		String statusold = statusmor;
		String item = zabinfo.get("xitem");
		String wh = zabinfo.get("xwh");
		double qty = zabTools.getDouble(zabinfo.get("xqtyprd"));
		String[] dataRow = null;
		String[][] detailRows = null;
		String sql = null;
		if (statusold.startsWith(zabinfo.getStatus("xstatusmor", 5))) {
			sql = new StringBuilder("select xwowip,xinhand from imstk where xitem = '").
			append(item).append("' and xwh = '").append(wh).append("'").toString();
			dataRow = zabinfo.getSqlRow(sql);
			// The finished-goods reversal, including the xqtycom reset, runs only if an imstk row
			// with a non-empty xwowip exists for the header's item and warehouse.
			if (dataRow != null && dataRow[0] != null && !dataRow[0].equals("")) {
				double wowip = zabTools.getDouble(dataRow[0]);
				double inhand = zabTools.getDouble(dataRow[1]);
				wowip += qty;
				inhand -= qty;
				sql = new StringBuilder("update imstk set xwowip = ").append(wowip).append(",xinhand = ").append(inhand)
				.append(" where xitem = '").append(item).append("' and xwh = '").append(wh).append("'").toString();
				zabinfo.executeSql(sql);
				// An empty costType contains no "fi", so the finished goods always go back through
				// the batch issue path.
				issueStock("MOIF", "Finished Goods Undone", 0, qty, "", item, wh, "");
				sql = new StringBuilder("string,\"update moord set xqtycom=0 where xmornum = '").
						append(mornum).append("'\"").toString();
				Variant v = zabinfo.getSqlResult(sql);
			}
			sql = new StringBuilder("select xitem,xwh,xqtykit,xrow from moodt where xmornum = '").append(mornum).append("'").toString();
			detailRows = zabinfo.getSqlRows(sql);
			if (detailRows != null && detailRows[0] != null ) {
				for (int i = 0; i < detailRows.length; i++) {
					int row = zabTools.getInt(detailRows[i][3]);
					item = detailRows[i][0];
					wh = detailRows[i][1];
					sql = new StringBuilder("select xwokit,xinhand from imstk where xitem = '").
						append(item).append("' and xwh = '").append(wh).append("'").toString();
					qty = zabTools.getDouble(detailRows[i][2]);	
					dataRow = zabinfo.getSqlRow(sql);
					// Each component's kitted quantity is added to both xwokit and xinhand, and a
					// component receipt with value 0 is written.
					if (dataRow != null && dataRow[0] != null && !dataRow[0].equals("")) {
						double wokit = zabTools.getDouble(dataRow[0]);
						double inhand = zabTools.getDouble(dataRow[1]);
						wokit += qty;
						inhand += qty;
						sql = new StringBuilder("update imstk set xwokit = ").append(wokit).append(", xinhand = ").append(inhand)
						.append(" where xitem = '").append(item).append("' and xwh = '").append(wh).append("'").toString();
						zabinfo.executeSql(sql);
						receiveStock("MORC", "Component Undone", row, qty, "", item, wh, 0);	
					}
				}
			}
			statusmor = zabinfo.getStatus("xstatusmor", 4);
			s = new StringBuilder(s).append(makeHistory(statusmor, statusold, mornum, 
					new StringBuilder("MO ").append(mornum).append(" Undone.").toString())).toString();
		}
		return (s);
	}
	/**
	 * Clears xqtykit on every line when the status starts with index 4. The move to index 3 sits
	 * outside that test, so it runs in any status, though makeHistory writes only if the status
	 * actually changes.
	 */
	public String undoKit() {
		String s = "";
		String mornum = zabinfo.get("xmornum");
		String statusmor = zabinfo.get("xstatusmor");
		String statusold = statusmor;
		String item = zabinfo.get("xitem");
		String wh = zabinfo.get("xwh");
		double qty = zabTools.getDouble(zabinfo.get("xqtyprd"));
		String[] dataRow = null;
		String[][] detailRows = null;
		String sql = null;
		if (statusold.startsWith(zabinfo.getStatus("xstatusmor", 4))) {
			sql = new StringBuilder("select xitem,xwh,xqtyreq,xqtykit,xrow from moodt where xmornum = '").append(mornum).append("'").toString();
			detailRows = zabinfo.getSqlRows(sql);
			if (detailRows != null && detailRows[0] != null ) {
				for (int i = 0; i < detailRows.length; i++) {
					int row = zabTools.getInt(detailRows[i][4]);
					sql = new StringBuilder("string,\"update moodt set xqtykit=0 where xmornum = '").
							append(mornum).append("' and xrow = ").append(row).append("\"").toString();
					Variant v = zabinfo.getSqlResult(sql);
				}
			}
		}
		// Back to released
		statusmor = zabinfo.getStatus("xstatusmor", 3);
		s = new StringBuilder(s).append(makeHistory(statusmor, statusold, mornum, 
				new StringBuilder("MO ").append(mornum).append(" Undone.").toString())).toString();
		return (s);
	}
	/**
	 * Steps an order from index 3 back to index 2; the lines and their xavail values stay as they
	 * are.
	 */
	public String undoRelease() {
		String s = "";
		String mornum = zabinfo.get("xmornum");
		String statusmor = zabinfo.get("xstatusmor");
		String statusold = statusmor;
		if (statusold.startsWith(zabinfo.getStatus("xstatusmor", 3))) {
			statusmor = zabinfo.getStatus("xstatusmor", 2);
			s = new StringBuilder(s).append(makeHistory(statusmor, statusold, mornum, 
					new StringBuilder("MO ").append(mornum).append(" Undone.").toString())).toString();
		}
		return (s);
	}
	/**
	 * Steps the order back one stage by checking its current status prefix, starting from index 1.
	 * A status matching none of the prefixes returns an empty string.
	 */
	public String undo() {
		String s = "";
		String mornum = zabinfo.get("xmornum");
		String statusmor = zabinfo.get("xstatusmor");
		String statusold = statusmor;
		if (statusold.startsWith(zabinfo.getStatus("xstatusmor", 1))) {
			s = new StringBuilder(s).append("Nothing to undo!").toString();
		}
		else if (statusold.startsWith(zabinfo.getStatus("xstatusmor", 2))) {
			statusmor = zabinfo.getStatus("xstatusmor", 1);
			String sql = new StringBuilder("string,\"delete from moodt where xmornum = '").
								append(mornum).append("'\"").toString();
			Variant v = zabinfo.getSqlResult(sql);
			// The status goes back to index 1 only if the delete result prints as "true";
			// otherwise the lines may be gone while the status stays at index 2.
			if (new StringBuilder().append(v).toString().equals("true"))
				s = new StringBuilder(s).append(makeHistory(statusmor, statusold, mornum, new StringBuilder("MO ").append(mornum).
																		append(" Undone.").toString())).toString();
		}
		else if (statusold.startsWith(zabinfo.getStatus("xstatusmor", 3))) {
			s = new StringBuilder(s).append(undoRelease()).toString();
		}
		else if (statusold.startsWith(zabinfo.getStatus("xstatusmor", 4))) {
			s = new StringBuilder(s).append(undoKit()).toString();
		}
		else if (statusold.startsWith(zabinfo.getStatus("xstatusmor", 5))) {
			s = new StringBuilder(s).append(undoComplete()).toString();
		}
		return (s);
	}
	/**
	 * For an MS order at index 2, deletes its msodt lines and sets msord and the form back to
	 * index 1. Index 1 gets a message; any other status returns an empty string.
	 */
	public String msundo() {
		String s = "";
		String msordnum = zabinfo.get("xmsordnum");
		String statusmor = zabinfo.get("xstatusmor");
		String statusold = statusmor;
		if (statusold.startsWith(zabinfo.getStatus("xstatusmor", 1))) {
			s = new StringBuilder(s).append("Nothing to undo!").toString();
		}
		else if (statusold.startsWith(zabinfo.getStatus("xstatusmor", 2))) {
			statusmor = zabinfo.getStatus("xstatusmor", 1);
			String sql = new StringBuilder("string,\"delete from msodt where xmsordnum = '").
							append(msordnum).append("'\"").toString();
			Variant v = zabinfo.getSqlResult(sql);
			sql = new StringBuilder("string,\"update msord set xstatusmor='").append(statusmor).append
					("' where xmsordnum = '").append(msordnum).append("'\"").toString();       
			v = zabinfo.getSqlResult(sql);
			zabFields f = zabDisplay.getField("xstatusmor", form.objects);
			f.value = statusmor;
		}
		return (s);
	}
	/**
	 * Explodes an MS order at index 1 into msodt lines from its bmcomp components, then sets msord
	 * and the form to index 2 directly, without makeHistory.
	 */
	public String msexplode() {
		String s = "";
		String msordnum = zabinfo.get("xmsordnum");
		String bomkey = zabinfo.get("xbomkey");
		double qtyprd = zabTools.getDouble(new java.lang.StringBuilder().append(zabinfo.get("xqtyprd")).toString());
		String statusmor = zabinfo.get("xstatusmor");
		String whcomp = zabinfo.get("xwhcomp");
		String supcomp = zabinfo.get("xsup");
		if (!statusmor.startsWith(zabinfo.getStatus("xstatusmor",1))) 
				return (new StringBuilder("MO ").append(msordnum).append(" already exploded!").toString());
		String statusold = statusmor;
		statusmor = zabinfo.getStatus("xstatusmor",2);
	
		String[][] saa = zabinfo.getSqlRows(new StringBuilder("select xbomcomp,xqty,xgass from bmcomp where xbomkey = '")
				.append(bomkey)
				.append("'")
				.toString());
		if (saa == null)
			return (new StringBuilder("<h3>Cannot Find the BOM key: ").
					append(bomkey).
					append("</h3>").
					toString());
		
		// Lines are numbered 10, 20, 30 in the order the components are returned.
		for (int i = 0; i < saa.length; i++) {
		
			String bomcomp = saa[i][0];
			double qty = zabTools.getDouble(saa[i][1]);
			String gass = saa[i][2];
	
		String sa[] = zabinfo.getSqlRow(new StringBuilder("select xdesc,xlong,xwh,xsup from caitem where xitem = '")
				.append(bomcomp)
				.append("'")
				.toString());
		// A component missing from caitem stops the run and names the BOM key; lines already
		// inserted stay, and the status is not changed.
		if (sa == null)
			return (new StringBuilder("<h3>Cannot Find the Bom Component in Item Master: ").append(bomkey).append("</h3>").toString());
		String desc = sa[0];
		String longDesc = sa[1];
		String wh = sa[2];
		String sup = sa[3];
		// A component without its own supplier takes the order's xsup.
		if(sup==null || sup.equals("")) sup = supcomp;
		sa = new String[11];
		sa[0] = "buffer msodt";
		sa[1] = new StringBuilder("set msodt.xmsordnum=\"").append(msordnum).append("\"").toString();
		sa[2] = new StringBuilder("set msodt.xrow=").append((i+1)*10).toString();
		sa[3] = new StringBuilder("set msodt.xitem=\"").append(bomcomp).append("\"").toString();
		sa[4] = new StringBuilder("set msodt.xdesc=\"").append(desc).append("\"").toString();
		sa[5] = new StringBuilder("set msodt.xlong=\"").append(longDesc).append("\"").toString();			
		// Every line uses the order's component warehouse (xwhcomp); the item's own warehouse read
		// above is not written.
		sa[6] = new StringBuilder("set msodt.xwh=\"").append(whcomp).append("\"").toString();		
		sa[7] = new StringBuilder("set msodt.xsup=\"").append(sup).append("\"").toString();			
		// Required quantity = order quantity times quantity per unit: 50 ordered at 2 each gives
		// 100.
		sa[8] = new StringBuilder("set msodt.xqtyreq=").append(qtyprd*qty).toString();
		sa[9] = new StringBuilder("set msodt.xgass=\"").append(gass).append("\"").toString();
		sa[10] = "insert msodt";
		s += zabDisplay.process(sa, new zabFields(), zabinfo, form);
		}
		

		String sql = new StringBuilder("string,\"update msord set xstatusmor='").append(statusmor).append
		("' where xmsordnum = '").append(msordnum).append("'\"").toString();       
		Variant v = zabinfo.getSqlResult(sql);
		zabFields f = zabDisplay.getField("xstatusmor", form.objects);
		f.value = statusmor;
		return (s);
	}

	/**
	 * Explodes a manufacturing order whose status starts with the literal "1-New" into modetail
	 * lines from bmbomdetail, then moves it to index 2 through makeHistory.
	 */
	public String explode() {
		String s = "";
		String mornum = zabinfo.get("xmornum");
		String bomkey = zabinfo.get("xbomkey");
		double qtyprd = zabTools.getDouble(new java.lang.StringBuilder().append(zabinfo.get("xqtyprd")).toString());
		String statusmor = zabinfo.get("xstatusmor");
		String whcomp = zabinfo.get("xwhcomp");
		String supcomp = zabinfo.get("xsup");
		if (!statusmor.startsWith("1-New")) 
				return (new StringBuilder("MO ").append(mornum).append(" already exploded!").toString());

		String statusold = statusmor;
		statusmor = zabinfo.getStatus("xstatusmor",2);
	
		String[][] saa = zabinfo.getSqlRows(new StringBuilder("select xbomcomp,xqty,xassembly,xfixedqty from bmbomdetail where xbomkey = '")
				.append(bomkey)
				.append("'")
				.toString());
		// With no BOM rows the order is left unchanged and an error heading is returned.
		if (saa == null)
			return (new StringBuilder("<h3>Cannot Find the BOM key: ").
					append(bomkey).
					append("</h3>").
					toString());
		
		for (int i = 0; i < saa.length; i++) {
		
			String bomcomp = saa[i][0];
			double qty = zabTools.getDouble(saa[i][1]);
			String gass = saa[i][2];
	
		String sa[] = zabinfo.getSqlRow(new StringBuilder("select xdesc,xlong,xwh,xsup from caitem where xitem = '")
				.append(bomcomp)
				.append("'")
				.toString());
		// As in msexplode, a missing component ends the run after the earlier lines are inserted
		// and before any status change.
		if (sa == null)
			return (new StringBuilder("<h3>Cannot Find the Bom Component in Item Master: ").append(bomkey).append("</h3>").toString());
		String desc = sa[0];
		String longDesc = sa[1];
		String wh = sa[2];
		String sup = sa[3];
		if(sup==null || sup.equals("")) sup = supcomp;
		sa = new String[12];
		sa[0] = "buffer modetail";
		sa[1] = new StringBuilder("set modetail.xmornum=\"").append(mornum).append("\"").toString();
		sa[2] = new StringBuilder("set modetail.xrow=").append((i+1)*10).toString();
		sa[3] = new StringBuilder("set modetail.xitem=\"").append(bomcomp).append("\"").toString();
		sa[4] = new StringBuilder("set modetail.xdesc=\"").append(desc).append("\"").toString();
		sa[5] = new StringBuilder("set modetail.xlong=\"").append(longDesc).append("\"").toString();			
		sa[6] = new StringBuilder("set modetail.xwh=\"").append(whcomp).append("\"").toString();		
		sa[7] = new StringBuilder("set modetail.xsup=\"").append(sup).append("\"").toString();			
		sa[8] = new StringBuilder("set modetail.xqtyreq=").append(qtyprd*qty).toString();
		sa[9] = new StringBuilder("set modetail.xassembly=\"").append(gass).append("\"").toString();
		// The fixed-quantity flag is copied as text; xqtyreq is still order quantity times
		// quantity per unit.
		sa[10] = new StringBuilder("set modetail.xfixedqty=\"").append(saa[i][3]).append("\"").toString();
		sa[11] = "insert modetail";
		// The results of the line scripts are joined together, and the history result (always
		// empty) is appended after them.
		s += zabDisplay.process(sa, new zabFields(), zabinfo, form);
		}
		

		s = new StringBuilder(s).append(makeHistory(statusmor, statusold, mornum, new StringBuilder("MO ").append(mornum).
				append(" Exploded.").toString())).toString();

		return (s);
	}

	/**
	 * Issues qty by calling a helper again and again until nothing remains. The return value is
	 * the remaining quantity, which is zero or below when the loop ends.
	 */
	public double issueStock(String trn, String msg, int row, 
			double qty, String batch, String item, String wh, String costType)
			{
		if (costType.indexOf("fi") >= 0) {
			while (qty > 0) {
				qty -= issueIMtrnFF(trn, msg, row, qty, batch, item, wh);
				// Only the first pass uses the batch given; later passes take whichever batch the
				// helper finds next.
				batch = null;
			}
		} else {
			while (qty > 0) {
				qty -= issueIMtrn(trn, msg, row, qty, batch, item, wh);
				batch = null;
			}
		}
		return (qty);
	}
	/**
	 * Writes one issue transaction, from the given batch or from the first batch with stock, and
	 * returns the quantity issued. When no batch row is found it returns the full qty, which ends
	 * the caller's loop.
	 */
	public double issueIMtrn(String trn, String msg, int row, 
			double qty, String batch, String item, String wh)
			{
		// Batch is the batch to issue from, qty is the qty to issue.
		// Returns the qty issued, or the whole qty when no stock is left.
		String[] dataRow = null;
		String sql = null;
		double batchqty = 0.0d;
		double batchval = 0.0d;
		double rate = 0.0d;
		String batchday = null;
		if (batch == null || batch.length() == 0) {
		// Select batch with some stock qty to issue
			sql = new StringBuilder("select xqty,xbatch,xval from imbatview where xitem = '")
					.append(item).append("' and xwh = '").append(wh).
					append("' and xqty > 0").toString();
			dataRow = zabinfo.getSqlRow(sql);	
			if (dataRow == null) {
				batchqty = 0.0D;
				batchval = 0.0D;
				rate = 0.0d;
				return (qty);
			} else {
				batchqty = zabTools.getDouble(dataRow[0]);
				batch = dataRow[1];
				batchval = zabTools.getDouble(dataRow[2]);
			}
		} else {  //  Batch explicitly specified
			sql = new StringBuilder("select xqty,xval from imbatview where xitem = '")
			.append(item).append("' and xwh = '").append(wh).
			append("' and xbatch = '").append(batch).append("'").toString();
			dataRow = zabinfo.getSqlRow(sql);	
			// An explicit batch with no row gives a batch quantity of 0, so 0 is returned and
			// issueStock tries again with any batch.
			if (dataRow == null) {
				batchqty = 0.0D;
				batchval = 0.0D;
			} else {
				batchqty = zabTools.getDouble(dataRow[0]);
				batchval = zabTools.getDouble(dataRow[1]);
			}
		}
		// The issue is capped at the batch quantity, so asking for 10 from a batch of 6 issues 6
		// and leaves 4 for the next pass.
		if (qty > batchqty) qty = batchqty;
		if (batchqty <= 0) return (qty);  //Nothing to issue 
		if (batchqty > 0.0d) {
			// Despite its name, rate holds the issued value: a batch of 20 worth 50, issued 8,
			// gives 20.00 after rounding to two places.
			rate = batchval / batchqty * qty; 
		}
		rate = zabTools.getDouble(zabTools.round(
				new StringBuilder().append(rate).toString(), 2));
		String mornum = zabDisplay.getField("xmornum", form.objects).value;
		String imtrnnum = zabinfo.getTrn(id, "Inventory Transaction", trn, 10);
		zabinfo.globals.put("xrow", new StringBuilder().append(row).toString());
		String sa[] = new String[19];
		sa[0] = "buffer imtrn";
		sa[1] = "move imtrn=caitem(xitem)";
		sa[2] = "move imtrn=moord(xmornum)";
		sa[3] = "move imtrn=moodt(xmornum,xrow)";
		sa[4] = new StringBuilder("set imtrn.ximtrnnum=\"").append(imtrnnum).append('"').toString();
		sa[5] = "set imtrn.xdoctype=\"Manufacturing Order\"";
		sa[6] = new StringBuilder("set imtrn.xdocnum=\"").append(mornum).append('"').toString();
		sa[7] = new StringBuilder("set imtrn.xdocrow=").append(row).toString();
		Date today = new java.sql.Date(System.currentTimeMillis());
		sa[8] = new StringBuilder("set imtrn.xdate=\"").append(today).append('"').toString();
		Calendar cal = Calendar.getInstance();
		cal.setTime(today);
		// Calendar months count from 0, so the increment gives 1 to 12.
		int per = cal.get(cal.MONTH);
		int year = cal.get(cal.YEAR);
		per++;
		int o = 0;
		// get per/year
		String n = "#prop(xlocals.xprops(xtypelocal = 'Module' and xname = 'gl'),\"offset\")";	
		n = new StringBuilder().append(zabinfo.getSystemValue(n)).toString();
		if (n == null) o = 0;
		else if (n.length() <= 0) o = 0;
		else o =  zabTools.getInt(n);
		// Example: month 3 with offset 6 gives 9, which is 12 or less, so it becomes period 9 of
		// the previous year; month 8 gives 14, so period 2 of this year; with offset 0 the month
		// stays the period.
		per = 12 + per - o;    
		if (per <= 12) {
			year--;
		} else {
			per -= 12;
		}
		sa[9] = new StringBuilder("set imtrn.xper=").append(per).toString();
		sa[10] = new StringBuilder("set imtrn.xyear=").append(year).toString();
		sa[11] = new StringBuilder("set imtrn.xqty=").append(qty).toString();
		sa[12] = new StringBuilder("set imtrn.xnote=\"**Transferred from MO - ").append(msg).append("**").append('"').toString();
		String xcus = new StringBuilder().append(zabinfo.getLookupValue("moord.xcus(xmornum = '" + mornum + "')")).toString();
		sa[13] = new StringBuilder("set imtrn.xcus=\"").append(xcus).append('"').toString();
		sa[14] = "set imtrn.xaction=\"Issue\"";
		sa[15] = "set imtrn.xsign=-1";
		// A batch holding the text "null" is written as empty.
		if (batch == null || batch.equals("null")) batch = "";
		sa[16] = new StringBuilder("set imtrn.xbatch=\"").append(zabTools.unQuote(batch)).append('"').toString();
		sa[17] = new StringBuilder("set imtrn.xval=").append(rate).toString();	
		sa[18] = "insert imtrn";
		zabDisplay.process(sa, new zabFields(), zabinfo, form);

		return (qty);
	}

	/**
	 * Same as issueIMtrn, except the stock comes from the oldest imffview record with quantity.
	 * Its transaction number is stored in xrectrn, and batch is written as given.
	 */
	public double issueIMtrnFF(String trn, String msg, int row, 
			double qty, String batch, String item, String wh)
			{
		// qty is the qty to issue.
		// Returns the qty issued, or the whole qty when no stock is left.
		String[] dataRow = null;
		String sql = null;
		double batchqty = 0.0d;
		double batchval = 0.0d;
		double rate = 0.0d;
		String rectrn = null;
		   
// Select first In first out item with some stock qty to issue
			sql = new StringBuilder("select xqty,ximtrnnum,xval from imffview where xitem = '")
					.append(item).append("' and xwh = '").append(wh).
					append("' and xqty > 0 order by xdate").toString();
			dataRow = zabinfo.getSqlRow(sql);	
			if (dataRow == null) {
				batchqty = 0.0D;
				batchval = 0.0D;
				rate = 0.0d;
				return (qty);
			} else {
				batchqty = zabTools.getDouble(dataRow[0]);
				rectrn = dataRow[1];
				batchval = zabTools.getDouble(dataRow[2]);
			}
		// The cap and the value work as in issueIMtrn, here against the quantity and value of the
		// oldest record.
		if (qty > batchqty) qty = batchqty;
		if (batchqty <= 0) return (qty);  //Nothing to issue 
		if (batchqty > 0.0d) {
			rate = batchval / batchqty * qty; 
		}
		rate = zabTools.getDouble(zabTools.round(
				new StringBuilder().append(rate).toString(), 2));
		String mornum = zabDisplay.getField("xmornum", form.objects).value;
		String imtrnnum = zabinfo.getTrn(id, "Inventory Transaction", trn, 10);
		zabinfo.globals.put("xrow", new StringBuilder().append(row).toString());
		String sa[] = new String[20];
		sa[0] = "buffer imtrn";
		sa[1] = "move imtrn=caitem(xitem)";
		sa[2] = "move imtrn=moord(xmornum)";
		sa[3] = "move imtrn=moodt(xmornum,xrow)";
		sa[4] = new StringBuilder("set imtrn.ximtrnnum=\"").append(imtrnnum).append('"').toString();
		sa[5] = "set imtrn.xdoctype=\"Manufacturing Order\"";
		sa[6] = new StringBuilder("set imtrn.xdocnum=\"").append(mornum).append('"').toString();
		sa[7] = new StringBuilder("set imtrn.xdocrow=").append(row).toString();
		Date today = new java.sql.Date(System.currentTimeMillis());
		sa[8] = new StringBuilder("set imtrn.xdate=\"").append(today).append('"').toString();
		Calendar cal = Calendar.getInstance();
		cal.setTime(today);
		int per = cal.get(cal.MONTH);
		int year = cal.get(cal.YEAR);
		per++;
		int o = 0;
		// get per/year
		String n = "#prop(xlocals.xprops(xtypelocal = 'Module' and xname = 'gl'),\"offset\")";	
		n = new StringBuilder().append(zabinfo.getSystemValue(n)).toString();
		if (n == null) o = 0;
		else if (n.length() <= 0) o = 0;
		else o =  zabTools.getInt(n);
		per = 12 + per - o;    
		if (per <= 12) {
			year--;
		} else {
			per -= 12;
		}
		sa[9] = new StringBuilder("set imtrn.xper=").append(per).toString();
		sa[10] = new StringBuilder("set imtrn.xyear=").append(year).toString();
		sa[11] = new StringBuilder("set imtrn.xqty=").append(qty).toString();
		sa[12] = new StringBuilder("set imtrn.xnote=\"**Transferred from MO - ").append(msg).append("**").append('"').toString();
		String xcus = new StringBuilder().append(zabinfo.getLookupValue("moord.xcus(xmornum = '" + mornum + "')")).toString();
		sa[13] = new StringBuilder("set imtrn.xcus=\"").append(xcus).append('"').toString();
		sa[14] = "set imtrn.xaction=\"Issue\"";
		sa[15] = "set imtrn.xsign=-1";
		if (batch == null || batch.equals("null")) batch = "";
		sa[16] = new StringBuilder("set imtrn.xbatch=\"").append(zabTools.unQuote(batch)).append('"').toString();
		sa[17] = new StringBuilder("set imtrn.xval=").append(rate).toString();	
		sa[18] = new StringBuilder("set imtrn.xrectrn=\"").append(zabTools.unQuote(rectrn)).append('"').toString();
		sa[19] = "insert imtrn";
		
		zabDisplay.process(sa, new zabFields(), zabinfo, form);

		return (qty);
	}

	/**
	 * Writes one receipt transaction with sign +1 and value totval, with its own number in
	 * xrectrn; returns the script result.
	 */
	public String receiveStock(String trn, String msg, int row, 
			double qty, String batch, String item, String wh, double totval)
			{
		// qty is the qty to receive.
		// Returns the result of the receipt insert.
		String mornum = zabDisplay.getField("xmornum", form.objects).value;
		String imtrnnum = zabinfo.getTrn(id, "Inventory Transaction", trn, 10);
		zabinfo.globals.put("xrow", new StringBuilder().append(row).toString());
		// Unlike the issue helpers, this one also puts xitem in the globals for the caitem move
		// command.
		zabinfo.globals.put("xitem", item);
		String sa[] = new String[20];
		sa[0] = "buffer imtrn";
		sa[1] = "move imtrn=caitem(xitem)";
		sa[2] = "move imtrn=moord(xmornum)";
		sa[3] = "move imtrn=moodt(xmornum,xrow)";
		sa[4] = new StringBuilder("set imtrn.ximtrnnum=\"").append(imtrnnum).append('"').toString();
		sa[5] = "set imtrn.xdoctype=\"Manufacturing Order\"";
		sa[6] = new StringBuilder("set imtrn.xdocnum=\"").append(mornum).append('"').toString();
		sa[7] = new StringBuilder("set imtrn.xdocrow=").append(row).toString();
		Date today = new java.sql.Date(System.currentTimeMillis());
		sa[8] = new StringBuilder("set imtrn.xdate=\"").append(today).append('"').toString();
		Calendar cal = Calendar.getInstance();
		cal.setTime(today);
		int per = cal.get(cal.MONTH);
		int year = cal.get(cal.YEAR);
		per++;
		int o = 0;
		// get per/year
		String n = "#prop(xlocals.xprops(xtypelocal = 'Module' and xname = 'gl'),\"offset\")";	
		n = new StringBuilder().append(zabinfo.getSystemValue(n)).toString();
		if (n == null) o = 0;
		else if (n.length() <= 0) o = 0;
		else o =  zabTools.getInt(n);
		// The period and year come from the same gl offset rule as in issueIMtrn.
		per = 12 + per - o;    
		if (per <= 12) {
			year--;
		} else {
			per -= 12;
		}
		sa[9] = new StringBuilder("set imtrn.xper=").append(per).toString();
		sa[10] = new StringBuilder("set imtrn.xyear=").append(year).toString();
		sa[11] = new StringBuilder("set imtrn.xqty=").append(qty).toString();
		sa[12] = new StringBuilder("set imtrn.xnote=\"**Transferred from MO - ").append(msg).append("**").append('"').toString();
		String xcus = new StringBuilder().append(zabinfo.getLookupValue("moord.xcus(xmornum = '" + mornum + "')")).toString();
		sa[13] = new StringBuilder("set imtrn.xcus=\"").append(xcus).append('"').toString();
		sa[14] = "set imtrn.xaction=\"Receipt\"";
		sa[15] = "set imtrn.xsign=1";
		if (batch == null || batch.equals("")) batch = "";
		sa[16] = new StringBuilder("set imtrn.xbatch=\"").append(batch).append('"').toString();
		sa[17] = new StringBuilder("set imtrn.xval=").append(totval).toString();	
		sa[18] = new StringBuilder("set imtrn.xrectrn=\"").append(imtrnnum).append('"').toString();
		sa[19] = "insert imtrn";

		String s = zabDisplay.process(sa, new zabFields(), zabinfo, form);

		return (s);
	}
}
