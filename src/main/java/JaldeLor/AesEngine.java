/*
 * Implements the AES block cipher with 32-bit lookup tables that a static initializer builds once
 * from GF(2^8) exp/log tables. expandKey fills its work array with the forward key schedule. It
 * writes the inverse schedule into subkeys, in reverse round order with the inner keys passed
 * through InvMixColumns, and returns the round count. encryptBlock and decryptBlock each transform
 * one 16-byte block in place, reading 4*(nr+1) round-key words from sk in order. decryptBlock's
 * table rounds expect the key layout that expandKey writes to subkeys.
 */
package JaldeLor;

/**
 * AES Engine.
 */
public class AesEngine extends BlockCipher {
    // Pre-calculated tables
    private static int[] sbox = new int[256];
    /**
     * Each te entry folds SubBytes and MixColumns for one byte position; te1 to te3 are successive
     * byte rotations of te0.
     */
    private static int[] te0 = new int[256], te1 = new int[256], te2 = new int[256], te3 = new int[256];
    private static int[] invSbox = new int[256];
    /**
     * The td tables do the same for InvSubBytes and InvMixColumns.
     */
    private static int[] td0 = new int[256], td1 = new int[256], td2 = new int[256], td3 = new int[256];
    /**
     * Round constants kept in the top byte, where the first byte of a key word sits.
     */
    private static int[] rcon = new int[10];
    /**
     * InvMixColumns of a single byte with no substitution, used to convert round keys for
     * decryption.
     */
    private static int[] sboxTd0 = new int[256], sboxTd1 = new int[256], sboxTd2 = new int[256], sboxTd3 = new int[256];
    
    static {
        // Build exp/log tables over GF(2^8) with generator 0x03
        int[] exp = new int[256], log = new int[256];
        // exp[i] holds 3^i, since each step multiplies x by 3 as x ^ 2x. 3 has order 255, so the
        // pass at i = 255 returns x to 1 and sets log[1] to 255; the mod 255 in gfMultiply and the
        // 255 - log[i] below both absorb this.
        int x = 1;
        for (int i = 0; i < 256; i++) {
            exp[i] = x; log[x] = i;
            x ^= xtime(x);
        }
        
        int r = 1;
        // Yields 0x01, 0x02 up to 0x80, then 0x1B and 0x36 after xtime reduction, each shifted
        // into the top byte.
        for (int i = 0; i < 10; i++) { rcon[i] = r << 24; r = xtime(r); }
        
        // Zero has no inverse or logarithm, so its entries are set directly.
        sbox[0] = 0x63;
        invSbox[0x63] = 0;
        for (int i = 1; i < 256; i++) {
            // The multiplicative inverse is 3^(255 - log i); for i = 1, log[1] is 255, so the
            // result is exp[0] = 1.
            int inv = exp[255 - log[i]];
            int y = inv, s = 0x63;
            // Affine step: s is 0x63 XOR the inverse and its left rotations by 1 to 4 bits.
            for (int k = 0; k < 5; k++) {
                s ^= y;
                y = (y << 1 | y >>> 7) & 0xFF;
            }
            sbox[i] = s;
            invSbox[s] = i;
        }
        
        for (int i = 0; i < 256; i++) {
            int s = sbox[i];
            int s2 = xtime(s);
            // Byte layout from high to low is 2s, s, s, 3s (s ^ s2 is 3s), which is one MixColumns
            // column for a byte in row 0.
            te0[i] = s ^ s2 ^ s << 8 ^ s << 16 ^ s2 << 24;
            // rotateWord turns right by 8 bits, which moves the column to the next row position.
            te1[i] = rotateWord(te0[i]);
            te2[i] = rotateWord(te1[i]);
            te3[i] = rotateWord(te2[i]);
            
            int i1 = invSbox[i];
            // From high to low: 0x0E, 0x09, 0x0D and 0x0B times the inverse S-box byte.
            td0[i] = gfMultiply(0x0B, i1, exp, log) ^ gfMultiply(0x0D, i1, exp, log) << 8
                   ^ gfMultiply(0x09, i1, exp, log) << 16 ^ gfMultiply(0x0E, i1, exp, log) << 24;
            td1[i] = rotateWord(td0[i]);
            td2[i] = rotateWord(td1[i]);
            td3[i] = rotateWord(td2[i]);
        }
        
        for (int i = 0; i < 256; i++) {
            // td already applies invSbox, so indexing it with sbox[i] cancels the substitution and
            // leaves only InvMixColumns of i.
            sboxTd0[i] = td0[sbox[i]];
            sboxTd1[i] = td1[sbox[i]];
            sboxTd2[i] = td2[sbox[i]];
            sboxTd3[i] = td3[sbox[i]];
        }
    }
    
    /**
     * Rotates right by one byte; for example, 0xAABBCCDD becomes 0xDDAABBCC.
     */
    private static int rotateWord(int x) { return x << 24 | x >>> 8; }
    /**
     * Multiplies by 2 in GF(2^8), reducing with 0x1B when the high bit shifts out; for example,
     * 0x80 gives 0x1B.
     */
    private static int xtime(int b) { return (b << 1) & 0xFF ^ (((b & 0x80) != 0) ? 0x1B : 0); }
    private static int gfMultiply(int a, int b, int[] exp, int[] log) {
        // Zero has no logarithm, so a zero factor gives 0.
        if (a != 0 && b != 0) return exp[(log[a] + log[b]) % 255];
        return 0;
    }
    private static int loadWord(byte[] data, int off) {
        // Big-endian load; the masks strip the sign extension of negative bytes.
        return (data[off] << 24 & ~0xFFFFFF) | (data[off + 1] << 16 & 0xFF0000)
             | (data[off + 2] << 8 & 0xFF00) | (data[off + 3] & 0xFF);
    }
    
    static int expandKey(byte[] key, int[] work, int[] subkeys) {
        // For example, a 16-byte key gives keyBits 128, n = 4 copied key words and 10 rounds.
        int keyBits = key.length * 8;
        int numRounds;
        switch (keyBits) { case 128: numRounds = 10; break; case 192: numRounds = 12; break; case 256: numRounds = 14; break; default: numRounds = 10; }
        // work must hold every word the chosen loop writes: 44, 54 or 64 words for 16-, 24- or
        // 32-byte keys. subkeys receives 4*(numRounds+1) words.
        int n = keyBits >>> 5, i, j = 0, t;
        for (i = 0; i < n; i++) work[i] = loadWord(key, i * 4);
        switch (keyBits) {
            case 128:
                for (i = 0, j = 0; i < 10; i++, j += 4) {
                    // Each group starts with SubWord(RotWord(previous word)) ^ rcon; the byte at
                    // bits 16..23 moves to the top, which performs the left rotation.
                    work[j+4] = work[j+0] ^ rcon[i] ^ sbox[work[j+3] >>> 16 & 0xFF] << 24
                              ^ sbox[work[j+3] >>> 8 & 0xFF] << 16 ^ sbox[work[j+3] & 0xFF] << 8
                              ^ sbox[work[j+3] >>> 24 & 0xFF];
                    work[j+5] = work[j+1] ^ work[j+4];
                    work[j+6] = work[j+2] ^ work[j+5];
                    work[j+7] = work[j+3] ^ work[j+6];
                }
                break;
            case 192:
                for (i = 0, j = 0; i < 8; i++, j += 6) {
                    work[j+6] = work[j+0] ^ rcon[i] ^ sbox[work[j+5] >>> 16 & 0xFF] << 24
                              ^ sbox[work[j+5] >>> 8 & 0xFF] << 16 ^ sbox[work[j+5] & 0xFF] << 8
                              ^ sbox[work[j+5] >>> 24 & 0xFF];
                    work[j+7] = work[j+1] ^ work[j+6]; work[j+8] = work[j+2] ^ work[j+7];
                    work[j+9] = work[j+3] ^ work[j+8]; work[j+10] = work[j+4] ^ work[j+9];
                    work[j+11] = work[j+5] ^ work[j+10];
                }
                break;
            case 256:
                for (i = 0, j = 0; i < 7; i++, j += 8) {
                    work[j+8] = work[j+0] ^ rcon[i] ^ sbox[work[j+7] >>> 16 & 0xFF] << 24
                              ^ sbox[work[j+7] >>> 8 & 0xFF] << 16 ^ sbox[work[j+7] & 0xFF] << 8
                              ^ sbox[work[j+7] >>> 24 & 0xFF];
                    work[j+9] = work[j+1] ^ work[j+8]; work[j+10] = work[j+2] ^ work[j+9];
                    work[j+11] = work[j+3] ^ work[j+10];
                    // 256-bit keys add a SubWord with no rotation and no rcon in the middle of
                    // each 8-word group.
                    work[j+12] = work[j+4] ^ sbox[work[j+11] >>> 24 & 0xFF] << 24
                               ^ sbox[work[j+11] >>> 16 & 0xFF] << 16 ^ sbox[work[j+11] >>> 8 & 0xFF] << 8
                               ^ sbox[work[j+11] & 0xFF];
                    work[j+13] = work[j+5] ^ work[j+12]; work[j+14] = work[j+6] ^ work[j+13];
                    work[j+15] = work[j+7] ^ work[j+14];
                }
                break;
        }
        // Inverse cipher key: round keys in reverse order, inner ones passed through InvMixColumns
        int dKi = 0, i0 = j;
        subkeys[dKi++] = work[i0++]; subkeys[dKi++] = work[i0++];
        subkeys[dKi++] = work[i0++]; subkeys[dKi++] = work[i0++];
        for (i = 1; i < numRounds; i++) {
            // Each pass steps back 8 words: 4 to undo the words just read and 4 more to reach the
            // previous round key.
            i0 -= 8;
            // Each word goes through InvMixColumns so that the decryption rounds can add it after
            // their own InvMixColumns; for 10 rounds this covers forward keys 9 down to 1.
            t = work[i0]; subkeys[dKi++] = sboxTd0[t >>> 24 & 0xFF] ^ sboxTd1[t >>> 16 & 0xFF] ^ sboxTd2[t >>> 8 & 0xFF] ^ sboxTd3[t & 0xFF]; i0++;
            t = work[i0]; subkeys[dKi++] = sboxTd0[t >>> 24 & 0xFF] ^ sboxTd1[t >>> 16 & 0xFF] ^ sboxTd2[t >>> 8 & 0xFF] ^ sboxTd3[t & 0xFF]; i0++;
            t = work[i0]; subkeys[dKi++] = sboxTd0[t >>> 24 & 0xFF] ^ sboxTd1[t >>> 16 & 0xFF] ^ sboxTd2[t >>> 8 & 0xFF] ^ sboxTd3[t & 0xFF]; i0++;
            t = work[i0]; subkeys[dKi++] = sboxTd0[t >>> 24 & 0xFF] ^ sboxTd1[t >>> 16 & 0xFF] ^ sboxTd2[t >>> 8 & 0xFF] ^ sboxTd3[t & 0xFF]; i0++;
        }
        // After the loop i0 is 8, so this reaches work[0..3], the original key, which is used
        // unchanged as the last decryption key.
        i0 -= 8;
        subkeys[dKi++] = work[i0++]; subkeys[dKi++] = work[i0++];
        subkeys[dKi++] = work[i0++]; subkeys[dKi++] = work[i0++];
        return numRounds;
    }
    
    static void encryptBlock(byte[] blk, int[] sk, int nr) {
        int t0, t1, t2, t3, i = 0, j = 0;
        int[] s1 = new int[4], s2 = new int[4];
        // Initial AddRoundKey on the block, read big-endian as four column words.
        for (t0 = 0; t0 < 4; t0++) s1[t0] = sk[i++] ^ (blk[j++] << 24 & ~0xFFFFFF | blk[j++] << 16 & 0xFF0000 | blk[j++] << 8 & 0xFF00 | blk[j++] & 0xFF);
        for (int r = 1; r < nr; r++) {
            // Each output column takes row r from column c + r, which performs ShiftRows, while
            // the te tables supply SubBytes and MixColumns.
            t0 = sk[i++] ^ te0[s1[0] >>> 24 & 0xFF] ^ te1[s1[1] >>> 16 & 0xFF] ^ te2[s1[2] >>> 8 & 0xFF] ^ te3[s1[3] & 0xFF];
            t1 = sk[i++] ^ te0[s1[1] >>> 24 & 0xFF] ^ te1[s1[2] >>> 16 & 0xFF] ^ te2[s1[3] >>> 8 & 0xFF] ^ te3[s1[0] & 0xFF];
            t2 = sk[i++] ^ te0[s1[2] >>> 24 & 0xFF] ^ te1[s1[3] >>> 16 & 0xFF] ^ te2[s1[0] >>> 8 & 0xFF] ^ te3[s1[1] & 0xFF];
            t3 = sk[i++] ^ te0[s1[3] >>> 24 & 0xFF] ^ te1[s1[0] >>> 16 & 0xFF] ^ te2[s1[1] >>> 8 & 0xFF] ^ te3[s1[2] & 0xFF];
            // All four t words are computed from s1 before it is overwritten, because each one
            // reads every column.
            int[] tmp = s2; s2 = s1; s1 = tmp; // swap
            s1[0] = t0; s1[1] = t1; s1[2] = t2; s1[3] = t3;
        }
        j = 0;
        // The final round has no MixColumns, so plain sbox bytes are placed by the row shift; i
        // now indexes sk[4*nr].
        t0 = sk[i++] ^ sbox[s1[0] >>> 24 & 0xFF] << 24 ^ sbox[s1[1] >>> 16 & 0xFF] << 16 ^ sbox[s1[2] >>> 8 & 0xFF] << 8 ^ sbox[s1[3] & 0xFF];
        t1 = sk[i++] ^ sbox[s1[1] >>> 24 & 0xFF] << 24 ^ sbox[s1[2] >>> 16 & 0xFF] << 16 ^ sbox[s1[3] >>> 8 & 0xFF] << 8 ^ sbox[s1[0] & 0xFF];
        t2 = sk[i++] ^ sbox[s1[2] >>> 24 & 0xFF] << 24 ^ sbox[s1[3] >>> 16 & 0xFF] << 16 ^ sbox[s1[0] >>> 8 & 0xFF] << 8 ^ sbox[s1[1] & 0xFF];
        t3 = sk[i] ^ sbox[s1[3] >>> 24 & 0xFF] << 24 ^ sbox[s1[0] >>> 16 & 0xFF] << 16 ^ sbox[s1[1] >>> 8 & 0xFF] << 8 ^ sbox[s1[2] & 0xFF];
        // output
        for (int v : new int[]{t0, t1, t2, t3}) {
            // Writes the result back into blk in big-endian order, replacing the input.
            blk[j++] = (byte)(v >>> 24); blk[j++] = (byte)(v >>> 16);
            blk[j++] = (byte)(v >>> 8); blk[j++] = (byte)v;
        }
    }
    
    static void decryptBlock(byte[] blk, int[] sk, int nr) {
        int t0, t1, t2, t3, i = 0, j = 0;
        int[] s1 = new int[4], s2 = new int[4];
        for (t0 = 0; t0 < 4; t0++) s1[t0] = sk[i++] ^ (blk[j++] << 24 & ~0xFFFFFF | blk[j++] << 16 & 0xFF0000 | blk[j++] << 8 & 0xFF00 | blk[j++] & 0xFF);
        for (int r = 1; r < nr; r++) {
            // InvShiftRows takes row r from column c - r, so the indices run 0, 3, 2, 1. Because
            // the td tables apply InvMixColumns, sk must hold keys already converted, as expandKey
            // writes them to subkeys.
            t0 = sk[i++] ^ td0[s1[0] >>> 24 & 0xFF] ^ td1[s1[3] >>> 16 & 0xFF] ^ td2[s1[2] >>> 8 & 0xFF] ^ td3[s1[1] & 0xFF];
            t1 = sk[i++] ^ td0[s1[1] >>> 24 & 0xFF] ^ td1[s1[0] >>> 16 & 0xFF] ^ td2[s1[3] >>> 8 & 0xFF] ^ td3[s1[2] & 0xFF];
            t2 = sk[i++] ^ td0[s1[2] >>> 24 & 0xFF] ^ td1[s1[1] >>> 16 & 0xFF] ^ td2[s1[0] >>> 8 & 0xFF] ^ td3[s1[3] & 0xFF];
            t3 = sk[i++] ^ td0[s1[3] >>> 24 & 0xFF] ^ td1[s1[2] >>> 16 & 0xFF] ^ td2[s1[1] >>> 8 & 0xFF] ^ td3[s1[0] & 0xFF];
            int[] tmp = s2; s2 = s1; s1 = tmp;
            s1[0] = t0; s1[1] = t1; s1[2] = t2; s1[3] = t3;
        }
        j = 0;
        // The last round uses invSbox only and the unconverted key at sk[4*nr].
        t0 = sk[i++] ^ invSbox[s1[0] >>> 24 & 0xFF] << 24 ^ invSbox[s1[3] >>> 16 & 0xFF] << 16 ^ invSbox[s1[2] >>> 8 & 0xFF] << 8 ^ invSbox[s1[1] & 0xFF];
        t1 = sk[i++] ^ invSbox[s1[1] >>> 24 & 0xFF] << 24 ^ invSbox[s1[0] >>> 16 & 0xFF] << 16 ^ invSbox[s1[3] >>> 8 & 0xFF] << 8 ^ invSbox[s1[2] & 0xFF];
        t2 = sk[i++] ^ invSbox[s1[2] >>> 24 & 0xFF] << 24 ^ invSbox[s1[1] >>> 16 & 0xFF] << 16 ^ invSbox[s1[0] >>> 8 & 0xFF] << 8 ^ invSbox[s1[3] & 0xFF];
        t3 = sk[i] ^ invSbox[s1[3] >>> 24 & 0xFF] << 24 ^ invSbox[s1[2] >>> 16 & 0xFF] << 16 ^ invSbox[s1[1] >>> 8 & 0xFF] << 8 ^ invSbox[s1[0] & 0xFF];
        for (int v : new int[]{t0, t1, t2, t3}) {
            blk[j++] = (byte)(v >>> 24); blk[j++] = (byte)(v >>> 16);
            blk[j++] = (byte)(v >>> 8); blk[j++] = (byte)v;
        }
    }
}
