package unnamed;

public final class ProviderHolder
    implements CipherParameters
{
    public CipherParameters delegate;
    private HashRandom settings;

    public ProviderHolder()
    {
    }

    public final HashRandom getSettings()
    {
        if(settings == null)
            settings = new HashRandom();
        
        return settings;
    }
}
