package JaldeLor;

/**
 * Raised by crypto providers and their objects: unknown algorithm, bad key, or a failed operation.
 */
class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
