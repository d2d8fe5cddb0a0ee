/*
 * Runs the application lifecycle: startApp shows a canvas and schedules a task two seconds later,
 * and startAfterSplash loads resources and starts the Settings instance. destroyApp or shutdown
 * close it again.
 */
package xmsn;

import java.util.Timer;

import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;
import unnamed.PingTask;
import unnamed.Resources;
import unnamed.Settings;
import unnamed.TextUtils;

// Application Main Midlet
public class MsnMIDlet extends MIDlet {

    /**
     * Set once startAfterSplash has run; it makes later startApp calls return at once and lets
     * shutdown act only once.
     */
    private static boolean started = false;
    public static Settings application;
    public static MsnMIDlet instance;
    private MainCanvas mainCanvas;
    private Timer splashTimer;

    public MsnMIDlet(){
        instance = this;
    }

    public final void startAfterSplash(){
        if (null != this.splashTimer){
            this.splashTimer.cancel();
            this.splashTimer = null;   
        }
        
        Resources.load(Resources.read());
        started = true;
        application = new Settings();
        application.start();
    }

    public void destroyApp(boolean z) {
        if (null != application){
            // The current session is closed first, and only if its startTime is nonzero, before
            // the application itself.
            if (null != Settings.current && Settings.current.startTime != 0L){
                 Settings.current.close();
            }
            application.close();
        }
        started = false;
    }

    public void pauseApp() {
    }

    public static void shutdown(){
        if (started){
            started = false;
            instance.destroyApp(true);
            // notifyDestroyed comes after destroyApp because the platform does not call destroyApp
            // itself after this notification.
            instance.notifyDestroyed();
            instance = null;
        }
    }

    public void startApp() {
        if (started)
            return;

        TextUtils.setMidlet(this);
        Resources.init(0);

        mainCanvas = new MainCanvas();
        TextUtils.getDisplay().setCurrent(mainCanvas);
        // repaint followed by serviceRepaints makes the canvas paint before the timer is
        // scheduled.
        mainCanvas.repaint();
        mainCanvas.serviceRepaints();

        splashTimer = new Timer();
        PingTask splashTask = new PingTask(this);
        splashTimer.schedule(splashTask, 2000L);

    }
}
