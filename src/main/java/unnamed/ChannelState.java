/*
 * Holds a channel's current and saved integer values plus a Contact; setValue writes both values
 * at once.
 */
package unnamed;

public final class ChannelState {

  public int current;
  public int savedValue;
  public Contact details;

  public ChannelState() {
    current = 0;
    savedValue = 0;
    this.details = new Contact();

  }
  
  public final void setValue(int i){
	  savedValue = i;
	  current = i;
  }

  
}
