/*
 * Checked exception that carries no message or cause; its only constructor takes no arguments.
 */
package unnamed;

public class CipherException
  extends Exception
  {
  public CipherException() {}
  
}
