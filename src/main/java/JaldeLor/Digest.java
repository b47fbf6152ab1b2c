package JaldeLor;

import java.security.MessageDigest;

/**
 * A hash function from a crypto provider; wraps a java.security.MessageDigest.
 */
class Digest {
    private MessageDigest digest;

    public Digest(MessageDigest digest) {
        this.digest = digest;
    }

    public String getAlgorithm() {
        return digest.getAlgorithm();
    }

    /**
     * Hash length in bytes.
     */
    public int getDigestSize() {
        return digest.getDigestLength();
    }

    public void update(byte[] data) {
        digest.update(data);
    }

    public void update(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    /**
     * Returns the hash of everything passed to update and starts a new one.
     */
    public byte[] doFinal() {
        return digest.digest();
    }

    public void reset() {
        digest.reset();
    }
}
