package JaldeLor;

import java.io.ByteArrayOutputStream;

/**
 * Collects a deflate bit stream (RFC 1951): values are packed starting at the least significant
 * bit of each byte.
 */
class BitWriter
{
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int bitBuffer;
    private int bitCount;

    /**
     * Writes the low count bits of value (0 to 24), lowest bit first.
     */
    public void writeBits(int value, int count)
    {
        bitBuffer |= (value & ((1 << count) - 1)) << bitCount;
        bitCount += count;
        while (bitCount >= 8) {
            out.write(bitBuffer & 0xff);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    /**
     * Pads a partly filled byte with zero bits and writes it out.
     */
    public void flush()
    {
        if (bitCount > 0) {
            out.write(bitBuffer & 0xff);
        }
        bitBuffer = 0;
        bitCount = 0;
    }

    /**
     * Flushes, then returns every byte written so far.
     */
    public byte[] toByteArray()
    {
        flush();
        return out.toByteArray();
    }
}
