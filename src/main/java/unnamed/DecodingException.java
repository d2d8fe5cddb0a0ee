/*
 * Marks a decoding failure as a CipherException subtype, with no message.
 */
package unnamed;

public final class DecodingException extends CipherException
{

    public DecodingException()
    {
    }
}
