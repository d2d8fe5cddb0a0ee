package unnamed;

public abstract class MsnClient2 implements Runnable {

  public String host;
  public AccountController session;
  public String userId;
  public Object lock;
  public boolean connected;

  public MsnClient2(byte b, String s) {
    lock = new Object();
    Thread thread = new Thread(this);
    thread.start();
  }

  public abstract boolean login(String cmd, String userName);
  
  public abstract boolean register(String cmd);

  public abstract void handleMessage(ChatWindow message);

  public abstract String getErrorText(int invType);

  public abstract boolean hasContact(String userAddress);

  public abstract void setOnline(boolean online);

  public abstract int getStatus();

  public abstract boolean isOnline();

  public abstract void sendNotification(String target, String content);

  public abstract String getUserId();

  public abstract void run();
  
}
