/*
 * Feeds bytes through a block engine one block at a time, keeping a partial block in the inherited
 * buffer with count bytes used. Calls go init, then processBytes any number of times, then
 * finalizeBlock. finalizeBlock pads the last block with ZeroBytePadding when encrypting and strips
 * the pad length when decrypting.
 */
package unnamed;

public final class PaddedBufferedCipher  extends BufferedBlockCipher{

    public ZeroBytePadding padding;

    public PaddedBufferedCipher(BlockCipher cipher, ZeroBytePadding padding)
    {
        engine = cipher;
        this.padding = padding;
        super.buffer = new byte[cipher.getBlockSize()];
        count = 0;
    }

    /**
     * When encrypting, a full buffer is encrypted without padding and a partial one is padded
     * first. When decrypting, a full buffered block is required; processBytes holds one back when
     * the input ends on a block boundary. That block is decrypted in place and only the unpadded
     * bytes are copied out, and the finally block resets even if getPadLength throws.
     */
    public final int finalizeBlock(byte[] out, int outOff)
            throws DataLengthException, IllegalStateException, DecodingException
    {
        int i = engine.getBlockSize();

        if (forEncryption)
        {
            if (count == i)
            {
                int j = engine.processBlock(super.buffer, 0, out, outOff);
                count = 0;
                return j;
            }

            padding.pad(super.buffer, count);

            int j = engine.processBlock(super.buffer, 0, out, outOff);
            reset();

           return j;
        }

        if (count != i) {
            reset();
            throw new DataLengthException("last block incomplete in decryption");
        }

        int j = engine.processBlock(super.buffer, 0, super.buffer, 0);
        count = 0;
        try
        {
            j -= padding.getPadLength(super.buffer);
            System.arraycopy(super.buffer, 0, out, outOff, j);

            return j;
        }
        finally
        {
            reset();
        }
    }

    /**
     * Rounds count plus length up to whole blocks. With block 8, count 3 and length 10, the sum 13
     * gives 16; an exact 16 stays 16, so no extra pad block is counted.
     */
    public final int getOutputSize(int length)
    {
        length += count;

        int i = length % super.buffer.length;
        if (i == 0) {
            return length;
        }
        return length - i + super.buffer.length;
    }

    /**
     * Gives the bytes processBytes emits now. On an exact multiple one block is held back, so 16
     * gives 8.
     */
    private int getUpdateOutputSize(int length)
    {
        length += count;

        int i = length % super.buffer.length;
        if (i == 0) {
            return length - super.buffer.length;
        }
        return length - i;
    }

    public final void init(boolean encrypting, CipherParameters params)
            throws IllegalArgumentException
    {
        forEncryption = encrypting;
        // reset clears buffered bytes before the engine is re-keyed. A ParametersWithRandom
        // wrapper is stripped, and only its delegate reaches the engine.
        reset();
        if ((params instanceof ParametersWithRandom))
        {
            ParametersWithRandom wrapper = (ParametersWithRandom)params;
            wrapper.getRandom();
            engine.init(encrypting, wrapper.delegate);
            return;
        }
        engine.init(encrypting, params);
    }

    public final int processBytes(byte[] in, int inOff, int length, byte[] out, int outOff)
            throws DataLengthException, IllegalStateException
    {
        if (length < 0) {
            throw new IllegalArgumentException("Can't have a negative input length!");
        }
        int i = getBlockSize();

        int j = getUpdateOutputSize(length);
        if ((j > 0) && (outOff + j > out.length)) {
            throw new DataLengthException("output buffer too short");
        }
        int k = 0;
        int m = super.buffer.length - count;
        // The strict comparisons keep the final block buffered. With block 8, count 0 and length
        // 16, the first block is filled and emitted, then the loop is skipped because 8 > 8 fails,
        // leaving 8 bytes and count 8 for finalizeBlock.
        if (length > m)
        {
            System.arraycopy(in, inOff, super.buffer, count, m);
            k += engine.processBlock(super.buffer, 0, out, outOff);
            count = 0;

            length -= m;
            inOff += m;
            while (length > super.buffer.length) {
                k += engine.processBlock(in, inOff, out, outOff + k);

                length -= i;
                inOff += i;
            }
        }
        System.arraycopy(in, inOff, super.buffer, count, length);
        count += length;
        return k;
    }
}
