/*
 * Triple-DES engine that accepts this program's own key parameter type.
 */
package unnamed;

import org.bouncycastle.crypto.engines.DESedeEngine;

// Triple-DES (8-byte blocks) behind the BlockCipher interface
public final class CipherEngine extends DESedeEngine implements BlockCipher
{
    public final void init(boolean forEncryption, CipherParameters params)
    {
        // Copies the raw key bytes into a Bouncy Castle KeyParameter; any other parameter type
        // fails the cast.
        init(forEncryption, new org.bouncycastle.crypto.params.KeyParameter(((KeyParameter) params).key));
    }
}
