/*
 * A TimerTask that, when the timer fires, calls startAfterSplash on the MIDlet it was given.
 */
package unnamed;

import java.util.TimerTask;

import xmsn.MsnMIDlet;

public final class PingTask extends TimerTask
{
	private MsnMIDlet midlet;

	public PingTask(MsnMIDlet midlet)
	{
		this.midlet = midlet;
	}

	public final void run()
	{
		this.midlet.startAfterSplash();
	}
}
