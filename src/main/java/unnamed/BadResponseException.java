package unnamed;

public final class BadResponseException extends MsnException
{
    public BadResponseException(String message)
    {
        super(message);
    }
    
    public BadResponseException() {}
}
