/*
 * Electronic code book mode that forwards every call unchanged to the wrapped cipher and keeps no
 * state of its own between blocks, so equal input blocks always give equal output blocks under one
 * key.
 */
package unnamed;

// Electronic code book: each block through the cipher on its own
public final class EcbMode implements BlockCipher
{
    private BlockCipher cipher;

    public EcbMode(BlockCipher cipher)
    {
        this.cipher = cipher;
    }

    public final void init(boolean forEncryption, CipherParameters params)
    {
        cipher.init(forEncryption, params);
    }

    public final int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws DataLengthException
    {
        // Returns whatever count the wrapped cipher reports.
        return cipher.processBlock(in, inOff, out, outOff);
    }

    public final int getBlockSize()
    {
        return cipher.getBlockSize();
    }

    public final void reset()
    {
        cipher.reset();
    }
}
