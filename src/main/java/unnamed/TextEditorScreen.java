/*
 * Opens a text box whose back and done commands go to a TextItem, and starts a thread that polls
 * until the box is shown or cancel is called.
 */
package unnamed;

import javax.microedition.lcdui.TextBox;

//Text editor screen
public final class TextEditorScreen extends TextBox implements Runnable
{

    private boolean cancelled;
    public TextItem listener;
    private boolean shown;

    public TextEditorScreen(TextItem listener, String title, String message, int maxLength, int constraints)
    {      
        super(title, message, maxLength, constraints);
        
        cancelled = false;
        shown = false;
    
        this.listener = listener;
        setCommandListener(listener);
        addCommand(this.listener.getBackCommand());
        addCommand(this.listener.getDoneCommand());
        (new Thread(this)).start();
    }

    public final void cancel()
    {
        cancelled = true;
    }

    public final void run()
    {
        // Polls isShown in a tight loop; cancel ends it with no further action.
        do
        {
            if(cancelled)
                return;
        } while(!isShown());
        // The done command fires only on a run that finds shown already set; the first run just
        // records that the box appeared.
        if(shown)
            listener.commandAction(listener.getDoneCommand(), this);
        
        shown = true;
        return;
    }
}
