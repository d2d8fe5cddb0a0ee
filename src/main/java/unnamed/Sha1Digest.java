/*
 * Computes SHA-1 over 32-bit big-endian words supplied through the Digest base class. processWord
 * gathers words into a 16-word block and compresses it when full; addLength puts the 64-bit
 * message length into words 14 and 15; digest calls finish, writes the five state words and
 * resets.
 */
package unnamed;

public final class Sha1Digest extends Digest {
  private int h0;
  private int h1;
  private int h2;
  private int h3;
  private int h4;
  private int[] words;
  private int wordIndex;

public Sha1Digest() {
    this.words = new int[80];
    this.reset();
  }

  /**
   * Writes 20 bytes starting at outOff, which must have room for them, then resets so the object
   * can be reused.
   */
  public final int digest(byte[] out, int outOff) {
    this.finish();
    writeInt(this.h0, out, outOff);
    writeInt(this.h1, out, outOff + 4);
    writeInt(this.h2, out, outOff + 8);
    writeInt(this.h3, out, outOff + 12);
    writeInt(this.h4, out, outOff + 16);
    this.reset();
    return 20;
  }

  /**
   * Bitwise choice: a set bit of x selects the bit of y, a clear one the bit of z.
   */
  private static int ch(int x, int y, int z) {
    return z ^ x & (y ^ z);
  }

  /**
   * Bitwise majority: a result bit is 1 when at least two inputs have it set.
   */
  private static int maj(int x, int y, int z) {
    return x & y | (x | y) & z;
  }

  public final String getAlgorithmName() {
    return "SHA-1";
  }

  public final int getDigestLength() {
    return 20;
  }

  private static int parity(int x, int y, int z) {
    return x ^ y ^ z;
  }

  /**
   * Expands 16 words to 80, runs four 20-round stages with choice, parity, majority and parity,
   * each with its own constant, adds the results into the state and clears the schedule.
   */
  public final void processBlock() {
	  int t;
    for(t = 16; t <= 79; ++t) {
    this.words[t] = rotateLeft(this.words[t - 3] ^ this.words[t - 8] ^ this.words[t - 14] ^ this.words[t - 16], 1);
  }

    int A = this.h0;
    int B = this.h1;
    int C = this.h2;
    int D = this.h3;
    int E = this.h4;

    for(t = 0; t <= 19; ++t) {
    int t1 = rotateLeft(A, 5) + ch(B, C, D) + E + this.words[t] + 1518500249;
    E = D;
    D = C;
    C = rotateLeft(B, 30);
    B = A;
    A = t1;
    }

    for(t = 20; t <= 39; ++t) {
    int t1 = rotateLeft(A, 5) + parity(B, C, D) + E + this.words[t] + 1859775393;
    E = D;
    D = C;
    C = rotateLeft(B, 30);
    B = A;
    A = t1;
    }

    for(t = 40; t <= 59; ++t) {
    int t1 = rotateLeft(A, 5) + maj(B, C, D) + E + this.words[t] + -1894007588;
    E = D;
    D = C;
    C = rotateLeft(B, 30);
    B = A;
    A = t1;
    }

    for(t = 60; t <= 79; ++t) {
    int t1 = rotateLeft(A, 5) + parity(B, C, D) + E + this.words[t] + -899497514;
    E = D;
    D = C;
    C = rotateLeft(B, 30);
    B = A;
    A = t1;
  }

    this.h0 += A;
    this.h1 += B;
    this.h2 += C;
    this.h3 += D;
    this.h4 += E;
    this.wordIndex = 0;

    for(t = 0; t != this.words.length; ++t) {
      this.words[t] = 0;
  }

  }

  public final void addLength(long length) {
    // Above 14 means word 14 or 15 holds data, so that block is processed first and the length
    // goes into a fresh zeroed one.
    if (this.wordIndex > 14) {
      this.processBlock();
  }

    this.words[14] = (int)(length >>> 32);
    this.words[15] = (int)(length & -1L);
}

  public final void processWord(byte[] in, int inOff) {
    this.words[this.wordIndex++] = (in[inOff] & 255) << 24 | (in[inOff + 1] & 255) << 16 | (in[inOff + 2] & 255) << 8 | in[inOff + 3] & 255;
    if (this.wordIndex == 16) {
      this.processBlock();
    }

  }

  public final void reset() {
    super.reset();
    this.h0 = 1732584193;
    this.h1 = -271733879;
    this.h2 = -1732584194;
    this.h3 = 271733878;
    this.h4 = -1009589776;
    this.wordIndex = 0;

    for(int i = 0; i != this.words.length; ++i) {
      this.words[i] = 0;
  }

  }

  private static int rotateLeft(int x, int n) {
    // Valid for n from 1 to 31; this class uses 1, 5 and 30.
    return x << n | x >>> 32 - n;
  }

  private static void writeInt(int value, byte[] bytes, int offset) {
    bytes[offset] = (byte)(value >>> 24);
    bytes[offset + 1] = (byte)(value >>> 16);
    bytes[offset + 2] = (byte)(value >>> 8);
    bytes[offset + 3] = (byte)value;
}
}
