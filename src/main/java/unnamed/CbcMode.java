/*
 * Wraps the Bouncy Castle cipher block chaining mode so that it takes this program's own IV and
 * key parameter types.
 */
package unnamed;

import org.bouncycastle.crypto.modes.CBCBlockCipher;

// Cipher block chaining over the Triple-DES engine; takes a ParametersWithIV
public final class CbcMode extends CBCBlockCipher implements BlockCipher
{
    public CbcMode(CipherEngine cipher)
    {
        super(cipher);
    }

    public final void init(boolean forEncryption, CipherParameters params)
    {
        ParametersWithIV withIV = (ParametersWithIV) params;
        // Rebuilds the local IV and key as Bouncy Castle parameters; anything other than a
        // ParametersWithIV holding a KeyParameter fails a cast.
        init(forEncryption, new org.bouncycastle.crypto.params.ParametersWithIV(
                new org.bouncycastle.crypto.params.KeyParameter(((KeyParameter) withIV.params).key), withIV.iv));
    }
}
