/*
 * Builds a table of named messages, each holding text per language. load feeds a header line and
 * then message lines to parse, which uses the shared currentLine counter to tell the header from
 * message lines. Lookups go by message name.
 */
package elrezo.zab;

import java.io.Serializable;
import java.util.Hashtable;

public class MessagesTable
	implements Serializable {
	private Hashtable messages;
	private int size = 0;
	private int currentLine = 0;
	public static final String EXTmessages = ".messages";

	String[] cols = null;
	String[] values = null;
	private Message currentMessage = null;
	private String language = "";
	private String text = "";

	public MessagesTable() {
		messages = new Hashtable();
	}

	public String load(String name) {
		String ret = "";

		String msgFile = name + EXTmessages;		// For messages file

		// The first line holds the column names, the rest are messages
		currentLine = 0;
		// currentLine must be 0 here so parse stores this line as the columns; each increment
		// sends the next line to the message branch.
		ret = ret + parse("lang|name       |text");
		currentLine++;
		ret = ret + parse("en  |zErr0001ins  |\"Cannot Add Record\"");
		currentLine++;
		ret = ret + parse("en  |zErr0002upd  |\"Cannot Update Record\"");
		currentLine++;
		ret = ret + parse("en  |zErr0003del  |\"Cannot Delete Record\"");
		return(ret);
	}

	public String parse(String s) {
		String ret = "";
		size = 0;

		switch(currentLine) {
			case 0:		// load columns
				cols = zabTools.parse(s, "|");
				break;
			default:	// load a message line
				values = zabTools.parse(s, "|");
				for (int i=0;i<values.length;i++) {
					// Columns match on first letter only. language and text persist across lines,
					// so a line missing a column reuses the previous value.
					if (cols[i].startsWith("n")) {
						Object o = messages.get(values[i]);
						if(o == null) {
							// Reusing a Message with the same name value lets lines in several
							// languages join one entry.
							currentMessage = new Message(values[i]);
						} else {
							currentMessage = (Message)o;
						}
					} else if (cols[i].startsWith("l")) {
						language = values[i];
					} else if (cols[i].startsWith("t")) {
						text = values[i];
					}
				}
				// set the language value
				currentMessage.set(language, text);
				messages.put(currentMessage.name, currentMessage);
				break;
		}
		return(ret);
	}

	/**
	 * Counts distinct names, not parsed lines.
	 */
	public int size() {
		return(messages.size());
	}

	public boolean exists(String name) {
		Object o = messages.get(name);
		if(o == null) {	
			return(false);
		} else {
			return(true);
		}
	}

	public Message getMessage(String name) {
		Message f = null;
		f = (Message)messages.get(name);
		return(f);
	}
}
