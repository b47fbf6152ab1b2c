package JaldeLor;

import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;
import javax.crypto.spec.PBEKeySpec;

/**
 * Turns key material into secret keys, for example a password into a key with
 * PBKDF2WithHmacSHA256; wraps a javax.crypto.SecretKeyFactory.
 */
class SecretKeyFactory {
    private javax.crypto.SecretKeyFactory factory;

    public SecretKeyFactory(javax.crypto.SecretKeyFactory factory) {
        this.factory = factory;
    }

    public String getAlgorithm() {
        return factory.getAlgorithm();
    }

    /**
     * Returns the encoded bytes of the key made from spec.
     */
    public byte[] generateSecret(KeySpec spec) throws CryptoException {
        try {
            return factory.generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException ex) {
            throw new CryptoException(getAlgorithm() + " failed: " + ex.getMessage(), ex);
        }
    }

    /**
     * Derives a keyBits-long key from a password, salt and iteration count.
     */
    public byte[] deriveKey(char[] password, byte[] salt, int iterations, int keyBits) throws CryptoException {
        PBEKeySpec spec = null;
        try {
            spec = new PBEKeySpec(password, salt, iterations, keyBits);
        } catch (IllegalArgumentException ex) {
            throw new CryptoException("Invalid parameters for " + getAlgorithm() + ": " + ex.getMessage(), ex);
        }
        try {
            return generateSecret(spec);
        } finally {
            spec.clearPassword();
        }
    }
}
