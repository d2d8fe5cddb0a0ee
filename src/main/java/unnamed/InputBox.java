package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Multi-line text box: a chat's message lines above the line being typed, or a plain text.
// A 0xFFFF character in a line or in the typed text stands for an emoticon; its code is kept
// in the low byte of the matching entry of the attribute or format vector.
public final class InputBox extends UiComponent
{
    public int height;

    /** Typed text (chat) or the text shown (plain box). */
    public String text;

    /** First line shown. */
    public int firstLine;

    /** Caret position in the typed text. */
    public int cursor;

    /** The caret is shown. */
    public boolean focused;

    /** Emoticon tiles, 20x20. */
    public Image emoticonTiles;

    private int boxWidth;
    private int rowHeight;
    private Font font;
    private boolean chatMode;
    private boolean inputEnabled;
    private AccountController owner;
    private Vector formats;
    private Vector lines;
    private Vector attributes;
    private ScrollTrack scrollTrack;

    public InputBox(int width, int height, int rowHeight, Font font, boolean chatMode, AccountController owner, boolean wrap, boolean scrollable)
    {
        this.boxWidth = width;
        this.height = height;
        this.rowHeight = rowHeight;
        this.font = font;
        this.chatMode = chatMode;
        this.owner = owner;
        this.inputEnabled = chatMode;
        this.text = "";
        this.formats = new Vector();
        this.lines = new Vector();
        this.attributes = new Vector();
        this.scrollTrack = new ScrollTrack();
        enabled = true;
    }

    public final void setText(String text)
    {
        this.text = (null == text) ? "" : text;
    }

    // wraps the text into the lines shown
    public final void layout()
    {
        String[] wrapped = TextUtils.wrapLines(TextUtils.splitLines(text), font, boxWidth - 4 - ScrollTrack.WIDTH);
        lines = new Vector();
        attributes = new Vector();
        for (int i = 0; i < wrapped.length; i++)
        {
            lines.addElement(wrapped[i]);
        }
        firstLine = 0;
    }

    // the message lines of a chat; follow shows the last ones
    public final void setLines(Vector lines, Vector attributes, boolean follow)
    {
        this.lines = (null == lines) ? new Vector() : lines;
        this.attributes = (null == attributes) ? new Vector() : attributes;
        if (follow || firstLine > lastFirstLine())
        {
            firstLine = lastFirstLine();
        }
        requestRepaint();
    }

    // the typed text, its emoticon formats and the caret
    public final void setContent(String text, Vector formats, int cursor)
    {
        this.text = (null == text) ? "" : text;
        this.formats = (null == formats) ? new Vector() : formats;
        this.cursor = (cursor < 0 || cursor > this.text.length()) ? this.text.length() : cursor;
        requestRepaint();
    }

    public final Vector getFormats()
    {
        return formats;
    }

    public final void clear()
    {
        text = "";
        formats = new Vector();
        cursor = 0;
        requestRepaint();
    }

    public final int length()
    {
        return text.length();
    }

    // removes the character before the caret
    public final void deleteChar()
    {
        if (cursor <= 0)
        {
            return;
        }
        cursor--;
        int marker = -1;
        for (int i = 0; i < formats.size(); i++)
        {
            int format = ((Integer) formats.elementAt(i)).intValue();
            int pos = (format & 0xff00) >> 8;
            if (pos == cursor && text.charAt(cursor) == '\uffff')
            {
                marker = i;
            }
            else if (pos > cursor)
            {
                formats.setElementAt(new Integer((format & 0xffff00ff) | ((pos - 1) << 8)), i);
            }
        }
        if (marker >= 0)
        {
            formats.removeElementAt(marker);
        }
        text = new StringBuffer(text).deleteCharAt(cursor).toString();
        requestRepaint();
    }

    public final void suspend()
    {
        focused = false;
    }

    public final boolean hasFocus()
    {
        return null != container && container.isShown();
    }

    public final void enableInput()
    {
        inputEnabled = true;
    }

    public final void disableInput()
    {
        inputEnabled = false;
    }

    public final void update()
    {
    }

    public final int getContentHeight()
    {
        return height;
    }

    private int visibleRows()
    {
        int rows = (height - 4 - (chatMode ? rowHeight + 2 : 0)) / rowHeight;
        return rows < 1 ? 1 : rows;
    }

    private int lastFirstLine()
    {
        int first = lines.size() - visibleRows();
        return first < 0 ? 0 : first;
    }

    public final void handleKey(int key)
    {
        switch (key)
        {
            case -1:
                if (firstLine > 0)
                {
                    firstLine--;
                }
                break;
            case -2:
                if (firstLine < lastFirstLine())
                {
                    firstLine++;
                }
                break;
            case -3:
                if (chatMode && inputEnabled && cursor > 0)
                {
                    cursor--;
                    focused = true;
                }
                break;
            case -4:
                if (chatMode && inputEnabled && cursor < text.length())
                {
                    cursor++;
                    focused = true;
                }
                break;
            default:
                return;
        }
        requestRepaint();
    }

    private int markerCode(Vector codes, int line, int n)
    {
        int found = 0;
        for (int i = 0; i < codes.size(); i++)
        {
            int code = ((Integer) codes.elementAt(i)).intValue();
            if (line < 0 || ((code >> 16) & 0xffff) == line)
            {
                if (found == n)
                {
                    return code & 0xff;
                }
                found++;
            }
        }
        return -1;
    }

    private int textWidth(String s, int end)
    {
        int w = 0;
        for (int i = 0; i < end && i < s.length(); i++)
        {
            w += (s.charAt(i) == '\uffff') ? 20 : font.charWidth(s.charAt(i));
        }
        return w;
    }

    // draws one line; line is the line number in the attributes, -1 for the typed text
    private void drawLine(Graphics g, String s, Vector codes, int line, int x, int y)
    {
        int textY = y + (rowHeight - font.getHeight()) / 2;
        int start = 0;
        int marker;
        int n = 0;
        while ((marker = s.indexOf('\uffff', start)) >= 0)
        {
            String part = s.substring(start, marker);
            g.drawString(part, x, textY, Graphics.TOP | Graphics.LEFT);
            x += font.stringWidth(part);
            int code = markerCode(codes, line, n++);
            int column = code % PageForm.gridCols;
            int row = code / PageForm.gridCols;
            if (null != emoticonTiles && code >= 0 && 20 * column + 20 <= emoticonTiles.getWidth() && 20 * row + 20 <= emoticonTiles.getHeight())
            {
                TextUtils.drawRegion(g, emoticonTiles, 20 * column, 20 * row, 20, 20, 0, x, y + (rowHeight - 20) / 2, Graphics.TOP | Graphics.LEFT);
            }
            x += 20;
            start = marker + 1;
        }
        g.drawString(s.substring(start), x, textY, Graphics.TOP | Graphics.LEFT);
    }

    public final void paint(Graphics g)
    {
        saveGraphicsState(g);
        int x = width;
        int y = topY;
        g.setClip(x, y, boxWidth, height);
        g.setColor(0xffffff);
        g.fillRect(x, y, boxWidth, height);
        g.setFont(font);

        int rows = visibleRows();
        for (int i = firstLine; i < lines.size() && i < firstLine + rows; i++)
        {
            String line = (String) lines.elementAt(i);
            int color = 0;
            if (line.length() > 0 && (line.charAt(0) == '\u0001' || line.charAt(0) == '\u0003'))
            {
                color = 0x3681ff;
                line = line.substring(1);
            }
            else if (line.length() > 0 && line.charAt(0) == '\u0002')
            {
                color = 0x7f7f7f;
                line = line.substring(1);
            }
            g.setColor(color);
            drawLine(g, line, attributes, i, x + 2, y + 2 + (i - firstLine) * rowHeight);
        }
        if (lines.size() > rows)
        {
            scrollTrack.paint(g, x + boxWidth - ScrollTrack.WIDTH, y, rows * rowHeight + 4, firstLine * 100 / lines.size(), rows * 100 / lines.size());
            g.setClip(x, y, boxWidth, height);
        }

        if (chatMode)
        {
            int inputY = y + height - rowHeight - 2;
            g.setColor(inputEnabled ? 0xffffff : 0xdddddd);
            g.fillRect(x + 1, inputY, boxWidth - 3, rowHeight);
            drawBorder(g, x + 1, inputY, boxWidth - 3, rowHeight);
            g.setClip(x + 2, inputY + 1, boxWidth - 5, rowHeight - 2);
            int caretX = textWidth(text, cursor);
            int shift = caretX > boxWidth - 10 ? caretX - (boxWidth - 10) : 0;
            g.setColor(0);
            drawLine(g, text, formats, -1, x + 3 - shift, inputY);
            if (focused && inputEnabled && (null == container || container.animationTick % 6 < 3))
            {
                g.drawLine(x + 3 - shift + caretX, inputY + 3, x + 3 - shift + caretX, inputY + rowHeight - 4);
            }
        }
        restoreGraphicsState(g);
    }
}
