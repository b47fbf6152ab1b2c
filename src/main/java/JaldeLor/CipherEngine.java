package JaldeLor;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A cipher or MAC from a crypto provider. Call init with a key, then update for the data and
 * doFinal for the rest of the output; for a MAC update returns nothing and doFinal returns the tag.
 * This class wraps a javax.crypto Cipher or Mac; BlockCipher overrides it with the built-in AES.
 */
class CipherEngine {
    private String algorithm;
    private Cipher cipher;
    private Mac mac;

    protected CipherEngine(String algorithm) {
        this.algorithm = algorithm;
    }

    public CipherEngine(Cipher cipher) {
        this(cipher.getAlgorithm());
        this.cipher = cipher;
    }

    public CipherEngine(Mac mac) {
        this(mac.getAlgorithm());
        this.mac = mac;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Block size in bytes; 0 for stream ciphers, and the tag length for a MAC.
     */
    public int getBlockSize() {
        return (mac != null) ? mac.getMacLength() : cipher.getBlockSize();
    }

    /**
     * Sets the key. forEncryption is ignored by a MAC.
     */
    public void init(boolean forEncryption, byte[] key) throws CryptoException {
        try {
            // The key algorithm is the transformation's name up to the first slash, e.g. AES for
            // AES/CBC/PKCS5Padding.
            String keyAlgorithm = algorithm;
            int slash = keyAlgorithm.indexOf('/');
            if (slash >= 0)
                keyAlgorithm = keyAlgorithm.substring(0, slash);
            SecretKeySpec spec = new SecretKeySpec(key, keyAlgorithm);
            if (mac != null)
                mac.init(spec);
            else
                cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, spec);
        } catch (GeneralSecurityException ex) {
            throw new CryptoException("Could not initialize " + algorithm + ": " + ex.getMessage(), ex);
        } catch (IllegalArgumentException ex) {
            throw new CryptoException("Invalid key for " + algorithm + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Processes data and returns the output it completes, which may be empty.
     */
    public byte[] update(byte[] data, int offset, int length) throws CryptoException {
        if (mac != null) {
            mac.update(data, offset, length);
            return new byte[0];
        }
        byte[] out = null;
        try {
            out = cipher.update(data, offset, length);
        } catch (IllegalStateException ex) {
            throw new CryptoException(algorithm + " is not initialized.", ex);
        }
        return (out != null) ? out : new byte[0];
    }

    /**
     * Finishes the operation and returns the remaining output (the tag for a MAC). The engine is
     * then ready for new data with the same key.
     */
    public byte[] doFinal() throws CryptoException {
        try {
            if (mac != null)
                return mac.doFinal();
            return cipher.doFinal();
        } catch (GeneralSecurityException ex) {
            throw new CryptoException(algorithm + " failed: " + ex.getMessage(), ex);
        } catch (IllegalStateException ex) {
            throw new CryptoException(algorithm + " is not initialized.", ex);
        }
    }

    /**
     * Runs update on the whole array, then doFinal, and returns all output.
     */
    public byte[] doFinal(byte[] data) throws CryptoException {
        byte[] head = update(data, 0, data.length);
        byte[] tail = doFinal();
        byte[] out = new byte[head.length + tail.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(tail, 0, out, head.length, tail.length);
        return out;
    }
}
