/*
 * Asks the MIDlet platform to open a URL and shuts the application down when the platform reports
 * that it must exit first. Returns false only when the platform throws ConnectionNotFoundException
 * for the URL.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

import xmsn.MsnMIDlet;

public final class PlatformHelper {

  public static boolean openUrl(String url, MIDlet midlet) {
    try {
      boolean mustExit = midlet.platformRequest(url);
      new StringBuffer().append("bQuit=[").append(mustExit).append("]").toString();
      if (mustExit == true)
        MsnMIDlet.shutdown();
      return true;
    } catch (ConnectionNotFoundException e) {
      e.printStackTrace();
    }
    return false;
  }

}
