package elrezo.zab;

import java.io.Serializable;

/**
* This class is useful for parsing text-arguments. 
* It splits the input into a command (with its first three lower-case characters) and an argument.
*/
public class Argument implements Serializable {
	public char c0 = ' ';
	public char c1 = ' ';
	public char c2 = ' ';
	public String command = "";
	public String commandNoChange = "";
	public String arg = "";
	
	public Argument(String input) {
		this(input, ' ');
	}
	
	public Argument(String input, char sep) {
		this(input, sep, (char) 0);
	}
	
	public Argument(String input, char sep, char sepEnd) {
		input = input.trim();
		String command = "";
		String command2 = "";
		int pos = input.indexOf(sep);
		// A separator in the last position leaves it inside the command: "cmd:" with ':' gives
		// command "cmd:" and arg "".
		if ( pos >= 0 && pos + 1 < input.length() )  {
			arg = input.substring(pos + 1, input.length());
			command = input.substring(0, pos);
		} else {
			command = input;
			arg = "";
		}
		arg = arg.trim();
		// An end separator of 0 turns the cutting off.
		if (sepEnd != 0 && arg.length() > 0) {
			// cut the argument at the matching end separator, skipping nested pairs
			int sd = 0;
			for (int i=0; i< arg.length(); i++) {
				// Each separator inside arg opens a nested pair. With sep '(' and sepEnd ')',
				// "f(a(b)c)d" gives arg "a(b)c".
				if (arg.charAt(i) == sep && sep != sepEnd) {
					sd++;
				}
				if (arg.charAt(i) == sepEnd) {
					if (sd > 0) {
						sd--;
					} else {
						// Without an unmatched end separator, arg stays whole.
						arg = arg.substring(0, i);
						break;
					}
				}
			}
		}
		// Three spaces of padding keep charAt(0..2) from throwing on commands shorter than three
		// characters, even empty; "ab" gives c2 = ' '.
		command = command + "   ";
		command2 = command.toLowerCase();
		c0 = command2.charAt(0);
		c1 = command2.charAt(1);
		c2 = command2.charAt(2);
		this.command = command2.trim();
		this.commandNoChange = command.trim();
	}
	
	public Argument(String input, String sep) {
		this(input, sep, (char) 0);
	}
	
	public Argument(String input, String sep, char sepEnd) {
		input = input.trim();
		String command = "";
		String command2 = "";
		int pos = input.indexOf(sep);
		if ( pos >= 0 && pos + sep.length() < input.length() )  {
			arg = input.substring(pos + sep.length(), input.length());
			command = input.substring(0, pos);
		} else {
			command = input;
			arg = "";
		}
		arg = arg.trim();
		if (sepEnd != 0 && arg.length() > 0) {
			// the last character of the separator opens a nested pair
			char sepLast = sep.charAt(sep.length() - 1);
			int sd = 0;
			for (int i=0; i< arg.length(); i++) {
				if (arg.charAt(i) == sepLast && sepLast != sepEnd) {
					sd++;
				}
				if (arg.charAt(i) == sepEnd) {
					if (sd > 0) {
						sd--;
					} else {
						arg = arg.substring(0, i);
						break;
					}
				}
			}
		}
		command = command + "   ";
		command2 = command.toLowerCase();
		c0 = command2.charAt(0);
		c1 = command2.charAt(1);
		c2 = command2.charAt(2);
		this.command = command2.trim();
		this.commandNoChange = command.trim();
	}
}
