/*
 * Full-screen canvas that hands all of its painting to PageForm.paintSplash, passing itself and a
 * small proportional font.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Splash screen shown while the application starts
public final class MainCanvas extends Canvas {

    private Font smallFont;

    public MainCanvas() {
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Full-screen mode gives the splash the whole display, without a title or command area.
        setFullScreenMode(true);
    }

    public final void paint(Graphics g) {
        PageForm.paintSplash(g, this, smallFont);
    }
}
