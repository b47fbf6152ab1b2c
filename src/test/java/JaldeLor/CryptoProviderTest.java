/*
 * Tests the crypto provider layer. It covers switching the process-wide provider by name and
 * rejecting unknown provider and algorithm names. It also checks the default provider's AES,
 * SHA-256, HMAC, X25519 agreement, key generation and PBKDF2 against fixed expected outputs. The
 * current provider is global: setProvider in one test changes what getProvider returns later, so
 * restore calls CryptoProvider.resetProvider(false) after every test.
 */
package JaldeLor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CryptoProviderTest {
    /**
     * Parses hex two characters per byte. An odd trailing character is dropped by the length/2
     * division, so "abc" gives the single byte 0xab.
     */
    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /**
     * Renders bytes as lowercase two-digit hex. Each byte is masked to 0..255 before formatting,
     * so (byte)-1 prints as "ff".
     */
    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    @AfterEach
    void restore() {
        CryptoProvider.resetProvider(false);
    }

    @Test
    void unknownProviderNameFailsWith202AndKeepsDefault() {
        // A named provider is set first so that the failed switch below can be told apart from a
        // plain reset to the default.
        CryptoProvider.setProvider("SunJCE");
        CryptoProvider before = CryptoProvider.getProvider();
        assertEquals("SunJCE", before.getName());
        // An unknown name throws IOFailure with code 202. The provider already in place stays:
        // assertSame checks it is the same instance.
        IOFailure e = assertThrows(IOFailure.class, () -> CryptoProvider.setProvider("NoSuchProvider"));
        assertEquals(202, e.getCode());
        assertSame(before, CryptoProvider.getProvider());
        String defaultName = new DefaultCryptoProvider().getName();
        // Names match without regard to case. The upper-cased default name selects the default
        // implementation again, not a NamedCryptoProvider wrapper.
        CryptoProvider.setProvider(defaultName.toUpperCase());
        assertEquals(defaultName, CryptoProvider.getProvider().getName());
        assertFalse(CryptoProvider.getProvider() instanceof NamedCryptoProvider);
    }

    @Test
    void unknownAlgorithmFails() {
        CryptoProvider p = CryptoProvider.getProvider();
        // Every factory reports an unavailable algorithm by throwing CryptoException, not by
        // returning null.
        assertThrows(CryptoException.class, () -> p.getHash("NOPE-1"));
        assertThrows(CryptoException.class, () -> p.getMac("HmacNope"));
        assertThrows(CryptoException.class, () -> p.getCipher("Nope/ECB/NoPadding"));
        assertThrows(CryptoException.class, () -> p.getKeyAgreement("NopeDH"));
        assertThrows(CryptoException.class, () -> p.getKeyGenerator("NopeKey"));
        assertThrows(CryptoException.class, () -> p.getSecretKeyFactory("NopeKDF"));
    }

    @Test
    void aesFips197AppendixC() throws Exception {
        byte[] plain = hex("00112233445566778899aabbccddeeff");
        String[][] cases = {
            {"000102030405060708090a0b0c0d0e0f", "69c4e0d86a7b0430d8cdb78070b4c55a"},
            {"000102030405060708090a0b0c0d0e0f1011121314151617", "dda97ca4864cdfe06eaf70a0ec0d7191"},
            {"000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f", "8ea2b7ca516745bfeafc49904b496089"}};
        // Each case pairs a 16-, 24- or 32-byte key with the expected ciphertext of the same
        // 16-byte plaintext. A fresh engine is taken per case and then re-initialised to decrypt.
        for (String[] c : cases) {
            CipherEngine aes = CryptoProvider.getProvider().getCipher("AES");
            // The bare name "AES" must resolve to the library's own AesEngine. A full
            // transformation string is what the next test uses as its reference.
            assertTrue(aes instanceof AesEngine);
            aes.init(true, hex(c[0]));
            assertEquals(c[1], hex(aes.doFinal(plain)));
            aes.init(false, hex(c[0]));
            assertEquals(hex(plain), hex(aes.doFinal(hex(c[1]))));
        }
        CipherEngine aes = CryptoProvider.getProvider().getCipher("AES");
        // A 15-byte key is not an AES key size. After a valid 16-byte init, 17 bytes fail because
        // the input is not a whole number of 16-byte blocks.
        assertThrows(CryptoException.class, () -> aes.init(true, new byte[15]));
        aes.init(true, new byte[16]);
        assertThrows(CryptoException.class, () -> aes.doFinal(new byte[17]));
    }

    @Test
    void aesMultiBlockMatchesJdk() throws Exception {
        byte[] key = hex("2b7e151628aed2a6abf7158809cf4f3c");
        byte[] data = new byte[80];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 7);
        CipherEngine ours = CryptoProvider.getProvider().getCipher("AES");
        CipherEngine jdk = CryptoProvider.getProvider().getCipher("AES/ECB/NoPadding");
        ours.init(true, key);
        jdk.init(true, key);
        // update returns only complete blocks. 20 bytes give one 16-byte block and hold back 4; 4
        // + 60 = 64 buffered bytes give four blocks. Since 80 is a multiple of 16, doFinal adds
        // nothing.
        byte[] a = ours.update(data, 0, 20);
        byte[] b = ours.update(data, 20, 60);
        assertEquals(16, a.length);
        assertEquals(64, b.length);
        assertEquals(hex(jdk.doFinal(data)), hex(a) + hex(b) + hex(ours.doFinal()));
    }

    @Test
    void hashAndMac() throws Exception {
        // Known digest of the three ASCII bytes "abc".
        Digest sha = CryptoProvider.getProvider().getHash("SHA-256");
        sha.update("abc".getBytes(StandardCharsets.US_ASCII));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(sha.doFinal()));
        // A MAC is handed out as a CipherEngine. The key goes through the same init(boolean,
        // byte[]) call as a cipher, and the tag comes out of doFinal.
        CipherEngine mac = CryptoProvider.getProvider().getMac("HmacSHA256");
        byte[] key = new byte[20];
        java.util.Arrays.fill(key, (byte) 0x0b);
        mac.init(true, key);
        assertEquals("b0344c61d8db38535ca8afceaf0bf12b881dc200c9833da726e9376c2e32cff7",
            hex(mac.doFinal("Hi There".getBytes(StandardCharsets.US_ASCII))));
    }

    @Test
    void keyAgreementGeneratorAndFactory() throws Exception {
        CryptoProvider p = CryptoProvider.getProvider();
        KeyGenerator pairs = p.getKeyGenerator("X25519");
        assertTrue(pairs.isKeyPairGenerator());
        // The one KeyAgreement is re-initialised with the second private key between the two agree
        // calls. Both sides must reach the same 32-byte secret.
        KeyPair alice = pairs.generateKeyPair(), bob = pairs.generateKeyPair();
        KeyAgreement ka = p.getKeyAgreement("X25519");
        ka.init(alice.getPrivate());
        byte[] s1 = ka.agree(bob.getPublic());
        ka.init(bob.getPrivate());
        assertArrayEquals(s1, ka.agree(alice.getPublic()));
        assertEquals(32, s1.length);

        KeyGenerator aesKeys = p.getKeyGenerator("AES");
        // init takes a size in bits, so 256 yields a 32-byte key. A symmetric generator refuses
        // generateKeyPair with CryptoException.
        aesKeys.init(256);
        assertEquals(32, aesKeys.generateKey().length);
        assertThrows(CryptoException.class, () -> aesKeys.generateKeyPair());

        // Derived with an iteration count of 1 and a length of 256, checked as 64 hex digits, that
        // is 32 bytes.
        SecretKeyFactory kdf = p.getSecretKeyFactory("PBKDF2WithHmacSHA256");
        assertEquals("120fb6cffcf8b32c43e7225256c4f837a86548c92ccc35480805987cb70be17b",
            hex(kdf.deriveKey("password".toCharArray(), "salt".getBytes(StandardCharsets.US_ASCII), 1, 256)));
    }
}
