/*
 * Computes a keyed hash over a Digest. init resets the digest, derives the inner and outer pads
 * from the key and feeds the inner pad. update adds the message, and doFinal hashes the outer pad
 * with the inner result into out.
 */
package unnamed;

// Keyed hash (HMAC) over a Digest
public final class HMac
{
    private Digest digest;
    public int macSize;
    private byte[] inputPad;
    private byte[] outputPad;

    public HMac(Digest digest)
    {
        this.digest = digest;
        // The MAC is as long as one digest output; the pads are one digest block long.
        macSize = digest.getDigestLength();
        inputPad = new byte[digest.getBlockSize()];
        outputPad = new byte[inputPad.length];
    }

    public final void init(KeyParameter params)
    {
        digest.reset();
        for (int i = 0; i < inputPad.length; i++)
        {
            // Keys shorter than the block are zero-padded; bytes past the block length are never
            // read.
            byte b = i < params.key.length ? params.key[i] : 0;
            inputPad[i] = (byte) (b ^ 0x36);
            outputPad[i] = (byte) (b ^ 0x5C);
        }
        digest.update(inputPad, 0, inputPad.length);
    }

    public final void update(byte[] in, int inOff, int length)
    {
        digest.update(in, inOff, length);
    }

    /**
     * The inner pad is not fed again here, so each new MAC must begin with init.
     */
    public final int doFinal(byte[] out, int outOff)
    {
        byte[] inner = new byte[macSize];
        digest.digest(inner, 0);
        digest.update(outputPad, 0, outputPad.length);
        digest.update(inner, 0, inner.length);
        return digest.digest(out, outOff);
    }
}
