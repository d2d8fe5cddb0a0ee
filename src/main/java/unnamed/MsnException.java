/*
 * Base unchecked exception of the application, so callers need not declare it.
 */
package unnamed;

public class MsnException extends RuntimeException
{
    public MsnException(String message)
    {
        super(message);
    }

    public MsnException() {}
}
