package JaldeLor;

/**
 * Base of tagged values. The raw bytes are staged with setRaw and become the value on commit.
 * Numbers are stored as a header byte giving their byte count, then the bytes big-endian: a time
 * takes the 8-byte long form, a seconds count 4 bytes.
 */
public abstract class ValueBase {
    /**
     * Text built by toString; subclasses append to it after calling super.toString().
     */
    protected ByteBuilder builder = new ByteBuilder();
    private int tag;
    private boolean tagFlag;
    private byte[] staged = new byte[0];
    private byte[] data = new byte[0];
    private int position;
    private int headerLength;

    public void setTag(int tag) {
        setTag(tag, false);
    }

    public void setTag(int tag, boolean hasTagFlag) {
        this.tag = tag;
        this.tagFlag = hasTagFlag;
    }

    /**
     * Returns a copy of the committed bytes.
     */
    protected byte[] rawBytes() {
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        return copy;
    }

    protected int rawLength() {
        return data.length;
    }

    /**
     * Stages a copy of the first len bytes; null stages an empty value.
     */
    protected void setRaw(byte[] value, int len) {
        staged = new byte[value == null ? 0 : len];
        if (value != null) {
            System.arraycopy(value, 0, staged, 0, len);
        }
    }

    /**
     * Makes the staged bytes the value and rewinds reading.
     */
    protected void commit() {
        data = staged;
        position = 0;
        headerLength = 0;
    }

    /**
     * Reads the header byte; readLong and readInt continue after it.
     */
    protected void readHeader() {
        position = 0;
        headerLength = 0;
        if (data.length > 0) {
            headerLength = data[0] & 0xFF;
            position = 1;
        }
    }

    /**
     * True when the header announces 8 bytes and they are present.
     */
    protected boolean hasLongForm() {
        return headerLength == 8 && data.length - position >= 8;
    }

    protected long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | nextByte();
        }
        return value;
    }

    /**
     * Reads a big-endian number of size bytes; bytes past the end read as zero.
     */
    protected int readInt(int size) {
        int value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | nextByte();
        }
        return value;
    }

    private int nextByte() {
        return (position < data.length) ? data[position++] & 0xFF : 0;
    }

    /**
     * Writes the long form: a header byte of 8, then the value big-endian.
     */
    protected static void writeLong(ByteBuilder out, long value) {
        out.append((byte)8);
        for (int shift = 56; shift >= 0; shift -= 8) {
            out.append((byte)(value >>> shift));
        }
    }

    /**
     * Writes a header byte of size (1 to 4), then the low size bytes of value big-endian.
     */
    protected static void writeInt(ByteBuilder out, int value, int size) {
        out.append((byte)size);
        for (int shift = (size - 1) * 8; shift >= 0; shift -= 8) {
            out.append((byte)(value >>> shift));
        }
    }

    /**
     * Describes the tag and length, for example "Tag: 3, Length: 5", and leaves that text in
     * builder.
     */
    @Override
    public String toString() {
        builder.clear();
        builder.append("Tag: ");
        builder.append(tag);
        if (tagFlag) {
            builder.append(" (flagged)");
        }
        builder.append(", Length: ");
        builder.append(data.length);
        return builder.toText();
    }
}
