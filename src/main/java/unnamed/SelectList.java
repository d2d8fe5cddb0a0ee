/*
 * Draws a scrollable, key-driven list whose items may wrap over several rows, and moves a
 * selection through it. The constructor, using splitTexts when wrapping, builds texts with one
 * entry per row and itemOffsets with the first row of each item; the other methods read the
 * selection through these two arrays. handleKey sends up and down keys to moveUp and moveDown,
 * which update selectedIndex and the first visible row topIndex, notify the container's controller
 * and lead to a repaint. paint then draws the visible rows with highlight, marquee or ellipsis,
 * per-item icons, value fields and a scroll bar. Optional pair, icon, value, checkbox and looping
 * modes change how indexes step and what a row shows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SelectList extends UiComponent {
   
    /**
     * Full pixel height of the list; visibleRows is derived from it in the constructor.
     */
    public int height;
    /**
     * Total pixel width of the list; textWidth is this less the scroll bar width when a bar is
     * shown.
     */
    private int width2;
    private int textWidth;
    /**
     * For item k, the index in texts of its first row; the values increase, so item k owns the
     * rows from itemOffsets[k] up to the next item's offset.
     */
    private int[] itemOffsets;
    /**
     * One entry per drawn row, not per item, once texts are wrapped.
     */
    private String[] texts;
    /**
     * Static, so every list shares it, and each new SelectList overwrites the value that the other
     * lists draw with.
     */
    private static int iconWidth;
    /**
     * Index into itemOffsets (an item, not a row); in pair mode it stays odd and getSelectedIndex
     * halves it.
     */
    private int selectedIndex;
    /**
     * First row of texts drawn at the top of the list.
     */
    public int topIndex; 
    private int visibleRows;
    /**
     * Per item icon tile index, or -1 for none; bit 0x10000 makes the icon blink and 0x20000 marks
     * the item.
     */
    private int[] itemFlags;
    /**
     * When true, cycleValues[k] picks which '#'-separated choice item k shows, stepping from 0 to
     * cycleLimits[k]-1 and wrapping.
     */
    private boolean valueMode;
    private int[] cycleValues; 
    private int[] cycleLimits; 
    /**
     * Makes the selection move two items at a time.
     */
    private boolean pairMode; 
    private int highlightColor = 0xffcc00;
    private int textColor;
    private int focusTextColor = 0x000000;
    private int backColor = 0xffffff; 
    /**
     * Passed through AccountController.toIndex to choose the icon drawn after the text of row 2 in
     * icon mode.
     */
    private byte iconKind;      
    public boolean hasBorder;
    /**
     * Gives rows 0 to 2 fixed layouts and makes moves skip item 2.
     */
    private boolean iconMode=false; 
    private boolean wrapAround;
    /**
     * Lets paint create the scroll bar only once, the first time rows overflow.
     */
    private boolean needsInit=true;
    /**
     * Texts run through AccountController.encodeTokens, one per item or, when split, one per row;
     * used for marquee and ellipsis drawing.
     */
    private String[] encodedTexts;
    /**
     * Marquee position shared by the whole list; each handleKey call resets it.
     */
    private int scrollOffset=0;
    private Font font ;
    private AccountController listener;
    private int scrollColor=0;
    private int rowHeight; 
    /**
     * Optional per item text color; -1 means the default text color.
     */
    private int[] itemColors;
    private ScrollTrack scrollBar; 
    public boolean altEmptyText = false;
    public boolean compact = false;
    /**
     * With a listener set, makes the left and right keys dispatch an action when value mode is
     * off.
     */
    public boolean loopable = false;
    /**
     * Icon tile used in place of the item's own while its row is selected; -1 keeps the item's
     * icon.
     */
    public byte focusIcon = -1;
    // option bits: 1 = item icons, 2 = checkboxes, 4 = looped selection
    public int options;
	/**
	 * One byte per item, 1 when checked, used when option bit 2 is set.
	 */
	private byte[] checkedFlags;
	
    public SelectList(int i1, int i2, int iconWidth, int rowHeight, Font font, String[] strings, int[] intArray, boolean splitTexts, AccountController listener, boolean enabled, int[] itemColors) {
        this(i1,i2,iconWidth,rowHeight,font, strings, intArray, splitTexts,listener,enabled,1, 
                null,null,itemColors);
        
    }
    
    public SelectList(int i1, int i2, int iconWidth, int rowHeight, Font font, String[] strings, int[] intArray, boolean splitTexts, AccountController listener, boolean enabled) {
        this(i1,i2,iconWidth,rowHeight,font,strings, intArray, splitTexts,listener,enabled,1, 
                null,null,null );
    }
    
    public SelectList(int i1, int i2, int iconWidth, int rowHeight, Font font, String[] strings, int[] intArray, boolean splitTexts, AccountController listener, boolean enabled, boolean b1, int optShowCheckbox) {
        this(i1,i2,iconWidth,rowHeight,font,strings, intArray, splitTexts,listener,enabled,optShowCheckbox | 1,
                null,null,null);
    }
    
  
    private SelectList(int width, int height, int iconWidth, int rowHeight, Font font, String[] strings, int[] intArray, boolean splitTexts, AccountController listener, boolean enabled, int options, byte[] checkedFlags, Object[] obj, int[] itemColors) {
        textWidth = this.width2 = width;
        if (font==null){
            font = TextUtils.defaultFont;
        }
        this.font=font;
        this.rowHeight=rowHeight;
        // Four pixels are left out of the height, and paint insets rows by 2; e.g. height 100 and
        // rowHeight 24 give 96 / 24 = 4 rows.
        this.visibleRows = (height - 4) / rowHeight; 
        this.hasBorder = true;
        this.height = height;
        this.topIndex = 0;  
        SelectList.iconWidth = iconWidth;
        this.itemFlags = intArray;
        this.valueMode = false;
        this.pairMode = false;
        this.listener = listener;
        this.enabled = enabled;
        this.itemColors=itemColors;
        wrapAround=false;
        // Encoded copies are made per item here; splitTexts replaces them with per row copies.
        if (strings!=null && strings.length!=0){
         encodedTexts= new String[strings.length];
         for (int i=0;i<strings.length;i++){
             encodedTexts[i] = AccountController.encodeTokens(strings[i])  ;
         }
    }
        // Without splitting, each item is exactly one row, so itemOffsets becomes 0, 1, 2 and so
        // on.
        if (!splitTexts) {
        	this.texts = strings;
        	if (this.texts != null) {
        		this.itemOffsets = new int[this.texts.length];
        	}
        	else {
        		// A null list becomes empty arrays, so paint shows the empty message instead of
        		// returning early.
        		this.itemOffsets = new int[0];
        		this.texts = new String[0];
        	}
	        for (int i = 0; i < this.texts.length; i++) {
	            this.itemOffsets[i] = i;
	        }
        } else {
	        // split texts in itemOffsets and texts
	        this.splitTexts(strings, this.font, this.width2, iconWidth);
        }
        this.options = options;
        // Only an options value of exactly 2 takes the given checkedFlags and widens the shared
        // icon column by 15 pixels.
        if (options == 2) {
        	this.checkedFlags = checkedFlags;
        	SelectList.iconWidth += 15;
        }
        // Other checkbox options get a fresh all-unchecked array sized to the item count.
        if ((options & 2) != 0 && this.checkedFlags == null)
            this.checkedFlags = new byte[this.itemOffsets.length];
    }
    
    /**
     * Wraps each string to the width left after the icon column and scroll bar, appends its rows
     * to texts and records each item's first row in itemOffsets. For example, if the first of two
     * strings wraps into two rows, itemOffsets becomes {0, 2} and texts holds three rows. A string
     * that wraps to null adds no row, so the next item shares its offset.
     */
    private void splitTexts(String[] strings, Font font, int width, int iconWidth) {
        if (strings == null) {
            return;
        }
        Vector rowTexts = new Vector();
        this.itemOffsets = new int[strings.length];
        int offset = 0;
        for (int i = 0; i < strings.length; i++) {
            this.itemOffsets[i] = offset;
            String[] splits = TextUtils.wrapText(strings[i], font, width - iconWidth - ScrollTrack.WIDTH);
            if (splits != null) {
		            for (int j = 0; j < splits.length; j++) {
	                rowTexts.addElement(splits[j]);
	                offset++;
	            }
	        }
        }
        this.texts = new String[rowTexts.size()];
        for (int i = 0; i < rowTexts.size(); i++) {
            this.texts[i] = (String)rowTexts.elementAt(i);
        }
        // the scrolled and shortened texts are those of the rows
        this.encodedTexts = new String[this.texts.length];
        for (int i = 0; i < this.texts.length; i++) {
            this.encodedTexts[i] = AccountController.encodeTokens(this.texts[i]);
        }
    }
    
    /**
     * Tells whether row itemOffset belongs to item row; the first argument is an item index and
     * the second a row index. An item past the end is treated as the last item, which owns every
     * row from its offset on. With itemOffsets {0, 2, 3}, item 1 contains only row 2 and item 2
     * contains rows 3 and up.
     */
    private boolean containsRow(int row, int itemOffset) {
        if (row >= this.itemOffsets.length) {
            row = this.itemOffsets.length - 1; 
        }
        if (row == this.itemOffsets.length - 1) {
            if (itemOffset >= this.itemOffsets[row]) {
                return true;
            } 
                return false;
        }
        if (itemOffset >= this.itemOffsets[row] && itemOffset < this.itemOffsets[row + 1]) {
            return true;
        }
        return false;
    }
    
    /*Releases the list's arrays*/
    public final void update() {
        // With texts null, paint returns right after setting the font.
        this.encodedTexts = null;
        this.checkedFlags = null;
        this.itemFlags = null;
        this.itemColors = null;
        this.cycleValues = null;
        this.cycleLimits = null;
        this.scrollBar = null;
        this.texts = null;
    }
    
    /**
     * Draws text in which the char 0xFFFF followed by one more char stands for a 20x20 emoticon
     * tile whose index is that second char's code. Plain segments are drawn left to right from x
     * plus the shared icon column, and the fourth argument, named width, is used as the y
     * coordinate of every draw. Tile n is read from column n % PageForm.gridCols and row n /
     * PageForm.gridCols of the emoticon image, so with 5 columns index 7 reads the tile at (40,
     * 20).
     */
    public static void drawRichText(Graphics graphics, String text, int x, int width) {
        int offset = 0, oldclipx, oldclipy, oldclipw,oldcliph;
        int index=0;
        int nonbubbleWidth=0;
        String result=null;
        int emotIndex=0;
        // Null or empty text draws nothing.
        if (text==null||text.length()==0) return;
        oldclipx=graphics.getClipX();
        oldclipy=graphics.getClipY();
        oldclipw=graphics.getClipWidth();
        oldcliph=graphics.getClipHeight();

        while((index=text.indexOf((char)0xFFFF,offset))!=-1&&index>=0&&offset<=index){
            
            result = text.substring(offset,index);
             graphics.drawString(result, x+iconWidth+nonbubbleWidth, width, Graphics.LEFT | Graphics.TOP);
             nonbubbleWidth+=TextUtils.defaultFont.stringWidth(result);
             
             emotIndex = text.charAt(index+1);//emoticon tiles are 20x20
             int row = emotIndex/PageForm.gridCols;
             int column =  emotIndex%PageForm.gridCols;
             // A tile is drawn only if it ends before x plus the clip width and lies wholly inside
             // the emoticon image; otherwise it is dropped and takes no space.
             if (x+nonbubbleWidth+iconWidth+1+20<x+oldclipw &&
                     20*column>=0 && 20*row>=0 &&
                     20*column+20<=TextUtils.emoticonsImage.getWidth() && 
                     20*row+20<=TextUtils.emoticonsImage.getHeight()){
              TextUtils.drawRegion(graphics,TextUtils.emoticonsImage, 20*column, 20*row, 20, 20, 
                        Sprite.TRANS_NONE, x+iconWidth+nonbubbleWidth, width, Graphics.LEFT | Graphics.TOP);
              nonbubbleWidth+=20;
             }
             // Skips the marker and its index char; the clamp keeps the tail substring below in
             // range.
             offset = index+2;//skip FFFF and actual symbol
             if (offset>=text.length())
                 offset = text.length();
        }
        graphics.setClip(oldclipx, oldclipy, oldclipw,oldcliph);
        // Draws the remainder after the last marker, or the whole text when there was no marker.
        if (offset!=0)
        graphics.drawString(text.substring(offset,text.length()), x+iconWidth+nonbubbleWidth, width, Graphics.LEFT | Graphics.TOP);
        else
        graphics.drawString(text.substring(offset,text.length()), x+iconWidth, width, Graphics.LEFT | Graphics.TOP);
        
    }
    
    /**
     * Returns the live cycleValues array, or null when value mode is off.
     */
    public final int[] getIndexValues(){
        if (!valueMode) return null;
        return cycleValues;
    }
    
    public final int getContentHeight() {
        return this.height;
    }

    public final int getSelectedIndex() {
        // Returns -1 for an empty list; in pair mode the odd index is halved, so 3 gives item 1.
        if (itemOffsets.length==0) return -1;
        if (pairMode) {
            return this.selectedIndex/2;
        }
        return this.selectedIndex;
    }

    /**
     * Returns the item whose first row is i, or -1 when row i continues a wrapped item.
     */
    private int indexOfItem(int i) {
        for (int j = 0; j < this.itemOffsets.length; j++) {
            if (this.itemOffsets[j] == i) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Moves the selection one item down, or two in pair mode, and scrolls topIndex by the rows
     * involved, returning true when the selection changed so that handleKey repaints. Past the
     * last item it wraps to the top only when option bit 4 is set. The controller is told the raw
     * selectedIndex, not the halved one.
     */
    private boolean moveDown() {
        if (selectedIndex < this.itemOffsets.length - 1) {
        	new StringBuffer().append("selectIndex : ").append(selectedIndex).toString();
        	// In icon mode item 2 is skipped: from 1 the selection goes to 3.
        	if (iconMode && selectedIndex == 1) {
				selectedIndex = 2;
			}
            selectedIndex += pairMode ? 2 : 1;
            // Rows to scroll: two in pair mode, the last item's row count when landing on it,
            // otherwise the previous item's row count.
            int step = pairMode ? 2 : selectedIndex == this.itemOffsets.length - 1 ? this.texts.length - this.itemOffsets[selectedIndex] : (this.itemOffsets[selectedIndex] - this.itemOffsets[selectedIndex - 1]);
            
            // The test uses the item's absolute first row, so once that row passes the window
            // every move scrolls. With one row per item and 4 visible rows, moving from 2 to 3
            // gives 3 + 1 >= 4, and topIndex goes from 0 to 1.
            if ((this.itemOffsets[selectedIndex]+step) >= visibleRows) {
                topIndex += step; 
                // Clamped so that the last page stays full and topIndex never goes negative in
                // short lists.
                if (topIndex+ visibleRows > this.texts.length) {
                    topIndex = this.texts.length - this.visibleRows ;
                    
                }
                if (topIndex < 0) {
                    topIndex = 0;
                }
            }
            
            if (container!=null && container.controller != null) {
                container.controller.handleEvent(selectedIndex, this);
            }
            return true;
        } 
        
        if ((!loopable || listener == null) && wrapAround) {
            this.selectedIndex = 0;
            this.topIndex = 0;
        }
        // Option bit 4 loops from the last item back to the first.
        if ((this.options & 4)!=0 && 
            this.selectedIndex == this.itemOffsets.length-1){
            this.topIndex=this.selectedIndex = 0;
            if (container!=null && container.controller != null) {
                container.controller.handleEvent(selectedIndex, this);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Reacts to a key code: -1 and -2 move the selection, -3 and -4 step a value or dispatch a
     * left or right action, -5 toggles a checkbox, cycles a value or dispatches a select action,
     * and 35 ('#') dispatches another action. Paths that break out of the switch repaint at the
     * end; paths that return early do not call requestRepaint, except the value steps of -3 and
     * -4.
     */
    public final void handleKey(int i) {
        // Any key restarts the marquee of a long selected row.
        this.scrollOffset=0;
        switch (i) {
            case -5: {
                // In checkbox mode, select only flips the selected item's flag between 0 and 1.
                if ((this.options & 2) != 0) {
                	if (selectedIndex >= 0) {
                		if (checkedFlags[this.selectedIndex] == 0) {
                    		checkedFlags[this.selectedIndex] = 1;
                    		return;
                    	}
                    	checkedFlags[this.selectedIndex] = 0;
                	}
                    return;
                }
                if (!valueMode) {
    	            // Dispatches only when the list has items, since getSelectedIndex returns -1
    	            // otherwise.
    	            if (!this.valueMode && this.listener != null && getSelectedIndex() > -1) {
                        int action= TextUtils.combine('J',((byte)0));
                        this.listener.dispatchAction(action, 0);
                    }
                    return;
                }
                int pos =  getSelectedIndex();
                // Steps the value forward and wraps at the limit; with limit 3, value 2 becomes 0.
                ++this.cycleValues[pos];
                 if (this.cycleValues[pos] >= this.cycleLimits[pos]) {
                    this.cycleValues[pos] = 0;
                 }
                break;
            }
            case -4: 
                if (valueMode) {
                    int pos =  getSelectedIndex();
                    ++this.cycleValues[pos];
                     if (this.cycleValues[pos] >= this.cycleLimits[pos]) {
                        this.cycleValues[pos] = 0;
                     }
                     this.requestRepaint();
                    return;
                }
                // Without value mode, right dispatches the same action as left, but with 1 instead
                // of 0 as its second argument.
                if (loopable && this.listener != null) { 
                    int action= TextUtils.combine('\u0014',((byte)0));
                    this.listener.dispatchAction(action,1 );
                    return;
                }
                return;
            case -3: 
                if (valueMode) {
                    int pos =  getSelectedIndex();
                    --this.cycleValues[pos];
                        // Stepping below 0 wraps to the last value, cycleLimits[pos] - 1.
                        if (this.cycleValues[pos] < 0) {
                            this.cycleValues[pos] = cycleLimits[pos] - 1;
                        }
                        this.requestRepaint();
                    return;
                }
                if (loopable && this.listener != null) { 
                    
                    int action= TextUtils.combine('\u0014',((byte)0));
                    this.listener.dispatchAction(action, 0);
                }
                return;
            case -2: 
                if (!moveDown()){
                    return;
                }
                break;
            case -1:
                if (!moveUp()) {
                    return;
                }
                break;
            case 35: 
                if (this.listener != null) {
                    int action= TextUtils.combine('c',((byte)0));
                    this.listener.dispatchAction(action, 0);
                }
                return;
            default:
                return;
        }
        this.requestRepaint();
    }

    /**
     * Mirrors moveDown: steps the selection up one item, or two in pair mode, scrolls topIndex
     * back by that item's rows, notifies the controller and returns true. At the top it loops to
     * the last item only when option bit 4 is set.
     */
    private boolean moveUp() {
        if (this.selectedIndex > 0) {
        	// In icon mode item 2 is skipped: from 3 the selection lands on 1, and from 1 it is
        	// set to 2 and comes back to 1.
        	if (iconMode) {
	            if (this.selectedIndex == 3) {
	            	this.selectedIndex = 2;
	            }
        		else if (this.selectedIndex == 1) {
	            	this.selectedIndex = 2;
	            }
        	}
            if (pairMode) {
                // Pair mode stops at 1, the lowest odd index.
                if (this.selectedIndex <= 1) {
                    return false;
                }
                this.selectedIndex -= 2;
            }
            else {
                this.selectedIndex--;
            }
            // Rows of the newly selected item; for item 0 its count is the offset of item 1.
            int step = pairMode ? 2 : selectedIndex == 0 ? this.itemOffsets[selectedIndex+1] : (this.itemOffsets[selectedIndex+1] - this.itemOffsets[selectedIndex]);
            // Scrolls back only once the item starts at or above the top row of the last page, so
            // moves within the last page keep topIndex; the result never goes below 0.
            if (this.itemOffsets[selectedIndex] <= this.texts.length - visibleRows) {
	              this.topIndex = (this.topIndex - step) < 0 ? 0 : this.topIndex - step;    
            }
                
            if (container!=null && container.controller != null) {
                container.controller.handleEvent(selectedIndex, this);
            }

            return true;
        } 
        	
        if (wrapAround) {
            if(this.texts.length - this.visibleRows > 0) {
    	        this.topIndex = this.texts.length - this.visibleRows;
            }

            this.selectedIndex = this.itemOffsets.length - 1;
        }
        if ((this.options & 4)!=0 && 
            this.selectedIndex == 0){
            this.selectedIndex = this.itemOffsets.length - 1;
            // Looping to the last item shows the last page, or shows from row 0 if all rows fit.
            if (this.texts.length <= this.visibleRows) {
            	this.topIndex=0;
            } else {
	            this.topIndex = this.texts.length - this.visibleRows;
            }
            if (container!=null && container.controller != null) {
                container.controller.handleEvent(selectedIndex, this);
            }
            return true;
        }
        return false;
    }

    /**
     * Fills the list area, draws the frame image, then either the empty message or each visible
     * row, and finally the scroll bar, between saving and restoring the graphics state. this.width
     * serves as the list's left x and topY as its top y.
     */
    public final void paint(Graphics graphics) {
    
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
        if (texts ==null){
            return;
        }
    
        graphics.setColor(0xffffff);
        graphics.fillRect(0, container.titleBarHeight, this.width2, this.height);

        saveGraphicsState(graphics);
       
        graphics.setClip(this.width, this.topY, width2, height);

			// The frame image is anchored by its bottom right corner at the list's right edge,
			// just above the soft keys image.
			graphics.drawImage(TextUtils.frameImage, this.width + width2,
					container.getHeight()
							- graphics.getTranslateY()
							- TextUtils.softKeysImage.getHeight(),
					Graphics.RIGHT | Graphics.BOTTOM);
     
        graphics.setClip(this.width, this.topY, width2, this.height);
      
        // The scroll bar is made the first time rows overflow, and that narrows textWidth; when
        // all rows fit, the text uses the full width again.
        if (visibleRows < this.texts.length) {
            if (this.needsInit) {
                this.needsInit = false;
                this.scrollBar = new ScrollTrack();
                textWidth = this.width2 - ScrollTrack.getWidth();
            }
        }
        else {
            textWidth = this.width2;
        }
        
        int x = this.width;
        int y = this.topY;
        if (this.hasBorder) {
	        graphics.setClip(x, y, textWidth, this.height);
	    	graphics.setColor(this.backColor);
	    	drawBorder(graphics, x, y, textWidth, this.height);
	    }else{
            graphics.setClip(x, y, textWidth, this.height+2);
	    	graphics.setColor(this.backColor);
	    }
        
        if (this.texts.length <= 0) {
            // empty list: centered message
            String message = this.altEmptyText ? Resources.texts[131] : Resources.texts[132];
            int dx = (textWidth - font.stringWidth(message)) / 2;
            int dy = (this.height - font.getHeight()) / 2;
            graphics.setFont(font);
            graphics.setClip(this.width, this.topY, textWidth, this.height);
            graphics.setColor(highlightColor);
            graphics.drawString(message, this.width + dx, this.topY + dy, Graphics.LEFT | Graphics.TOP);
            restoreGraphicsState(graphics);
            return;
        }
        
       	// Two pixel inset below the top edge, taken from the 4 pixels left out of visibleRows.
       	y += 2;
   
        graphics.setFont(font);
        graphics.setColor(textColor);
        // Draws at most visibleRows rows starting at topIndex, and fewer at the end of the list.
        int upperBound = topIndex + visibleRows > texts.length ? texts.length
						: topIndex + visibleRows;
        for (int i = topIndex; i < upperBound; i++) {
            // Item starting at this row, or -1 for continuation rows, so icons appear only on an
            // item's first row.
            int rowNumber = indexOfItem(i);
            graphics.setClip(x, y, textWidth+3, rowHeight);
            // Every row of the selected item is highlighted, not just its first row.
            boolean rowSelected = containsRow(selectedIndex, i);
            int color;
            // the item of this row
            int item = this.itemOffsets.length - 1;
            while (item > 0 && this.itemOffsets[item] > i)
                item--;
            if (rowSelected ) {
            	// Compact mode keeps the focus text color but draws no highlight bar.
            	if (!compact) {
                    graphics.setColor(highlightColor);
                    graphics.fillRect(x, y, textWidth+3, rowHeight);
                }
                color=focusTextColor;
            }
            else if (itemColors != null && itemColors[item] != -1) {
            	color = itemColors[item];
            } else {
            	color = textColor;
            } 
            graphics.setColor(color);
            // Centers the font in the row, rounding; rowHeight 24 and font height 15 give an
            // offset of 5.
            int textY = y + (int) ((rowHeight - font.getHeight()) / 2.0F + 0.5);
            // Value rows hold their choices separated by '#'.
            if (valueMode && texts[i].indexOf('#')>-1){
                int posl=-1;
                int postart=0;
                int valueIndex = pairMode ? rowNumber/2 : rowNumber;
                if (valueIndex<cycleValues.length)
                for(int c=0;c<=cycleValues[valueIndex];c++){
                        postart=posl+1;
                        posl = texts[i].indexOf('#',postart);
                }
                if (posl>-1 && postart>-1){
                    // value between the '#' separators, drawn in a field with arrows on both sides
                    String result =texts[i].substring(postart,posl);
                    // Width of the value field; fieldX is where the field starts, past the icon
                    // column.
                    int space = textWidth - 40 - (x + iconWidth + 10) - 10;
                    int cursorHeight = TextUtils.arrowsImage.getHeight();
                    int fieldX = x + iconWidth + 14 + 5;
                    // Selects which slice of the arrows image forms the field: -3 for the selected
                    // look, -20 otherwise.
                    int tacOffset;
                    if (rowSelected){
                    	tacOffset=-3;
                    }else{
                        tacOffset=-20;
                    }
                    
                    int cliptmpx=graphics.getClipX();
                    int cliptmpy=graphics.getClipY();
                    int cliptmpw=graphics.getClipWidth();
                    int cliptmph=graphics.getClipHeight();
                    // The field background is built one pixel column at a time, each clipped copy
                    // showing the same slice of the arrows image, which stretches it to any width.
                    for (int z=0;z<space;z++){
                        graphics.setClip(fieldX+z,textY-2,1, cursorHeight);
                        graphics.drawImage(
                                TextUtils.arrowsImage, fieldX+z+tacOffset,
                                  textY-2-1, Graphics.LEFT | Graphics.TOP);
                    }
                    // Two pixel caps at both ends come from other image offsets, again chosen by
                    // selection.
                    if (rowSelected){
                        graphics.setClip(fieldX,textY-2,2, cursorHeight);
                        graphics.drawImage(
                                TextUtils.arrowsImage, fieldX-1,
                                  textY-2-1, Graphics.LEFT | Graphics.TOP);
                        graphics.setClip(fieldX+space-2,textY-2,2, cursorHeight);
                        graphics.drawImage(
                                TextUtils.arrowsImage, fieldX+space-10-2,
                                  textY-2-1, Graphics.LEFT | Graphics.TOP);
                    }else{
                        graphics.setClip(fieldX,textY-2,2, cursorHeight);
                        graphics.drawImage(
                                TextUtils.arrowsImage, fieldX-15,
                                  textY-2-1, Graphics.LEFT | Graphics.TOP);
                        graphics.setClip(fieldX+space-2,textY-2,2, cursorHeight);
                        graphics.drawImage(
                                TextUtils.arrowsImage, fieldX+space-24-2,
                                  textY-2-1, Graphics.LEFT | Graphics.TOP);
                    }
                    if (compact) {
                    	graphics.setColor(scrollColor);
                    	graphics.setClip(fieldX + 1, textY,
						space - 2, cursorHeight);
                    	int length = font.stringWidth(result);
                    	// A selected value wider than the field scrolls one char per paint and
                    	// starts over after its last char; otherwise it is centered, e.g. space 80
                    	// and text width 50 add 15.
                    	if (rowSelected && length > space) {
                            scrollOffset++;
                            if (scrollOffset>result.length()) 
                                scrollOffset=0;
                            graphics.drawString(result.substring(scrollOffset), fieldX, textY, Graphics.LEFT | Graphics.TOP);
                        } else {
                            graphics.drawString(result, fieldX
                                            + ((space - font.stringWidth(result)) >> 1), textY,
                                            Graphics.LEFT | Graphics.TOP);
                        }
					} else {
					     graphics.drawString(result, x + iconWidth + 15, textY, Graphics.LEFT | Graphics.TOP);
					}
                    graphics.setClip(cliptmpx, cliptmpy, cliptmpw, cliptmph);

                    // Tile 5 when selected, or tile 6 otherwise, of the 17 pixel icon strip is
                    // drawn mirrored to the left of the field and plain to its right.
                    TextUtils.drawRegion(graphics, TextUtils.iconsImage, rowSelected ? 5 * 17
							: 6 * 17, 0, 17, 17, Sprite.TRANS_MIRROR,
							x + iconWidth, textY, Graphics.LEFT | Graphics.TOP);
                    TextUtils.drawRegion(graphics, TextUtils.iconsImage, rowSelected ? 5 * 17
							: 6 * 17, 0, 17, 17, Sprite.TRANS_NONE,
							(fieldX + space + 5), textY,
							Graphics.LEFT | Graphics.TOP);

                }
            }else{
                int length = 0;
                String result;
                if (null != texts && null != texts[i]) {
                    result = texts[i];
                } else {
                    result = "";
                }
                // Measures the encoded text, counting each 0xFFFF marker and the char after it as
                // one 20 pixel emoticon.
                char[] chars = AccountController.encodeTokens(result).toCharArray();
                for (int j=0; j < chars.length; j++) {
                   //if bubble
                   if (chars[j]==((char)0xFFFF)) {
	                   j++;
	                   length += 20;
                   }
                   else {
	                   // calculate width of chars without emoticons
                length+=font.charWidth(chars[j]);
                   }
                }
    
                // A selected row too wide for the text area scrolls like a marquee: posis stays 0
                // for the first PageForm.scrollDelay paints, then moves one char per paint, and
                // scrollOffset resets after the text length plus that delay. With delay 3, the
                // fourth paint drops the first char.
                if (rowSelected  && length > textWidth - iconWidth) {

                    scrollOffset++;
                    if (scrollOffset>texts[i].length()+PageForm.scrollDelay) 
                        scrollOffset=0;
                    int posis = scrollOffset-PageForm.scrollDelay;
                    if (posis<0){
                        posis=0;
                    }
                    if (posis>encodedTexts[i].length()){
                     posis = encodedTexts[i].length();
                    }
                 if (posis<0){
                     posis=0;
                 }
                    result = encodedTexts[i].substring(posis);


                } else if (length > textWidth - iconWidth) {
	            // Unselected rows that are too wide are shortened to textWidth by
	            // TextUtils.ellipsize.
	            result = TextUtils.ellipsize(encodedTexts[i], font, null ,textWidth);
            }

                String txt;
            if (PageForm.menuOpenSnapshot){
                if (result !=null){
                    txt = result;
                }else{
                    if (null!=texts){
                         txt = texts[i];
                    }else{
                        txt="";
                    }
                } 
            }else{
                if (result !=null){
                    txt = result;
                }else{
                   if (null!=encodedTexts){
                       txt = encodedTexts[i]; 
                   }else{
                       txt="";
                   }  
                }
            }

            // Icon mode gives fixed layouts by row: row 0 plain text, row 1 rich text, row 2 text
            // followed by the iconKind icon, and later rows indented text with tile 12 when
            // selected, or 13, at the left.
            if (iconMode) {
				if (i == 0) {
					graphics.drawString(txt, x + 2, textY, Graphics.LEFT | Graphics.TOP);
				} else if (i == 1) {
					drawRichText(graphics, txt, x, textY);
				} else {
					if (i == 2) {
						graphics.drawString(txt, x, textY, Graphics.LEFT | Graphics.TOP);
						graphics.setClip(x + 4 + font.stringWidth(txt), textY, 17, 17);
						// Icons are drawn by clipping a 17x17 window and shifting the whole strip
						// left by 17 times the tile index.
						graphics.drawImage(TextUtils.iconsImage, x + 4 + font.stringWidth(txt) - 17 * AccountController.toIndex(this.iconKind), textY, Graphics.LEFT | Graphics.TOP);
					} else {
						graphics.drawString(txt, x + iconWidth + 34, textY, Graphics.LEFT | Graphics.TOP);
                        graphics.setClip(x + 2, textY, 17, 17);
                        graphics.drawImage(TextUtils.iconsImage, x + 2  - 17*(rowSelected?12:13), textY, Graphics.LEFT | Graphics.TOP);
					}
					
				}
			} else {
                drawRichText(graphics, txt, x, textY);
			}
    }
			
			// Item icons are drawn only on an item's first row, when there is an icon column and
			// the item's flag is not -1.
			if (iconWidth > 0 && rowNumber > -1 && itemFlags != null && rowNumber < itemFlags.length && itemFlags[rowNumber] != -1) {
            if (itemFlags != null && TextUtils.iconsSprite != null) {
                
                int flag;
                if (rowSelected && focusIcon != -1) {
                    flag = focusIcon;
                }
                else {
                    flag = itemFlags[rowNumber];
                }
                // Vertically centers the 17 pixel icon in the row.
                int y2 = y + (rowHeight - 17) / 2;
                if ((this.options & 1) != 0) {
                	// 0x10000 makes the icon blink, 0x20000 marks the item
                	if ((itemFlags[rowNumber] & 0x10000) == 0
                	|| (container.animationTick%6 < 3)) {
                    	if ((itemFlags[rowNumber] & 0x20000) != 0) {
	                    	graphics.setClip(x, y2, 17, 17);
	                    	// A marked item draws tile toIndex(3) when its flag without the mark
	                    	// bit is 2, and tile toIndex(10) otherwise, instead of its own icon.
	                    	if ((flag & ~0x20000) == 2) {
                        	graphics.drawImage(TextUtils.iconsImage, x - 17 * AccountController.toIndex(3), y2, Graphics.LEFT | Graphics.TOP);
                    		}
                    		else {
                    			graphics.drawImage(TextUtils.iconsImage, x - 17 * AccountController.toIndex(10), y2, Graphics.LEFT | Graphics.TOP);
                    		}	
                    	}
                    	else
                    	if (iconMode) {
                    		// In icon mode only rows after row 2 get item icons, placed 25 pixels
                    		// in.
                    		if (i > 2) {
                    			flag &= ~0x10000;
	                    		flag &= ~0x20000;
	                    		graphics.setClip(x+25, y2, 17, 17);
	                    		graphics.drawImage(TextUtils.iconsImage, x+25 - 17 * flag, y2, Graphics.LEFT | Graphics.TOP);	
                    		}
                    	}
                    	else {
	                    	// Blink and mark bits are cleared, so the flag is a plain tile index.
	                    	flag &= ~0x10000;
                    		flag &= ~0x20000;
                    		graphics.setClip(x, y2, 17, 17);
                    		graphics.drawImage(TextUtils.iconsImage, x - 17 * flag, y2, Graphics.LEFT | Graphics.TOP);
                    	}
                    }
                }
            }
            else {
                // Reached when TextUtils.iconsSprite is null: a dot is centered in the icon column
                // instead.
                graphics.drawString(".", x + (iconWidth - font.stringWidth(".")) / 2, y - 2, Graphics.LEFT | Graphics.TOP);
            }
        }
  
		
            y += rowHeight;
        }
        if (this.scrollBar != null && this.texts.length > this.visibleRows) {
                	    
            // Thumb size is 100 divided by the item count, rounded; 8 items give 13.
            int percent = (int) (100.0 / this.itemOffsets.length + 0.5);
            int length = 0;
            // Thumb position is the selected item's first row as a percent of the row count plus
            // one; with compact or icon mode and item 1 selected, item 0's offset is used.
            if ((compact && this.selectedIndex == 1) || (iconMode && selectedIndex == 1)) {
         	    length = 100 * this.itemOffsets[0] / (this.texts.length + 1);
            }
            else if (this.selectedIndex >= this.itemOffsets.length - 1) {
         	    length = 100 * this.itemOffsets[this.selectedIndex] / (this.texts.length + 1);
            }
            else {
         	    length = 100 * this.itemOffsets[this.selectedIndex] / (this.texts.length + 1);
            }
            // When the selected item starts on the last row, the thumb is pinned to the bottom:
            // with 8 one-row items, 100 - 13 = 87.
            if (this.itemOffsets[this.selectedIndex] == this.texts.length - 1) {
         	    length = 100 - percent;
            }
            graphics.setClip(x + textWidth + 1, this.topY, width2 - width, height);
            scrollBar.paint(graphics, x + textWidth + 1, this.topY, height, length, percent);         
        }
        restoreGraphicsState(graphics);
    }

    /**
     * Sets or clears the 0x20000 mark bit of one item and keeps its icon bits; an index past the
     * end or a null array is ignored.
     */
    public final void setItemFlag(int index, boolean state) {
        if (this.itemFlags != null && index < this.itemFlags.length) {
            if (state) {
                this.itemFlags[index] = itemFlags[index] | 0x20000;
                return;
            }
            this.itemFlags[index] = itemFlags[index] & ~0x20000;
            return;
        }
    }

    /**
     * Stores the arrays themselves, so the value steps in handleKey change the caller's values in
     * place.
     */
    public final void setCycleArrays(boolean enabled, int[] values, int[] limits) {
        this.valueMode = enabled;
        this.cycleValues = values;
        this.cycleLimits = limits;
    }

    /**
     * Turns the scroll bar on or off by adjusting textWidth; paint still sets textWidth to the
     * full width whenever all rows fit, and draws the bar only when rows overflow.
     */
    public final void setScrollBarVisible(boolean scrollBar) {
        if (scrollBar) {
	        if (this.scrollBar == null) {
                this.scrollBar = new ScrollTrack();
            }
            textWidth = this.width2 - ScrollTrack.getWidth();
        }
        else {
            textWidth = this.width2;
        }
    }
    
    /**
     * Starts at 1 so the selection stays on odd indexes, which getSelectedIndex halves to 0, 1, 2
     * and so on.
     */
    public final void setPairMode(boolean pairMode) {
        this.pairMode = pairMode;
        selectedIndex=1;
    }
    
    public final void setIconMode(boolean iconMode, byte iconKind) {
    	this.iconKind = iconKind;
        this.iconMode = iconMode;
    }
    
    public final void setFocusColors(int txtColor, int hlColor) {
        this.focusTextColor = txtColor;
        this.highlightColor = hlColor;
    }
 
    /**
     * Outside pair mode, shows the range starting at index1 and selects index2, counting one row
     * per item; negative or reversed ranges are ignored. The top is pulled back so a full window
     * fits, and the selection is clamped to the last item. If the selection would sit on the
     * bottom visible row just above the final item, the window moves down one row and the same
     * item stays selected. E.g. 10 items, 4 rows and range 5 to 8 give top 6 and selection 8.
     */
    public final void setSelectionRange(int index1, int index2) {
        if (index1 < 0 || index2 < 0 || index1 > index2) {
            return;
        }
        if (!pairMode) {
	        int sel=index2-index1;//selection num
	        int top=index1;
            while (top + this.visibleRows > this.itemOffsets.length) {
	            top--;
	            if (top < 0) {
	                top = 0;
	                break;
	            }
	        }
	        
	        if (top + sel >= this.itemOffsets.length) {
	            sel = this.itemOffsets.length - top - 1;
	        }
	
	        if (sel + 1 == this.visibleRows && top + sel + 1 == this.itemOffsets.length - 1) {
	            top++;
	            sel--;
	        }
	        topIndex = top;
	        this.selectedIndex = topIndex + sel;
        }
    }

    /**
     * Outside pair mode, clamps index to the items and scrolls so the item is visible, counting
     * one row per item: items within the first visibleRows - 1 show from the top, later ones are
     * centered, and near the end the last page is shown. E.g. with 20 items and 5 rows, index 8
     * gives topIndex 6 and index 17 gives 15.
     */
    public final void setSelectedIndex(int index) {
    	if (!pairMode) {
        if (index < 0) {
            index = 0;
        }
        else if (index >= this.itemOffsets.length) {
            index = this.itemOffsets.length - 1;
        }
        this.selectedIndex = index;
        if (this.selectedIndex >= visibleRows - 1) {
            if (this.selectedIndex + visibleRows < this.itemOffsets.length) {
                 topIndex = this.selectedIndex - visibleRows / 2;
            }
            else {
                topIndex=this.itemOffsets.length - visibleRows;
            }
        }
        else {
            topIndex = 0;
        }
    }
    }

    public final void setTextColors(int txtColor, int bgColor) {
        this.textColor = txtColor;
        this.backColor = bgColor;
    }
}
