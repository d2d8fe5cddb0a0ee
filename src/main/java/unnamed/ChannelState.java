package unnamed;

public final class ChannelState {

  public int current;
  public int value;
  public Contact contact;

  public ChannelState() {
    current = 0;
    value = 0;
    this.contact = new Contact();

  }
  
  public final void setValue(int i){
	  value = i;
	  current = i;
  }

  
}
