/*
 * Holds its own copy of key bytes for BlockCipher.init; the public constructor copies the whole
 * given array.
 */
package unnamed;

public final class KeyParameter
  implements CipherParameters
{
  public byte[] key;
  
  private KeyParameter(byte[] b, int offset, int length)
  {
    key = new byte[length];
    System.arraycopy(b, offset, key, 0, length);
  }
  
  public KeyParameter(byte[] b)
  {
    this(b, 0, b.length);
  }
  
}
