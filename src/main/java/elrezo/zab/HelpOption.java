/*
 * Serializable holder of four strings, each defaulting to empty.
 */
package elrezo.zab;

import java.io.Serializable;

public class HelpOption implements Serializable {
	public String name = "";
	public String page = "";
	public String field = "";
	public String link = "";
}
