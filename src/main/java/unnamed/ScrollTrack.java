/*
 * Paints the same scrollbar look as ScrollBar, but the thumb position and size arrive as
 * percentages of the track between the 12-row end strips. The thumb is drawn one pixel in from
 * each side. paint stores height before paintThumb uses it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollTrack {

    /**
     * Reads TextUtils.scrollbarImage when the class loads, so that image must already exist.
     */
    public static final int WIDTH = TextUtils.scrollbarImage.getWidth();
    private boolean dragging = false;
    public boolean selected = false;
    private int thumbTop;
    private int height;
    private int thumbSize = 0;

    public ScrollTrack() {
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

    public static int getWidth() {
        return WIDTH;
    }

    public final void paint(Graphics graphics, int x, int y, int height, int top, int size) {

        this.height = height;

        graphics.getColor();
        graphics.getFont();

        graphics.drawImage(createBlackImage(TextUtils.scrollbarImage.getWidth(), height), x, y, 0);

        if (!this.dragging && !this.selected)
        {
            paintThumb(graphics, x + 1, y, top, size, false);
        } else {
            paintThumb(graphics, x + 1, y, top, size, true);
        }
        TextUtils.drawRegion(graphics, TextUtils.scrollbarImage, 0, 0, TextUtils.scrollbarImage.getWidth(), 12, 0, x, y, 0);
        TextUtils.drawRegion(graphics, TextUtils.scrollbarImage, 0, 0, TextUtils.scrollbarImage.getWidth(), 12, 1, x, y + height - 12, 0);
    }

    private void paintThumb(Graphics graphics, int x, int y, int top, int size, boolean selected) {
        int i = this.height - 24;


        // Multiplying before dividing keeps precision. With height 124 the track i is 100, so top
        // 30 and size 20 give thumbTop y+42 and thumbSize 20. Top 95 would end at y+127, so it is
        // pulled back to y+92.
        this.thumbTop = y + 12 + top * i / 100;
        this.thumbSize = size * i / 100;

        if (this.thumbSize < 14) {
            this.thumbSize = 14;
        } else if (this.thumbSize > i) {
            this.thumbSize = i;
        }
        if (this.thumbSize + this.thumbTop > y + this.height - 12) {
            this.thumbTop = (y + this.height - 12 - this.thumbSize);
        }

        int use = 13;

        int offTop = this.thumbSize - 10;
        int mid = offTop - 4;

        // The source starts at column 1 and is 2 pixels narrower, matching the x + 1 offset passed
        // from paint.
        int imgWidth = TextUtils.scrollbarImage.getWidth()-2;

        int offset = this.thumbTop;

        // For thumbSize 20, halfloop is 3. The loop draws rows thumbTop+2..+3 and +15..+16, then
        // two 10-row pieces start at thumbTop+4 and thumbTop+14.
        int halfloop = mid / 2;

        int midX = 1;
        TextUtils.drawRegion(graphics, TextUtils.scrollbarImage, midX, use, imgWidth , 2, 0, x, offset, 0);
        offset += 2;


        int k = 0;
        for (k = offset; k <= this.thumbTop + halfloop; k++) {

            TextUtils.drawRegion(graphics, TextUtils.scrollbarImage, midX, use, imgWidth, 1, 0, x, k, 0);

            TextUtils.drawRegion(graphics, TextUtils.scrollbarImage, midX, use, imgWidth, 1, 0, x, k + halfloop + 10, 0);
        }
        TextUtils.drawRegion(graphics, TextUtils.scrollbarImage, midX, use, imgWidth, 10, 0, x, k, 0);

        k += 10;
        TextUtils.drawRegion(graphics, TextUtils.scrollbarImage, midX, use, imgWidth, 10, 0, x, k, 0);
    }
}
