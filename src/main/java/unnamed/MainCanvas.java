package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Splash screen shown while the application starts
public final class MainCanvas extends Canvas {

    private Font smallFont;

    public MainCanvas() {
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        setFullScreenMode(true);
    }

    public final void paint(Graphics g) {
        int ox, oy;
        g.setClip(0, 0, getWidth(), getHeight()); g.setColor(255, 255, 255); g.fillRect(0, 0, getWidth(), getHeight());
        ox = (getWidth() - TextUtils.lastError) / 2;
        oy = (getHeight() - TextUtils.index) / 2;

        g.drawImage(TextUtils.dividerImage, ox, oy - smallFont.getHeight(), Graphics.LEFT | Graphics.TOP);

        g.drawImage(TextUtils.onlineIcon, ox, oy + 105, Graphics.LEFT | Graphics.TOP); oy += TextUtils.index;

        g.drawImage(TextUtils.splashImage, ox, oy, Graphics.LEFT | Graphics.BOTTOM);
        g.setFont(smallFont);
        g.setColor(0);
        int x = 95;
        int y = TextUtils.dividerImage.getHeight() - 15 - smallFont.getHeight();
        g.drawString(new StringBuffer().append("v.").append(TextUtils.getVersion()).toString(), x, y, Graphics.LEFT | Graphics.TOP);
        y += smallFont.getHeight();
        g.drawString(new StringBuffer().append("PID: ").append(TextUtils.getMidlet().getAppProperty("PID")).toString(), x, y, Graphics.LEFT | Graphics.TOP);
    }
}
