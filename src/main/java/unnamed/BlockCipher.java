/*
 * Declares the block cipher contract: init with a direction and parameters, processBlock over
 * blocks of getBlockSize bytes, and reset to start over.
 */
package unnamed;

public abstract interface BlockCipher {

  public void init(boolean forEncryption, CipherParameters params) throws IllegalArgumentException;
  
  public int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws DataLengthException, IllegalStateException;
  
  public int getBlockSize();
  
  public void reset();
}
