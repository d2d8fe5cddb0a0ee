/*
 * Replaces Random's generator with a hash chain: seed bytes and a running counter go into a
 * digest, and the digest output becomes the random stream. next and nextInt both draw bytes
 * through fillKeystream. fillKeystream finalizes the digest into state and hands out its bytes.
 * Whenever state is used up, and again when the call ends, it absorbs the counter and the last
 * state so the chain keeps moving. setSeed only adds bytes to the digest's pending input, so a new
 * seed takes effect at the next fillKeystream.
 */
package unnamed;

import java.util.Random;

public final class HashRandom extends Random
  {
  private Sha1Digest digest;
  
  private byte[] seed;
  
  /**
   * Latest digest output; its bytes are handed out in order before the next rehash.
   */
  private byte[] state;
  
  private byte[] intBytes;
  
  /**
   * Increases by one on each absorption, so each rehash gets different input even if state were to
   * repeat.
   */
  private long counter;
  
  static
  {
    new HashRandom();
  }
  
  public HashRandom()
  {
    // Random's constructor may call setSeed(0L) here, before digest exists; setSeed skips zero, so
    // that call touches nothing.
    super(0L);
    counter = 1L;
    digest = new Sha1Digest();
    state = new byte[digest.getDigestLength()];
    intBytes = new byte[4];
    seed = new byte[8];
    setSeed(System.currentTimeMillis());
  }
  
  private byte[] longToBytes(long latest)
  {
    // Writes the value least significant byte first into the shared seed buffer and returns that
    // buffer, so each call overwrites the previous result; 0x0102 gives 02 01 00 00 00 00 00 00.
    for (int i = 0; i != 8; i++)
    {
      seed[i] = (byte) latest;
      latest >>>= 8;
    }
    
    return seed;
  }
  
  public final int next(int bitsToProduce)
  {
    int bytesToProduce;
    // Rounds the bit count up to whole bytes, so 17 bits needs 3 bytes; the bytes are then packed
    // big-endian and masked down to the low bitsToProduce bits.
    byte[] buf = new byte[(bytesToProduce = (bitsToProduce + 7) / 8)];
    fillKeystream(buf);
    int result = 0;
    for (int i = 0; i < bytesToProduce; i++)
      result = (result << 8) + (buf[i] & 0xff);
    // a 32-bit request needs no mask; 1 << 32 would wrap to 1
    return bitsToProduce >= 32 ? result : result & (1 << bitsToProduce) - 1;
  }
  
  private void fillKeystream(byte[] output)
  {
    // Finalizes everything absorbed so far (seed bytes, the last counter and state) into a fresh
    // state block before any byte is handed out.
    digest.digest(state, 0);
    for (int offset = 0, i = 0; i != output.length; i++)
    {
      // A used-up block is replaced by hashing the next counter value with the old state.
      if (offset == state.length)
      {
        byte[] cbytes;
        digest.update(cbytes = longToBytes(counter++), 0, cbytes.length);
        digest.update(state, 0, state.length);
        offset = 0;
        digest.digest(state, 0);
      }
      output[i] = state[offset++];
    }
    // Absorbing after the output is taken means the next call starts from different input.
    digest.update(longToBytes(counter++), 0, 8);
    digest.update(state, 0, state.length);
  }
  
  public final int nextInt()
  {
    // Draws four bytes and packs them big-endian, so the result covers the whole int range,
    // negatives included.
    fillKeystream(intBytes);
    int r = 0;
    for (int i = 0; i < 4; i++)
      r = (r << 8) + (intBytes[i] & 0xff);
    return r;
  }
  
  public final void setSeed(long seed)
  {
    if (seed != 0L)
      absorbSeed(longToBytes(seed));
  }
  
  private void absorbSeed(byte[] seed)
  {
    digest.update(seed, 0, seed.length);
  }
}
