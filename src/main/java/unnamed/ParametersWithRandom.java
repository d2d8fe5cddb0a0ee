/*
 * Parameter holder whose HashRandom is created on first request.
 */
package unnamed;

public final class ParametersWithRandom
    implements CipherParameters
{
    public CipherParameters delegate;
    private HashRandom random;

    public ParametersWithRandom()
    {
    }

    public final HashRandom getRandom()
    {
        // Created lazily; later calls return the same instance.
        if(random == null)
            random = new HashRandom();
        
        return random;
    }
}
