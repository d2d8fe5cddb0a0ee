package unnamed;

import javax.microedition.lcdui.Command;

public final class MenuCommand
  extends Command
  {
  public MenuCommand() {}
  
  public int index;
  
}
