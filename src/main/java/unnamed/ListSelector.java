/*
 * Draws a radio-style list of count named rows, each with a status icon and an optional checkbox
 * icon, plus an optional button row below. select keeps at most one row checked, and a
 * selectedIndex of -1 means the button row has focus. Frame images are built once from
 * TextUtils.progressImage. Confirm and '#' are reported to the AccountController as combined
 * action codes.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListSelector extends UiComponent
{

    private int iconMode;
    private boolean showIcons;
    private byte statusValues[];
    /**
     * Static and taken from progressImage's height, so all instances share it; if that image is
     * missing it keeps its earlier value.
     */
    private static int rowHeight;
    private String serviceNames[];
    private byte count;
    private byte checked[];
    private boolean buttonRow;
    private Image buttonImages[];
    public Font font;
    public int height;
    public int selectedIndex;
    public PageForm owner;
    private String userNames[];
    private int capWidth;
    private int width5;
    private int textWidth;
    private AccountController listener;
    private static final int iconFrames[] = {
        0, 0, 0, 0
    };
    private int scrollTick;

    public ListSelector(int width, int height, PageForm owner, byte count, AccountController listener, boolean buttonRow,
        int iconMode, boolean showIcons)
    {
        scrollTick = 0;
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        color = 0xffffff;
        width5 = width;
        this.height = height;
        enabled = true;
        this.owner = owner;
        this.count = count;
        this.iconMode = iconMode;
        this.showIcons = showIcons;
        checked = new byte[count];
        statusValues = new byte[count];
        userNames = new String[count];
        serviceNames = new String[count];
        this.listener = listener;
        this.buttonRow = buttonRow;
        
        for(int i = 0; i < count; i++)
            userNames[i] = "";

        // Indices 0 and 1 are written unconditionally, so count must be at least 2.
        serviceNames[0] = "MSN";
        serviceNames[1] = "YAHOO";
        createImages();
    }

    public final void update() 
    {
        font = null;
        buttonImages = null;
    }

    public final int getState(byte i)
    {
        if(i >= count)
            return -1;
        
        return checked[i];
    }

    public final int firstSelected()
    {
        int i = 0;

        // Returns 1 only when row 0 is selected, and 0 for any other row or the button row.
        switch(selectedIndex)
        {
        case 0: 
            i = 1;
            break;
            
        default:
            break;
        }

        return i;
    }

    public final int getContentHeight()
    {
        return height;
    }

    private void createImages()
    {
        if(TextUtils.progressImage == null)
            return;

        // Indices 0 to 3 span the row width less 4 pixels, and 4 and 5 are 100-pixel buttons. Each
        // image is built from the 19-pixel sprite at offset 19 * (i + 2): a 9-pixel left cap, a
        // 9-pixel right cap, and a 1-pixel middle column repeated between them.
        buttonImages = new Image[6];
        rowHeight = TextUtils.progressImage.getHeight();

        for(int i = 0; i < 6; i++)
        {
            int j;
            
            if(i >= 4)
            {
                j = 100;
            } else
            {
                j = width5 - 4;
                // Width between the caps; for width5 176 this is 172 - 18 = 154.
                textWidth = j - 18;
            }
            
            try
            {
                buttonImages[i] = Image.createImage(j, rowHeight);
            } catch(Exception exception) 
            {
                exception.getMessage();
            }

            Graphics g = buttonImages[i].getGraphics();
            g.setClip(0, 0, 9, rowHeight);
            g.setColor(0xf3f3f3);
            g.fillRect(0, 0, buttonImages[i].getWidth(), buttonImages[i].getHeight());
            g.drawImage(TextUtils.progressImage, -(19 * (i + 2)), 0, 20);
            g.translate(j - 9, 0);
            g.setClip(0, 0, 9, rowHeight);
            g.setColor(0xf3f3f3);
            g.fillRect(0, 0, buttonImages[i].getWidth(), buttonImages[i].getHeight());
            g.drawImage(TextUtils.progressImage, -10 - 19 * (i + 2), 0, 20);
            g.translate(-(j - 9), 0);
            g.translate(8, 0);
            int k = j - 18;
            
            // The middle column is stamped once per pixel, one step right each time; a 172-pixel
            // image takes 154 stamps.
            for(int l = 0; l < k; l++)
            {
                g.translate(1, 0);
                g.setClip(0, 0, 1, rowHeight);
                g.drawImage(TextUtils.progressImage, -9 - 19 * (i + 2), 0, 20);
            }
        }

    }

    public final void handleKey(int keyCode)
    {
        scrollTick = 0;
        int action;
        
        switch(keyCode)
        {
        case -5: 
            select((byte)selectedIndex);
            action = TextUtils.combine('J', (byte)0);
            // The row is checked before the combined 'J' action is sent with its index.
            listener.dispatchAction(action, selectedIndex);
            return;

        case -2: 
            selectedIndex++;
            
            // With a button row, the cycle includes -1: down from the last row and up from row 0
            // both reach the button, and up from the button wraps to the last row. Without one,
            // indices wrap within 0 to count - 1.
            if(buttonRow)
            {
                if(selectedIndex >= count)
                    selectedIndex = -1;
                
            } else
            if(selectedIndex >= count)
                selectedIndex = 0;
            
            select((byte)selectedIndex);
            return;

        case -1: 
            selectedIndex--;
            
            if(buttonRow)
            {
                if(selectedIndex < -1)
                    selectedIndex = count - 1;
                
            } else
            if(selectedIndex < 0)
                selectedIndex = count - 1;
            
            select((byte)selectedIndex);
            return;

        case 35: 
            if(listener != null)
            {
                action = TextUtils.combine('c', (byte)0);
                listener.dispatchAction(action, 0);
            }
            break;

        default: return;
            
        }
    }

    public final void paint(Graphics g)
    {
        int i = g.getTranslateX();
        int j = g.getTranslateY();
        g.setColor(0xffffff);
        
        g.fillRect(0, container.titleBarHeight, width5, height);
        g.drawImage(TextUtils.frameImage, width5, container.getHeight() - j - TextUtils.softKeysImage.getHeight(), 40);
        Font font0 = g.getFont();
        int k = font0.getHeight();
        g.translate(width + 2, topY + 5);
        
        for(int l = 0; l < count; l++)
        {
            int i1;
            
            // With iconMode -1, the frame index is 0 for row 0 and 2 for later rows, plus 1 when
            // checked, and is then looked up in iconFrames. Any other iconMode fixes the frame for
            // all rows.
            if(iconMode == -1)
            {
                i1 = 0;
                
                if(l != 0)
                    i1 = 2;
               
                if(checked[l] != 0)
                    i1++;
                
                i1 = iconFrames[i1];
            } else
            {
                i1 = iconMode;
            }
            
            int j1 = 2;
            
            if(showIcons)
                j1 = 19;
            
            // Icons are 17-pixel squares in iconsImage, so frame n starts 17 * n pixels in,
            // centred vertically in the row.
            g.setClip(0 + j1, (rowHeight - 17) / 2, 17, 17);
            g.drawImage(TextUtils.iconsImage, j1 - i1 * 17, (rowHeight - 17) / 2, 20);
            g.setClip(j1, 0, textWidth - 10, rowHeight);
            
            if(selectedIndex == l)
                g.setColor(0xff0000);
            else
                g.setColor(0);
            
            j1 += 17;
            Font font1 = g.getFont();
            int k1 = font1.stringWidth(userNames[l]);
            String s = null;
            
            // A selected name too wide to fit scrolls: scrollTick rises once per paint, and each
            // paint after the first scrollDelay drops one more leading character. For a
            // 10-character name with scrollDelay 3, the offset runs 0, 0, 0, 1 and so on up to 10,
            // then resets.
            if(selectedIndex == l && k1 >= width5 - j1)
            {
                if(scrollTick++ >= userNames[l].length() + PageForm.scrollDelay)
                    scrollTick = 0;
                
                int l1 = scrollTick - PageForm.scrollDelay;
                
                if(l1 < 0)
                    l1 = 0;
                
                s = userNames[l].substring(l1);
            } else
            if(k1 >= width5 - j1)
            {
                s = TextUtils.ellipsize(userNames[l], font1, null, width5 - j1);
            }
            
            g.setClip(0, 0, width5, height);
            
            if(s != null)
                g.drawString(s, j1, (rowHeight - k) / 2, 20);
            else
                g.drawString(userNames[l], j1, (rowHeight - k) / 2, 20);
            
            if(showIcons)
            {
                g.setClip(2, 0 + (rowHeight - 17) / 2, 17, 17);
                
                if(checked[l] != 0)
                    g.drawImage(TextUtils.iconsImage, -202, (rowHeight - 17) / 2, 20);
                else
                    g.drawImage(TextUtils.iconsImage, -219, (rowHeight - 17) / 2, 20);
            }
            
            g.translate(0, rowHeight + 2);
            g.setClip(0, 0, owner.getWidth(), owner.getContentHeight());
        }

        g.translate(i - g.getTranslateX(), j - g.getTranslateY());
        // The button is centred horizontally, three row heights below the starting translation.
        g.translate((width5 - 100) / 2, (rowHeight + 2) * 3);
        
        if(buttonRow)
        {
            // Frame 5 when the button row has focus, otherwise frame 4.
            int i2 = selectedIndex != -1 ? 4 : 5;
            g.drawImage(buttonImages[i2], 0, 0, 20);
            
            if(capWidth == 0)
                capWidth = g.getFont().stringWidth(Resources.texts[104]);
            
            g.setColor(0);
            g.drawString(Resources.texts[104], (100 - capWidth) / 2, (rowHeight - k) / 2, 20);
        }
        
        // Translation, clip, color and font are restored for later drawing.
        g.translate(i - g.getTranslateX(), j - g.getTranslateY());
        g.setClip(width, topY, owner.getWidth(), owner.getContentHeight());
        g.setColor(0);
        g.setFont(null != font ? font : Font.getDefaultFont());
    }

    public final void setEntry(byte i, byte j, byte k, String s)
    {
        if(i >= count)
            return;

        checked[i] = j;
        statusValues[i] = k;
        userNames[i] = s;
    }

    /**
     * Every check is cleared first; a negative index leaves all rows unchecked and records the
     * button row as selected.
     */
    public final void select(byte i)
    {
        if(i >= count)
            return;

        for(int j = 0; j < count; j++)
            checked[j] = 0;

        if(i >= 0)
            checked[i] = 1;
        selectedIndex = i;
    }
}
