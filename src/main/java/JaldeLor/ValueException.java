package JaldeLor;

/**
 * Raised when a value is read or written as the wrong type; the code tells which failure.
 */
public class ValueException extends RuntimeException {
    private int code;

    public ValueException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
