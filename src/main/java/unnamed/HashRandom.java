package unnamed;

import java.util.Random;

public final class HashRandom extends Random
  {
  private Sha1Digest digest;
  
  private byte[] seed;
  
  private byte[] buff;
  
  private byte[] oldbuf;
  
  private long cth;
  
  static
  {
    new HashRandom();
  }
  
  public HashRandom()
  {
    super(0L);
    cth = 1L;
    digest = new Sha1Digest();
    buff = new byte[digest.getDigestLength()];
    oldbuf = new byte[4];
    seed = new byte['\b'];
    setSeed(System.currentTimeMillis());
  }
  
  private byte[] longToBytes(long latest)
  {
    for (int i = 0; i != 8; i++)
    {
      seed[i] = (byte)(int)latest;
      latest >>>= 8;
    }
    
    return seed;
  }
  
  public final int next(int bitsToProduce)
  {
    int bytesToProduce;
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
    digest.digest(buff, 0);
    for (int offset = 0, i = 0; i != output.length; i++)
    {
      if (offset == buff.length)
      {
        byte[] cbytes;
        digest.update(cbytes = longToBytes(cth++), 0, cbytes.length);
        digest.update(buff, 0, buff.length);
        offset = 0;
        digest.digest(buff, 0);
      }
      output[i] = buff[offset++];
    }
    digest.update(longToBytes(cth++), 0, 8);
    digest.update(buff, 0, buff.length);
  }
  
  public final int nextInt()
  {
    fillKeystream(oldbuf);
    int r = 0;
    for (int i = 0; i < 4; i++)
      r = (r << 8) + (oldbuf[i] & 0xff);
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
