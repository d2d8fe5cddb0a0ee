/*
 * Encrypts and decrypts byte arrays under the key given to the constructor, and builds a fresh
 * PaddedBufferedCipher with ZeroBytePadding for each call. The counter methods use CbcMode with an
 * IV from deriveIv, so decryption needs the same counter that encryption used. encrypt uses
 * EcbMode and no IV.
 */
package unnamed;

public final class BlockCipherCodec {

    private byte[] key = null;

    public BlockCipherCodec(byte[] key) {
        this.key = key;
    }

   public final byte[] decryptWithCounter(int i, byte[] data)
    throws Exception
  {
    PaddedBufferedCipher pbc = new PaddedBufferedCipher(new CbcMode(new CipherEngine()), new ZeroBytePadding());
    pbc.init(false, new ParametersWithIV(new KeyParameter(this.key), deriveIv(i)));

    return transform(data, pbc);
  }

  public final byte[] encryptWithCounter(int counter, byte[] data) throws Exception
  {
      PaddedBufferedCipher pbc
              = new PaddedBufferedCipher(new CbcMode(new CipherEngine()), new ZeroBytePadding());
      pbc.init(true, new ParametersWithIV(new KeyParameter(this.key), deriveIv(counter)));
      return transform(data, pbc);
  }

  public final byte[] encrypt(byte[] data) throws Exception {
    PaddedBufferedCipher pbc = new PaddedBufferedCipher(
            new EcbMode(new CipherEngine()), new ZeroBytePadding());
    pbc.init(true, new KeyParameter(this.key));
    return transform(data, pbc);
  }

  /**
   * The count that finalizeBlock returns is not used, so the returned array keeps the
   * block-rounded length from getOutputSize.
   */
  private static byte[] transform(byte input[], PaddedBufferedCipher pbc)
          throws IllegalStateException, DataLengthException, DecodingException
          {
      byte output[] = new byte[pbc.getOutputSize(input.length)];
      int temp = pbc.processBytes(input, 0, input.length, output, 0);
      pbc.finalizeBlock(output, temp);
      return output;
          }

  /**
   * Keys an HMac over Sha1Digest with the cipher key, hashes the counter seed and keeps the first
   * 8 digest bytes as the IV.
   */
  private byte[] deriveIv(int counter){
    // Only the low 16 bits of the counter are used: 258 gives {0x02, 0x01}, and so does 65794.
    byte[] seed = intToLeBytes(counter, 2);
    HMac hmac = new HMac(new Sha1Digest());
    byte[] digest = new byte[hmac.macSize];
    hmac.init(new KeyParameter(this.key));
    hmac.update(seed, 0, seed.length);
    hmac.doFinal(digest, 0);

    byte[] iv = new byte[8];
    System.arraycopy(digest, 0, iv, 0, iv.length);
    return iv;
  }

  /**
   * Writes j bytes, least significant first. The shift is signed, so -1 with j = 2 gives {0xFF,
   * 0xFF}.
   */
  private static byte[] intToLeBytes(int i, int j)
  {
    byte[] bytes = new byte[j];
    int k;
    for (k = 0; k < j; k++)
    {
      bytes[k] = ((byte)(i & 0xFF));
      i >>= 8;
    }
    return bytes;
  }
}
