package elrezo.zab;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 *  File parsing utilities
 */

public class ParseFile
	implements Serializable {
	String pathName = "";
    /**
     * readNext drops only the last character of a joined line, so this marker is expected to be
     * one character long.
     */
    String cont = "~";
    String comment = "//";

	boolean leftTrim = true;

	/**
	 * QUOTE character
	 */

	public static final char QUOTE = '"';

	boolean blankLines = false;

	/**
	 * Tab character replacement
	 */

	public static final char TAB = '\t';

  	DataInput dataIn;
  	DataOutput dataOut;

	/*
		File parsing utilities
	*/
	public ParseFile(String resName, zabInfo zabinfo) {
		// Check current session id first and customPath next
		String id = null;
		// Lookup order: the session folder "x"+id, then each customPath entry in order, then the
		// resource root. The first file that opens wins.
		if (zabinfo != null && zabinfo.ses != null) {
			id = (String)(zabinfo.ses.getAttribute("id"));
		}
		String cp = "";
		DataInput temp = null;
		if (id != null) {
			cp = zabConf.resourcePath + "x" + id + zabConf.sep;
			try {
				// Opening only tests that the file can be read; the stream is closed straight
				// away.
				temp = new DataInputStream (new FileInputStream ((cp + resName)));
				pathName = cp + resName;
				try {
					if (temp != null) {
						((DataInputStream) temp).close();
						return;
					}
				} catch (java.io.IOException e) { }
			} catch (java.io.FileNotFoundException e) { }
		}
		if (zabinfo != null && zabinfo.customPath != null && zabinfo.customPath.length > 0) {
			for (int i=0; i<zabinfo.customPath.length; i++) {
				if (zabinfo.customPath[i] != null) {
					cp = zabConf.resourcePath + zabinfo.customPath[i] + zabConf.sep;
					try {
						temp = new DataInputStream (new FileInputStream ((cp + resName)));
						pathName = cp + resName;
						try {
							if (temp != null) {
								((DataInputStream) temp).close();
								return;
							}
						} catch (java.io.IOException e) { }
					} catch (java.io.FileNotFoundException e) { }
				}
			}
		}
		// Reached when no candidate opened; the root path is used even if no file is there.
		pathName = zabConf.resourcePath + resName;
	}

	/**
	 * The int is not used. Other settings keep their defaults: "~", "//", trim on, blank lines
	 * skipped.
	 */
	public ParseFile(String pathName, int ignored) {
		this.pathName = pathName;
	}

	/*
		File parsing utilities
		readNext returns the file line by line, ignoring left spaces,
		comments and blank lines, and joining lines that end in the
		continuation marker with the line that follows.
	*/
	public ParseFile(String pathName, boolean leftTrim, boolean blankLines, String cont, String Comment){
		this.pathName = pathName;
		this.cont = cont;
		comment = Comment;
		this.leftTrim = leftTrim;
		this.blankLines = blankLines;
	}

	public String getPath() {return pathName;}

	public void setPath(String s) {pathName = s;}

	public boolean isTrim() 	 {return leftTrim;}

	public void setTrim(boolean b)  {leftTrim = b;}

	public boolean isBlanks() 	{return blankLines;}

	public void setBlanks(boolean b) {blankLines = b;}

	public boolean startRead() {
		try {
			dataIn = new DataInputStream ( new FileInputStream ((pathName)));
			return true;
		} catch (FileNotFoundException e) {
			return false;
		}
	}

		/*
		 * close closes the input or output stream that is opened.
		 */
	public void close() {
		// Closes whichever stream is open; errors are ignored and the fields keep their
		// references.
		DataInputStream i = (DataInputStream)dataIn;
		DataOutputStream o = (DataOutputStream)dataOut;

		try {
			if (i != null) i.close();
		} catch (IOException e) {}
		try {
			if (o != null) o.close();
		} catch (IOException e) {}
	}

	/**
	 * readAll returns the contents of the file in pathname
	 * as a String unparsed.  Result contains no internal
	 * assumptions (such as newlines at ends of lines or tabs)
	 *
	 * @return s returned string
	 */
	public String readAll() {
		File f = new File(pathName);

		int size = 0;
		if(f.isFile()) {
			// If the file shrinks before it is read, readFully fails and the unread tail of the
			// buffer stays zero.
			size = (int)(f.length());
			byte b[] = new byte[size];
	
			if (!startRead()) return null;
			try {
				dataIn.readFully(b);
			} catch (EOFException e) {
	
			} catch (IOException e) {}

			// Bytes are decoded with the platform default charset.
			String s = new String(b);
			return(s);
		} else return(null);
	}

	/*
	 * like readAll, writeAll writes a single string to a file.
	 *
	 * String s.  string to write.
	 *
	 * @return boolean success.
	 */
	public boolean writeAll(String s) {
		// Returns false if the file does not open or the write fails. writeBytes keeps only the low
		// byte of each char, so text outside Latin-1 is altered.
		if (!startWrite()) return false;
		try {
			dataOut.writeBytes(s);
		} catch (EOFException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	// Reads the next line ignoring comment or blank lines, without joining
	// lines that end in the continuation marker.
	public String readNextOther() {
		String s = "";
		String s1 = "";
		String s2 = "";
		int i;

		try {
			// s1 stays empty here, so a trailing continuation marker is returned as part of the
			// line.
			while((s = dataIn.readLine())!= null) {

			// A comment marker outside the first quoted part cuts off the
			// rest of the line; inside the quotes it is kept.

				i = s.indexOf(QUOTE);
				int j = s.indexOf(comment);
				// 1000 stands when there is no quote. With an unclosed quote k is -1, so any
				// marker cuts. Only the first marker is tested: in a "x//y" // z, that marker is
				// inside the quotes, so the whole line is kept.
				int k = 1000;

				if (i >= 0) k = s.indexOf(QUOTE, i+1);

				if (j >= 0 && (i < 0 || j <= i || j >= k)) {
					s = s.substring(0, j);
				}

				if (leftTrim) s = s.trim();
				if (!blankLines)
				{
					String ns = s;
					ns = ns.trim();
					if (ns.length() == 0) continue;
				}

				s = s1 + s;

				if (s.length() != 0 || blankLines) {
					s = s.replace( TAB, ' ');
					return s;
				}
			}
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	public String readNext() {
		String s = "";
		String s1 = "";
		String s2 = "";
		int i;

		try {
			// DataInputStream.readLine turns each byte into one char and ends lines at \n, \r or
			// \r\n.
			while((s = dataIn.readLine())!= null) {

			// A comment marker outside the first quoted part cuts off the
			// rest of the line; inside the quotes it is kept.

				i = s.indexOf(QUOTE);
				int j = s.indexOf(comment);
				int k = 1000;

				if (i >= 0) k = s.indexOf(QUOTE, i+1);

				if (j >= 0 && (i < 0 || j <= i || j >= k)) {
					s = s.substring(0, j);
				}

				if (leftTrim) s = s.trim();
				if (!blankLines)
				{
					String ns = s;
					ns = ns.trim();
					if (ns.length() == 0) continue;
				}

				// s1 holds the lines joined so far. Blank or comment-only lines between them are
				// skipped when blankLines is false.
				s = s1 + s;
				if (!leftTrim) {
					i = s.lastIndexOf(cont);
					if (i >= 0) {
						String ns = s.substring(i + cont.length());
						ns = ns.trim();
						if (ns.length() == 0)
							s = s.substring(0, i + cont.length());
						}
					}

				// if s ends in the continuation marker, then we've got to continue
				// to concatenate the line with the next line in the file.  s1
				// contains all concatenated strings so far.

				if (s.endsWith(cont)) {
					// With leftTrim on, "abc~" followed by "  def" gives "abcdef".
					s1 = s.substring(0,s.length()-1);
					continue;
				}

				if (s.length() != 0 || blankLines) {
					// Tabs become spaces only in the returned, joined line.
					s = s.replace( TAB, ' ');
					return s;
				}
			}
			if (s1.length() != 0) return s1.replace( TAB, ' ');
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Starts the output stream for writing
	 */
	public boolean startWrite() {
		try {
			dataOut = new DataOutputStream (new FileOutputStream ((pathName)));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Writes the string unchanged to the output stream
	 */
	public boolean writeNext(String s) {
		try {
			dataOut.writeBytes(s);
	
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
