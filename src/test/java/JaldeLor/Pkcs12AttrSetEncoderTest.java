/*
 * Checks that the attribute set encoder writes its attributes as one DER SET, in the order they
 * were added, with short or long length forms as sizes require. It also checks that a wrong
 * element type fails before any byte is written.
 */
package JaldeLor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

@SuppressWarnings("unchecked")
class Pkcs12AttrSetEncoderTest {
    @Test
    void encodesSetOfAttributesInOrder() {
        Pkcs12AttrSetEncoder set = new Pkcs12AttrSetEncoder();
        set.elements.add(new Pkcs12Attribute(Pkcs12Attribute.FRIENDLY_NAME, "ab"));
        set.elements.add(new Pkcs12Attribute(Pkcs12Attribute.LOCAL_KEY_ID, (Object) new byte[] {1, 2, 3}));
        DerOutput out = new DerOutput();
        set.encode(out);
        // The BMPString holds "ab" in 4 bytes (1e04 plus 4 = 6), so the inner SET is 8 bytes, and
        // 11 OID bytes plus 8 make the SEQUENCE content 0x13 = 19.
        String friendly = "3013" + "06092a864886f70d010914" + "3106" + "1e0400610062";
        String keyId = "3012" + "06092a864886f70d010915" + "3105" + "0403010203";
        // The two SEQUENCE elements take 2+19 and 2+18 bytes, so the outer SET length is 21 + 20 =
        // 41 = 0x29.
        assertEquals("3129" + friendly + keyId, CryptoProviderTest.hex(out.toByteArray()));
    }

    @Test
    void longContentUsesLongFormLength() {
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < 70; i++)
            name.append('x');
        Pkcs12AttrSetEncoder set = new Pkcs12AttrSetEncoder();
        set.elements.add(new Pkcs12Attribute(Pkcs12Attribute.FRIENDLY_NAME, name.toString()));
        DerOutput out = new DerOutput();
        set.encode(out);
        // BMPString 140 bytes: 1e 81 8c; SET 143: 31 81 8f; SEQUENCE 11 + 146 = 157: 30 81 9d; outer 160: 31 81 a0.
        String hex = CryptoProviderTest.hex(out.toByteArray());
        assertTrue(hex.startsWith("3181a030819d06092a864886f70d010914" + "31818f1e818c0078"), hex);
        // The outer header is 3 bytes and its content 160, so 163 in all.
        assertEquals(163, out.toByteArray().length);
    }

    @Test
    void otherElementTypeFailsBeforeWriting() {
        Pkcs12AttrSetEncoder set = new Pkcs12AttrSetEncoder();
        set.elements.add(new Pkcs12Attribute(Pkcs12Attribute.LOCAL_KEY_ID, (Object) new byte[] {9}));
        set.elements.add(new Pkcs12AttrSetEncoder());
        DerOutput out = new DerOutput();
        IOFailure e = assertThrows(IOFailure.class, () -> set.encode(out));
        assertEquals(222, e.getCode());
        // The first element is valid, yet the output stays empty, so every element is checked
        // before encoding starts.
        assertEquals(0, out.toByteArray().length);
    }
}
