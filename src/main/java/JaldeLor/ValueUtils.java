package JaldeLor;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers for typed values: copying bytes and text into a ByteBuilder, the clock, and formatting
 * dates and bytes for display.
 */
public class ValueUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static void writeBytes(ByteBuilder out, byte[] data, int offset, int length) {
        for (int i = 0; i < length; i++) {
            out.append(data[offset + i]);
        }
    }

    /**
     * Writes the string as UTF-8; null writes nothing.
     */
    public static void writeString(ByteBuilder out, String value) {
        if (value != null) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            writeBytes(out, bytes, 0, bytes.length);
        }
    }

    /**
     * Current time in seconds since 1970-01-01 UTC.
     */
    public static long currentTime() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Formats a time in seconds since 1970 with a SimpleDateFormat pattern, in UTC and English.
     */
    public static void formatDate(long seconds, String pattern, ByteBuilder out) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        out.append(format.format(new Date(seconds * 1000L)));
    }

    /**
     * Writes the first count bytes as upper-case hex pairs separated by spaces. A shorter or null
     * array stops at its end.
     */
    public static void formatHex(byte[] data, int count, ByteBuilder out) {
        for (int i = 0; data != null && i < count && i < data.length; i++) {
            if (i > 0) {
                out.append(' ');
            }
            out.append(HEX[(data[i] >> 4) & 0xF]);
            out.append(HEX[data[i] & 0xF]);
        }
    }
}
