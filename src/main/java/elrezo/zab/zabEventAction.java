package elrezo.zab;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Vector;

public class zabEventAction implements Serializable 
{
   final public static String CMDextend = "extend";
   final public static int SIZEmax = 256;
   
   public String name = "";
   public BitSet type = new BitSet(SIZEmax);      
   public Vector eventMethod = new Vector();

   public zabEventAction(String label)
   {
       name = label;
       clearAll();
   }
   
   public zabEventAction()
   {
       clearAll();
   }

   public zabEventAction(String[] lines)
   {
       this();
       load(lines);
   }

   public zabEventAction(Vector lines)
   {
      this();
      load(lines);        
   }

   public void load(String[] lines)
   {
      int i;
      Argument arg;
      int len = lines.length;

      if (len >0) {
         arg = new Argument(lines[0],' ');
         setType(arg.arg);
      }

      if (len > 2) {

         for (i =1;i<len -1;i++) {
            eventMethod.addElement(lines[i]);    
         }

      }
   }

   public void load(Vector lines)
   {
      int i;
      Argument arg;
      int len = lines.size();

      if (len >0) {
         arg = new Argument((String)lines.elementAt(0),' ');
         setType(arg.arg);
      }

      if (len > 2) {

         for (i =1;i<len -1;i++) {
            eventMethod.addElement((String)lines.elementAt(i));
         }
          
      }
   }   
   /**
    * checks whether the given event type bit is set
    * 
    * @param bit
    * @return bit is set or not
    */
   public boolean isType(int bit)
   {
      return type.get(bit);           
   }

   /**
    * checks whether the event type named by the first letter of the text is set
    * 
    * @param text
    * @return bit is set or not
    */
   public boolean isType(String text)
   {
      text = text.toLowerCase().trim();    
      int i = text.charAt(0);
      
      return type.get(i);
   }

   /**
    * sets the event types given by the first letters of a comma separated list
    * 
    * @param types
    */
   public void setType(String types)
   {
      String[] params = zabTools.parse(types,",");    

      for (int i=0; i< params.length;++i){
         int index = params[i].toLowerCase().charAt(0);
         type.set(index);
      }
   }

   /**
    * clears the given event type bit
    * 
    * @param bit
    */
   public void clearType(int bit)
   {
      type.clear(bit);          
   }

   /** clears all event types
    */
   public void clearAll()
   {
      for (int i=0;i<SIZEmax;i++) type.clear(i);              
   }

   /**
    * number of method lines 
    * @return
    */
   public int getNoOfLines()
   {
      return eventMethod.size();
   }

   public String[] getMethod()
   {
      String[] s = new String[getNoOfLines()];

      eventMethod.copyInto(s);

      return s;        
   }

   /** replaces the method lines, or appends to them when the first line is "extend"
    * 
    * @param methods
    */
   public void setMethod(String[] methods)
   {
      int i;
      int size = methods.length;

      if (size < 1) return;

      String first = methods[0];
      first = first.trim();

      if (!first.equalsIgnoreCase(CMDextend)) {
         eventMethod.removeAllElements();
         eventMethod.addElement(methods[0]);
      }

      for (i=1; i< size; i++) eventMethod.addElement(methods[i]);
   }

           /**
            * loads the types and further method lines from the given lines
            * 
            * @param methods
            */
           public void eventExtend(String[] methods)
           {
              load(methods);
           }
}
