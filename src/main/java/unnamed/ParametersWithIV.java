/*
 * Pairs another CipherParameters with its own copy of an initialization vector, for
 * BlockCipher.init; the public constructor copies the whole given array.
 */
package unnamed;

public final class ParametersWithIV
  implements CipherParameters
{
  public byte[] iv;
  public CipherParameters params;
  
  private ParametersWithIV(CipherParameters parameters, byte[] b, int offset, int length)
  {
    iv = new byte[length];
    params = parameters;
    System.arraycopy(b, offset, iv, 0, length);
  }
  
  public ParametersWithIV(CipherParameters parameters, byte[] b)
  {
    this(parameters, b, 0, b.length);
  }
  
}
