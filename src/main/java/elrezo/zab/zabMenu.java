/*
 * Builds a menu, a list of MenuOption entries, from one of three sources: a pipe-delimited ".menu"
 * file read through ParseFile, database rows grouped by xobject, or another menu whose options it
 * takes through inherit. On the file path, load(zabInfo) reads each line, and parse(String) treats
 * the first row as column headers and turns every later row into one option. parseName keeps the
 * text before '=' and, when a '<' part is present, first loads that base menu and takes its
 * options. A separate keyword form, parse(String, zabInfo), switches between menu and option mode
 * and stores an option at "end". currentLine, cols and currentMode carry state between calls, so
 * each instance should read one source, in order.
 */
package elrezo.zab;

import java.io.Serializable;
import java.util.Vector;

public class zabMenu implements Serializable {
    /**
     * Set to ERRORfileNotFound when load(zabInfo) cannot start reading, because a constructor
     * cannot return that failure.
     */
    public int result = 0;
    public final int ERRORfileNotFound = 10;

    public String product = "";
    public String name = "Menu";
    public String menuName = ""; // string menu under which this menu is
    /**
     * Every path that adds to menuOptions increments this, and inherit copies it, so it matches
     * the vector's size.
     */
    public int numberOfOptions = 0;
    public static final String EXTmenu = ".menu";
    public final int MODEmenu = 0, MODEoption = 1;
    public static final char EQUAL = '=';

    public int currentMode = MODEmenu;
    public MenuOption currentOption;

    /**
     * Holds MenuOption objects; inherit replaces this reference, so two menus can end up sharing
     * one list.
     */
    public Vector menuOptions = new Vector();

    public int currentLine = 0;
    public String cols[] = null;
    public String values[] = null;

    /**
     * Always returns an empty string. Each data row is matched to the headers by position, and
     * each header is tested by prefix in a fixed order where the first match wins. For example,
     * "mobile" fails "o", "mode", "modu" and every other prefix, so it reaches the exact "mobile"
     * test. "doc" reaches its own test because it does not start with "c". Unmatched headers are
     * ignored.
     */
    public String parse(String source) {
        String result = "";
        switch (currentLine) {
            case 0:
                cols = zabTools.parse(source, "|");
                break;
            default:
                values = zabTools.parse(source, "|");
                currentOption = new MenuOption();
                // Stops at the shorter of the two arrays, so extra values or extra headers are
                // skipped.
                for (int cntr = 0; cntr < values.length && cols.length > cntr; cntr++) {
                    if (cols[cntr].startsWith("o")) {//option
                        currentOption.name = values[cntr];
                    }
                    else if(cols[cntr].startsWith("mode")){//models
                        currentOption.models = values[cntr];
                    }
                    else if(cols[cntr].startsWith("modu")){//modules
                        currentOption.modules = values[cntr];
                    }
                    else if (cols[cntr].startsWith("i")) {//imageURL
                        currentOption.imageURL = values[cntr];
                    }
                    else if (cols[cntr].startsWith("a")) {//action
                        currentOption.action = values[cntr];
                    }
                    else if (cols[cntr].startsWith("c")) {//custom
                        currentOption.custom = values[cntr];
                    }
                    else if (cols[cntr].startsWith("doc")) {//document id
                        currentOption.doc = values[cntr];
                    }
                    else if (cols[cntr].startsWith("w")) {//width
                        currentOption.width = values[cntr];
                    }
                    else if (cols[cntr].equals("mobile")) {//mobile option
                        currentOption.mobile = values[cntr];
                    }
                }
                // A row becomes an option even when none of its headers matched.
                numberOfOptions++;
                menuOptions.addElement(currentOption);
        }
        // Also advances past the header row, so the next call is treated as data.
        currentLine++;
        return result;
    }

    public zabMenu()
    {}

    /**
     * Takes the name, and any base menu, from the text, then loads options from the given table.
     */
    public zabMenu(String name, zabInfo zabinfo, String table) {
        parseName(name,zabinfo);
        load(zabinfo, table);
    }

    public zabMenu(String name, zabInfo zabinfo) {
        parseName(name,zabinfo);
        load(zabinfo);
    }

    // doubles single quotes so a value cannot end the SQL string literal
    private static String quote(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Each distinct active xobject under this menu's name becomes one option with that value as
     * its name. A null query result adds nothing, and true is still returned.
     */
    public boolean load(zabInfo zabinfo, String table) {
        //Loads menu details from database
        String sqlStr = "select xobject from " + table
                + " where xmenu = '" + quote(name) + "' and zactive = '1' group by xobject";
        String arrSql[] = zabinfo.getSqlValues(sqlStr);
        if (arrSql == null) {
            return true;

        }
        for (int cntr = 0; cntr < arrSql.length; cntr++) {

            currentOption = new MenuOption();
            currentOption.name = arrSql[cntr];
            sqlStr = "select xobject from " + table
                    + " where xmenu = '" + quote(arrSql[cntr]) + "' and zactive = '1'";
            zabinfo.getSqlValues(sqlStr);
            numberOfOptions++;
            menuOptions.addElement(currentOption);
        }
        return true;
    }

    /**
     * Looks up the menu with this name in the table and takes its options.
     */
    public void load(MenusTable menusTable) {
        zabMenu tempMenu = menusTable.getMenu(name);
        inherit(tempMenu);
    }

    /**
     * Uses the text before the first '=' only when '=' is not the first character: "sales = x"
     * gives "sales", while "=x" stays "=x". When the '<' split yields an argument, that base menu
     * is built and loaded through the two-argument constructor, which can recurse. Its options are
     * copied, and then the command part becomes this menu's name.
     */
    public void parseName(String sourceString, zabInfo zabinfo) {
        int equalPos = sourceString.indexOf(EQUAL);
        if (equalPos > 0)
        {
            name = sourceString.substring(0,equalPos).trim();
        } else
        {
            name = sourceString.trim();
        }
        Argument localArg = new Argument(name, '<');
        if (localArg.arg.length() > 0)
        {
            String baseName = localArg.command;
            zabMenu tempMenu = new zabMenu(localArg.arg, zabinfo);
            inherit(tempMenu);
            name = baseName;
        }

    }

/**
 * Copies the count and the vector reference, not the elements, so a later addition through either
 * menu shows in both.
 */
public void inherit(zabMenu localMenu) {
    numberOfOptions = localMenu.numberOfOptions;
    menuOptions = localMenu.menuOptions;
}

    /**
     * Reads name plus ".menu", so a menu named "main" reads "main.menu". A line containing ".menu"
     * anywhere sets menuName to the text before it and is not passed to parse, so it does not
     * advance currentLine.
     */
    public boolean load(zabInfo zabinfo) {

        ParseFile res = new ParseFile((name + EXTmenu), zabinfo);
        if (!res.startRead()) {
            result = ERRORfileNotFound;
            return false;
        }

        String source;

        while ((source = res.readNext()) != null) {
            int mname = source.indexOf(EXTmenu);
            if (mname >= 0) {
                menuName = source.substring(0, mname);
            } else {
                this.parse(source);
            }
        }
        return true;
    }

    /**
     * In menu mode, a line starting with 'o' opens a new option. A line starting with 'm' renames
     * the menu and also sets product, and any other line only sets product. In option mode, "end"
     * in any case stores the option and returns to menu mode; otherwise lines starting with 'a',
     * 'c' or 'm' fill fields and the rest are ignored. An option without a closing "end" is never
     * added.
     */
    public void parse(String sourceString, zabInfo zabinfo) {
        Argument localArg = new Argument(sourceString);
        switch (currentMode) {
            case MODEmenu:
                switch (localArg.c0) {
                    case 'm':    //menutype
                        parseName(localArg.arg, zabinfo);
                        // falls through: the argument is also kept as product
                    default:    //product
                        product = localArg.arg;
                        break;
                    case 'o':    //option
                        currentMode = MODEoption;
                        currentOption = new MenuOption();
                        currentOption.name = localArg.arg;
                        break;
                }
                break;
            case MODEoption:
                if (localArg.command.equalsIgnoreCase(zabMenu.TEXTend)) {
                    currentMode = MODEmenu;
                    menuOptions.addElement(currentOption);
                    numberOfOptions++;
                } else {
                    switch (localArg.c0) {
                        case 'a':
                            currentOption.action = localArg.arg;
                            break;
                        case 'c':
                            currentOption.custom = localArg.arg;
                            break;
                        // Both keywords start with 'm', so their fourth letters tell them apart.
                        case 'm': //models / modules
                            if(localArg.command.startsWith("mode")){
                                currentOption.models = localArg.arg;
                            }
                            else if(localArg.command.startsWith("modu")){
                                currentOption.modules = localArg.arg;
                            }
                            break;
                    }
                }
                break;
        }
    }

    static public final String TEXTend = "end";
}
