/*
 * Keeps one text per language code and returns it, falling back to English and then to a text
 * naming the message.
 */
package elrezo.zab;

import java.io.Serializable;
import java.util.Hashtable;

public class Message implements Serializable {
	public String name="";
	private Hashtable message=null;
	public final String DEFAULTlanguage = "en";

	public Message(String n) {
		name = n;
		message = new Hashtable();
	}

	/**
	 * Hashtable rejects null, so both arguments must be non-null.
	 */
	public void set(String language, String text) {
		message.put(language, text);
	}

	/**
	 * A null or unknown language falls back to the en text; if that is also missing, the result is
	 * Message Number: followed by name.
	 */
	public String get(String language) {
		Object o = null;
		if (language == null)
			o = message.get(DEFAULTlanguage);
		else
			o = message.get(language);
		if (o == null)
			o = message.get(DEFAULTlanguage);
		if (o == null)
			return "Message Number: " + name;
		else
			return o + "";
	}
}
