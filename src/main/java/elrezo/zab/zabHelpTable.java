package elrezo.zab;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The help options read from <name>.help in the resource folder: a '|' table whose first
 * line names the columns (name, page, field, link), one HelpOption a line.
 */
public class zabHelpTable
	implements Serializable {
	public static final String EXThelp = ".help";
	private Hashtable helps = new Hashtable();

	public zabHelpTable() {
	}

	public String load(String name) {
		String fn = name + EXThelp;
		ParseFile res = new ParseFile(fn, null);
		if (!res.startRead()) {
			return "File " + fn + " Not Found";
		}
		String[] cols = null;
		String s = "";
		while ((s = res.readNext()) != null) {
			String[] values = zabTools.parse(s, "|");
			if (cols == null) {
				cols = values;
				continue;
			}
			HelpOption h = new HelpOption();
			for (int i = 0; i < values.length && i < cols.length; i++) {
				if (cols[i].startsWith("n")) h.name = values[i];
				else if (cols[i].startsWith("p")) h.page = values[i];
				else if (cols[i].startsWith("f")) h.field = values[i];
				else if (cols[i].startsWith("l")) h.link = values[i];
			}
			helps.put(h.name, h);
		}
		res.close();
		return "";
	}
}
