/*
 * Tests the CSV export used for caching at two levels: export drives CsvFileWriter directly to
 * check the header, delimiter and replacement rules, and the connection tests run real queries
 * with AutoCache and CacheConnection set, then read the written file and the sys_syncstatus table.
 * Each test writes into a JUnit temporary directory, which is removed after the test. The expected
 * text shows that records end with CRLF and that a null field is written as an empty field.
 */
package JaldeLor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoCacheTest {
    @TempDir
    Path dir;

    /**
     * Builds one document with fields id and name; a null name is kept so the writer's handling of
     * null can be tested.
     */
    static ResponseDocument row(Object id, Object name) {
        ResponseDocument d = new ResponseDocument();
        d.set("id", id);
        d.set("name", name);
        return d;
    }

    /** Runs CsvFileWriter as AutoCache does: open, header from a table query, rows from an insert query, close. */
    static String export(String cacheConnection, File file, List<ResponseDocument> rows) throws Exception {
        // The writer gets its file name and delimiter from the cache connection string parsed by
        // DbConnection.
        CsvFileWriter writer = new CsvFileWriter(new DbConnection(cacheConnection), null);
        writer.open();
        ExpressionList<Column> columns = new ExpressionList<Column>();
        columns.add(new Column("id"));
        columns.add(new Column("name"));
        // A table query with no rows and a count of 0 makes the writer emit only the header line,
        // taken from the column names id and name.
        writer.executeRows(new Request(Query.forTable(new Table("customers", columns)), null), null, 0);
        Request insert = new Request(Query.forRows("customers", rows), null);
        writer.execute(insert);
        // The same insert request is passed again with the rows, and its records follow the
        // header; the file is then read back as UTF-8.
        writer.executeRows(insert, new DocumentRowSet("customers", rows), rows.size());
        writer.close();
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    void headerThenOneRecordPerRow() throws Exception {
        File file = dir.resolve("customers.csv").toFile();
        List<ResponseDocument> rows = new ArrayList<ResponseDocument>();
        rows.add(row("1", "Ann"));
        rows.add(row("2", null));
        // With delimiter=tab the expected text is id, tab, name, then one CRLF-ended line per row,
        // and the null name of row 2 leaves an empty field after the tab.
        assertEquals("id\tname\r\n1\tAnn\r\n2\t\r\n", export("filename=" + file + ";delimiter=tab", file, rows));
        // rows given with their own request, with no execute before
        CsvFileWriter writer = new CsvFileWriter(new DbConnection("filename=" + file), null);
        writer.open();
        writer.executeRows(new Request(Query.forRows("customers", rows), null), new DocumentRowSet("customers", rows), rows.size());
        writer.close();
        // Without a prior table query no header is written, the comma is the default delimiter,
        // and the earlier contents of the file are gone.
        assertEquals("1,Ann\r\n2,\r\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    void delimiterWordsAndLiteral() throws Exception {
        File file = dir.resolve("d.csv").toFile();
        List<ResponseDocument> rows = new ArrayList<ResponseDocument>();
        rows.add(row("1", "Ann"));
        // Delimiter words are matched without regard to case, an empty or absent delimiter falls
        // back to the comma, and any other text such as | is used as written.
        String[][] cases = { { "delimiter=semicolon", ";" }, { "delimiter=COMMA", "," }, { "delimiter=", "," },
            { "", "," }, { "delimiter=|", "|" }, { "delimiter=Tab", "\t" } };
        for (String[] c : cases)
            assertEquals("id" + c[1] + "name\r\n1" + c[1] + "Ann\r\n", export("filename='" + file + "';" + c[0], file, rows), c[0]);
    }

    @Test
    void plainPathIsTheFileAndASecondRunReplacesIt() throws Exception {
        File file = dir.resolve("plain.csv").toFile();
        List<ResponseDocument> rows = new ArrayList<ResponseDocument>();
        rows.add(row("1", "Ann"));
        rows.add(row("2", "Bob"));
        // A connection string without filename= is taken as the path itself.
        assertEquals("id,name\r\n1,Ann\r\n2,Bob\r\n", export(file.toString(), file, rows));
        rows.remove(1);
        // After the second row is removed, the second run's output has only one record, so a run
        // replaces the file instead of appending to it.
        assertEquals("id,name\r\n1,Ann\r\n", export(file.toString(), file, rows));
    }

    static java.sql.Connection connect(String autoCache, String cacheConnection) throws Exception {
        Properties p = new Properties();
        p.setProperty("AutoCache", autoCache);
        p.setProperty("CacheConnection", cacheConnection);
        // Both settings go in as connection properties next to the settings in the URL.
        return DriverManager.getConnection(CosmosServer.url(), p);
    }

    /**
     * Reads the result set to its end and returns how many rows it had.
     */
    static int count(ResultSet rs) throws Exception {
        int n = 0;
        while (rs.next())
            n++;
        return n;
    }

    @Test
    void selectsAreCachedAndListedInSyncStatus() throws Exception {
        File file = dir.resolve("customers.csv").toFile();
        try (java.sql.Connection c = connect("true", "filename=" + file + ";delimiter=tab"); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery("SELECT id, name AS who, age FROM Customers WHERE city = 'Oslo'");
            assertEquals(2, count(rs));
            // The header uses the alias who rather than the field name, and only the two Oslo rows
            // are written.
            assertEquals("id\twho\tage\r\n1\tAnn\t34\r\n3\tCid\t41\r\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            assertEquals(2, count(s.executeQuery("SELECT id FROM Orders")));
            // The second query replaces the file, so the file holds only the latest cached result.
            assertEquals("id\r\no1\r\no2\r\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

            rs = s.executeQuery("SELECT * FROM sys_syncstatus");
            // sys_syncstatus has one row for each of the two queries run on this connection.
            assertEquals(2, count(rs));
            rs = s.executeQuery("SELECT * FROM sys_syncstatus WHERE Query = 'SELECT id FROM Orders'");
            assertTrue(rs.next());
            assertEquals("SELECT id FROM Orders", rs.getString("Query"));
            assertEquals("Orders", rs.getString("Source"));
            assertEquals(file.toString(), rs.getString("Destination"));
            assertEquals("SUCCESS", rs.getString("Status"));
            assertEquals(2, rs.getLong("AffectedRows"));
            assertNotNull(rs.getTimestamp("LastRunTime"));
            assertFalse(rs.next());
        }
    }

    @Test
    void failedWriteIsRecordedAndAutoCacheOffWritesNothing() throws Exception {
        File file = dir.resolve("off.csv").toFile();
        // With AutoCache false the query still returns its rows but no file is created.
        try (java.sql.Connection c = connect("false", file.toString()); Statement s = c.createStatement()) {
            assertEquals(2, count(s.executeQuery("SELECT id FROM Orders")));
            assertFalse(file.exists());
        }
        // The parent directories do not exist, so the write fails while the query itself still
        // succeeds.
        try (java.sql.Connection c = connect("true", dir.resolve("no/such/dir.csv").toString()); Statement s = c.createStatement()) {
            assertEquals(2, count(s.executeQuery("SELECT id FROM Orders")));
            ResultSet rs = s.executeQuery("SELECT Status, AffectedRows FROM sys_syncstatus");
            assertTrue(rs.next());
            // The failure is recorded as a status beginning with FAILED: and zero affected rows.
            assertTrue(rs.getString("Status").startsWith("FAILED: "), rs.getString("Status"));
            assertEquals(0, rs.getLong("AffectedRows"));
        }
    }
}
