/*
 * Checks that DeflateEncoder emits a stream the JDK's raw Inflater decodes back to the input, and
 * that its Huffman code lengths respect DEFLATE's limits. roundTrip parses the input with a
 * brute-force LZ77 search and feeds literals and matches to the encoder. It then writes one final
 * block through a BitWriter and inflates the bytes. The tests vary the data to force long matches,
 * distant matches, literals only, or a skewed frequency table.
 */
package JaldeLor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

class DeflateEncoderTest {
    /** Feeds data to the encoder with a greedy LZ77 search, writes one final block, inflates it back. */
    static byte[] roundTrip(byte[] data, boolean useMatches) throws Exception {
        DeflateEncoder enc = new DeflateEncoder();
        int matches = 0;
        for (int i = 0; i < data.length; ) {
            int bestLen = 0, bestDist = 0;
            // The window reaches back at most 32768 bytes and a match stops at 258 bytes. j + len
            // may run past i into the bytes being matched, so a run of 'a' is found as an
            // overlapping match at distance 1. Among equal lengths, the earliest j, the farthest
            // one, is kept.
            for (int j = Math.max(0, i - 32768); useMatches && j < i; j++) {
                int len = 0;
                while (len < 258 && i + len < data.length && data[j + len] == data[i + len])
                    len++;
                if (len > bestLen) {
                    bestLen = len;
                    bestDist = i - j;
                }
            }
            // Matches shorter than 3 become literals, because DEFLATE match lengths start at 3.
            if (bestLen >= 3) {
                enc.addMatch(bestLen, bestDist);
                matches++;
                i += bestLen;
            } else {
                enc.addLiteral(data[i] & 0xff);
                i++;
            }
        }
        // Proves the parse used matches when asked to, and used none at all when useMatches is
        // false.
        assertEquals(useMatches, matches > 0);
        BitWriter w = new BitWriter();
        enc.writeBlock(w, true);
        byte[] packed = w.toByteArray();
        // true selects raw DEFLATE, with no zlib header or checksum around the block.
        Inflater inf = new Inflater(true);
        inf.setInput(packed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!inf.finished()) {
            int n = inf.inflate(buf);
            // A zero return while the inflater wants input or a dictionary means the block ended
            // early. Afterwards, getRemaining of 0 shows no stray bytes followed the final block.
            assertFalse(n == 0 && (inf.needsInput() || inf.needsDictionary()), "truncated stream");
            out.write(buf, 0, n);
        }
        assertEquals(0, inf.getRemaining());
        inf.end();
        return out.toByteArray();
    }

    @Test
    void textWithRepeats() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i++)
            sb.append("The quick brown fox ").append(i).append(" jumps over the lazy dog. ");
        for (int i = 0; i < 300; i++)
            sb.append('a');
        byte[] data = sb.toString().getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(data, roundTrip(data, true));
    }

    @Test
    void longDistancesAndNoiseRoundTrip() throws Exception {
        byte[] data = new byte[6000];
        long seed = 12345;
        // A 64-bit linear congruential generator fills 2600 bytes from its top byte. The two
        // copies then plant a match at distance 2600 and one at 5200 - 1000 = 4200.
        for (int i = 0; i < 2600; i++) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            data[i] = (byte) (seed >>> 56);
        }
        System.arraycopy(data, 0, data, 2600, 2600);
        System.arraycopy(data, 1000, data, 5200, 800);
        assertArrayEquals(data, roundTrip(data, true));
    }

    @Test
    void all256ByteValuesAsLiterals() throws Exception {
        byte[] data = new byte[256];
        for (int i = 0; i < 256; i++)
            data[i] = (byte) i;
        assertArrayEquals(data, roundTrip(data, false));
    }

    @Test
    void codeLengthsStayWithinLimits() {
        HuffmanTree t = new HuffmanTree(286, 15);
        CodeLengthTree c = new CodeLengthTree(19, 7);
        // Fibonacci frequencies would give a 30-deep unlimited tree.
        int a = 1, b = 1;
        // The first 30 literal symbols get Fibonacci weights 1, 1, 2, 3, 5 and so on. An unlimited
        // tree would need depth 30, so the 15-bit limit must take effect.
        for (int i = 0; i < 30; i++) {
            t.frequencies[i] = a;
            int n = a + b;
            a = b;
            b = n;
        }
        t.buildTree();
        t.countCodeLengths(c);
        c.build();
        // The sum of 2^-length over used symbols must be exactly 1. The length-limited code is
        // then complete, neither over- nor under-subscribed.
        double kraft = 0;
        for (int i = 0; i < 286; i++) {
            assertTrue(t.lengths[i] <= 15);
            if (t.lengths[i] > 0)
                kraft += Math.pow(2, -t.lengths[i]);
        }
        assertEquals(1.0, kraft, 1e-12);
        // The count is 257 even though only the first 30 symbols were given frequencies.
        assertEquals(257, t.getCodeCount());
        for (int i = 0; i < 19; i++)
            assertTrue(c.lengths[i] <= 7);
        // A tree built with no frequencies at all still reports at least one code.
        HuffmanTree d = new HuffmanTree(30, 15);
        d.buildTree();
        assertTrue(d.getCodeCount() >= 1);
    }
}
