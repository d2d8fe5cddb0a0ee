/*
 * Paints a vertical scrollbar: a black background image of full height, then a thumb, then a
 * 12-row strip from the top of TextUtils.scrollbarImage at the top and again at the bottom, drawn
 * over the thumb's ends. paint stores height before paintThumb reads it. On each call paintThumb
 * recomputes thumbTop and thumbSize from a thumb bottom and a size given in pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBar {

    public static final int WIDTH = TextUtils.getScrollbarWidth();
    private boolean dragging = false;
    public boolean selected = false;
    private int thumbTop;
    public int height;
    private int thumbSize = 0;

    public ScrollBar() {
        thumbTop = 0;
    }

    private static Image createBlackImage(int width, int height) {
        Image image;
        Graphics graphics;

        image = Image.createImage(width, height);
        graphics = image.getGraphics();
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, width, height);
        return image;
    }

    public final void paint(Graphics graphics, int x, int y, int height, int thumbEnd, int size) {
        this.height = height;

        graphics.getColor();
        graphics.getFont();

        // A new background image is created on every paint.
        graphics.drawImage(createBlackImage(TextUtils.scrollbarImage.getWidth(), height), x, y, 0);
        if (!this.dragging && !this.selected)
        {
            paintThumb(graphics, x, y, thumbEnd, size);
        } else {
            paintThumb(graphics, x, y, thumbEnd, size);
        }
        TextUtils.drawRegion(graphics, TextUtils.scrollbarImage, 0, 0, TextUtils.scrollbarImage.getWidth(), 12, 0, x, y, 0);
        TextUtils.drawRegion(graphics, TextUtils.scrollbarImage, 0, 0, TextUtils.scrollbarImage.getWidth(), 12, 1, x, y + height - 12, 0);
    }

    /**
     * thumbEnd is the thumb's bottom edge, so thumbTop is thumbEnd minus size. The size is clamped
     * to 14..height-24 (76 for height 100), and a thumb that runs past y+height-12 is moved up to
     * end there.
     */
    private void paintThumb(Graphics graphics, int x, int y, int thumbEnd, int size)
    {
        int i = this.height - 24;


        this.thumbTop = thumbEnd - size;
        this.thumbSize = size;

        if (this.thumbSize < 14) {
            this.thumbSize = 14;
        } else if (this.thumbSize > i) {
            this.thumbSize = i;
        }
        if (this.thumbSize + this.thumbTop > y + this.height - 12) {
            this.thumbTop = (y + this.height - 12 - this.thumbSize);
        }

        int offTop = this.thumbSize - 10;
        int mid = offTop - 4;

        int imgWidth = TextUtils.scrollbarImage.getWidth();

        int offset = this.thumbTop;

        // Every piece is taken from source y 13 of the image. For thumbSize 30, halfloop is 8. The
        // loop draws rows thumbTop+2..+8 and +20..+26 and leaves k at thumbTop+9 for the 10-row
        // piece, and the 2-row piece then lands at thumbTop+18.
        int halfloop = mid / 2;

        int midX = 0;
        TextUtils.drawRegion(graphics, TextUtils.scrollbarImage, 0, 12 + 1, imgWidth , 2, 0, x + midX, offset, 0);
        offset += 2;


        int k = 0;
        for (k = offset; k <= this.thumbTop + halfloop; k++) {

            TextUtils.drawRegion(graphics, TextUtils.scrollbarImage, 0, 12 + 1, imgWidth, 1, 0, x + midX, k, 0);

            TextUtils.drawRegion(graphics, TextUtils.scrollbarImage, 0, 12 + 1, imgWidth, 1, 0, x + midX, k + halfloop + 10, 0);
        }
        TextUtils.drawRegion(graphics, TextUtils.scrollbarImage, 0, 12 + 1, imgWidth, 10, 0, x + midX, k, 0);

        k += 9;
        TextUtils.drawRegion(graphics, TextUtils.scrollbarImage, 0, 12 + 1, imgWidth, 2, 0, x + midX, k, 0);
    }
}
