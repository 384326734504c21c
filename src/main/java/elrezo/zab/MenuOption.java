/*
 * Serializable holder for one menu entry, whose fields default to empty strings or 0; MenusTable
 * fills most string fields from .menus columns.
 */
package elrezo.zab;

import java.io.Serializable;

public class MenuOption implements Serializable {
    public String name ="";
    public int    seq=0;
    public String action="";
    public String modules="";
    public String models="";
    public String custom="";
    public String doc="";
    public String width="";
    public String imageURL="";
    public String mobile="";

    public MenuOption() {
    }

 }
