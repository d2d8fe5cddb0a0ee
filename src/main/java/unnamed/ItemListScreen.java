/*
 * Shows a vertical list of text items inside a clipped area, with key-driven selection and
 * scrolling. Scrolling shifts every item's topY by scrollStep, and scrollPos keeps the total,
 * which paintScrollBar turns into a thumb position. handleKey moves the selection and redoes
 * highlighting, maps digit keys to rows in one controller state, and forwards other keys to the
 * selected item. Most methods cast items to TextItem.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen extends UiComponent
{

    private int scrollPos;
    private ScrollBar scrollBar;
    public int contentHeight;
    public Vector items;
    public static int padding = 5;
    public static int gap = 4;
    public int height;
    public ItemListListener listener;
    public int selected;
    public static int scrollStep = 16;
    public static int startRow;
    private boolean scrollBarPending;
    public int width4;
    public int thumbOffset;

    public ItemListScreen(int width, int y, int width4, int height)
    {
        scrollPos = 0;
        contentHeight = 0;
        scrollBarPending = true;
        thumbOffset = 0;
        this.width = width;
        topY = y;
        this.width4 = width4;
        this.height = height;
        items = new Vector(3);
        selected = 0;
        enabled = true;
    }

    public final void addItem(UiComponent component)
    {
        items.addElement(component);
    }

    public final int computeHeight() 
    {
        
        // Bottom of the last item minus the list top; the list must hold at least one item.
        return (((UiComponent)items.lastElement()).topY + ((UiComponent)items.lastElement()).getContentHeight()) - topY;
    }

    public final void update() 
    {
        reset();
    }

    public final UiComponent getSelected()
    {
        UiComponent component = null;

        if(selected >= 0 && selected < items.size())
            component = (UiComponent)items.elementAt(selected);
        
        return component;
    }

    public final int getContentHeight()
    {
        return height;
    }

    private int computeSelection(int keyCode)
    {
        int i = selected;
        
        if(keyCode == -2)
        {
            // Down moves only when another item follows and nextIndex allows it, and up only from
            // index 1 on. Any other key keeps the selection.
            if(i + 1 < items.size())
                i = nextIndex();
        } else 
        if(keyCode == -1 && i > 0)
            i = previousIndex();
        
        return i;
    }

    private int nextIndex()
    {
        int i = selected;

        TextItem textitem = (TextItem)items.elementAt(selected);
        
        // Advances only when intersectsRegion is true for the view's top and height; otherwise the
        // list still scrolls but the selection stays.
        if(textitem.intersectsRegion(topY, height))
            i++;
        
        return i;
    }

    private int previousIndex()
    {
        int i = selected;

        TextItem textitem = (TextItem)items.elementAt(selected - 1);
        
        // Steps back only when the previous item lies fully in view or isBelowRegion holds for the
        // top plus padding and border.
        if(textitem.encloses(width, topY, width4, height) || textitem.isBelowRegion(topY, padding + TextItem.getBorderWidth()))
            i--;
        
        return i;
    }

    public final void handleKey(int keyCode)
    {
        if(items.size() > 0)
        {
            updateSelection(keyCode);

            // Every item is cleared first, so only the selected one ends up highlighted.
            for(int i = 0; i < items.size(); i++)
            {
                TextItem textitem = (TextItem)items.elementAt(i);
                textitem.setHighlighted(false);
            }

            TextItem current = (TextItem)items.elementAt(selected);
            current.setHighlighted(true);
        }
        
        if(-2 == keyCode)
            return;
        
        if(-1 == keyCode)
            return;
        
        if(-3 == keyCode)
            return;
        
        if(-4 == keyCode)
            return;
        
        // In controller state 56 digits pick rows directly: 1 to 9 select indices 0 to 8, 0
        // selects index 9, and action 23 is then dispatched.
        if(48 <= keyCode && 57 >= keyCode && container.controller.currentState == 56)
        {
            switch(keyCode)
            {
            case 48: // '0'
                selected = 9;
                break;

            case 49: // '1'
                selected = 0;
                break;

            case 50: // '2'
                selected = 1;
                break;

            case 51: // '3'
                selected = 2;
                break;

            case 52: // '4'
                selected = 3;
                break;

            case 53: // '5'
                selected = 4;
                break;

            case 54: // '6'
                selected = 5;
                break;

            case 55: // '7'
                selected = 6;
                break;

            case 56: // '8'
                selected = 7;
                break;

            case 57: // '9'
                selected = 8;
                break;
            }

            container.controller.dispatchAction(23, 0);
            return;
        }

        if(null == getSelected())
            return;
        
        UiComponent item = (UiComponent)items.elementAt(selected);
        item.handleKey(keyCode);
    }

    private void scrollDown()
    {
        TextItem last = (TextItem)items.lastElement();

        // Stops once the last item's bottom plus padding fits in the view.
        if(last.topY + last.height + padding <= topY + height)
            return;
        
        for(int i = 0; i < items.size(); i++)
        {
            TextItem item = (TextItem)items.elementAt(i);
            item.updateBounds(item.width, item.topY - scrollStep, item.width3, item.height);
        }

        scrollPos += scrollStep;
    }

    public final void paint(Graphics g)
    {
        saveGraphicsState(g);
        g.setClip(width, topY, width4 + 1, height);

        for(int i = 0; i < items.size(); i++)
        {
            TextItem item = (TextItem)items.elementAt(i);

            // The bar exists only after a paint where content overflows the view, and reset clears
            // it again.
            if(scrollBarPending && contentHeight > height)
            {
                scrollBar = new ScrollBar();
                scrollBarPending = false;
            }
            
            if(selected == i)
                item.setHighlighted(true);
            
            item.paint(g);
        }

        
        restoreGraphicsState(g);
        
        if(null != scrollBar)
            paintScrollBar(g);
    }

    private void paintScrollBar(Graphics g)
    {
        byte b = 12;
        byte b1 = 14;
        // Track length is the bar height less two 12-pixel ends and the 14-pixel thumb. For
        // example, a 100-pixel bar gives 62. With contentHeight 300 and height 100, the overflow j
        // is 200, so k = 3 with remainder l = 14. scrollPos 48 then puts the thumb 16 pixels down.
        int i = (scrollBar.height - (b << 1)) - b1;
        int j = contentHeight - height;
        int k = 0;
        int l = 0;
        
        if(j < i)
        {
            // If the overflow is shorter than the track, the thumb grows by the difference and
            // moves one pixel per scrolled pixel.
            b1 += i - j;
            k = 1;
        } else
        {
            k = j / i;
            l = j % i;
        }
        
        int i1 = 0;
        
        if(scrollPos == 0 && k == 0)
            i1 = 0;
        else
            i1 = scrollPos / k;
        
        // Near the track end the remainder l is absorbed: the thumb holds its last offset until
        // the overflow left to scroll is within l, then is placed from that distance.
        if(i1 < i - l)
        {
            thumbOffset = i1;
        } else
        if(i1 >= i - l && j - scrollPos > l)
        {
            i1 = thumbOffset;
        } else
        if(i1 > i - l && j - scrollPos <= l)
            i1 = i - (j - scrollPos);
        
        int j1 = i1 + topY + b + b1;
        
        if(j1 > (topY + height) - b)
            j1 = (topY + height) - b;
        
        scrollBar.paint(g, width + width4 + 1, topY, height, j1, b1);
    }

    public final void notifyListener()
    {
        if(null != listener)
            listener.onListEvent(this);
    }

    private void reset()
    {
        items.removeAllElements();
        // The old vector is emptied before replacement, so a vector given earlier to setItems is
        // emptied too.
        items = new Vector(3);
        scrollBar = null;
        scrollPos = 0;
        selected = 0;
        scrollBarPending = true;
    }

    private void updateSelection(int keyCode)
    {
        selected = computeSelection(keyCode);

        if(keyCode == -2)
            scrollDown();
        else
        if(keyCode == -1)
            scrollUp();
    }

    private void scrollUp()
    {
        TextItem first = (TextItem)items.firstElement();

        if(first.topY >= topY)
            return;
        
        for(int i = 0; i < items.size(); i++)
        {
            TextItem item = (TextItem)items.elementAt(i);
            item.updateBounds(item.width, item.topY + scrollStep, item.width3, item.height);
        }

        scrollPos -= scrollStep;
    }

    public final void setItems(Vector vector)
    {
        // Null or empty input is ignored and the current items stay.
        if(null == vector || 0 == vector.size())
            return;

        items = vector;
    }
}
