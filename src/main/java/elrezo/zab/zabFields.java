/*
 * Holds the settings of one field or column, built from a spec string, a column file, a shared
 * fields table or an array of settings lines. parseName reads markers such as caption(...) or
 * inherits(...) out of a spec string. parse takes settings lines one at a time and switches
 * between a field mode, which assigns settings, and an event mode, which gathers lines until an
 * end event line. inherit copies a parent's settings, mostly only into values still unset, where
 * an empty string or -1 means unset. The constructors run parseName before loading from a table or
 * file, so that order decides which values win.
 */
package elrezo.zab;

import java.io.Serializable;
import java.util.Vector;

/**
 * All settings are public mutable fields, and the -1 and empty-string starting values mark the
 * ones that inherit may still fill from a parent.
 */
public class zabFields
     implements Serializable {
     /**
      * Values of type: parse sets TYPEcalc from a non-empty calc line and TYPEdummy or TYPEsummary
      * from a type line whose value starts with D or S, and both inherit forms always copy the
      * parent's type over the current one.
      */
     public final static int
          TYPEtable = 0,
          TYPEdummy = 1,
          TYPEcalc = 2,
          TYPEsummary = 3;
     /**
      * This is the same -1 that marks length as unset, so inherit will take the parent's length in
      * its place.
      */
     public final static int
          AUTOlength = -1;
     /**
      * TEXTend and TEXTevent are compared, ignoring case, with a line's command and value to find
      * the line that closes an event block.
      */
     public final static String
          TEXTend = "end",
          TEXTevent = "event",
          EQUAL = "=",
          COMMA = ",",
          DOT = ".";
     public final static int
          ROWSdefault = 12,
          LINESmax = 500;
     /**
      * Appended to name to form the file read by load(); for example, name Amount gives
      * Amount.column.
      */
     public final static String
          EXTfield = ".column";
     /**
      * Stored in result when load() cannot start reading the column file; the constructors ignore
      * load's boolean, so result is the only record left of the failure.
      */
     public final int ERRORfileNotFound = 10;
     public int result = 0;
     /**
      * A value of -1 marks these numbers as unset: inherit replaces only -1 values with the
      * parent's, and parse stores -1 when a size line's value does not start with a digit.
      */
     public int type = 0,
          length = -1,
          scale = -1,
          columns = -1,
          width = -1,
          height = -1;
     /**
      * An empty string is the unset mark that inherit tests before filling a text setting from a
      * parent; name and reportFieldName start as Field until a spec or a parent sets them.
      */
     public String
          value = "",
          product = "",
          name = "Field",
          reportFieldName = "Field",
          caption = "",
          embed = "",
          attrib = "",
          posattrib = "",
          storage = "",
          calc = "",
          pick = "",
          smalltext = "",
          rptparams = "",
          typefield = "",
          bootstrapclasse = "",
          eConfRB = "",
          buttontag = "",
          linespname = "",
          customclass = "",
          graphType = "",
          graphSP = "",
          graphTable = "",
          graphDivStyle = "",
          graphHeight = "",
          graphTitle = "",
          graphSubTitle = "",
          graphXtitle = "",
          graphYtitle = "",
          graphXcategory = "",
          graphToolTip = "",
          graphpLegend = "",
          graphpplotOptions = "",
          graphSeriesName1 = "",
          graphseries1type = "",
          graphseries2type = "",
          graphseries3type = "",
          graphseriesdata1 = "",
          graphSeriesName2 = "",
          graphseriesdata2 = "",
          graphSeriesName3 = "",
          graphseriesdata3 = "",
          graphSeriesName4 = "",
          graphseriesdata4 = "",
          graphSeriesName5 = "",
          graphseriesdata5 = "",
          graphSeriesName6 = "",
          graphseriesdata6 = "",
          graphDrilldownData = "",
          graphpFormatValue = "",
          graphpValueSuffix = "",
          graph2ndFormatValue = "",
          graph2ndValueSuffix = "",
          graph3rdFormatValue = "",
          graph3rdValueSuffix = "",
          graphSeries1DataLabel = "",
          graphSeries1DataLabelStyle = "",
          graphSeries1DataToolTip = "",
          graphseries2datalabel = "",
          graphSeries2DataLabelStyle = "",
          graphSeries2DataToolTip = "",
          graphSeries3DataLabel = "",
          graphSeries3DataLabelStyle = "",
          graphSeries3DataToolTip = "",
          graphseries4datalabel = "",
          graphSeries4DataLabelStyle = "",
          graphSeries4DataToolTip = "",
          graphSeries5DataLabel = "",
          graphseries5datalabelstyle = "",
          graphSeries5DataToolTip = "",
          graphSeries6DataLabel = "",
          graphseries6datalabelstyle = "",
          graphSeries6DataToolTip = "",
          graphDrillButtonPosition = "",
          graph2Title = "",
          graph2TitleStyleLeft = "",
          graph2TitleStyleTop = "",
          graph2x = "",
          graph2y = "",
          graph2Name = "",
          graph2Size = "",
          defaultValue = "",
          help = "",
          doc = "",
          details = "",
          location = "",
          valid = "",
          font = "",
          backgroundcolor = "",
          display = "",
          format = "",
          texttype = "",
          iframeid = "";
     public int numberOfEvents = 0;
     // work variables
     public final int
          MODEnone = -1,
          MODEfield = 0,
          MODEevent = 1; // currentMode
     /**
      * Decides how parse treats the next line: MODEfield assigns settings, MODEevent collects
      * lines into sa, and MODEnone matches no case, so lines are ignored until fieldExtend sets
      * MODEfield again.
      */
     public int currentMode = MODEfield;
     /**
      * Counts the lines added to sa after the line that opened the current event block.
      */
     public int currentLine = 0;
     /**
      * Holds the last event built, either from an event( marker in parseName or from a completed
      * event block in parse.
      */
     public zabEventAction currentEvent;
     /**
      * Holds events in the order they appear; inherit copies the parent's list only when this one
      * is null.
      */
     public Vector fieldEvents = new Vector();
     /**
      * Holds the lines of the event block being read, from the opening event line through the
      * closing end event line, and is cleared when the next block opens.
      */
     public Vector sa = new Vector();
     /**
      * Stays null unless constructor 2 sets it; parseName and load pass it on, and while it is
      * null an inherits( parent is built with the one-argument constructor.
      */
     private zabInfo zabinfo = null;
     private String PageName = "";
     private String userid = "";

     /*
     ** Constructor with no parameters.
     */
     public zabFields () {
     }

     /**
      * Constructor 1
      */
     public zabFields (String fieldName) {
          // Here zabinfo is still null. Spec markers are applied before loading, so table values
          // fill only what the spec left unset, apart from the settings that inherit always
          // copies, while a column file's lines overwrite anything they name.
          parseName (fieldName, zabinfo);
          // Without a shared fields table, settings come from the file name+.column; if that file
          // is missing, only what parseName set remains, and result holds ERRORfileNotFound.
          if (zabConf.fieldsTable == null)
               load();
          else {
               // The lookup uses the name that parseName extracted, not the full spec string.
               if (zabConf.fieldsTable.exists(name))
                    load (zabConf.fieldsTable);
               else {
                    // The name is not in the table, so name becomes the command part of the spec
                    // and caption becomes the whole spec string, replacing any caption( value that
                    // parseName set.
                    Argument a = new Argument(fieldName);
                    name = a.commandNoChange;
                    caption = fieldName;
               }
          }
     } // zabFields()

     /**
      * Constructor 2
      */
     public zabFields (String FIELDname, zabInfo zabinfo) {
          // This must be set before parseName runs so that an inherits( parent is built with the
          // same zabinfo; zabinfo cannot be null here because its page name is read on the next
          // line.
          this.zabinfo = zabinfo;
          PageName = zabinfo.mypage.name;
          parseName (FIELDname, zabinfo);
          // The loading order is the same as in constructor 1, but zabinfo is now available to
          // parseName, to load and to any parent built on the way.
          if (zabConf.fieldsTable == null)
               load();
          else {
               if (zabConf.fieldsTable.exists(name))
                    load (zabConf.fieldsTable);
               else {
                    Argument a = new Argument(FIELDname);
                    name = a.commandNoChange;
                    caption = FIELDname;
               }
          }
     } // zabFields()


     ///////////////////////////////////////////////////////////////////////
     // Constructor 3
     ///////////////////////////////////////////////////////////////////////
     public zabFields (String fieldSpec[]) {
          // Builds a field only from settings lines, starting in MODEfield; name stays Field
          // unless an f line outside the fo branch passes a spec to parseName.
          load (fieldSpec);
     } // zabFields()

     ////////////////////////////////////////////////////////
     // parseName
     ////////////////////////////////////////////////////////
     public void parseName (String FIELDname, zabInfo zabinfo)
     {
          // Each marker below is found with its own Argument over the whole spec, and only a
          // non-empty value changes a field, so an absent marker leaves the current value in
          // place.
          Argument a = new Argument(FIELDname); // Extract field name
          name = a.commandNoChange;
          // equals( supplies a calculation and forces TYPEcalc, but a later table load or inherit
          // can still replace the type.
          a = new Argument(FIELDname, "equals(", ')');
          if (a.arg.length() > 0) {
               calc = a.arg;
               type = TYPEcalc;
          }
          // inherits( builds the parent through constructor 2, which reads zabinfo.mypage, or, without
          // a zabinfo, through the one-argument constructor. The parent then fills only what is still
          // unset here, but its type always replaces a TYPEcalc set by equals( above, while calc stays
          // because it is no longer empty.
          Argument b = new Argument(FIELDname, "inherits(", ')');
          if (b.arg.length() > 0) {
               String temp = b.command;
               String calcOld = calc;
               // The parent is built completely, including its own table or file load and any
               // inherits( of its own, before anything is copied from it.
               zabFields F = zabinfo == null ? new zabFields(b.arg) : new zabFields(b.arg, zabinfo);
               // The one-argument inherit also records the parent's name in reportFieldName and
               // takes its rptparams; the markers read after this point overwrite what the parent
               // supplied.
               inherit (F);
          }
          ////////////////////// attrib //////////////////////////////////////
          a = new Argument(FIELDname, "attrib(", ')');
          if (a.arg.length() > 0)
               attrib = a.arg;
          ////////////////////// default //////////////////////////////////////
          a = new Argument(FIELDname, "default(", ')');
          if (a.arg.length() > 0)
               defaultValue = a.arg;
          ////////////////////// storage ///////////////////////////////////////
          a = new Argument(FIELDname, "storage(", ')');
          if (a.arg.length() > 0)
               storage = a.arg;
          ////////////////////// width ////////////////////////////////////////
          a = new Argument(FIELDname, "width(", ')');
          // new Integer throws NumberFormatException for a value that is not a plain integer, and
          // the exception leaves parseName and its caller part-way through.
          if (a.arg.length() > 0)
               width = new Integer(a.arg);
          ////////////////////// height ////////////////////////////////////////
          a = new Argument(FIELDname, "height(", ')');
          if (a.arg.length() > 0)
               height = new Integer(a.arg);
          ////////////////////// columns ////////////////////////////////////////
          a = new Argument(FIELDname, "columns(", ')');
          if (a.arg.length() > 0)
               columns = new Integer(a.arg);
          ////////////////////// length ////////////////////////////////////////
          a = new Argument(FIELDname, "length(", ')');
          if (a.arg.length() > 0)
               length = new Integer(a.arg);
          ////////////////////// display ////////////////////////////////////////
          a = new Argument(FIELDname, "display(", ')');
          if (a.arg.length() > 0)
               display = a.arg;
          ////////////////////// caption ////////////////////////////////////////
          a = new Argument(FIELDname, "caption(", ')');
          // A caption( marker replaces any inherited caption outright.
          if (a.arg.length() > 0)
               caption = a.arg;

          // The caption also serves as display when neither a display( marker nor a parent has set
          // one.
          if (a.arg.length() > 0 && display.equals(""))
               display = a.arg;
          ////////////////////// picklist ///////////////////////////////////////
          a = new Argument(FIELDname, "picklist(", ')');
          if (a.arg.length() > 0)
               pick = a.arg;
          ////////////////////// typefield ////////////////////////////////////////
          a = new Argument(FIELDname, "typefield(", ')');
          if (a.arg.length() > 0)
               typefield = a.arg;
          ///////////////////////////////////////////////////////////////////
          // Events Section
          ///////////////////////////////////////////////////////////////////
          a = new Argument(FIELDname, "event(", ')');
          // An event( marker adds one event built from its value, alongside any event blocks that
          // a column file may add later.
          if (a.arg.length() > 0) {
               currentEvent = new zabEventAction(a.arg);
               fieldEvents.addElement (currentEvent);
          }
          // name is derived again from the spec, so the field ends up named by the command part of
          // FIELDname.
          a = new Argument(FIELDname);
          name = a.commandNoChange;
     } // parseName

     ////////////////////////////////////////////////////////
     // inherit
     ////////////////////////////////////////////////////////
     public void inherit (zabFields F, zabInfo zabinfo) {
          // type, texttype, iframeid, location and backgroundcolor are always taken from F; the
          // other copied settings are taken only when this field's value is still empty or -1;
          // reportFieldName and rptparams are left alone.
          type = F.type;
          texttype = F.texttype;
          iframeid = F.iframeid;
          if (caption.equals("")) caption = F.caption;
          // F's attrib is normalized in place, so a null or the text null becomes empty on the
          // parent object too before the copy.
          if (F.attrib == null) F.attrib = "";
          if ("null".equals(F.attrib)) F.attrib = "";
          if (attrib.equals("")) attrib = F.attrib;
          if (storage.equals("")) storage = F.storage;
          if (calc.equals("")) calc = F.calc;
          if (pick.equals("")) pick = F.pick;
          if (length == -1) length = F.length;
          if (scale == -1) scale = F.scale;
          if (display.equals("")) display = F.display;
          if (format.equals("")) format = F.format;
          if (height == -1) height = F.height;
          if (columns == -1) columns = F.columns;
          if (width == -1) width = F.width;
          if (defaultValue.equals("")) defaultValue = F.defaultValue;
          if (help.equals("")) help = F.help;
          if (doc.equals("")) doc = F.doc;
          if (details.equals("")) details = F.details;
          if (typefield.equals("")) typefield = F.typefield;
          if (buttontag.equals("")) buttontag = F.buttontag;
          // location and backgroundcolor are replaced even when the parent's value is empty.
          location = F.location;
          if (font.equals("")) font = F.font;
          backgroundcolor = F.backgroundcolor;
          // fieldEvents starts as an empty Vector, so the parent's events are used only if the
          // field was set to null.
          if (fieldEvents == null) fieldEvents = F.fieldEvents;
     }
     ////////////////////////////////////////////////////////
     // inherit
     ////////////////////////////////////////////////////////
     public void inherit (zabFields F) {
          // This is the form used by inherits( in parseName; unlike the two-argument form that
          // load(zabFieldsInfo) uses, it records the parent's name and always takes its rptparams.
          reportFieldName = F.name;
          type = F.type;
          rptparams = F.rptparams;
          texttype = F.texttype;
          iframeid = F.iframeid;
          if (caption.equals("")) caption = F.caption;
          if (F.attrib == null) F.attrib = "";
          if ("null".equals(F.attrib)) F.attrib = "";
          if (attrib.equals("")) attrib = F.attrib;
          if (storage.equals("")) storage = F.storage;
          if (calc.equals("")) calc = F.calc;
          if (pick.equals("")) pick = F.pick;
          if (length == -1) length = F.length;
          if (scale == -1) scale = F.scale;
          if (display.equals("")) display = F.display;
          if (format.equals("")) format = F.format;
          if (height == -1) height = F.height;
          if (columns == -1) columns = F.columns;
          if (width == -1) width = F.width;
          if (defaultValue.equals("")) defaultValue = F.defaultValue;
          if (help.equals("")) help = F.help;
          if (doc.equals("")) doc = F.doc;
          if (details.equals("")) details = F.details;
          if (typefield.equals("")) typefield = F.typefield;
          if (buttontag.equals("")) buttontag = F.buttontag;
          location = F.location;
          if (font.equals("")) font = F.font;
          backgroundcolor = F.backgroundcolor;
          if (fieldEvents == null) fieldEvents = F.fieldEvents;
     }
     ////////////////////////////////////////////////////////
     ///load
     ////////////////////////////////////////////////////////
     public void load (zabFieldsInfo fT) {
          // The constructors call this only after fieldsTable.exists(name) has succeeded; the
          // table's entry then acts as the parent that fills unset settings.
          zabFields F = fT.getField (name);
          inherit (F, zabinfo);
     }
     ///////////////////////////////////////////////////////////////////////
     // load field
     ///////////////////////////////////////////////////////////////////////
     public boolean load() {
          String s;
          // For example, a field named Amount reads Amount.column.
          String fileName = name + EXTfield;
          ParseFile file = new ParseFile (fileName, null);
          // A file that cannot be opened leaves every setting unchanged and reports the failure
          // through result and the return value.
          if (file.startRead() == false) {
               result = ERRORfileNotFound;
               return (false);
          }
          // Lines pass through parse in file order, so a later line overwrites an earlier one and
          // an event block can span several lines; currentMode carries over from any earlier load.
          while ((s = file.readNext()) != null) {
               parse (s);
          }
          return (true);
     } // load
     ///////////////////////////////////////////////////////////////////////
     // load field
     ///////////////////////////////////////////////////////////////////////
     public void load (String[] fieldSpec) {
          // Lines are handled exactly as in the file form, with the array order giving the line
          // order.
          for (int i = 0; i < fieldSpec.length; i++) {
               parse (fieldSpec[i]);
          }
     } // load
     ///////////////////////////////////////////////////////////////////////
     // parse a given line
     // currentMode : field or event
     ///////////////////////////////////////////////////////////////////////
     public void parse (String s) {
          // The line is split once; in field mode the command is dispatched on a.c0 and, where
          // several commands share a branch, on a.c1 and a.c2, so for example a.c0 c with a.c1 a
          // and any a.c2 other than l sets caption.
          Argument a = new Argument(s);
          switch (currentMode) {
               //////////////////////////////////////////////////////////////
               case MODEfield:
                    switch (a.c0) {
                         case 'a':
                              // attrib is stored in lower case, while the other values keep their
                              // case.
                              attrib = a.arg.toLowerCase();
                              break;
                         case 'b':
                              switch (a.c1) {
                                   case 'u':
                                        buttontag = a.arg;
                                        break;
                                   case 'o':
                                        bootstrapclasse = a.arg;
                                        break;
                                   case 'a':
                                        backgroundcolor = a.arg;
                                        break;
                              }
                              break;
                         case 'c':
                              switch (a.c1) {
                                   case 'a':
                                        switch (a.c2) {
                                             case 'l':
                                                  calc = a.arg;
                                                  // An empty calc line clears calc but leaves type as
                                                  // it was.
                                                  if (calc.length() > 0) type = TYPEcalc;
                                                  break;
                                             default:
                                                  caption = a.arg;
                                        }
                                        break;
                                   case 'o':
                                        switch (a.c2) {
                                             case 'l':
                                                  // A value that does not start with a digit resets
                                                  // columns to -1, which makes it unset again for a
                                                  // later inherit.
                                                  if (a.arg.length() < 1 || a.arg.charAt(0) < '0' || a.arg.charAt(0) > '9')
                                                       columns = -1;
                                                  else
                                                       columns = zabTools.getInt(a.arg);
                                                  break;
                                        }
                                        break;
                                   case 'u':
                                        customclass = a.arg;
                                        break;
                              }
                              break;
                         case 'd':
                              switch (a.c1) {
                                   case 'e':
                                        switch (a.c2) {
                                             case 't':
                                                  details = a.arg;
                                                  break;
                                             default:
                                                  defaultValue = a.arg;
                                        }
                                        break;
                                   case 'i':
                                        display = a.arg;
                                        break;
                                   default:
                                        doc = a.arg;
                              }
                              break;
                         case 'e':
                              switch (a.c1) {
                                   case 'm':
                                        embed = a.arg;
                                        break;
                                   case 'n':
                                        // Every later line is ignored from here on until
                                        // fieldExtend sets MODEfield again.
                                        currentMode = MODEnone;
                                        break;
                                   case 'v':
                                        // Opens an event block: the counter is reset, the previous
                                        // block's lines are discarded, and the opening line is
                                        // kept as the block's first line.
                                        currentMode = MODEevent;
                                        currentLine = 0;
                                        sa.removeAllElements();
                                        sa.addElement (s);
                                        break;
                                   case 'c':
                                        // Only the full command econfrb, in any case, is accepted;
                                        // other commands reaching this branch change nothing.
                                        if (a.command.equalsIgnoreCase ("econfrb"))
                                             eConfRB = a.arg;
                                        break;
                              }
                              break;
                         case 'f':
                              switch (a.c1) {
                                   case 'o':
                                        switch (a.c2) {
                                             case 'n':
                                                  font = a.arg;
                                                  break;
                                             default:
                                                  format = a.arg;
                                        }
                                        break;
                                   default:
                                        // Any other f command is treated as a spec and run through
                                        // parseName, which applies its markers and renames the
                                        // field to its command part.
                                        parseName (a.arg, zabinfo);
                              }
                              break;
                         case 't':
                              if (a.command.equalsIgnoreCase("texttype"))
                                   texttype = a.arg;
                              else if (a.command.equalsIgnoreCase("typefield"))
                                   typefield = a.arg;
                              else {
                                   // Only the value's first character picks the type: D or d gives
                                   // TYPEdummy, S or s gives TYPEsummary, and anything else leaves
                                   // type unchanged; an empty value makes charAt(0) throw
                                   // StringIndexOutOfBoundsException.
                                   switch (a.arg.charAt(0)) {
                                        case 'D':
                                        case 'd':
                                             type = TYPEdummy;
                                             break;
                                        case 'S':
                                        case 's':
                                             type = TYPEsummary;
                                             break;
                                   }
                              }
                              break;
                         case 'g':
                              // Graph settings need the exact command name, ignoring case; a g
                              // command that matches none of them changes nothing.
                              if (a.command.equalsIgnoreCase("graphtype"))
                                   graphType = a.arg;
                              else if (a.command.equalsIgnoreCase("graphtable"))
                                   graphTable = a.arg;
                              else if (a.command.equalsIgnoreCase("graphsp"))
                                   graphSP = a.arg;
                              else if (a.command.equalsIgnoreCase("graphDivStyle"))
                                   graphDivStyle = a.arg;
                              else if (a.command.equalsIgnoreCase("graphheight"))
                                   graphHeight = a.arg;
                              else if (a.command.equalsIgnoreCase("graphtooltip"))
                                   graphToolTip = a.arg;
                              else if (a.command.equalsIgnoreCase("graphplegend"))
                                   graphpLegend = a.arg;
                              else if (a.command.equalsIgnoreCase("graphpplotOptions"))
                                   graphpplotOptions = a.arg;
                              else if (a.command.equalsIgnoreCase("graphseries1type"))
                                   graphseries1type = a.arg;
                              else if (a.command.equalsIgnoreCase("graphseries2type"))
                                   graphseries2type = a.arg;
                              else if (a.command.equalsIgnoreCase("graphseries3type"))
                                   graphseries3type = a.arg;
                              else if (a.command.equalsIgnoreCase("graphpformatvalue"))
                                   graphpFormatValue = a.arg;
                              else if (a.command.equalsIgnoreCase("graphpvaluesuffix"))
                                   graphpValueSuffix = a.arg;
                              else if (a.command.equalsIgnoreCase("graph2ndformatvalue"))
                                   graph2ndFormatValue = a.arg;
                              else if (a.command.equalsIgnoreCase("graph2ndvaluesuffix"))
                                   graph2ndValueSuffix = a.arg;
                              else if (a.command.equalsIgnoreCase("graph3rdformatvalue"))
                                   graph3rdFormatValue = a.arg;
                              else if (a.command.equalsIgnoreCase("graph3rdvaluesuffix"))
                                   graph3rdValueSuffix = a.arg;
                              else if (a.command.equalsIgnoreCase("graphseries1datalabel"))
                                   graphSeries1DataLabel = a.arg;
                              else if (a.command.equalsIgnoreCase("graphseries1datalabelstyle"))
                                   graphSeries1DataLabelStyle = a.arg;
                              else if (a.command.equalsIgnoreCase("graphseries1datatooltip"))
                                   graphSeries1DataToolTip = a.arg;
                              else if (a.command.equalsIgnoreCase("graphseries2datalabel"))
                                   graphseries2datalabel = a.arg;
                              else if (a.command.equalsIgnoreCase("graphseries2datalabelstyle"))
                                   graphSeries2DataLabelStyle = a.arg;
                              else if (a.command.equalsIgnoreCase("graphseries2datatooltip"))
                                   graphSeries2DataToolTip = a.arg;
                              else if (a.command.equalsIgnoreCase("graphseries3datalabel"))
                                   graphSeries3DataLabel = a.arg;
                              else if (a.command.equalsIgnoreCase("graphseries3datalabelstyle"))
                                   graphSeries3DataLabelStyle = a.arg;
                              else if (a.command.equalsIgnoreCase("graphseries3datatooltip"))
                                   graphSeries3DataToolTip = a.arg;
                              else if (a.command.equalsIgnoreCase("graphseries4datalabel"))
                                   graphseries4datalabel = a.arg;
                              else if (a.command.equalsIgnoreCase("graphseries4datalabelstyle"))
                                   graphSeries4DataLabelStyle = a.arg;
                              else if (a.command.equalsIgnoreCase("graphseries5datalabel"))
                                   graphSeries5DataLabel = a.arg;
                              else if (a.command.equalsIgnoreCase("graphseries5datalabelstyle"))
                                   graphseries5datalabelstyle = a.arg;
                              else if (a.command.equalsIgnoreCase("graphseries6datalabel"))
                                   graphSeries6DataLabel = a.arg;
                              else if (a.command.equalsIgnoreCase("graphseries6datalabelstyle"))
                                   graphseries6datalabelstyle = a.arg;
                              else if (a.command.equalsIgnoreCase("graphdrillbuttonposition"))
                                   graphDrillButtonPosition = a.arg;
                              else if (a.command.equalsIgnoreCase("graph2title"))
                                   graph2Title = a.arg;
                              else if (a.command.equalsIgnoreCase("graph2titlestyleleft"))
                                   graph2TitleStyleLeft = a.arg;
                              else if (a.command.equalsIgnoreCase("graph2titlestyletop"))
                                   graph2TitleStyleTop = a.arg;
                              else if (a.command.equalsIgnoreCase("graph2x"))
                                   graph2x = a.arg;
                              else if (a.command.equalsIgnoreCase("graph2y"))
                                   graph2y = a.arg;
                              else if (a.command.equalsIgnoreCase("graph2size"))
                                   graph2Size = a.arg;
                              else if (a.command.equalsIgnoreCase("graph2name"))
                                   graph2Name = a.arg;
                              break;
                         case 'h':
                              switch (a.c1) {
                                   case 'e':
                                        switch (a.c2) {
                                             case 'l':
                                                  help = a.arg;
                                                  break;
                                             default:
                                                  // Both height paths store -1 for a value that does
                                                  // not start with a digit; this one reads the number
                                                  // with zabTools.getInt, and the path below uses new
                                                  // Integer, which throws if later characters are not
                                                  // digits.
                                                  if (a.arg.length() < 1 || a.arg.charAt(0) < '0' || a.arg.charAt(0) > '9')
                                                       height = -1;
                                                  else
                                                       height = zabTools.getInt(a.arg);
                                        }
                                        break;
                                   default:
                                        if (a.arg.length() < 1 || a.arg.charAt(0) < '0' || a.arg.charAt(0) > '9')
                                             height = -1;
                                        else
                                             height = new Integer(a.arg);
                                        break;
                              }
                              break;
                         case 'i':
                              iframeid = a.arg;
                              break;
                         case 'l':
                              switch (a.c1) {
                                   case 'o':
                                        location = a.arg;
                                        break;
                                   case 'i':
                                        // This comparison is case-sensitive, unlike the graph
                                        // commands.
                                        if (a.command.equals("linespname"))
                                             linespname = a.arg;
                                        break;
                                   default:
                                        // For a value that does not start with a digit, length
                                        // becomes unset and scale becomes 0.
                                        if (a.arg.length() < 1 || a.arg.charAt(0) < '0' || a.arg.charAt(0) > '9') {
                                             length = -1;
                                             scale = 0;
                                        }
                                   else {
                                        // "precision.scale"
                                        int j = a.arg.indexOf(".");
                                        // For example, 10.2 gives length 10 and scale 2, and 8
                                        // gives length 8 and scale 0; only the scale part is
                                        // trimmed, and 10. leaves an empty scale that new Integer
                                        // rejects with NumberFormatException.
                                        String l = "0";
                                        String sc = "0";
                                        if (j >= 0) {
                                             l = a.arg.substring (0, j);
                                             sc = a.arg.substring (j + 1, a.arg.length());
                                             sc = sc.trim();
                                        }
                                        else {
                                             l = a.arg;
                                        }
                                        Integer ix = new Integer(l);
                                        length = ix;
                                        ix = new Integer(sc);
                                        scale = ix;
                                   }
                                   break;
                              }
                              break;
                         case 'p':
                              switch (a.c1) {
                                   case 'i':
                                        pick = a.arg;
                                        break;
                                   default:
                                        // Every p command outside the pi branch sets product.
                                        product = a.arg;
                              }
                              break;
                         case 'r':
                              rptparams = a.arg;
                              break;
                         case 's':
                              switch (a.c1) {
                                   case 't':
                                        storage = a.arg;
                                        break;
                                   case 'm':
                                        smalltext = a.arg;
                                        break;
                              }
                              break;
                         case 'w':
                              // This uses the same digit test as the other sizes, and width keeps
                              // -1 as its unset mark.
                              if (a.arg.length() < 1 || a.arg.charAt(0) < '0' || a.arg.charAt(0) > '9')
                                   width = -1;
                              else
                                   width = new Integer(a.arg);
                              break;
                    } // case
                    break;
                    //////////////////////////////////////////////////////////////
               case MODEevent:
                    // Only an end event line closes the block; every other line, including lines
                    // that look like field settings, is stored as event text.
                    if (a.command.equalsIgnoreCase (TEXTend)
                              && a.arg.equalsIgnoreCase (TEXTevent)
                              ) {
                         currentLine++;
                         sa.addElement (s);
                         // The whole block, with its opening and closing lines, becomes one event
                         // appended to fieldEvents, and field mode resumes.
                         currentEvent = new zabEventAction (sa);
                         fieldEvents.addElement (currentEvent);
                         currentMode = MODEfield;
                    } else {
                         currentLine++;
                         sa.addElement (s);
                    }
                    break;
                    //////////////////////////////////////////////////////////////
          }
     } // parse


     /**
      * Applies further settings lines on top of the current ones; switching to MODEfield first
      * makes lines take effect again after an end line has set MODEnone or while an event block is
      * left unclosed.
      */
     public void fieldExtend (String []spec) {
          currentMode = MODEfield;
          load (spec);
     }
}
