package JaldeLor;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER-encoded bytes. wrap turns everything written so far into the content of one
 * tagged value.
 */
class DerOutput
{
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void write(byte[] data)
    {
        out.write(data, 0, data.length);
    }

    /**
     * Prefixes the content written so far with the tag and its DER length: one byte below 128,
     * otherwise 0x80 plus the count of the big-endian length bytes that follow.
     */
    public void wrap(int tag)
    {
        byte[] content = out.toByteArray();
        out.reset();
        out.write(tag);
        int len = content.length;
        if (len < 128) {
            out.write(len);
        }
        else {
            int count = 0;
            for (int v = len; v != 0; v >>>= 8) {
                count++;
            }
            out.write(0x80 | count);
            for (int i = count - 1; i >= 0; i--) {
                out.write(len >>> (8 * i));
            }
        }
        out.write(content, 0, len);
    }

    public byte[] toByteArray()
    {
        return out.toByteArray();
    }
}
