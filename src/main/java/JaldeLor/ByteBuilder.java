package JaldeLor;

import java.nio.charset.StandardCharsets;

/**
 * A growable byte buffer. Text is appended and read back as UTF-8; append(int) writes the
 * number's decimal digits.
 */
public class ByteBuilder {
    private byte[] data = new byte[64];
    private int size = 0;

    public void append(byte b) {
        if (size == data.length) {
            byte[] bigger = new byte[data.length * 2];
            System.arraycopy(data, 0, bigger, 0, size);
            data = bigger;
        }
        data[size++] = b;
    }

    public void append(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            append(bytes[i]);
        }
    }

    public void append(char c) {
        append(String.valueOf(c));
    }

    public void append(int value) {
        append(Integer.toString(value));
    }

    public void clear() {
        size = 0;
    }

    public int size() {
        return size;
    }

    /**
     * Returns a copy of the bytes appended since the last clear.
     */
    public byte[] getBytes() {
        byte[] copy = new byte[size];
        System.arraycopy(data, 0, copy, 0, size);
        return copy;
    }

    /**
     * Decodes the bytes as UTF-8.
     */
    public String toText() {
        return new String(data, 0, size, StandardCharsets.UTF_8);
    }
}
