/*
 * Loads a pipe-separated .menus file into menus keyed by name. load feeds each line to parse,
 * which reads column names from the first line and adds one MenuOption to the current zabMenu for
 * each later line. A change of menu name stores the finished menu, and load stores the last one
 * after reading, so parse alone leaves the final menu unstored.
 */
package elrezo.zab;

import java.io.Serializable;
import java.util.Hashtable;

public class MenusTable implements Serializable {
    private Hashtable h;
    private int size = 0;
    private int currentLine = 0;
    public static final String EXTmenus=".menus";
    String[] cols = null;
    String[] values = null;
    private zabMenu currentMenu=null;
    private MenuOption currentOption=null;

    public MenusTable() {
	h = new Hashtable();
    }

    public String load(String name, zabInfo info) {
	String ret = "";
	// The extension is appended here, so callers pass the bare name.
	String f = (new StringBuilder(String.valueOf(name))).append(EXTmenus).toString();
	ParseFile res = new ParseFile(f, info);
	// A missing file returns an error text rather than throwing; on success the result joins the
	// parse results, which parse leaves empty.
	if (!res.startRead())
	    return (new StringBuilder("File ")).append(f).append("Not Found").toString();
	// Resetting the counter makes parse treat the next line read as the header.
	currentLine = 0;
	try {
	String line;
	while ((line = res.readNext()) != null) {
	    ret = ret + parse(line);
	    currentLine++;
	}
	if (currentMenu != null) {
	    h.put(currentMenu.name,currentMenu);
	    size++;
	}
	} finally {
	    res.close();
	}
	return ret;
    }


    public String parse(String s) {
	String ret = "";
	// size restarts at the header line; it counts menus put into the table.
	if (currentLine == 0)
	    size = 0;
	switch (currentLine) {
	case 0: // First line holds the column names
	    cols = zabTools.parse(s, "|");
	    break;
	default:
	    values = zabTools.parse(s, "|");
	    for (int i = 0; i < values.length; i++) {
		// Columns match by prefix in this order, so any header starting with c counts as custom.
		// The men column opens a new MenuOption, so it must precede the option columns in each
		// row.
		if (cols[i].startsWith("men")) {
		    if (currentMenu==null) {
			System.err.println("null="+currentLine+":"+cols[i]);
			currentMenu=new zabMenu();
			currentMenu.name=values[i];
		    } else if (!currentMenu.name.equalsIgnoreCase(values[i])) {
			h.put(currentMenu.name,currentMenu);
			size++;
			currentMenu=new zabMenu();
			currentMenu.name=values[i];
		    }
		    currentOption= new MenuOption();
		} else if (cols[i].startsWith("mode")) {
		    currentOption.models=values[i];
		} else if (cols[i].startsWith("modu")) {
		    currentOption.modules=values[i];
		} else if (cols[i].startsWith("o")) {
		    currentOption.name =values[i];
		} else if (cols[i].startsWith("a")) {
		    currentOption.action=values[i];
		} else if (cols[i].startsWith("c")) {
		    currentOption.custom=values[i];
		} else if (cols[i].startsWith("image")) {
		    currentOption.imageURL=values[i];
		} else if (cols[i].startsWith("doc")) {
		    currentOption.doc=values[i];
		}
	    }
            // Each data row adds exactly one option to the current menu.
            currentMenu.menuOptions.addElement(currentOption);
	    break;
	}
	return ret;
    }

    public int size() {
	return size;
    }

    public boolean exists(String menuName) {
	// Lookup uses the stored key with its exact case, unlike the case-insensitive grouping in
	// parse; Hashtable rejects a null name.
	zabMenu f = (zabMenu) h.get(menuName);
	if (f == null)
	    return false;
	else
	    return true;
    }

    public zabMenu getMenu(String menuName) {
	zabMenu f = null;
	f = (zabMenu) h.get(menuName);
	return f;
    }


}
