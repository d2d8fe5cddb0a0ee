/*
 * Unchecked MsnException subtype for bad data lengths, with or without a message.
 */
package unnamed;

public final class DataLengthException extends MsnException
{
    public DataLengthException(String message)
    {
        super(message);
    }
    
    public DataLengthException() {}
}
