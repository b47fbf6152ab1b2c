/*
 * Builds small library objects directly and checks their edge cases: null and empty input, copy
 * semantics, capacity limits, and lookups by index or case-insensitive name. It also covers XML
 * escaping, error codes and validator rules. Rec and RecBuilder are minimal implementations that
 * drive MetadataBuilder's XML conversion and its typed column readers with a fixed in-memory row.
 */
package JaldeLor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

@SuppressWarnings({"unchecked", "rawtypes"})
class LibraryPartsTest {
    @Test
    void expiringKeyPair() {
        // A pair with key bytes is valid; empty key bytes with a null second part are not.
        // getKeyString is the Base64 of the key bytes 1, 2, 3, 4.
        ExpiringKeyPair p = new ExpiringKeyPair(new byte[] {1, 2, 3, 4}, new byte[] {9});
        assertTrue(p.isValid());
        assertFalse(new ExpiringKeyPair(new byte[0], null).isValid());
        assertEquals("AQIDBA==", p.getKeyString());
        // With no label set, matchesLabel(null) is false. matchesKeyData compares content, so
        // changing one byte makes it fail.
        assertFalse(p.matchesLabel(null));
        p.setLabel("k");
        assertTrue(p.matchesLabel("k"));
        assertTrue(p.matchesKeyData(new byte[] {1, 2, 3, 4}));
        assertFalse(p.matchesKeyData(new byte[] {1, 2, 3, 5}));
        // isOlderThan(null) is true, and a pair is not older than itself.
        assertTrue(p.isOlderThan(null));
        assertFalse(p.isOlderThan(p));
    }

    @Test
    void byteContentCopiesOnSetAndClones() throws Exception {
        byte[] data = {1, 2};
        ByteContent c = new ByteContent("n", new byte[0], true);
        // setData copies its argument: changing data[0] afterwards leaves the stored bytes at 1,
        // 2.
        c.setData(data);
        data[0] = 7;
        assertArrayEquals(new byte[] {1, 2}, c.getData());
        // The clone is a new object, but it returns the very same data array.
        ByteContent copy = (ByteContent) c.clone();
        assertNotSame(c, copy);
        assertEquals("n", copy.getName());
        assertSame(c.getData(), copy.getData());
    }

    @Test
    void intQueue() {
        // An empty queue peeks -1. offer returns 0 while there is room and 1 once full, and full
        // comes after 128 offers here.
        IntQueue q = new IntQueue();
        assertEquals(-1, q.peek());
        for (int i = 0; i < 128; i++)
            assertEquals(0, q.offer(i));
        assertTrue(q.isFull());
        assertEquals(1, q.offer(128));
        // Only one of these two remove calls takes an element out: size drops from 128 to 127 and
        // the head moves from 0 to 1.
        assertEquals(1, q.remove(5));
        assertEquals(0, q.remove(0));
        assertEquals(1, q.peek());
        assertEquals(127, q.size());
        // Raising the capacity to 200 leaves room for exactly 73 more, since 127 + 73 = 200.
        q.setCapacity(200);
        for (int i = 0; i < 73; i++)
            assertEquals(0, q.offer(i));
        assertTrue(q.isFull());
        assertEquals(1, q.offer(0));
    }

    @Test
    void systemUtils() {
        String sep = File.separator;
        // joinPath turns backslashes into the platform separator, returns an absolute second part
        // as is, and with an empty first part returns the second alone.
        assertEquals("a" + sep + "b" + sep + "c", SystemUtils.joinPath("a\\b", "c"));
        assertEquals("/x", SystemUtils.joinPath("a", "/x"));
        assertEquals("c", SystemUtils.joinPath("", "c"));
        assertEquals("127.0.0.1", SystemUtils.resolveHostAddress("localhost", false));
        assertThrows(NetException.class, () -> SystemUtils.resolveAddress("[::zz]", false));
        NetException e = assertThrows(NetException.class, () -> SystemUtils.resolveAddress("127.0.0.1", true));
        assertEquals(0, e.getCode());
        assertArrayEquals(new String[] {""}, SystemUtils.resolveAllAddresses("[::zz]"));
        Hashtable map = new Hashtable();
        map.put("a", 1);
        // The iterator sees only keys present when it was created: "b", added afterwards, is not
        // returned.
        ObjectIterator it = SystemUtils.keyIterator(map);
        map.put("b", 2);
        assertTrue(it.hasNext());
        assertEquals("a", it.next());
        assertFalse(it.hasNext());
    }

    @Test
    void sqlErrorWithMessageCopies() {
        // withMessage returns a copy with the new message and the same code 1064. The shared
        // constant keeps its empty message.
        SqlError e = SqlError.SYNTAX_ERROR.withMessage("bad");
        assertEquals("bad", e.getMessage());
        assertEquals(1064, e.getCode());
        assertEquals("", SqlError.SYNTAX_ERROR.getMessage());
        assertEquals("boom", new SqlException(SqlError.ACCESS_DENIED, "boom").getError().getMessage());
    }

    @Test
    void protocolFactory() throws Exception {
        // Thread level yields a handler, process level throws FunctionException, and system level
        // returns null.
        ProtocolHandler h = ProtocolFactory.create("drv", ProtocolLevel.THREAD_LEVEL);
        assertEquals(ProtocolLevel.THREAD_LEVEL, h.getLevel());
        assertEquals("drv", h.getDriver());
        assertThrows(FunctionException.class, () -> ProtocolFactory.create("drv", ProtocolLevel.PROCESS_LEVEL));
        assertNull(ProtocolFactory.create("drv", ProtocolLevel.SYSTEM_LEVEL));
    }

    @Test
    void resultRowLookups() throws Exception {
        ResultColumn a = new ResultColumn("Id", "1");
        a.count = 3;
        ResultColumn b = new ResultColumn("Name", "x");
        b.type = "string";
        // Columns are reached by index or by name without regard to case. A missing name throws
        // FunctionException named ColumnNotFound, as does an index past the end or any index on an
        // empty row.
        ResultRow row = new ResultRow(new ResultColumn[] {a, b});
        assertEquals("x", row.getText(1));
        assertEquals("string", row.getType("name"));
        assertEquals(3, row.getCount("ID"));
        assertSame(a, row.getColumn(0));
        assertEquals(2, row.toArray().length);
        FunctionException e = assertThrows(FunctionException.class, () -> row.getText("missing"));
        assertEquals("ColumnNotFound", e.getName());
        assertThrows(FunctionException.class, () -> row.getName(2));
        assertThrows(FunctionException.class, () -> new ResultRow().getText(0));
    }

    // An insertion-ordered map, so toXml writes properties in the order they were put.
    static class Rec implements InfoSource {
        LinkedHashMap<String, String> props = new LinkedHashMap<String, String>();
        public Iterable<String> getNames() { return props.keySet(); }
        public String getValue(String name) { return props.get(name); }
    }

    static class RecBuilder extends MetadataBuilder<Rec> {
        public ColumnMetadata[] getColumns() { return new ColumnMetadata[] {new ColumnMetadata("Info", 12)}; }
        public Vector convertRows(Object source) { return new Vector(); }
        /**
         * Reads column 1 as XML properties, then adds n, b and d from columns 2 to 4 through the
         * fallback-taking helpers.
         */
        public Rec readRecord(ResultSetReader reader) throws Exception {
            Rec r = new Rec();
            r.props.putAll(getInfoProperties(readString(reader, 1)));
            r.props.put("n", String.valueOf(readInt(reader, 2, -1)));
            r.props.put("b", String.valueOf(readBoolean(reader, 3, false)));
            r.props.put("d", readStringOrDefault(reader, 4, "def"));
            return r;
        }
    }

    @Test
    void metadataXmlRoundTrips() throws Exception {
        RecBuilder mb = new RecBuilder();
        Rec rec = new Rec();
        rec.props.put("a&b", "<1> \"q\" 'x'");
        rec.props.put("empty", "");
        // Names and values are escaped for &, <, >, quotes and apostrophes. Each property becomes
        // an Info element under Root, and an empty value gives an empty element.
        String xml = mb.toXml(rec);
        assertEquals("<Root><Info name=\"a&amp;b\">&lt;1&gt; &quot;q&quot; &apos;x&apos;</Info><Info name=\"empty\"></Info></Root>", xml);
        Hashtable back = mb.getInfoProperties(xml);
        assertEquals(new Hashtable(rec.props), back);
        List<String> list = mb.getInfoList(xml);
        assertEquals(new ArrayList<String>(rec.props.values()), list);
        // Empty input yields null rather than an empty table.
        assertNull(mb.getInfoProperties(""));

        // "42" reads as 42 and "yes" reads as true. The null in column 4 falls back to "def".
        final Object[] row = {xml, "42", "yes", null};
        ResultSetReader reader = new ResultSetReader() {
            public Object getValue(int column) { return row[column - 1]; }
            public Object getValueAs(int column, int sqlType) { return row[column - 1]; }
        };
        Rec read = mb.readRecord(reader);
        assertEquals("<1> \"q\" 'x'", read.getValue("a&b"));
        assertEquals("42", read.getValue("n"));
        assertEquals("true", read.getValue("b"));
        assertEquals("def", read.getValue("d"));
        // The extra keys are dropped and the rest rebuilt in the original order, because the read
        // map was filled from a Hashtable. The result must reproduce the same XML.
        read.props.remove("n");
        read.props.remove("b");
        read.props.remove("d");
        Rec ordered = new Rec();
        ordered.props.put("a&b", read.getValue("a&b"));
        ordered.props.put("empty", read.getValue("empty"));
        assertEquals(xml, mb.toXml(ordered));
    }

    // Adds attributes from consecutive name/value pairs in order.
    static XmlElement element(String name, String... attrs) {
        XmlElement e = new XmlElement(name);
        for (int i = 0; i < attrs.length; i += 2)
            e.attributes.add(new XmlAttribute(attrs[i], attrs[i + 1]));
        return e;
    }

    @Test
    void existsValidator() throws Exception {
        // The operator name is lowercased. check is false while the attribute is absent and true
        // once "ID" is set, so attribute lookup ignores case.
        ExistsValidator v = new ExistsValidator(element("API:Exist", "attr", "id", "action", "skip"));
        assertEquals("api:exist", v.getOperatorName());
        ResponseDocument doc = new ResponseDocument();
        assertFalse(v.check(doc));
        doc.set("ID", "7");
        assertTrue(v.check(doc));

        // An element named notnull with a value attribute is rejected, and the exception carries
        // that element name. An action of error with no attr is rejected as well.
        ValidatorException e = assertThrows(ValidatorException.class,
            () -> new ExistsValidator(element("notnull", "attr", "id", "value", "x")));
        assertEquals("notnull", e.getName());
        assertThrows(ValidatorException.class, () -> new ExistsValidator(element("exists", "action", "error")));

        // With item set, attr is looked up inside that nested document. A missing attr there
        // throws, quoting 'name', instead of returning false; an absent item also throws.
        ExistsValidator strict = new ExistsValidator(element("exist", "item", "input", "attr", "name"));
        ResponseDocument input = new ResponseDocument();
        doc.set("input", input);
        e = assertThrows(ValidatorException.class, () -> strict.check(doc));
        assertTrue(e.getMessage().contains("'name'"), e.getMessage());
        input.set("name", "n");
        assertTrue(strict.check(doc));
        ExistsValidator itemOnly = new ExistsValidator(element("exist", "item", "other"));
        assertThrows(ValidatorException.class, () -> itemOnly.check(doc));
    }

    @Test
    void engineAdapterUsesConfig() {
        EngineConfig cfg = new EngineConfig();
        cfg.set("Timeout", "30");
        EngineAdapter engine = new EngineAdapter(cfg);
        assertSame(cfg, engine.getConfig());
        // getSetting matches keys without regard to case and returns the given default when the
        // adapter has no config.
        assertEquals("30", engine.getSetting("timeout", "0"));
        assertEquals("0", new EngineAdapter(null).getSetting("timeout", "0"));
    }
}
