package unnamed;

public class DigestWrapper {
  public byte[] buffer;
  public int count;
  public BlockCipher engine;
  public boolean flag;

  public final int getLength() {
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
