/*
 * Base for word-oriented hash digests. Input bytes collect in a 4-byte buffer, each full word goes
 * to processWord, and byteCount tracks the total. finish pads, then appends the bit length before
 * processBlock. Subclasses supply the word, length and block steps.
 */
package unnamed;

//Superclass for hash digest algorithms
public abstract class Digest
{
    
    private long byteCount;
    private byte buffer[];    
    private int bufferLength;

    public Digest()
    {
        buffer = new byte[4];
        bufferLength = 0;
    }

    public final void finish()
    {
        // Bit length is taken before padding so padding bytes are not counted.
        long l = byteCount << 3;
    
        // A 0x80 marker, then zeros until the buffer empties, so the length starts on a word
        // boundary.
        updateByte((byte) -128);
        
        while (bufferLength != 0) 
            updateByte((byte) 0);

        addLength(l);
        processBlock();
    }

    public abstract String getAlgorithmName();

    public final int getBlockSize()
    {
        return 64;
    }

    public abstract int getDigestLength();

    public void reset()
    {
        byteCount = 0L;
        bufferLength = 0;
        
        for(int i = 0; i < buffer.length; i++)
            buffer[i] = 0;
    }
    
    public final void update (byte[] input, int offset, int count)
    {
        // Finish a partly filled buffer first so whole words can then go straight from the input.
        while (bufferLength != 0 && count > 0) 
        {
            updateByte (input[offset]);
            offset++;
            count--;
        }
        
        // Strictly greater, so a trailing full word goes through updateByte, which counts its own
        // bytes.
        while (count > buffer.length) 
        {
            processWord (input, offset);
            offset += buffer.length;
            count -= buffer.length;
            byteCount +=  buffer.length;
        }
        
        while (count > 0) 
        {
            updateByte (input[offset]);
            offset++;
            count--;
        }
    }
    
    public final void updateByte(byte b)
    {
        buffer[bufferLength++] = b;
        
        if(bufferLength == buffer.length)
        {
            processWord (buffer, 0);
            bufferLength = 0;
        }
        byteCount++;
    }

    public abstract int digest(byte output[], int offset);
    public abstract void processBlock();
    public abstract void addLength(long l);
    public abstract void processWord(byte block[], int offset);
}
