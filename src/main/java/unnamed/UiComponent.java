/*
 * Base for form widgets held by a PageForm container: subclasses supply painting, sizing, update
 * and key handling, while this class keeps focus, colour and vertical position. saveGraphicsState
 * and restoreGraphicsState form a pair that lets a subclass change clip, font and colour and then
 * put them back. A restore with no pending save does nothing. Focus arrives through
 * handleFocusEvent, which repaints the container only when the highlight actually changes.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class UiComponent
{
  
  
  public boolean highlighted;
  
  public int width;
  
  public boolean enabled;
  
  public int color;
  
  public int topY;
  
  public UiComponent()
  {
	// Components start disabled, so handleFocusEvent ignores them until enabled is set; colour
	// defaults to white.
	enabled = false;
    color = 0xffffff;
    highlighted = false; 
  }

 
  //graphics
  
  private int[] savedClip = new int[4];
  private int savedColor;
  private Font savedFont;
  private boolean graphicsSaved;
  
  
  public PageForm container;
  

  public final void saveGraphicsState(Graphics g)
  {
    if (g == null)
      return;
    savedClip[0] = g.getClipX();
    savedClip[1] = g.getClipY();
    savedClip[2] = g.getClipWidth();
    savedClip[3] = g.getClipHeight();
    savedFont = g.getFont();
    savedColor = g.getColor();
    graphicsSaved = true;
  }
 
  public abstract void update();

  public abstract int getContentHeight();

  public abstract void handleKey(int key);

  /**
   * Sets the small system font, then shifts topY up by the scroll offset only for this one paint
   * and restores it afterwards; topY 100 with pleft 30 paints at 70.
   */
  public final void paintScrolled(Graphics g, int pleft)
  {
    
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    int oldLeft = topY;
    topY = oldLeft - pleft;
    paint(g);
    topY = oldLeft;
  }

  public abstract void paint(Graphics g);

  /**
   * Draws the outline in colour 0 and then restores the caller's font and colour, so painting done
   * around the border is unaffected.
   */
  public final void drawBorder(Graphics g, int x, int y, int width, int height)
  {
    int color = 0;
    Font font = g.getFont();
    color = g.getColor();
    g.setColor(highlighted ? this.color : 0x7f7f7f);
    g.setColor(0);
    g.drawRect(x, y, width, height);
    g.setFont(font);
    g.setColor(color);
  }
  
  
  public final void requestRepaint()
  {
    if (container != null)
      container.repaint();
  }

  
  public final void restoreGraphicsState(Graphics g)
  {
    if (g == null)
      return;
    // Stops a second restore, or a restore with no save, from applying old clip, colour and font
    // values.
    if (!graphicsSaved)
      return;
    g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    g.setColor(savedColor);
    g.setFont(savedFont);
    graphicsSaved = false;
  }

  
  // 200 gives the focus, -200 takes it away
  public final void handleFocusEvent(int key)
  {
    if (!enabled)
      return;
    // Changes state only on a real transition: a second 200 while already highlighted does
    // nothing, and so does any other key.
    if (key == 200 || key == -200)
    {
      if (highlighted == false && key == 200)
      {
        this.highlighted = true;
        requestRepaint();
        return;
      }
      else if (highlighted == true && key == -200)
      {
        this.highlighted = false;
        requestRepaint();
        return;
      }

    }
  }


  
}
