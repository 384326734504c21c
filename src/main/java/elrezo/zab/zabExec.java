/*
 * Interprets a small line-based script. getResult walks an array of statement strings and tracks
 * nested if/else if/else/end if and while/end while/break blocks in per-level flag arrays indexed
 * by depth. Every other statement that sits in an active block goes to zabExecStatement, which
 * dispatches on c0, c1 and c2 of an Argument to declare typed local values, build a default row,
 * set fields, print or report errors. It returns HTML text that getResult concatenates. Conditions
 * go through selected, which splits them on .and./.or. and evaluates each term with check against
 * zabinfo and form.objects. getResult must run first, because it stores the zabinfo, form and
 * fields that check and zabExecStatement read.
 */
package elrezo.zab;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;

public class zabExec implements Serializable {
	
	/**
	 * Set by getResult and read by check and zabExecStatement; until then they are null, so
	 * calling selected or check on a fresh instance fails when zabinfo or form is dereferenced.
	 */
	zabInfo zabinfo = null;
	zabForm form = null;
	zabFields f = null;
	
	/**
	 * Index of the statement being run; getResult's loop continues from insCounter + 1, so moving
	 * it back re-runs earlier statements.
	 */
	int insCounter = 0;
	/**
	 * Per nesting level: 1 when statements at that level run, 0 when they are skipped. Levels go
	 * from 0 to 31, so nesting deeper than 31 blocks indexes past these arrays.
	 */
	int[] ifTrue = new int[32];
	/**
	 * Per level: 1 once a branch of the if at that level has run, which blocks any later else if
	 * or else at the same level.
	 */
	int[] ifDone = new int[32];
	/**
	 * Per level: index of the while statement that opened it, or -1 when the level is not a loop;
	 * break and end while read it.
	 */
	int[] wStart = new int[32];
	int[] forStart = new int[32];
	int[] forCounter = new int[32];
	int[] forEnd = new int[32];
	int[] forStep = new int[32];
	/**
	 * Current nesting level, used as the index into the arrays above; 0 is the top level.
	 */
	int depth = 0;
	/**
	 * Path of branch choices packed as binary digits, with the most recent choice in the lowest
	 * bit.
	 */
	int branch = 0;
	
	   /**
	    * Only raises depth; x is not used.
	    */
	   public void pushDepth(int x) {
	      depth++;
	   }
	   public void pushBranch(int x) {
	      // Appends x as a new low bit: from 0, pushBranch(1) then pushBranch(0) gives 1 and then
	      // 2.
	      branch = branch*2+x;
	   }
	   public void popDepth() {
	      depth--;
	   }
	   public void popBranch() {
	      // Drops the lowest bit by integer division, so 2 becomes 1, undoing a pushBranch of 0 or
	      // 1.
	      branch = branch / 2;
	   }
	   public void resetBranch() {
	      branch = 0;
	   }

	   // ------------------------------------------
	   // - Check Selection
	   // ------------------------------------------
	   public boolean selected(String cond) {
	      // Combines terms strictly left to right, with no precedence between .and. and .or.:
	      // "a==1 .or. b==2 .and. c==3" yields (a==1 | b==2) & c==3. Each pass strips a leading
	      // operator into op, cuts the text up to the next operator off as one term, and evaluates
	      // it with check.
	      String s = cond;
	      String op = ".and.";
	      String now = "";
	      boolean start = true;
	      boolean result = true;
	      boolean newresult;
	      int i = -1;
	      int j;
	      
	      // An empty cond skips the loop and returns true.
	      while (s.length() > 0) {
	         op = ".and.";
	         i = -1;
	         // The tail is trimmed at the end of each pass, so an operator left there sits at
	         // position 0.
	         j = s.indexOf(".and.");
	         if (j == 0) {
	            s = s.substring(5);
	         }
	         else {
	            j = s.indexOf(".or.");
	            if (j == 0) {
	               op = ".or.";
	               s = s.substring(4);
	            }
	         }
	         s.trim();
	         j = s.indexOf(".and.");
	         // Only positions above 0 count as a split point, and whichever of .and. and .or.
	         // comes first is chosen.
	         if (j > 0) i = j;
	         j = s.indexOf(".or.");
	         if (j > 0 && (i < 0 || j < i)) i = j;
	         
	         // ------------------------------------------
	         // - split at next operator
	         // ------------------------------------------
	         if (i > 0) {
	            now = s.substring(0, i);
	            s = s.substring(i);
	         }
	         else {
	            now = s;
	            s = "";
	         }
	         now = now.trim();
	         s = s.trim();
	         // Every term is evaluated, even when the result is already decided, because check
	         // runs before combining.
	         newresult = check(now);
	         // The first term has no operator before it and sets result directly.
	         if (start) {
	      	  result = newresult;
	         }
	         else {
	            // =============================
	            // = or
	            // =============================
	            if (op.equals(".or.")) {
	               result = result | newresult;
	            }
	            else {
	               result = result & newresult;
	            }
	         }
	         start = false;
	      }
	      
	      return result;
	   }

	   // ------------------------------------------
	   // - Bewerte eine Bedingung
	   // ------------------------------------------
	   public boolean check(String cond) {
	      String op = "";
	      String left = "";
	      String right = "";
	      double l = 0.0;
	      double r = 0.0;
	      boolean numeric = true;
	      // Operators are tried in this array order, not by position in cond, and the first one
	      // found wins; two-character forms come before < and >, so "a<=b" picks <= rather than <.
	      // Dotted forms compare strings.
	      String ops[] = {"==","<=","<>",">=","<",">","!=",".eq.",".ne.",".gt.",".lt.",".ge.",".le.",".sw.",".ew.",".ct.",".eqc.",".nec.",".gtc.",".ltc.",".gec.",".lec.",".swc.",".ewc.",".ctc."};
	      
	      int index = -1;
	      // If no operator is found, the last indexOf leaves index at -1 and op empty, so the
	      // substring call below throws StringIndexOutOfBoundsException.
	      for (int i = 0; i < ops.length; i++) {
	         index = cond.indexOf(ops[i]);
	         if (index >= 0) {
	            op = ops[i];
	            break;
	         }
	      }
	      if (op.startsWith(".")) {
	         // zeichenkette vergleich
	         numeric = false;
	      }
	      else {
	         numeric = true;
	      }
	            
	      // get left and right
	      left = cond.substring(0,index).trim();
	      right = cond.substring(index + op.length()).trim();
	      op = op.trim();
	      if (numeric) {
	         // Both operands go through zabinfo.get against form.objects and then
	         // zabTools.getDouble before being compared as doubles.
	         l = zabTools.getDouble(zabinfo.get(left, form.objects));
	         r = zabTools.getDouble(zabinfo.get(right, form.objects));
	         if (op.equals("=="))
	             return (l == r);
	          else if (op.equals("<>"))
	             return(l != r);
	          else if (op.equals("!="))
	             return(l != r);
	          else if (op.equals(">"))
	             return(l > r);
	          else if (op.equals("<"))
	             return(l < r);
	          else if (op.equals(">="))
	             return(l >= r);
	          else if (op.equals("<="))
	             return(l <= r);
	          else
	             return false;
	      }
	      else {
	         left = zabinfo.get(left, form.objects);
	         right = zabinfo.get(right, form.objects);
	         // compare case-sensitive ?
	         int comp = 0;
	         // Forms ending in c. compare case-sensitively: .eqc. finds "Abc" and "abc" unequal,
	         // while .eq. upper-cases both first and finds them equal. Both sides are trimmed
	         // either way.
	         if (op.endsWith("c.")) {
	        	 comp = left.trim().compareTo(right.trim());
	         }
	         else {
	        	 comp = (left.toUpperCase()).trim().compareTo((right.toUpperCase()).trim());
	         }
	         // Prefix tests cover both forms, so .eqc. lands in the .eq branch with the
	         // case-sensitive comp. The .sw, .ew and .ct branches ignore comp and test the
	         // resolved strings without upper-casing or trimming.
	         if (op.startsWith(".eq"))
	            return (comp == 0);
	         else if (op.startsWith(".ne"))
	            return (comp != 0);
	         else if (op.startsWith(".le"))
	            return (comp <= 0);
	         else if (op.startsWith(".lt"))
	            return (comp < 0);
	         else if (op.startsWith(".ge"))
	            return (comp >= 0);
	         else if (op.startsWith(".gt"))
	            return (comp > 0);
	         else if (op.startsWith(".sw"))
	            return (left.startsWith(right));
	         else if (op.startsWith(".ew"))
	            return (left.endsWith(right));
	         else if (op.startsWith(".ct"))
	            return (left.indexOf(right) >= 0);
	         else
	            return false;
	      }
	  }

	   public zabExec() {
		      // Level 0 starts active so top-level statements run, and every while slot starts at
		      // -1, meaning no open loop.
		      for (int i = 0; i < ifTrue.length; i++) ifTrue[i] = 0;
		      for (int i = 0; i < ifDone.length; i++) ifDone[i] = 0;
		      ifTrue[0] = 1;
		      ifDone[0] = 0;
		      for (int i = 0; i < wStart.length; i++) wStart[i] = -1;
		      for (int i = 0; i < forStart.length; i++) forStart[i] = 0;
		      for (int i = 0; i < forCounter.length; i++) forCounter[i] = 0;
	   }


	   /**
	    * Runs statements in order and returns the concatenated output of those executed;
	    * zabinfo.result is set to "true" before the first one.
	    */
	   public String getResult(String[] statements, zabFields f, zabInfo zabinfo, zabForm form) {
		      String s = "";
		      
		      this.f = f;
		      this.zabinfo = zabinfo;
		      this.form = form;
		      
		      zabinfo.result = "true";
		      // insCounter may be moved back by "end while" to repeat the loop
		      for (int i = 0; i < statements.length; i = insCounter, i++)
		      {
		         // An unmatched end if or end while takes depth below 0, and the output gathered
		         // so far is returned.
		         if (depth < 0) return s;
		         insCounter = i;
		         // Null and empty lines are skipped without touching block state.
		         if (statements[i] == null || statements[i].equals("")) continue;
		         // Break clears the flags from the innermost while level up to the current level,
		         // so statements up to the matching "end while" are skipped.
		         if (statements[i].startsWith("break")) {
		        	 // Only a break in an active block acts. Example: a while at level 1 holds an
		        	 // if at level 2; the search stops at level 1 and clears levels 1 and 2, so
		        	 // the later end while finds level 1 inactive and does not jump back. With no
		        	 // enclosing while, only the current level is cleared.
		        	 if (ifTrue[depth] == 1) {
		        		 int w = depth;
		        		 while (w > 0 && wStart[w] < 0) w--;
		        		 if (w == 0) w = depth;
		        		 for (int d = w; d <= depth; d++) ifTrue[d] = 0;
		        	 }
		         }
		         else if (statements[i].startsWith("while")) {
		            // The condition after the "while " prefix is tested only when the enclosing
		            // level is active, so loops inside skipped blocks stay skipped but still keep
		            // depth balanced.
		            depth++;
		            ifTrue[depth] = 0;
		            // Remembering the statement index lets end while jump back and test the
		            // condition again.
		            wStart[depth] = insCounter;
		            if (ifTrue[depth-1] == 1)
		            if (selected(statements[i].substring(6)))
		               ifTrue[depth] = 1;
		         }
		         else if (statements[i].startsWith("end while")) { 
		            // =====================================
		            // = neuer durchgang 
		            // =====================================
		            if (ifTrue[depth] == 1) insCounter = wStart[depth] - 1;
		            // Example: with a while at index 3 and end while at 7 on an active level,
		            // insCounter becomes 2, the loop update makes i equal 3, and the while line
		            // reopens the level that is closed here.
		            ifTrue[depth] = 0;
		            wStart[depth] = -1;
		            depth--;
		         }
		         else if (statements[i].startsWith("if")) {
		            // The level runs only when its parent is active and the condition after "if "
		            // holds. ifDone is not cleared here, so this relies on end if having reset it
		            // at this level.
		            depth++;
		            ifTrue[depth] = 0;
		            if (ifTrue[depth-1] == 1)
		            if (selected(statements[i].substring(3))) {
		               ifTrue[depth] = 1;
		               ifDone[depth] = 1;
		            }
		         }
		         else if (statements[i].startsWith("else if")) {
		            // Closes the previous branch, then opens this one only if no earlier branch at
		            // this level ran.
		            ifTrue[depth] = 0;
		            if (ifDone[depth] == 0)
		            if (ifTrue[depth-1] == 1)
		            if (selected(statements[i].substring(8))) {
		               ifTrue[depth] = 1;
		               ifDone[depth] = 1;
		            }
		         }
		         else if (statements[i].startsWith("end if")) {
		            // Resetting both flags leaves the level clean for the next block opened at
		            // this depth.
		            ifTrue[depth] = 0;
		            ifDone[depth] = 0;
		            depth--;
		         }
		         else if (statements[i].startsWith("else")) {
		            // This test must stay after the else if test, because every else if line also
		            // starts with "else".
		            if (ifTrue[depth-1] == 1 && ifDone[depth] == 0)
		               ifTrue[depth] = 1;
		            else
		               ifTrue[depth] = 0;
		         }
		         else {
		            // ---------------------------------------------------------
		            // - if Flow=false then dont execute
		            // ---------------------------------------------------------
		            if (ifTrue[depth] != 1) {
		               continue;
		            } 
		         
		            // Output of each executed statement is appended in order, including any error
		            // text.
		            s = s + zabExecStatement(statements[i], zabinfo);
		         }
		      }
		      return s;
	   }
	   
	   /**
	    * Executes one statement and returns the HTML text it produces; unknown combinations yield
	    * an "Unsupported Command" marker instead of throwing.
	    */
	   public String zabExecStatement(String statement, zabInfo zabinfo) {
	      Argument argument = null;
	      Argument assign = null;
	      Hashtable row;
	      String s = "";
	      
	      argument = new Argument(statement);
	      // ---------------------------------------------------
	      // - loop through executables
	      // ---------------------------------------------------
	      switch (argument.c0) {
	      
	      case 'a':
	          // Stores arg as the "command" parameter before zabDisplay.formAction is handed
	          // zabinfo and form.
	          zabinfo.setParameter("command", argument.arg);
		  	  zabDisplay.formAction(zabinfo, form);
	        	break;
	        	
	      case 'b':
	        switch (argument.c1) {
	        case 'u':
	           // =====================================
	           // = build table
	           // =====================================
	           zabTableDef table = new zabTableDef(argument.arg, zabinfo);
	           // Builds one row keyed by field name, with a default value per storage type.
	           row = new Hashtable();
	           Vector fields = table.tableFields;
	           zabFields field = null;
	           for (int j = 0; j < fields.size(); j++) {
	              field = (zabFields)fields.elementAt(j);
	              // int and decimal match in any case, while the date and time prefixes below are
	              // case-sensitive.
	              if (field.storage.equalsIgnoreCase("int")) {
	                 row.put(field.name, new Integer(0));
	              }
	              else if (field.storage.equalsIgnoreCase("decimal")) {
	                 row.put(field.name, new BigDecimal(0));
	              }
	              else if (field.storage.startsWith("date") ||
	                       field.storage.startsWith("smalldatetime")) {
	                 // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, so the first 10
	                 // characters are today's date. Storage "datetime" also matches here, since
	                 // the date test comes before the time test.
	                 String text = new Timestamp(System.currentTimeMillis()).toString();
	                 row.put(field.name,text.substring(0, 10));
	              }
	              else if (field.storage.startsWith("time")) {
	                 // Time.toString gives hh:mm:ss; storage "timestamp" lands here because it
	                 // starts with "time".
	                 String text = new Time(System.currentTimeMillis()).toString();
	                 row.put(field.name,text);
	              }
	              else {
	                 row.put(field.name, "");
	              }
	           }
	           String id = (String) zabinfo.ses.getAttribute("id");
	           // zid comes from the session attribute "id" and is put after the fields, so it
	           // replaces any field of that name.
	           row.put("zid", id);
	           // The row is stored in localval under arg, replacing any earlier row under that
	           // key.
	           zabinfo.localval.put(argument.arg, row);
	           break;
	       default:
	          s = s + "*Unsupported Command -> " + statement + "*<br>";
	       }
	       break;

	      case 'c':
	        switch (argument.c1) {
	       case 'o':
	          // =====================================
	          // = set field to computed value
	          // =====================================
	          assign = new Argument(argument.arg, "=");
	          // Splits arg at = into a name and an expression; the expression is evaluated by
	          // zabinfo.getNum and written with setFieldValue.
	          zabinfo.setFieldValue(assign.command, zabinfo.getNum(assign.arg, form.objects), form.objects);
	          break;
	       default:
	          // Any other c command returns specialClass's result directly; s is still empty here,
	          // so nothing is lost.
	          return zabStaticScreen.specialClass(argument.arg, f, zabinfo, form);
	       }
	       break;
	       
	       // declare double 
	       case 'd':
	           // This case switches on c2, not c1.
	           switch (argument.c2) {
	           case 'c':
	              // =====================================
	              // = double currency
	              // =====================================
	              assign = new Argument(argument.arg, '=');
	              if (assign.arg.length()>0) {
	              	// new BigDecimal throws NumberFormatException on text it cannot parse, and
	              	// that is not caught here, unlike the Double branch below.
	              	zabinfo.localval.put(assign.commandNoChange, new BigDecimal(zabinfo.get(assign.arg,form.objects)));
	              }
	              else {
	              	zabinfo.localval.put(assign.commandNoChange, new BigDecimal("0.0"));
	              }
	              break;
	            case 'u':
	              // =====================================
	              // = double zahl
	              // =====================================
	              assign = new Argument(argument.arg, '=');
	              if (assign.arg.length()>0) {
	                 try {
	              	   zabinfo.localval.put(assign.commandNoChange, new Double(zabinfo.get(assign.arg,form.objects)));
	                 }
	                 catch (Exception e) {
	                    // Any failure while resolving or parsing stores 0.0 instead of leaving the
	                    // name undeclared.
	                    zabinfo.localval.put(assign.commandNoChange, new Double("0.0"));
	                 }
	              }
	              else {
	              	zabinfo.localval.put(assign.commandNoChange, new Double("0.0"));
	              }
	              break;
	            default:
	              s = s + "*Unsupported Command -> " + statement + "*<br>";
	           }
	           break;

	           // declare float 
	           case 'f':
	              switch (argument.c1) {
	              case 'l':
	                 // =====================================
	                 // = float zahl
	                 // =====================================
	                 assign = new Argument(argument.arg, '=');
	                 if (assign.arg.length()>0) {
	                    // Float parsing failures propagate out of this method.
	                    zabinfo.localval.put(assign.commandNoChange, new Float(zabinfo.get(assign.arg,form.objects)));
	                 }
	                 else {
	              	   zabinfo.localval.put(assign.commandNoChange, new Float("0.0"));
	                 }
	                 break;
	               default:
	                 s = s + "*Unsupported Command -> " + statement + "*<br>";
	              }
	              break;

	       // declare integer
	       case 'i':
	          switch (argument.c1) {
	           case 'n':
	              switch (argument.c2) {
	              case 's':
	                 // =====================================
	                 // = insertbuffer
	                 // =====================================
	                 s = s + zabinfo.insertBuffer(argument.arg, form);
	                 break;
	               case 't':
	                 // =====================================
	                 // = Zahl (integer)
	                 // =====================================
	                 assign = new Argument(argument.arg, '=');
	                 if (assign.arg.length()>0) {
	                    // new Integer accepts only whole numbers, so a resolved value such as 1.5
	                    // throws NumberFormatException.
	                    zabinfo.localval.put(assign.commandNoChange, new Integer(zabinfo.get(assign.arg,form.objects)));
	                 }
	                 else {
	              	   zabinfo.localval.put(assign.commandNoChange, new Integer(0));
	                 }
	                 break;
	               default:
	                 s = s + "*Unsupported Command -> " + statement + "*<br>";
	              }
	              break;
	           default:
	              s = s + "*Unsupported Command -> " + statement + "*<br>";
	          }
	          break;

	      // declare string, set values
	      case 's':
	        switch (argument.c1) {
	        case 't':	
	           // =====================================
	           // = string
	           // =====================================
	           assign = new Argument(argument.arg, '=');
	           // An empty right-hand side declares the name with an empty string rather than
	           // leaving it unset.
	           if (assign.arg.length()>0) {
	              zabinfo.localval.put(assign.commandNoChange, new String(zabinfo.get(assign.arg,form.objects)));
	           }
	           else {
	              zabinfo.localval.put(assign.commandNoChange, new String(""));
	           }
	          break;
	       case 'e':
	          // =====================================
	          // = set standard sql queries
	          // =====================================
	          s = s + zabinfo.setValues(argument.arg, form);
	          break;
	         default:
	          s = s + "*Unsupported Command -> " + statement + "*<br>";
	        }
	        break;

	      // 'm' and 'p' share the same handling.
	      case 'm':
	      case 'p':
	          switch (argument.c1) {
	          case 'r':
	            // =====================================
	            // = objects.print(string)
	            // =====================================
	            s = s + zabinfo.get(argument.arg, form.objects) + "<br>";
	            break;
	          default:
	            s = s + "*Unsupported Command -> " + statement + "*<br>";
	          }
	          break;

	      // error handling
	       case 'e':
	          switch (argument.c1) {
	          case 'r':
	           // =====================================
	           // = objects.error(string)
	           // =====================================
	           return "**error=" + zabinfo.get(argument.arg, form.objects);
	          default:
	            s = s + "*Unsupported Command -> " + statement + "*<br>";
	          }
	          break;
	       default:
	          s = s + "*Unsupported Command -> " + statement + "*<br>";
	      }
	      
	      return s;
	   }

	/**
	 * A message shown on the page as the modules show theirs.
	 */
	public static String getPrint(String message) {
		// Wraps message, unchanged, in an enlarged blue bold paragraph.
		return "<p><font size=+2 color=\"Blue\"><strong>" + message + "</strong></font><p>";
	}
}
