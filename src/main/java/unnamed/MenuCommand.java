/*
 * An LCDUI screen command with an empty label and priority 1 that carries an integer action code.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class MenuCommand
  extends Command
  {
  public MenuCommand() { super("", Command.SCREEN, 1); }
  
  public int action;
  
}
