/*
 * Marker interface with no methods, implemented by KeyParameter and ParametersWithIV so that
 * either can be passed to BlockCipher.init.
 */
package unnamed;

public abstract interface CipherParameters {}
