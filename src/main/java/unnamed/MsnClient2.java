/*
 * Base for a messaging client connection: subclasses supply the contact, group, chat and presence
 * operations and the run loop. The constructor starts a thread on run() itself, so run can begin
 * before any subclass field initializer or constructor body has executed. lock is assigned before
 * the thread starts, so it is already set when run begins.
 */
package unnamed;

public abstract class MsnClient2 implements Runnable {

  public String password;
  public AccountController controller;
  public String userId;
  public Object lock;
  public boolean connected;

  public MsnClient2(byte b, String s) {
    lock = new Object();
    Thread thread = new Thread(this);
    thread.start();
  }

  public abstract boolean addToContacts(String address, String groupName);
  
  public abstract boolean addToContacts(String address);

  public abstract void closeChat(ChatWindow chat);

  public abstract String getGroupName(int groupIndex);

  public abstract boolean deleteContact(String address);

  public abstract void goOffline(boolean exiting);

  public abstract int getGroupCount();

  public abstract boolean isOnline();

  public abstract void sendNotification(String userId, String password);

  public abstract String getOwnDisplayName();

  public abstract void run();
  
}
