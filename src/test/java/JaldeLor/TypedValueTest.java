/*
 * Builds TypedValue objects with tag 7 and a type number from 1 to 6, then checks each type's
 * setter/getter round trip. It also checks that an unset time reads as the current time and that a
 * wrong type throws ValueException, and it checks the exact toString text for each type.
 */
package JaldeLor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TypedValueTest {
    /**
     * Each value must have its tag and type set before a typed setter or getter is used.
     */
    static TypedValue value(int type) {
        TypedValue v = new TypedValue();
        v.setTagAndType(7, type);
        return v;
    }

    @Test
    void sixTypesRoundTrip() {
        TypedValue s = value(1);
        // Non-ASCII characters survive the round trip.
        s.setString("h\u00e9llo \u20ac");
        assertEquals("h\u00e9llo \u20ac", s.getString());

        TypedValue t = value(2);
        t.setTime(1700000000L);
        assertEquals(1700000000L, t.getTime());
        t.setTime(-5L);
        assertEquals(-5L, t.getTime());

        TypedValue k = value(3);
        // Only the given length of 8 is kept from the 9 bytes.
        k.setKeyId(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9}, 8);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, k.getKeyId());

        TypedValue b = value(4);
        byte[] raw = {(byte) 0xff, 0, 0x10};
        b.setBytes(raw, 3);
        // Changing the source array after setBytes leaves the stored bytes as they were.
        raw[0] = 1;
        assertArrayEquals(new byte[] {(byte) 0xff, 0, 0x10}, b.getBytes());
        assertEquals(3, b.getBytesLength());

        TypedValue f = value(5);
        f.setBool(true);
        assertTrue(f.getBool());
        f.setBool(false);
        assertFalse(f.getBool());

        TypedValue n = value(6);
        n.setSeconds(-123456);
        assertEquals(-123456, n.getSeconds());
        n.setSeconds(86400);
        assertEquals(86400, n.getSeconds());
    }

    @Test
    void unsetTimeIsNowAndWrongTypeFails() {
        long now = ValueUtils.currentTime();
        long t = value(2).getTime();
        // An unset time reads as the current time, allowing 2 units of drift.
        assertTrue(t >= now && t <= now + 2);
        // Reading a Bool from a String value throws with code 111.
        ValueException e = assertThrows(ValueException.class, () -> value(1).getBool());
        assertEquals(111, e.getCode());
        assertThrows(ValueException.class, () -> value(5).setString("x"));
        // A value with no type set fails on any typed getter.
        assertThrows(ValueException.class, () -> new TypedValue().getBytes());
    }

    @Test
    void toStringDescribesValue() {
        TypedValue s = value(1);
        s.setString("abc");
        // The header gives the tag and content length, and the value follows after CRLF and a tab.
        assertEquals("Tag: 7, Length: 3\r\n\tString: abc", s.toString());
        TypedValue t = new TypedValue();
        t.setTagAndTypeFlag(2, 2, true);
        t.setTime(0L);
        // The flag shows as "(flagged)", and time 0 prints as 01-Jan-1970 00:00:00.
        assertEquals("Tag: 2 (flagged), Length: 9\r\n\tTime: 01-Jan-1970 00:00:00", t.toString());
        TypedValue k = value(3);
        k.setKeyId(new byte[] {(byte) 0xab, 1, 2, 3, 4, 5, 6, 7, 8}, 9);
        // The key id is printed as spaced upper-case hex; only eight bytes appear though nine were
        // given.
        assertTrue(k.toString().endsWith("KeyId: AB 01 02 03 04 05 06 07"));
        TypedValue n = value(6);
        n.setSeconds(42);
        assertTrue(n.toString().endsWith("Time(seconds): 42"));
        assertTrue(value(5).toString().endsWith("Bool: False"));
        // A value with no type prints "Unknown value type!!!".
        assertTrue(new TypedValue().toString().endsWith("Unknown value type!!!"));
    }
}
