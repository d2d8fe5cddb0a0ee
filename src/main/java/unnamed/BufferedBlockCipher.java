/*
 * Wraps a block engine with a pending-byte buffer and count; reset zeroes both and resets the
 * engine.
 */
package unnamed;

public class BufferedBlockCipher {
  public byte[] buffer;
  public int count;
  public BlockCipher engine;
  public boolean forEncryption;

  public final int getBlockSize() {
    return this.engine.getBlockSize();
  }

  public final void reset() {
    for(int i = 0; i < this.buffer.length; ++i) {
      this.buffer[i] = 0;
    }

    this.count = 0;
    this.engine.reset();
  }
}
