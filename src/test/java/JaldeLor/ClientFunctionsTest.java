/*
 * Checks the functions at three levels: whole JDBC queries, CachingContext evaluation of a parsed
 * expression, and direct calls to LeastFunction, SqrtFunction and IndexOfFunction. The request log
 * of CosmosServer shows which SQL reaches the server and that rejected functions send nothing at
 * all. Results, messages and described column types are compared exactly, so changing a message
 * text or a type rule breaks these tests.
 */
package JaldeLor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import org.junit.jupiter.api.Test;

/**
 * The client-side functions LEAST, SQRT and INDEXOF, run by the CachingContext for a
 * SELECT with no FROM and for each row of a collection, with the result column types their
 * describe gives.
 */
class ClientFunctionsTest {
  /**
   * Points at port 1 of localhost rather than at CosmosServer, so the first test shows that a
   * SELECT with no FROM is answered on the client.
   */
  private static final String URL = "jdbc:cosmosdb:AccountEndpoint=http://localhost:1;AccountKey=a2V5;Schema=testdb";

  @Test
  void selectWithoutFromRunsClientFunctions() throws Exception {
    java.sql.Connection c = DriverManager.getConnection(URL);
    try {
      Statement st = c.createStatement();
      // Traced: LEAST of 3, 2.5 and 7 is 2.5 typed DOUBLE, SQRT(16) is 4.0, and INDEXOF finds the
      // first l of hello at zero-based index 2, returned as the text "2".
      ResultSet rs = st.executeQuery("SELECT LEAST(3, 2.5, 7) AS m, SQRT(16) AS r, INDEXOF('hello', 'l') AS i");
      assertTrue(rs.next());
      assertEquals(Types.DOUBLE, rs.getMetaData().getColumnType(1));
      assertEquals(Types.DOUBLE, rs.getMetaData().getColumnType(2));
      assertEquals(Types.VARCHAR, rs.getMetaData().getColumnType(3));
      assertEquals("m", rs.getMetaData().getColumnLabel(1));
      assertEquals(2.5, rs.getDouble("m"));
      assertEquals(4.0, rs.getDouble("r"));
      assertEquals("2", rs.getString("i"));
      assertFalse(rs.next());
      // The message repeats the function name as written in the query.
      SQLException ex = assertThrows(SQLException.class, () -> st.executeQuery("SELECT NOSUCH(1) AS x"));
      assertEquals("The function NOSUCH is not supported.", ex.getMessage());
    } finally {
      c.close();
    }
    // With SupportEnhancedSQL=false the same client function is refused.
    java.sql.Connection off = DriverManager.getConnection(URL + ";SupportEnhancedSQL=false");
    try {
      assertThrows(SQLException.class, () -> off.createStatement().executeQuery("SELECT SQRT(16) AS r"));
    } finally {
      off.close();
    }
  }

  @Test
  void computesClientFunctionsForEachRowOfACollection() throws Exception {
    try (java.sql.Connection c = DriverManager.getConnection(CosmosServer.url())) {
      // The request count taken here lets the test look only at requests made by this query.
      int before = CosmosServer.requests().size();
      // For Ann, age 34 gives LEAST 30 and n sits at index 1; for Cid, age 41 gives 30 and there
      // is no n, so -1; column 2 is INTEGER because both age and 30 are integers.
      ResultSet rs = c.createStatement().executeQuery("SELECT name AS n, LEAST(age, 30) AS m, INDEXOF(name, 'n') AS i FROM Customers WHERE city = 'Oslo'");
      assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(2));
      assertTrue(rs.next());
      assertEquals("Ann|30|1", rs.getString(1) + "|" + rs.getInt(2) + "|" + rs.getString(3));
      assertTrue(rs.next());
      assertEquals("Cid|30|-1", rs.getString(1) + "|" + rs.getInt(2) + "|" + rs.getString(3));
      assertFalse(rs.next());
      // the columns the functions read are fetched with the WHERE; name is fetched under its own name too
      String query = null;
      // The loop keeps the body of the last POST, which carries the SQL sent to the server; LEAST
      // and INDEXOF do not appear in it.
      for (com.google.gson.JsonObject r : CosmosServer.requestsSince(before))
        if (r.get("method").getAsString().equals("POST"))
          query = com.google.gson.JsonParser.parseString(r.get("body").getAsString()).getAsJsonObject().get("query").getAsString();
      assertEquals("SELECT C[\"name\"] AS n, C[\"age\"], C[\"name\"] AS name_1 FROM C WHERE C.city = 'Oslo'", query);
    }
  }

  @Test
  void otherFunctionsOnACollectionFailBeforeAnyRequest() throws Exception {
    // Counting before both connections lets the last assertion prove that neither rejected query
    // sent any request.
    int before = CosmosServer.requests().size();
    try (java.sql.Connection c = DriverManager.getConnection(CosmosServer.url())) {
      SQLException ex = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT LEAST(age, YEAR(name)) AS y FROM Customers"));
      assertEquals("The function YEAR is not supported.", ex.getMessage());
      // 0A000 is the standard SQLState for a feature that is not supported; YEAR is refused even
      // when nested inside a supported LEAST.
      assertEquals("0A000", ex.getSQLState());
    }
    try (java.sql.Connection off = DriverManager.getConnection(CosmosServer.url() + ";SupportEnhancedSQL=false")) {
      SQLException ex = assertThrows(SQLException.class, () -> off.createStatement().executeQuery("SELECT LEAST(age, 30) AS m FROM Customers"));
      assertEquals("The function LEAST is not supported.", ex.getMessage());
    }
    assertEquals(0, CosmosServer.requestsSince(before).size());
  }

  private static Object evaluate(String sql) throws Exception {
    return result(sql).getValue();
  }

  /**
   * Parses the SQL, takes the first select column and evaluates it with a new CachingContext and
   * an empty ParameterSet, so no server is involved.
   */
  private static ScalarResult result(String sql) throws Exception {
    Expression e = Query.parse(sql).getSelect().getColumns().get(0);
    return new CachingContext().evaluate(e, new ParameterSet());
  }

  private static Object least(Object... args) throws Exception {
    return new LeastFunction().evaluate(args);
  }

  /**
   * Gives LEAST one argument per SQL type, each a ScalarResult with a null value, and returns the
   * type that describe chooses for the result.
   */
  private static int leastType(int... types) throws Exception {
    ExpressionValue[] args = new ExpressionValue[types.length];
    for (int i = 0; i < types.length; i++)
      args[i] = new ScalarResult(new ColumnInfo(-1, "", "", "", "", "c", "c", types[i], 0, 0, 0, 0, false, false,
          false, true, true, false, false, null, null, null), null);
    return new LeastFunction().describe(args).getColumn().getDataType();
  }

  @Test
  void leastComparesInOneTypeAndNullWins() throws Exception {
    // Mixed numbers come back in one type: Double 2.5, Long -1, and BigDecimal 1.5 when a
    // BigDecimal is present; two shorts are expected as an Integer but two bytes as a Byte.
    assertEquals(Double.valueOf(2.5), least(3, 2.5, 7));
    assertEquals(Long.valueOf(-1), least(4, -1L));
    assertEquals(new BigDecimal("1.5"), least(2, new BigDecimal("1.5"), 3.0));
    assertEquals(2, least((short)5, (short)2));
    assertEquals((byte)9, least((byte)10, (byte)9));
    // text order, so "10" sorts before "9"
    assertEquals("10", least("9", "10"));
    ValueObject early = new ValueObject(1000L);
    // ValueObject values are compared by time, and the argument itself is returned, not a copy.
    assertSame(early, least(new ValueObject(2000L), early));
    // a tie keeps the earlier value
    assertEquals("2.0", least(new BigDecimal("2.0"), new BigDecimal("2.00")).toString());
    // A null anywhere gives null, even when a smaller value (0) follows it or the null comes
    // first.
    assertNull(least(1, null, 0));
    assertNull(least(null, 1));
    Object[] one = { "x" };
    // A single argument is returned as the same object.
    assertSame(one[0], new LeastFunction().evaluate(one));
    SqlException ex = assertThrows(SqlException.class, () -> least());
    assertTrue(ex.getMessage().contains("LEAST"));
  }

  @Test
  void leastDescribeTakesTheCommonType() throws Exception {
    // DECIMAL outranks DOUBLE and INTEGER, DOUBLE outranks INTEGER, and BIGINT outranks INTEGER;
    // equal types are kept, while TIMESTAMP with DATE or a number with text falls back to VARCHAR.
    assertEquals(Types.DECIMAL, leastType(Types.DOUBLE, Types.DECIMAL, Types.INTEGER));
    assertEquals(Types.DOUBLE, leastType(Types.INTEGER, Types.DOUBLE));
    assertEquals(Types.BIGINT, leastType(Types.INTEGER, Types.BIGINT));
    assertEquals(Types.INTEGER, leastType(Types.INTEGER, Types.INTEGER));
    assertEquals(Types.SMALLINT, leastType(Types.SMALLINT, Types.SMALLINT));
    assertEquals(Types.TIMESTAMP, leastType(Types.TIMESTAMP, Types.TIMESTAMP));
    assertEquals(Types.VARCHAR, leastType(Types.TIMESTAMP, Types.DATE));
    assertEquals(Types.VARCHAR, leastType(Types.INTEGER, Types.VARCHAR));
    // constants are typed by their literal
    assertEquals(Types.DOUBLE, result("SELECT LEAST(1, 2.5)").getColumn().getDataType());
  }

  @Test
  void sqrtParsesItsArgument() throws Exception {
    // SQRT takes and returns text; a negative input gives "NaN" rather than an error.
    assertEquals("4.0", new SqrtFunction().evaluate(new String[] { "16" }));
    assertEquals("NaN", new SqrtFunction().evaluate(new String[] { "-4" }));
    SqlException none = assertThrows(SqlException.class, () -> new SqrtFunction().evaluate(new String[0]));
    assertEquals("You must set one parameter.", none.getMessage());
    SqlException bad = assertThrows(SqlException.class, () -> new SqrtFunction().evaluate(new String[] { "x" }));
    assertEquals("The value 'x' given to SQRT is not a valid number.", bad.getMessage());
  }

  @Test
  void indexOfClampsTheStart() throws Exception {
    // INDEXOF takes the text, the search string and an optional start.
    IndexOfFunction f = new IndexOfFunction();
    assertEquals("2", f.evaluate("hello", new String[] { "l" }));
    // A start of 3 skips the l at index 2 and finds the one at 3.
    assertEquals("3", f.evaluate("hello", new String[] { "l", "3" }));
    // A start past the end (5 in a three-character string) still finds c at 2, and a negative
    // start of -3 searches from index 0.
    assertEquals("2", f.evaluate("abc", new String[] { "c", "5" }));
    assertEquals("0", f.evaluate("abc", new String[] { "a", "-3" }));
    assertEquals("-1", f.evaluate("abc", new String[] { "z" }));
    // Without a search string the function throws a FunctionException.
    FunctionException ex = assertThrows(FunctionException.class, () -> f.evaluate("a", new String[0]));
    assertEquals("You must set at least one parameter.", ex.getMessage());
  }

  @Test
  void cachingContextEvaluatesNestedCallsWithDescribedTypes() throws Exception {
    // SQRT(16) is described as DOUBLE, so LEAST of it and 3 takes the common type DOUBLE and
    // returns 3 as the Double 3.0.
    ScalarResult r = result("SELECT LEAST(SQRT(16), 3)");
    assertEquals(Double.valueOf(3.0), r.getValue());
    assertEquals(Types.DOUBLE, r.getColumn().getDataType());
    ScalarResult i = result("SELECT INDEXOF('hello', 'l', 3)");
    assertEquals("3", i.getValue());
    assertEquals(Types.VARCHAR, i.getColumn().getDataType());
    // outputType reads the xs:type of the output element in an info script; the value int maps to
    // INTEGER.
    assertEquals(Types.INTEGER, CachingContext.outputType("<rsb:info><output desc='x' xs:type='int'/></rsb:info>"));
    assertEquals("a", evaluate("SELECT LEAST('b', 'a')"));
    // A NULL literal as an argument makes both LEAST and INDEXOF return null.
    assertNull(evaluate("SELECT LEAST(1, NULL)"));
    assertNull(evaluate("SELECT INDEXOF(NULL, 'l')"));
    assertEquals("You must set at least one parameter.",
        assertThrows(FunctionException.class, () -> evaluate("SELECT INDEXOF('a')")).getMessage());
    assertEquals("The value 'x' given to SQRT is not a valid number.",
        assertThrows(SqlException.class, () -> evaluate("SELECT SQRT('x')")).getMessage());
    // An unknown function name, kept in lower case as written, is reported with the
    // FEATURE_UNSUPPORTED error code.
    SqlException unknown = assertThrows(SqlException.class, () -> evaluate("SELECT nosuch(1)"));
    assertEquals("The function nosuch is not supported.", unknown.getMessage());
    assertEquals(SqlError.FEATURE_UNSUPPORTED.getCode(), unknown.getError().getCode());
  }
}
