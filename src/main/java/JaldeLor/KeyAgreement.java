package JaldeLor;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A key agreement function (for example ECDH or X25519) from a crypto provider; wraps a
 * javax.crypto.KeyAgreement.
 */
class KeyAgreement {
    private javax.crypto.KeyAgreement agreement;

    public KeyAgreement(javax.crypto.KeyAgreement agreement) {
        this.agreement = agreement;
    }

    public String getAlgorithm() {
        return agreement.getAlgorithm();
    }

    /**
     * Starts an agreement with our private key.
     */
    public void init(PrivateKey privateKey) throws CryptoException {
        try {
            agreement.init(privateKey);
        } catch (GeneralSecurityException ex) {
            throw new CryptoException("Could not initialize " + getAlgorithm() + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Returns the shared secret with the other party's public key.
     */
    public byte[] agree(PublicKey otherKey) throws CryptoException {
        try {
            agreement.doPhase(otherKey, true);
            return agreement.generateSecret();
        } catch (GeneralSecurityException ex) {
            throw new CryptoException(getAlgorithm() + " failed: " + ex.getMessage(), ex);
        } catch (IllegalStateException ex) {
            throw new CryptoException(getAlgorithm() + " is not initialized.", ex);
        }
    }
}
