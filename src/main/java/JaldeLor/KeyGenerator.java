package JaldeLor;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.InvalidParameterException;

/**
 * Generates keys for one algorithm: secret keys through a javax.crypto.KeyGenerator (AES, HmacSHA256,
 * ...) or key pairs through a java.security.KeyPairGenerator (RSA, EC, X25519, ...).
 */
class KeyGenerator {
    private javax.crypto.KeyGenerator secretGenerator;
    private KeyPairGenerator pairGenerator;

    public KeyGenerator(javax.crypto.KeyGenerator generator) {
        this.secretGenerator = generator;
    }

    public KeyGenerator(KeyPairGenerator generator) {
        this.pairGenerator = generator;
    }

    public String getAlgorithm() {
        return (secretGenerator != null) ? secretGenerator.getAlgorithm() : pairGenerator.getAlgorithm();
    }

    /**
     * Tells whether generateKeyPair (true) or generateKey (false) applies.
     */
    public boolean isKeyPairGenerator() {
        return pairGenerator != null;
    }

    /**
     * Sets the key size in bits; without it the algorithm's default size is used.
     */
    public void init(int keySize) throws CryptoException {
        try {
            if (secretGenerator != null)
                secretGenerator.init(keySize);
            else
                pairGenerator.initialize(keySize);
        } catch (InvalidParameterException ex) {
            throw new CryptoException("Invalid key size " + keySize + " for " + getAlgorithm() + ".", ex);
        }
    }

    /**
     * Returns a new secret key's bytes.
     */
    public byte[] generateKey() throws CryptoException {
        if (secretGenerator == null)
            throw new CryptoException(getAlgorithm() + " generates key pairs, not secret keys.");
        return secretGenerator.generateKey().getEncoded();
    }

    public KeyPair generateKeyPair() throws CryptoException {
        if (pairGenerator == null)
            throw new CryptoException(getAlgorithm() + " generates secret keys, not key pairs.");
        return pairGenerator.generateKeyPair();
    }
}
