package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class TextItem extends UiComponent implements CommandListener{
	private boolean autoSize = false;
	private boolean expanded = false;
	private int textHeight;
	private int textX;
	private int textY;
	private byte mode = 1;
	private Command backCommand;
	private Command doneCommand;
	private TextEditorScreen editor;
	private ItemListScreen owner;	
	private int scrollOffset = 0;
	private int lineCount = 0;
	private int linesPerPage = 0;
	private static String[] markupTokens = AccountController.tokens;
	private static byte[] markupCodes = AccountController.codes;
	private int textWidth;
	private Vector segments;	
	private static final class Segment {
		public Vector markupIndexes;
		public Vector lines;
		public Font font;
		public int color;
		public boolean wrap;
		
		Segment(final Vector lines, 
					final Vector markupIndexes,
					final Font font,
					final int color,
					final boolean wrap) {
			
			this.lines = lines;
			this.markupIndexes = markupIndexes;
			this.font = font;
			this.color = color;
			this.wrap = wrap;
		}
	}
	
	/**	Item width */
	public int width3;
	
	/** Item height */
	public int height;
	
	/** Item label */
	private String label;
	
	/** Font used to render the item label. */
	private Font font = TextUtils.defaultFont;
	
	/** Text content comprising the text item. */
	public String text;
	
	/** Label alignment; 2 draws the label right-aligned. */
	private byte alignment;
	
	/** Whether selecting the item opens the text editor. */
	public boolean editable = true;
	
	/** Optional text item caption layed out below the text item. */
	private String caption;
	
	/** Sprite sheet holding the markup icons. */
	public Image image;
			
	/** Draws a highlighted background while the item is focused. */
	public boolean highlighted2;

	/** Renders the text on a single line, ellipsized at the end. */
	public boolean singleLine;
	
	/** Whether the item is painted. */
	private boolean drawable = true;
	
	public boolean marquee = false;
	
	public boolean showBorder = false;
	
	public String editorTitle;
	
	private int constraints;
	
	private int scrollTick = 0;
	
	public int maxChars = 127;
	
	private static int firstTokenIndex(char c) {
		return AccountController.keyCharToCode(c);
	}
	
	private static int lastTokenIndex(char c) {
		return AccountController.mapKeyChar(c);
	}
	
	private static String[] wrapText(String s, Font font, int width) {
		Vector lines = new Vector();
		String[] words = splitFirstWord(s);
		String temp = null;
		StringBuffer sb = new StringBuffer(); 
		String line = null;	
		boolean newLine = true;	
		 
		while (null != words) {		    
			int startIndex = 0;
		    int pixels = 0;
		    int i = 0;
			
			if (sb.length() > 0)
				sb.append(' ');
									
			sb.append(words[0]);
			line = sb.toString();
			
			newLine = line.indexOf('\uffff') >= 0;
			
			if (newLine) {				
				while ((i = line.indexOf('\uffff', startIndex)) >= 0) {
					pixels += font.substringWidth(line, startIndex, i - startIndex);
		            pixels += 20;
					startIndex = i + 1;
				}
				
				if (startIndex <= line.length() - 1) {
					pixels += font.substringWidth(line, startIndex, line.length() - startIndex);
				}				
			}
			else {
				pixels = font.stringWidth(line);
			}
			
			if (pixels <= width) {
				temp = line;
				words = splitFirstWord(words[1]);
			}
			else 			
				if (null != temp && temp.length() > 0) {
					lines.addElement(temp.trim());
					temp = null;
					sb.delete(0, sb.length());
				}
				else {
					int index = 0;
					pixels = 0;
					
					while (true) {
						pixels += words[0].charAt(index) == '\uffff' ? 
									20 : 
									font.charWidth(words[0].charAt(index));
						if (pixels > width) {
							break;
						} else {
							index++;
						}
					}
					
					lines.addElement(words[0].substring(0, index));
					sb.delete(0, sb.length());
					words[0] = words[0].substring(index);
				}
		} 
				
		if (null != line && line.length() > 0) {
		    lines.addElement(line);   
		}
		
		String[] lines2 = null;
		if (lines.size() > 0) {
			lines2 = new String[lines.size()];
			lines.copyInto(lines2);
		}
		
		return lines2;
	}
	
	private static String[] splitFirstWord(String s) {		
		String[] strings = null;
		int start = 0;		
		
		if (s.compareTo("") != 0 && null != s) {
			int end = s.indexOf(' ', 0);
			
			while (end == start) {
				start++;
				end = s.indexOf(' ', start);
			}
			
			strings = new String[2];
			
			if (end > -1) {
				strings[0] = s.substring(0, end);			
				strings[1] = s.substring(end + 1);
			}
			else {
				strings[0] = s.substring(0);			
				strings[1] = "";
			}
						 
			return strings;
		}
		
		return null;	
	}
	
	public TextItem(final ItemListScreen owner, 
					final int xPos, final int yPos,
					final int width, final int height,
					final String label, final Font font,
					final byte alignment, 
					boolean autoSize,
					byte mode) {
		
		setPosition(xPos, yPos);
		this.owner = owner;
		this.width3 = width;
		this.height = height;
		this.autoSize = autoSize;
		this.mode = mode;
		
		segments = new Vector(3);
		
		updateLayout();
		
		textHeight = textHeight == 0 ? 20 : textHeight;
		linesPerPage = textHeight / 20;
		
		this.label = label;
		this.alignment = alignment;
		this.font = font; 
		
		super.enabled = true;
	}	
	
	private String ellipsize(String s, Font font, String suffix, int width) {
		String s2;		
		int i;
		int pixels;
		int numChars;	
		final int ellipsesLength = font.stringWidth("...");
		
		if (null == suffix) {
			suffix = "";
		}
		
		if (null == s) {
			s = "";
		}
		
		width = width - (font.stringWidth(suffix)) - (ellipsesLength);		
		
    	pixels = 0;
    	numChars = s.length();
    	
    	int index = 0;
    	int accumulatedWidth = 0;
    	s2 = AccountController.encodeTokens(s);    	
    	for (index = 0; index < s2.length(); index++) {    	
    		if (s2.charAt(index) == '\uffff') {
    			accumulatedWidth = accumulatedWidth + 20;
    			index++;
    		}
    		else {
    			accumulatedWidth = accumulatedWidth + font.stringWidth(String.valueOf(s2.charAt(index)));
    		}
    	}    	
		
    	if (accumulatedWidth < width) {
    		return new StringBuffer(s).append(suffix).toString();
    	}
    	 
    	if (numChars > s2.length()) {
    		numChars = s2.length();
    	}
    	
        for (i = 0; i < numChars; i++) {
        	
        	int w = 0;
        	
        	if (s2.charAt(i) == 32) {
        		w = font.charWidth('_');
        	}
        	else {
            	if (s2.charAt(i) == '\uffff') {
            		w = 20;
            		i++;
            	}
            	else {
            		w = font.charWidth(s2.charAt(i));
            	}
        	}
        	
        	if (pixels + w >= width) {
        		break;
        	} 
        	else {
        		pixels += w;
        	}
        }

        return new StringBuffer().append(truncateMarkup(s, i)).append("...").append(suffix).toString();
	}
	
	private boolean buildMarkup(final String[] strings,
							boolean encode,
							final int width,
							final Font font,
							final Vector lines,
							final Vector indices) {
		
		if (null == lines || null == indices) {
			return false;
		}
		
		int segmentIndex = 0;
		Vector wrappedLines = new Vector();
		Vector indices2 = new Vector();
		Vector tokenCodes = new Vector();
		int index = 0;
		char c;
		
        if (encode) {
            try {
            	for (int i = 0; i < strings.length; i++) {
            		
            		if (null == strings[i]) {	            			
            			continue;
            		}
            		
            		StringBuffer buffer = new StringBuffer(strings[i]);
	            	
	            	for (int j = 0; j < buffer.length() - 1; j++) {
	            		
	            		switch (c = buffer.charAt(j)) {
	                		case ':':
	                		case ';':
	                		case '|':
	                		case '*':
	                		case '+':
	                		case '^':
	                		case '(':
	                		case '8':
	                		case '<':
	                	
			                	for (int k = firstTokenIndex(c); k <= lastTokenIndex(c); k++) {
			                		
			                		final int end = j + markupTokens[k].length();
			                		final int length = markupTokens[k].length();
			                		
			                		String s = buffer.toString().substring(j, end > buffer.length() ? buffer.length() : end).toLowerCase();
			                		if (s.compareTo("(s)") == 0 && buffer.charAt(j + 1) == 'S') {
			                			s = s.toUpperCase();
			                		}
			                		
			                		if (markupTokens[k].compareTo(s) == 0) {
			                			tokenCodes.addElement(lookupCode(s));
			                			
			                			for (int l = 0; l < length - 1; l++) {
			                				buffer = buffer.deleteCharAt(j);
			                			}
			                			
			                			buffer.setCharAt(j, '\uffff');
			                			
			                			break;
			                		}
			                	}
	            			
	            			break;
	                	}
	            	}
	            	
	            	strings[i] = buffer.toString();
            	}
            }
            catch (Exception e) {
            	e.printStackTrace();
            }
        }
        
        for (int i = 0; i < strings.length; i++) {
	        String[] strings2;
        	if ((strings2 = wrapText(strings[i], font, marquee ? 99999 : width)) != null) {
		        for (int j = 0; j < strings2.length; j++) {	        	
		        	wrappedLines.addElement(strings2[j]);
		        	int index2 = 0;
		        	
		        	while ((index2 = strings2[j].indexOf('\uffff', index2)) >= 0) {
		            	int code = (Integer)tokenCodes.elementAt(index);
		            	int i2 = strings2[j].charAt(0) == '\u0001' ? index2 - 1 : index2;
						int index4 = code | (i2 << 8) | (segmentIndex << 16);
		            	
						indices2.addElement(new Integer(index4));
		            	index2++;
		            	index++;
		        	}

		        	segmentIndex++;
		        }
        	}
        }
        
        indices.removeAllElements();
		for (int i = 0; i < indices2.size(); i++) {
			indices.addElement(indices2.elementAt(i));
		}
        
		lines.removeAllElements();
		for (int i = 0; i < wrappedLines.size(); i++) {
			lines.addElement(wrappedLines.elementAt(i));
		}
        
        return true;
	}
	
	private boolean canScrollUp() {
		boolean result = false;
		
		if (0 != scrollOffset)
			result = true;
		
		return result;
	}
	
	private boolean canScrollDown() {
		boolean result = false;
		
		if (scrollOffset + 1 <= (countPages() - 1) * linesPerPage)
			result = true;
		
		return result;
	}
	
	private static Integer lookupCode(final String s) {
		for (int i = 0, size = markupTokens.length;
				i < size;
				i++) {
			if (markupTokens[i].compareTo(s) == 0) {
				return new Integer(markupCodes[i]);
			}
		}
		
		return null;
	}
	
	private int countPages() {
		int pages = 0;
		
		linesPerPage = 0 == linesPerPage ? 1 : linesPerPage;
		pages = (lineCount / linesPerPage);
		
		if (lineCount % linesPerPage > 0) {
			pages++;
		}
		
		return pages;
	}
	
	public final void paint(final Graphics g) {
		try {
			int i;
			int j;
			Segment segment;
			final int color0 = 0x00000000;
			final int color1 = 0x00ffffff;
			final int color2 = 0x00FFCC00;
			int temp = -1;
			
			if (!drawable) {
				return;
			}
			
			int offset = 0;
			if (showBorder) {
				offset = (height - font.getHeight()) / 2;
			}
				
			int xOffset = 0;
			int textX1 = textX;
			int textY1 = textY;
			
			int y = 0;
			
			saveGraphicsState(g);
			
			if (highlighted2 && highlighted) {
				g.setColor(color2);
				g.setClip(0, topY, width3 + width + width, height);
				g.fillRect(0, topY, width3 + width + width, height);
			}			
			
			g.setColor(color1);
			if (0 == mode && null != TextUtils.iconsImage) {
				if (expanded) {
					TextUtils.drawRegion(g, TextUtils.iconsImage, 34 * 4, 0, 17, 17, 0, width + 1 + 1, textY + offset * 2, 20);
				}
				else {
					TextUtils.drawRegion(g, TextUtils.iconsImage, 17 * 7, 0, 17, 17, 0, width + 1 + 1, textY + offset * 2, 20);
				}				
			}
			else if (null != label) { 
				/* Layout the item label */				
				g.setFont(font);						
				g.setColor(color0);								
				if (2 == alignment) {
					/* Layout label right justified */
					g.drawString(label, (width), (topY + offset), Graphics.RIGHT | Graphics.TOP);
				} else {
					/* Layout label anchored at its bottom-left corner, the default */
					g.drawString(label, (width), (topY + offset), Graphics.LEFT | Graphics.BOTTOM);
				} 
			}
			
			for (i = 0; i < segments.size(); i++) {
				segment = ((Segment)segments.elementAt(i));
				
				g.setFont(segment.font);
				g.setColor(segment.color);
				if (highlighted2) {
					g.setColor(color0);
				}
				
				int markupIndex = 0;
				for (j = 0; j < segment.lines.size(); j++) {
					int index = 0;
					temp++;
					
					if (temp < scrollOffset) {
						continue; 
					}
					
					if (getLastVisibleLine() < temp) {
						break;
					}
					
					xOffset = 0;
					final String s = (String)segment.lines.elementAt(j);
					if ((index = s.indexOf('\uffff')) != -1) {						
						String sub;
						StringBuffer asterisks = null;							
						int lastIndex = 0;
						int columnIndex = 0;
						int rowIndex = 0;
						int tempCode = 0;

						while (index != -1) {
							sub = s.substring(lastIndex, index);
							
							if (constraints == TextField.PASSWORD) {
								asterisks = new StringBuffer(sub.length());
								for (int caret = 0; caret < sub.length(); caret++) {
									asterisks.append("*");
								}
								
								g.drawString(asterisks.toString(),	textX1, y + textY1 + offset, Graphics.TOP | Graphics.LEFT);
							}
							else {							
								g.drawString(sub, textX1 + xOffset, y + textY1 + offset, Graphics.TOP | Graphics.LEFT);
							}
							
							if (sub.compareTo("") != 0) {
								xOffset += segment.font.stringWidth(sub);
							}
							
							tempCode = (Integer)segment.markupIndexes.elementAt(markupIndex);
							rowIndex = (tempCode & 0xff) / PageForm.gridCols; 
							columnIndex = (tempCode & 0xff) % PageForm.gridCols;
							
							TextUtils.drawRegion(g, image, columnIndex * 20, rowIndex * 20, 20, 20, 0, textX1 + xOffset, 
									y + textY1 + offset, Graphics.TOP | Graphics.LEFT);
							
				            xOffset += 20;
				            lastIndex = index + 1;
				            index = s.indexOf('\uffff', lastIndex);
				            markupIndex++;
						}					
						
						if (lastIndex < s.length()) {
							sub = s.substring(lastIndex, s.length());
							
							if (constraints == TextField.PASSWORD) {
								asterisks = new StringBuffer(sub.length());
								for (int caret = 0; caret < sub.length(); caret++) {
									asterisks.append("*");
								}
								
								g.drawString(asterisks.toString(),	textX1, y + textY1 + offset * 2, Graphics.TOP | Graphics.LEFT);
							}
							else {						
								g.drawString(sub, textX1 + xOffset, y + textY1 + offset * 2, Graphics.TOP | Graphics.LEFT);
							}
						}
					} else {
					
						if (constraints == TextField.PASSWORD) {
							StringBuffer asterisks = null;							
							
							asterisks = new StringBuffer(s.length());
							for (int caret = 0; caret < s.length(); caret++) {
								asterisks.append("*");
							}
							
							g.drawString(asterisks.toString(), textX1, y + textY1 + offset * 2, Graphics.TOP | Graphics.LEFT);
						}
						else {
							String temp2 = s;
							if (marquee) {
								if (highlighted && segment.font.stringWidth(temp2) >= width3 - TextUtils.getScrollbarWidth() - (null == label ? 0 : segment.font.stringWidth(label))) {
									if (scrollTick++ >= temp2.length() + PageForm.scrollDelay) {
										scrollTick = 0;
									}								
									int caret2 = scrollTick - PageForm.scrollDelay;
									int start = caret2 < 0 ? 0 : caret2;
									start = start > temp2.length() ? temp2.length() : start;
									temp2 = temp2.substring(start);
								}
								else {
									temp2 = ellipsize(temp2, TextUtils.defaultFont, null, width3);
								}
							}
							
							g.drawString(temp2, textX1, y + textY1 + offset * 2, Graphics.TOP | Graphics.LEFT);
						}
					}
					
					y += 20;
				}
				
				/* Stop once a line past the visible area has been reached */
				if (getLastVisibleLine() < temp) {
					break;
				}
			}			
			
			if (showBorder) {
				int color = 0x003681FF;
				
				if (highlighted) {
					color = 0x00ff0000;
				}
				
				g.setColor(color);
				
				if (!canScrollUp()) {
					g.drawLine(width, topY + offset, width + width3, topY + offset);
				}
				else {
					g.setColor(0x007F7F7F);
				}
				
				g.drawLine(width, topY + offset, width, topY + height + offset);
				g.drawLine(width + width3 - 0, topY + offset, width + width3 - 0, topY + height + offset);
				
				if (!canScrollDown()) {
					g.drawLine(width, topY + height - 0 + offset, width + width3, topY + height - 0 + offset);
				}
				else {
					g.setColor(0x007F7F7F);
				}					
			}

			if (null != caption) {			
				g.setColor(color0);		
				g.drawString(caption, (width), (topY + offset + 1 + height), Graphics.LEFT | Graphics.TOP);			
			}
			
			restoreGraphicsState(g);
		}
		catch (Exception e) {
			restoreGraphicsState(g);
		}
	}	
	
	/**	Command action handler */
	public final void commandAction(Command command, Displayable displayable) {
		if (doneCommand == command) {
			if (displayable instanceof TextEditorScreen) {
				String oldValue = editor.getString();
				replaceText(oldValue);
				Vector layoutItems = layoutItems(owner.items);
				owner.setItems(layoutItems);
				owner.notifyListener();
				
				scrollTick = 0;
			}
			
			Display.getDisplay(TextUtils.getMidlet()).setCurrent(owner.container);
		}
		else if (backCommand == command) { 
			Display.getDisplay(TextUtils.getMidlet()).setCurrent(owner.container);
		}		
			
		releaseEditor();
		clearCommands();
	}
	
	public final void update() {
		segments.removeAllElements();
		segments = null;
	}

	private void clearCommands() {
		doneCommand = null;
		backCommand = null;
	}
	
	private void releaseEditor() {		
		if (null != editor) {
			editor.cancel();
			editor = null;
		}
	}
	
	public final Command getBackCommand() {
		
		if (null == backCommand) {
			backCommand = new Command(Resources.texts[22], Command.CANCEL, 2);
		}
		
		return backCommand;
	}
	
	private int computeTextHeight() {
		final int padding = 2;
		int result = height - (padding * 2);
		final int spaceHeight = 20;
		int width;
	
		if (result < spaceHeight) {
			width = spaceHeight;
		}
		else {
			width = height - (padding * 2);
		}
		
		return width;
	}
	
	private int computeTextWidth() {
		final int padding = 2;		
		int width = 0;
		
		if (0 == mode) {
			width = width3 - 29; 			
		}
		else {
			width = width3 - padding - padding;
		}
		
		if (width < 0) {
			width = 0;
		}
		
		return width;
	}
	
	public final Command getDoneCommand() {
		
		if (null == doneCommand) {
			if (owner.container.controller.currentState == 56) { 
				doneCommand = new Command(Resources.texts[14], Command.OK, 1);
			}
			else {
				doneCommand = new Command("Done", Command.OK, 1);
			}
		}
		
		return doneCommand;
	}
	
	private int computeHeight() {
		final int padding = 1;

		return (lineCount * 20) + (padding * 2) + padding + padding;
	}

	public final int getContentHeight() {
		return height;
	}	
	
	public static int getBorderWidth() {
		int padding = 1;		
		return padding + padding;
	}
	
	private int getLastVisibleLine() {
		int lastVisibleLine = 0;
		
		if (!canScrollDown()) {
			lastVisibleLine = lineCount - 1;
		}
		else {
			lastVisibleLine = scrollOffset + (linesPerPage - 1);
		}
		
		return lastVisibleLine;
	}
	
	private TextEditorScreen getEditor() {
		
		if (null == editor) {
			editor = new TextEditorScreen(this, editorTitle, "", maxChars, constraints);
		}
		
		return editor;
	}
	
	public static int getMinHeight() {
		return 20 + 4;
	}
	
	public final boolean addText(final String text2, 
										  final int index, 
										  final Font font, 
										  final int color, 
										  final boolean wrap, 
										   boolean encode) throws IllegalArgumentException {
		String[] lines;		
		
		if (constraints == TextField.PASSWORD) {
			encode = false;
		}
		
		String text2_2 = null == text2 ? "" : text2;
		
		if (-1 == index) {
			Vector strings = new Vector();
			Vector lines2 = new Vector();
			
			if (wrap) {
				String[] lines3 = splitLines(text2_2);								
				
				if (constraints != TextField.PASSWORD && null != markupTokens && null != markupCodes) {
					buildMarkup(lines3, encode, textWidth, font, strings, lines2);
				}
				else {
					buildMarkup(lines3, false, textWidth, font, strings, lines2);
				}
				lineCount += strings.size();
				segments.addElement(new Segment(strings, lines2, font, color, wrap));
			} 
			else
				if (singleLine) {
					lines = new String[1];
					lines[0] = marquee ? text2_2 :  ellipsize(text2_2, TextUtils.defaultFont, null , width3);				
					buildMarkup(lines, encode, textWidth, font, strings, lines2);
					lineCount += strings.size();
					segments.addElement(new Segment(strings, lines2, font, color, wrap));
				}
		}
					
		if (autoSize) {
			height = computeHeight();
		}
		
		if (height < getMinHeight()) {
			height = getMinHeight();
		}
		
		updateBounds(width, topY, width3, height);						
		
		return true;
	}
	
	private void resetScroll() {
		scrollOffset = 0;
		lineCount = 0;
		linesPerPage = 0;		
		text = null;
		segments.removeAllElements();		
	}
	
	private Vector layoutItems(final Vector itemList) {
		int i = 0;
		int outerBorderHeight = 0;
		TextItem currTextItem = null;
		
		int currY = 0;
		TextItem prevTextItem = null;
		for (i = 0; i < itemList.size(); i ++) {
			if (itemList.elementAt(i) instanceof TextItem) {
				currTextItem = (TextItem)itemList.elementAt(i);
				
				if (0 == currY) {
					currY = currTextItem.topY + currTextItem.height;
					if (showBorder) {
						currY += ItemListScreen.gap;
					}

					if (null != currTextItem.caption && currTextItem.caption.length() != 0)
						currY += Font.getDefaultFont().getHeight() + ItemListScreen.gap;
					
					outerBorderHeight = currY;
				}
				else {
					currTextItem.topY = currY;		        
					currTextItem.textY = outerBorderHeight;
					currY += currTextItem.height;
					prevTextItem = (TextItem)itemList.elementAt(i - 1);
					
					if (null != prevTextItem.caption && 0 != prevTextItem.caption.length()) {					
						currTextItem.topY += (Font.getDefaultFont().getHeight());
						currTextItem.textY += (Font.getDefaultFont().getHeight());
						currY += Font.getDefaultFont().getHeight();
					}
					
					if (showBorder) {
						currY += ItemListScreen.gap;
					}
					
					if (null != currTextItem.caption && currTextItem.caption.length() != 0)
						currY += Font.getDefaultFont().getHeight() + ItemListScreen.gap;
					
					outerBorderHeight = currY;					
					itemList.setElementAt(currTextItem, i);
				}
			}
		}

		return itemList;
	}
	
	public final boolean encloses(final int x, final int y, final int width2, final int height2) {
		boolean encloses = false;
		
		if (x <= this.width && y <= this.topY && (x + width2) >= (this.width + this.width3) &&
			(y + height2) >= (this.topY + this.height)) {
			encloses = true;
		}
		
		return encloses;
	}

	public final boolean intersectsRegion(final int y, final int height) {
	    if ((y <= this.topY && (y + height) >= (this.topY + this.height)) ||
	        (y > this.topY && (y + height) >= ((this.topY + this.height)))) {	                
	    	return true;
	    }	    
	    else {
	        return false;
	    }
	}

	public final boolean isBelowRegion(final int y, final int height) {	    
		if (y > this.topY && ((this.height - (y - this.topY) >= height))) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public final void updateBounds(final int x, final int y, final int width3, final int height) {
		this.width = x;
		this.topY = y;
		this.width3 = width3;
		this.height = height;
		
		updateLayout();
		
		linesPerPage = textHeight / 20;	
	}
	
	private void setPosition(final int x, final int y) {
		this.width = x;
		this.topY = y;
	}
	
	private void replaceText(final String inputText2) {
		resetScroll();
		
		if (singleLine) {
			addText(inputText2, -1, 
					TextUtils.defaultFont, 
					0x003681FF,
					false, true);
		}
		else {
			addText(inputText2, -1, 
					TextUtils.defaultFont, 
					0x003681FF,
					true, true);
		}
		
		setText(inputText2);
	}
	
	private void scrollUp() {			
			if (canScrollUp() && (scrollOffset - 1) >= 0) {	
				scrollOffset--;						
			}		
	}

	private void scrollDown() {

			if (canScrollDown() && scrollOffset + 1 < lineCount) {	
				scrollOffset++;			
			}	
	}
	
	private void toggleEditor() {
		if (0 == mode) {
			expanded = !expanded;
		}
		else {
			if (editable) {
				TextEditorScreen editor = getEditor();				
				editor.setConstraints(this.constraints);
				editor.setString(editor.getMaxSize() < this.text.length() ? 
						this.text.substring(0, editor.getMaxSize()) : this.text);
				TextUtils.getDisplay().setCurrent(editor);
			}			
		}		
	}
	
	public final void handleKey(final int keyCode2) {
		
		/* -2 scrolls down, -1 scrolls up, any other key opens the editor */
		switch (keyCode2) {
			case -2: {
				scrollDown();
				requestRepaint();
				break;
			}
			case -1: {
				scrollUp();
				requestRepaint();
				break;
			}
			default: {
				toggleEditor();
				break;
			}
		}	
	}
	
	private void updateLayout() {
		if (0 == mode) {
			textX = width + 1 + 1 + 20 + 5;
			textY = topY + 1 + 1;			
			textWidth = computeTextWidth();
			textHeight = computeTextHeight();
		}
		else {
			textX = width + 1 + 1;
			textY = topY + 1 + 1;
			textWidth = computeTextWidth();
			textHeight = computeTextHeight();
		}
	}
	
	public final void setText(final String text2) {
		if (null == text2) {
			text = "";
			return;
		}
		this.text = text2;
	}
	
	public final void setHighlighted(final boolean highlighted2) {		
		if (this.highlighted != highlighted2) {
			scrollTick = 0;
		}
		
		super.highlighted = highlighted2;
	}

	private static String[] splitLines(final String s) {
		Vector vector;		 
		int lastIndex = 0;
		int lineCount = 0;
		String[] strings = null;
		int index = 0;
		
		vector = new Vector();
		
		while ((((index = s.indexOf("\r\n", lastIndex)) > -1) || 
				((index = s.indexOf("\n\r", lastIndex)) > -1))) {

			vector.addElement(s.substring(lastIndex, index));
			lastIndex = index + 2;
			lineCount++;
		}
		
		while (((index = s.indexOf('\n', lastIndex)) > -1) || 
				((index = s.indexOf('\r', lastIndex)) > -1)) {
			vector.addElement(s.substring(lastIndex, index));
			lastIndex = index + 1;
			lineCount++;
		}
			
		if (lineCount > 0) {
			vector.addElement(s.substring(lastIndex));
			strings = new String[vector.size()];
			vector.copyInto(strings);
		}
		else {
			strings = new String[1];
			strings[0] = s;
		}
		
		return strings;
	}

	private static String truncateMarkup(final String s, final int lineLength) {
        StringBuffer sb;
        char c;
        boolean done = false;
        if (null == s) {
        	return null;
        }
        
        sb = new StringBuffer();
        for (int i = 0; i < s.length() - 1 && done == false; i++) {
        	
        	boolean found = false;
        	switch (c = s.charAt(i)) {
	        	case '!':
	        	case ':':
	        	case ';':
	        	case '|':
	        	case '*':
	        	case '+':
	        	case '^':
	        	case '(':
	        	case '8':
	        	case '<':
	        		for (int index = AccountController.keyCharToCode(c); index <= AccountController.mapKeyChar(c); index++) {
	            		
	                    final int max = i + AccountController.tokens[index].length();
	                    
	                    StringBuffer arrStringBuffer2 = new StringBuffer(s.substring(i, max > s.length() ? s.length() : max).toLowerCase());
	                    if (arrStringBuffer2.toString().compareTo("(s)") == 0 && s.charAt(i + 1) == 'S') {
	                    	arrStringBuffer2.setCharAt(1, 'S');
	                    }
	                    
	                    if (AccountController.tokens[index].compareTo(arrStringBuffer2.toString()) == 0) {
	                    	if (sb.length() + arrStringBuffer2.length() < lineLength) {
		                    	sb.append(arrStringBuffer2.toString());
		                    	i += arrStringBuffer2.length() - 1;
	                    	}
	                    	else {
	                    		done = true;
	                    	}
	                        
	                        found = true;
	                        break;
	                    }
	                }
	
	            	if (!found) {
	            		sb.append(c);
	            		
	            		if (c == 65535) {
	            			i++;
	            			sb.append(s.charAt(i));
	            		}
	            		
	            		if (i + 1 >= lineLength) {
	            			done = true;
	            		}
	            	}
            	break;
            	
            default:
        		sb.append(c);
        		
        		if (c == 65535) {
        			i++;
        			sb.append(s.charAt(i));
        		}
        		
        		if (i + 1 >= lineLength) {
        			done = true;
        		}        		
            }
        }
        
        return null != sb && 0 != sb.length() ? sb.toString() : null;		
	}
}
