/*
 * Checks the driver behaviour that works without a server: connecting, a built-in sys_ table,
 * refusing other URLs, property info, and how errors map to SQLException state and vendor code.
 * URL points at a port where nothing listens, so only a step that contacts the account fails. The
 * last assertion depends on that failure being a communication error.
 */
package JaldeLor;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/**
 * Connecting through JDBC (property info, other URLs refused) and the errors JDBC reports.
 */
class DriverTest {
  /** Nothing listens on port 1: a connection that reached for the server would fail. */
  static final String URL = "jdbc:cosmosdb:AccountEndpoint=http://localhost:1;AccountKey=C2y6yDjf5/R+ob0N8A7Cgv30VRDJIWEHLM+4QDU5DE2nQ9nDuVTqobD4b8mGGyPMbIZnqyMsEcaGQy67XIw/Jw==;Schema=testdb";

  @Test
  void connectsWithoutReachingTheServerAndRefusesOtherUrls() throws Exception {
    // Opening a connection does no network I/O: it succeeds against port 1 and starts in
    // auto-commit. sys_information is answered locally.
    Connection c = DriverManager.getConnection(URL);
    assertTrue(c.getAutoCommit());
    try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT Version FROM sys_information")) {
      assertTrue(rs.next());
      assertEquals("19.0.7285.0", rs.getString("Version"));
    }
    c.close();
    assertTrue(c.isClosed());
    // A closed connection refuses to create statements.
    assertThrows(SQLException.class, () -> c.createStatement());

    Driver d = DriverManager.getDriver(URL);
    // For a URL it does not accept, the driver's connect returns null. DriverManager throws when
    // no registered driver takes a jdbc:other URL.
    assertFalse(d.acceptsURL("jdbc:mysql://localhost/db"));
    assertNull(d.connect("jdbc:mysql://localhost/db", new Properties()));
    assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:other:AccountEndpoint=http://localhost:1"));
  }

  @Test
  void propertyInfoListsEveryPropertyWithGivenValuesAndDefaults() throws Exception {
    Properties info = new Properties();
    info.setProperty("tokentype", "resource");
    // All 60 properties are listed. Names from the Properties argument match without regard to
    // case, so "tokentype" fills TokenType. Values come from the URL or the argument, and unset
    // ones show their default, such as Timeout 60.
    DriverPropertyInfo[] props = DriverManager.getDriver(URL).getPropertyInfo(URL, info);
    assertEquals(60, props.length);
    DriverPropertyInfo endpoint = find(props, "AccountEndpoint");
    assertEquals("http://localhost:1", endpoint.value);
    assertTrue(endpoint.required);
    assertTrue(endpoint.description.contains("Cosmos DB account URL"));
    DriverPropertyInfo tokenType = find(props, "TokenType");
    assertEquals("resource", tokenType.value);
    assertEquals(Arrays.asList("master", "resource"), Arrays.asList(tokenType.choices));
    DriverPropertyInfo timeout = find(props, "Timeout");
    assertEquals("60", timeout.value);
    assertFalse(timeout.required);
    assertNull(timeout.choices);
  }

  /**
   * Searches by exact name and fails the test with the missing name in the message.
   */
  static DriverPropertyInfo find(DriverPropertyInfo[] props, String name) {
    for (DriverPropertyInfo p : props)
      if (p.name.equals(name))
        return p;
    throw new AssertionError(name + " missing");
  }

  /**
   * Runs sql on a new statement and returns the SQLException it must throw.
   */
  static SQLException fails(Connection c, String sql) {
    return assertThrows(SQLException.class, () -> c.createStatement().executeQuery(sql));
  }

  @Test
  void errorsBecomeSqlExceptionsWithTheirStateAndCode() throws Exception {
    try (Connection c = DriverManager.getConnection(URL)) {
      SQLException e = fails(c, "SELECT * FROM sys_nosuch");
      assertEquals("The table [sys_nosuch] does not exist.", e.getMessage());
      // An unknown sys_ table is a general error, in both state and code.
      assertEquals(SqlError.GENERAL_ERROR.getSqlState(), e.getSQLState());
      assertEquals(SqlError.GENERAL_ERROR.getCode(), e.getErrorCode());

      // Any non-SELECT on a metadata table is a syntax error with SQLSTATE 42000.
      e = fails(c, "DELETE FROM sys_options WHERE Name = 'SortTables'");
      assertEquals("Only SELECT queries can be executed on metadata tables.", e.getMessage());
      assertEquals("42000", e.getSQLState());
      assertEquals(SqlError.SYNTAX_ERROR.getCode(), e.getErrorCode());

      // a plain statement binds nothing; a prepared one binds @s as parameter 1 (first to appear)
      e = fails(c, "SELECT * FROM sys_tables WHERE TableName = @x");
      assertEquals("Parameter @x was not found in the parameter collection.", e.getMessage());
      // @s appears twice but counts as one parameter, so only two exist. Index 3 is out of range,
      // and binding only @s leaves @x unbound.
      PreparedStatement ps = c.prepareStatement("SELECT * FROM sys_tables WHERE SchemaName = @s AND TableName = @x AND CatalogName = @s");
      ps.setString(1, "testdb");
      e = assertThrows(SQLException.class, () -> ps.executeQuery());
      assertEquals("Parameter @x was not found in the parameter collection.", e.getMessage());
      assertThrows(SQLException.class, () -> ps.setString(3, "out of range"));

      // A misspelled keyword also gives SQLSTATE 42000.
      e = fails(c, "SELEKT * FROM sys_options");
      assertEquals("42000", e.getSQLState());

      // a collection is read from the server, which is not there
      e = fails(c, "SELECT * FROM Customers");
      // The refused connection maps to the communication-failure state and code.
      assertEquals(SqlError.COMM_FAILURE.getSqlState(), e.getSQLState());
      assertEquals(SqlError.COMM_FAILURE.getCode(), e.getErrorCode());
    }
  }
}
