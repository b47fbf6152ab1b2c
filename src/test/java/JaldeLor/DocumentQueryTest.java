/*
 * Runs SQL through the JDBC driver against the server at CosmosServer.url(), then inspects the
 * HTTP requests that server recorded. From those it checks the exact query text, headers and
 * signatures the driver sent. Each test notes requests().size() before acting and reads
 * requestsSince(before), so earlier traffic is left out; queries() narrows that to document-query
 * POSTs. The tests rely on the server's seeded Customers, Orders, Ratings and Shelves collections
 * and on the tax UDF registered once before all tests.
 */
package JaldeLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.net.URLDecoder;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Documents through JDBC against the stand-in: the Cosmos DB queries the driver writes, joins,
 * paging, partition keys, session tokens, and changes to documents read back.
 */
class DocumentQueryTest {
  /**
   * POSTs a UDF named tax, which doubles its argument, to the Customers collection before any test
   * so udf.tax can be queried. Status 201 confirms it was created.
   */
  @BeforeAll
  static void registerFunction() throws Exception {
    HttpURLConnection http = (HttpURLConnection)new URL(CosmosServer.endpoint() + "/dbs/testdb/colls/Customers/udfs").openConnection();
    http.setRequestMethod("POST");
    http.setDoOutput(true);
    http.setRequestProperty("content-type", "application/json");
    try (OutputStream out = http.getOutputStream()) {
      out.write("{\"id\": \"tax\", \"body\": \"function tax(a) { return a * 2; }\"}".getBytes("UTF-8"));
    }
    assertEquals(201, http.getResponseCode());
  }

  /**
   * Joins each row's column strings with '|'. A SQL NULL becomes the text "null" through
   * StringBuilder.append, as in "r10|UPDATED|null".
   */
  private static List<String> rows(Connection conn, String sql) throws SQLException {
    try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      List<String> rows = new ArrayList<String>();
      while (rs.next()) {
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
          row.append(i > 1 ? "|" : "").append(rs.getString(i));
        rows.add(row.toString());
      }
      return rows;
    }
  }

  /** The document queries (POSTs to .../docs) among the requests. */
  private static List<JsonObject> queries(List<JsonObject> requests) {
    List<JsonObject> queries = new ArrayList<JsonObject>();
    for (JsonObject r : requests)
      if (r.get("method").getAsString().equals("POST") && r.get("url").getAsString().endsWith("/docs") && r.get("body").getAsString().contains("\"query\""))
        queries.add(r);
    return queries;
  }

  /**
   * Parses the recorded body as JSON and returns its query field.
   */
  private static String query(JsonObject request) {
    return com.google.gson.JsonParser.parseString(request.get("body").getAsString()).getAsJsonObject().get("query").getAsString();
  }

  /**
   * Looks the header up by exact name and returns null when it is absent.
   */
  private static String header(JsonObject request, String name) {
    return request.getAsJsonObject("headers").has(name) ? request.getAsJsonObject("headers").get(name).getAsString() : null;
  }

  @Test
  void selectsColumnsAliasesAndFilters() throws Exception {
    try (Connection conn = DriverManager.getConnection(CosmosServer.url())) {
      int before = CosmosServer.requests().size();
      // Equality on city, the partition key, sends that value in the partition key header. The
      // query stays on one partition, so no cross-partition header is added.
      assertEquals(List.of("Ann|34", "Cid|41"), rows(conn, "SELECT name, age AS years FROM Customers WHERE age > 30 AND city = 'Oslo'"));
      List<JsonObject> sent = queries(CosmosServer.requestsSince(before));
      // Selected columns become bracketed property accesses on the alias C, while WHERE terms keep
      // dot paths.
      assertEquals("SELECT C[\"name\"], C[\"age\"] AS years FROM C WHERE C.age > 30 AND C.city = 'Oslo'", query(sent.get(0)));
      assertEquals("[\"Oslo\"]", header(sent.get(0), "x-ms-documentdb-partitionkey"));
      assertNull(header(sent.get(0), "x-ms-documentdb-query-enablecrosspartition"));
      // master-key token: HMAC-SHA256 over verb, resource type, collection _rid and date
      String url = sent.get(0).get("url").getAsString();
      // The string to sign is the lowercase verb, the resource type, the lowercased fifth
      // '/'-separated segment of the URL, the lowercased x-ms-date, and a blank line. The header
      // is compared after URL-decoding.
      String signed = "post\ndocs\n" + url.split("/")[4].toLowerCase() + "\n" + header(sent.get(0), "x-ms-date").toLowerCase() + "\n\n";
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(Base64.getDecoder().decode(CosmosServer.KEY), "HmacSHA256"));
      assertEquals("type=master&ver=1.0&sig=" + Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes("UTF-8"))),
          URLDecoder.decode(header(sent.get(0), "authorization"), "UTF-8"));

      // @-parameters are bound by position and inlined as literals: the int 20 unquoted, the
      // string 'Bergen' quoted.
      try (PreparedStatement ps = conn.prepareStatement("SELECT name FROM Customers WHERE age > @age AND city = @city")) {
        ps.setInt(1, 20);
        ps.setString(2, "Bergen");
        try (ResultSet rs = ps.executeQuery()) {
          assertTrue(rs.next());
          assertEquals("Bob", rs.getString(1));
        }
      }
      sent = queries(CosmosServer.requestsSince(before));
      assertEquals("SELECT C[\"name\"] FROM C WHERE C.age > 20 AND C.city = 'Bergen'", query(sent.get(1)));
      assertEquals("[\"Bergen\"]", header(sent.get(1), "x-ms-documentdb-partitionkey"));
      assertEquals(List.of("Bob", "Cid"), rows(conn, "SELECT name FROM Customers WHERE city IN ('Bergen', 'Paris') OR age >= 41"));
      assertEquals(List.of("Bob"), rows(conn, "SELECT name FROM Customers WHERE (city = 'Oslo' OR city = 'Bergen') AND age < 30 AND active = false"));
      assertEquals(List.of("Ann", "Cid"), rows(conn, "SELECT name FROM Customers WHERE city != 'Bergen'"));
      assertEquals(1, rows(conn, "SELECT TOP 1 id FROM Customers").size());
      sent = queries(CosmosServer.requestsSince(before));
      // TOP 1 with no partition key filter is sent with the cross-partition header set to "true".
      assertEquals("true", header(sent.get(sent.size() - 1), "x-ms-documentdb-query-enablecrosspartition"));
      assertEquals("SELECT TOP 1 C[\"id\"] FROM C", query(sent.get(sent.size() - 1)));
      // Ratings is partitioned on a numeric property, so the header holds 42 as a JSON number,
      // unquoted.
      rows(conn, "SELECT comment FROM Ratings WHERE stars = 42");
      sent = queries(CosmosServer.requestsSince(before));
      assertEquals("[42]", header(sent.get(sent.size() - 1), "x-ms-documentdb-partitionkey"));
    }
  }

  @Test
  void selectsAllColumnsWithNestedPathsAndTypes() throws Exception {
    // SELECT * exposes nested properties under dotted column names such as address.street. Values
    // convert through the typed getters, including joined read as a Timestamp.
    try (Connection conn = DriverManager.getConnection(CosmosServer.url()); Statement st = conn.createStatement();
        ResultSet rs = st.executeQuery("SELECT * FROM Customers WHERE id = '2'")) {
      assertTrue(rs.next());
      assertEquals("Harbour 2", rs.getString("address.street"));
      assertEquals(28, rs.getInt("age"));
      assertEquals(3.25, rs.getDouble("score"));
      assertFalse(rs.getBoolean("active"));
      assertEquals(Timestamp.from(java.time.Instant.parse("2022-07-01T08:30:00Z")), rs.getTimestamp("joined"));
      // An id filter matches one document, so there is no second row.
      assertFalse(rs.next());
    }
    try (Connection conn = DriverManager.getConnection(CosmosServer.url())) {
      assertEquals(List.of("Main St 1"), rows(conn, "SELECT address.street FROM Customers WHERE id = '1'"));
    }
  }

  @Test
  void pushesDownFunctions() throws Exception {
    try (Connection conn = DriverManager.getConnection(CosmosServer.url())) {
      int before = CosmosServer.requests().size();
      // Functions are pushed into the server query, and unaliased calls are aliased by function
      // name: UPPER, SQRT, and tax for udf.tax. For id '1', age 34 doubled by tax gives 68.
      assertEquals(List.of("CID|" + Math.sqrt(41)), rows(conn, "SELECT UPPER(name), SQRT(age) FROM Customers WHERE id = '3'"));
      assertEquals(List.of("68"), rows(conn, "SELECT udf.tax(age) FROM Customers WHERE id = '1'"));
      assertEquals(List.of("Ann-x"), rows(conn, "SELECT CONCAT(name, '-x') AS tagged FROM Customers WHERE id = '1'"));
      List<JsonObject> sent = queries(CosmosServer.requestsSince(before));
      assertEquals("SELECT UPPER(C.name) AS UPPER, SQRT(C.age) AS SQRT FROM C WHERE C.id = '3'", query(sent.get(0)));
      assertEquals("SELECT udf.tax(C.age) AS tax FROM C WHERE C.id = '1'", query(sent.get(1)));
      // The server's error text for a string function applied to a number becomes the SQLException
      // message unchanged.
      SQLException ex = assertThrows(SQLException.class, () -> rows(conn, "SELECT UPPER(age) FROM Customers"));
      assertEquals("The requested string function perform an operation only on string input values.", ex.getMessage());
    }
  }

  @Test
  void joinsGiveARowPerArrayElement() throws Exception {
    try (Connection conn = DriverManager.getConnection(CosmosServer.url())) {
      int before = CosmosServer.requests().size();
      // JOIN i IN s.items yields one row per array element, here three across two shelves, and i
      // is selected whole.
      assertEquals(List.of("hall|lamp", "hall|vase", "den|clock"), rows(conn, "SELECT s.room, i FROM Shelves s JOIN i IN s.items"));
      // an id alone would read the one document; with a JOIN it stays a query
      assertEquals(List.of("hall|lamp", "hall|vase"), rows(conn, "SELECT s.room, i FROM Shelves s JOIN i IN s.items WHERE s.id = 's1'"));
      List<JsonObject> sent = queries(CosmosServer.requestsSince(before));
      // The table alias s replaces C throughout the query, starting with FROM C AS s.
      assertEquals("SELECT s[\"room\"], i FROM C AS s JOIN i IN s.items", query(sent.get(0)));
      assertEquals("SELECT s[\"room\"], i FROM C AS s JOIN i IN s.items WHERE s.id = 's1'", query(sent.get(1)));
    }
    // a join set without its keyword is joined after the aliased collection
    QueryStatement statement = Query.parse("SELECT s.room FROM Shelves s").getStatement();
    // The builder is driven directly with empty metadata. prepare() runs on the options before the
    // builder is constructed from them.
    MetadataProvider metadata = new MetadataProvider(new PropertyType[0]);
    QueryOptions options = new QueryOptions(statement, metadata);
    options.prepare();
    ODataQueryBuilder builder = new ODataQueryBuilder(metadata, options, statement.getEntity(), null);
    ExpressionList<SelectItem> joins = new ExpressionList<SelectItem>();
    // SelectItem holds the join expression and its alias i. setJoins places it after FROM C AS s
    // with the JOIN keyword added.
    joins.add(new SelectItem("i IN s.items", "i"));
    builder.setJoins(joins);
    String sql = builder.buildQuery();
    assertTrue(sql.contains("FROM C AS s JOIN i IN s.items"), sql);
  }

  @Test
  void aggregatesArePlainOrValueQueries() throws Exception {
    try (Connection conn = DriverManager.getConnection(CosmosServer.url())) {
      int before = CosmosServer.requests().size();
      // COUNT(*) is rewritten to COUNT(1). A collection with no partition key, and a filter that
      // pins one partition, both keep the aggregate a plain query.
      assertEquals(List.of("2"), rows(conn, "SELECT COUNT(*) AS n FROM Orders"));
      assertEquals(List.of("2"), rows(conn, "SELECT COUNT(age) AS n FROM Customers WHERE city = 'Oslo'"));
      List<JsonObject> sent = queries(CosmosServer.requestsSince(before));
      assertEquals("SELECT COUNT(1) AS n FROM C", query(sent.get(0)));
      assertEquals("SELECT COUNT(C.age) AS n FROM C WHERE C.city = 'Oslo'", query(sent.get(1)));

      // across the partitions of a collection: the ranges are listed, then each range answers a
      // SELECT VALUE {...}, which the stand-in rejects
      before = CosmosServer.requests().size();
      SQLException ex = assertThrows(SQLException.class, () -> rows(conn, "SELECT COUNT(*) AS n FROM Customers"));
      assertTrue(ex.getMessage().contains("COUNT is not a function"), ex.getMessage());
      List<JsonObject> all = CosmosServer.requestsSince(before);
      int ranges = 0;
      // Skips ahead to the partition key range listing. The request right after it is the first
      // per-range query, whose range id header ends in ",0".
      while (!all.get(ranges).get("url").getAsString().endsWith("/pkranges"))
        ranges++;
      JsonObject rangeQuery = all.get(ranges + 1);
      assertTrue(header(rangeQuery, "x-ms-documentdb-partitionkeyrangeid").endsWith(",0"), rangeQuery.toString());
      assertTrue(query(rangeQuery).startsWith("SELECT VALUE {"));
    }
    // read page by page on one thread: no matching documents give a count of 0; every aggregate
    // after COUNT(*) keeps the collection alias, and arguments are separated
    try (Connection conn = DriverManager.getConnection(CosmosServer.url() + ";MultiThreadCount=0")) {
      // With age > 100 nothing matches, yet a single row with 0 comes back rather than no rows.
      assertEquals(List.of("0"), rows(conn, "SELECT COUNT(*) AS n FROM Customers WHERE age > 100"));
      int before = CosmosServer.requests().size();
      assertThrows(SQLException.class, () -> rows(conn, "SELECT COUNT(*) AS n, SUM(age) AS s, ROUND(age, 1) AS r FROM Customers"));
      // Each aggregate becomes a named field in SELECT VALUE {...}, ROUND keeps both its
      // arguments, and an extra count(1) field is appended. The server rejects the call, but the
      // text it was sent is still checked.
      assertEquals("SELECT VALUE {\"n\": COUNT(1), \"s\": SUM(C.age), \"r\": ROUND(C.age, 1), \"CDATA_COUNT\": count(1)} FROM C",
          query(queries(CosmosServer.requestsSince(before)).get(0)));
    }
  }

  @Test
  void pagesThroughContinuations() throws Exception {
    try (Connection conn = DriverManager.getConnection(CosmosServer.url()); Statement st = conn.createStatement()) {
      int before = CosmosServer.requests().size();
      // A fetch size of 1 becomes x-ms-max-item-count 1, so three documents take three requests.
      // The first request carries no continuation; a later one carries the server's token, which
      // contains "RID".
      st.setFetchSize(1);
      List<String> ids = new ArrayList<String>();
      try (ResultSet rs = st.executeQuery("SELECT id FROM Customers")) {
        while (rs.next())
          ids.add(rs.getString(1));
      }
      assertEquals(List.of("1", "2", "3"), ids);
      List<JsonObject> sent = queries(CosmosServer.requestsSince(before));
      assertEquals(3, sent.size());
      assertEquals("1", header(sent.get(0), "x-ms-max-item-count"));
      assertNull(header(sent.get(0), "x-ms-continuation"));
      assertTrue(header(sent.get(2), "x-ms-continuation").contains("RID"));
    }
  }

  @Test
  void sendsTheSessionTokenUnderSessionConsistency() throws Exception {
    // Under SESSION the second query sends the token from the first response, shaped like
    // 0:number. Under EVENTUAL none is sent. A connection's first query never has one.
    for (String level : new String[] {"SESSION", "EVENTUAL"}) {
      try (Connection conn = DriverManager.getConnection(CosmosServer.url() + ";ConsistencyLevel=" + level)) {
        int before = CosmosServer.requests().size();
        rows(conn, "SELECT id FROM Orders");
        rows(conn, "SELECT id FROM Orders");
        List<JsonObject> sent = queries(CosmosServer.requestsSince(before));
        assertNull(header(sent.get(0), "x-ms-session-token"));
        if (level.equals("SESSION"))
          assertTrue(header(sent.get(1), "x-ms-session-token").matches("0:\\d+"));
        else
          assertNull(header(sent.get(1), "x-ms-session-token"));
      }
    }
  }

  @Test
  void insertsUpdatesAndDeletesDocuments() throws Exception {
    try (Connection conn = DriverManager.getConnection(CosmosServer.url()); Statement st = conn.createStatement()) {
      // Dotted column names in INSERT build nested objects, so author.name is stored inside
      // author.
      assertEquals(1, st.executeUpdate("INSERT INTO Ratings (id, stars, comment, author.name) VALUES ('r10', 5, 'good', 'Eve')"));
      assertEquals(List.of("good|Eve"), rows(conn, "SELECT comment, author.name FROM Ratings WHERE id = 'r10'"));

      int before = CosmosServer.requests().size();
      // UPDATE first GETs the document by id, then PUTs it back to /docs/r10 with stars 5 as the
      // numeric partition key. The new author.city lands beside the existing author.name.
      assertEquals(1, st.executeUpdate("UPDATE Ratings SET comment = 'great', author.city = 'Oslo' WHERE id = 'r10' AND stars = 5"));
      List<JsonObject> sent = CosmosServer.requestsSince(before);
      assertEquals("GET", sent.get(0).get("method").getAsString());
      assertEquals("PUT", sent.get(1).get("method").getAsString());
      assertTrue(sent.get(1).get("url").getAsString().endsWith("/docs/r10"));
      assertEquals("[5]", header(sent.get(1), "x-ms-documentdb-partitionkey"));
      // id and partition key alone: the document is read, not queried
      before = CosmosServer.requests().size();
      assertEquals(List.of("great|Eve|Oslo"), rows(conn, "SELECT comment, author.name, author.city FROM Ratings WHERE id = 'r10' AND stars = 5"));
      List<JsonObject> read = CosmosServer.requestsSince(before);
      // No query POST is made at all; the first request is a GET of the document itself.
      assertEquals(List.of(), queries(read));
      JsonObject last = read.get(0);
      assertTrue(last.get("method").getAsString().equals("GET") && last.get("url").getAsString().endsWith("/docs/r10"), read.toString());
      // sys_identity reports the id and operation of the latest write, with Message null when it
      // succeeded.
      assertEquals(List.of("r10|UPDATED|null"), rows(conn, "SELECT Id, Operation, Message FROM sys_identity"));

      assertEquals(1, st.executeUpdate("DELETE FROM Ratings WHERE id = 'r10' AND stars = 5"));
      assertEquals(List.of(), rows(conn, "SELECT comment FROM Ratings WHERE id = 'r10'"));
      assertEquals(List.of("r10|DELETED"), rows(conn, "SELECT Id, Operation FROM sys_identity"));
    }
  }

  @Test
  void insertOfAnExistingIdConflicts() throws Exception {
    try (Connection conn = DriverManager.getConnection(CosmosServer.url()); Statement st = conn.createStatement()) {
      // The server's conflict text becomes the exception message. sys_identity still records
      // INSERTED, with the 409 status prefixed to the message.
      SQLException ex = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO Orders (id, customer) VALUES ('o1', '2')"));
      assertEquals("Resource with specified id already exists.", ex.getMessage());
      assertEquals(List.of("o1|INSERTED|409:Resource with specified id already exists."), rows(conn, "SELECT Id, Operation, Message FROM sys_identity"));
      // one document of a collection without a partition key, read by id alone
      assertEquals(List.of("1|120"), rows(conn, "SELECT customer, total FROM Orders WHERE id = 'o1'"));
    }
  }
}
