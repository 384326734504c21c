package elrezo.zab;

import java.io.Serializable;
import java.util.Vector;

public class zabText implements Serializable {
	public static final String CMDextend = "extend";
    public static final int MAXlines = 1000;
    public static final String EXTtext = ".text";
    public static final String EQUAL = "=";
    public final int ERRORfileNotFound = 10;
    public int result;
    public String name;
    public String font;
	public Vector textLines;

public zabText() {
	super();
	result = 0;
	name = "text";
	font = "";
	textLines = new Vector();
}
/**
 * zabText - loaded from the text file named by textName
 */
public zabText(String textName, zabInfo zabinfo) {
	this();
	parseName(textName, zabinfo);
	load(zabinfo);
	}
/**
 * zabText - initialized directly with an array of text lines
 */
public zabText(String[] lines) {
	this();
	textExtend(lines);
}

/**
 * The name is the text before the first "=", or the whole text when "=" is absent or comes first.
 * A "<" argument names a base text that is loaded first. Its line vector is shared, so lines
 * loaded later are appended after the base lines.
 */
public void parseName(String text, zabInfo zabinfo){
	int i = text.indexOf(EQUAL);
	if(i > 0){
		name = text.substring(0,i).trim();
	}
	else{
		name = text.trim();
	}
	Argument argument = new Argument(name, '<');
	if(argument.arg.length() > 0){
		String temp = argument.command;
		zabText textObject = new zabText(argument.arg, zabinfo);
		inherit(textObject);
		name = temp;
	}
}

public void inherit(zabText other) {
	font = other.font;
	textLines = other.textLines;
}

public boolean load(zabInfo zabinfo) {
	String f = name+EXTtext;
	ParseFile res = new ParseFile(f, zabinfo);
	if(!res.startRead()){
	// Any inherited font and lines stay in place.
	result = ERRORfileNotFound;
	return (false);
	}
	// The buffer starts with MAXlines lines, grows as needed and is then trimmed to the count read.
	String[] buffer = new String[MAXlines];
   int num = 0;
	String line;
	try{
	while((line=res.readNext())!=null){
	   if(num == buffer.length){
	      String[] larger = new String[buffer.length*2];
	      System.arraycopy(buffer, 0, larger, 0, num);
	      buffer = larger;
	   }
	   buffer[num] = line;
	   ++num;
	}
	}
	finally{
	res.close();
	}
	String[] lines = new String[num];
	for(int i=0; i < num; ++i){
		lines[i] = buffer[i];
	}
	textExtend(lines);
	return (true);
}
/**
 * public textExtend method
 */
public void textExtend(String[] lines) {
	int len = lines.length;
	if( len > 0)
	{
		//deal with the name and font
		Argument argument = new Argument(lines[0]);
		
		if(argument.command.equalsIgnoreCase("text")){
		   argument = new Argument(argument.arg);
		   if(argument.command.equalsIgnoreCase("font")){
			  font = argument.arg;
		   }
		   else{
			   name = argument.command;
		   	argument = new Argument(argument.arg);
			   if(argument.command.equalsIgnoreCase("font")){
				  font = argument.arg;
			   }
			}
			//copy the lines between the header line and the last line
		   for(int i=1; i<(len-1); i++) {
				   textLines.addElement(lines[i]);
			}
		}
		else{
			//no text header line, copy all lines
		   for(int i=0; i<len; i++) {
				   textLines.addElement(lines[i]);
			}
		}
	}
}
/**
 * getFont method.
 */
public String getFont() {
	return font;
}
/**
 * setFont method.
 */
public void setFont(String fontName) {
	font = fontName;
}
/**
 * getNoOfLines method.
 * return number of lines
 */
public int getNoOfLines() {
	return textLines.size();
}
/**
 * getLines method.
 * returns all lines in an array
 */
public String[] getLines() {
	String[] lines = new String[getNoOfLines()];
	textLines.copyInto(lines);
	return lines;
}
/**
 * setLines method
 * Replaces the text with the given lines, or appends the lines
 * after the first one when the first line is "extend".
 */
public void setLines(String[] lines) {
	int size = lines.length;
	// An empty array leaves the text unchanged.
	if(size < 1) return;
	String first = lines[0];
	first = first.trim();
	if(!first.equalsIgnoreCase(CMDextend)) {
		textLines.removeAllElements();
		textLines.addElement(lines[0]);
	}
	for(int i=1; i<size; i++) {
		textLines.addElement(lines[i]);
	}
}

}
