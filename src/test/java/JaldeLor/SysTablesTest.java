/*
 * Opens driver connections with DriverManager and queries the built-in sys_ tables through plain
 * JDBC. It checks their rows against the driver's own sources: the licence and node id calls,
 * ConfigManager settings and DriverMetadata. It then calls the property tables and TableList
 * directly to check property layouts, property resolution and LIKE filtering. Connections are
 * opened per test and closed by try-with-resources.
 */
package JaldeLor;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/**
 * Driver and connection information (sys_information, sys_connection_props, sys_sqlinfo,
 * sys_options), sys_querystats, and the property table and LIKE filter rules SysTablesProvider
 * rests on. No server is needed.
 */
class SysTablesTest {
  /**
   * The extra text is added straight after DriverTest.URL, so it must begin with its own ';'.
   */
  static Connection open(String extra) throws Exception {
    return DriverManager.getConnection(DriverTest.URL + extra);
  }

  @Test
  void informationIsOneRowAboutThisDriver() throws Exception {
    try (Connection c = open(""); ResultSet rs = c.createStatement().executeQuery("SELECT * FROM sys_information")) {
      assertTrue(rs.next());
      assertEquals("19.0.7285.0", rs.getString("Version"));
      assertEquals("Cosmos DB", rs.getString("Datasource"));
      // Licence and node id come from ProductLicense and LicenseInfo. The node id depends on the
      // host name, so the test compares against the calls instead of fixed text.
      assertEquals(ProductLicense.getLicenseDesc(), rs.getString("License"));
      assertEquals(LicenseInfo.LIC_GETNODEID(), rs.getString("NodeId"));
      assertEquals(System.getProperty("java.version"), rs.getString("Environment"));
      assertFalse(rs.next());
    }
  }

  @Test
  void connectionPropsShowSetValuesFlagSecretsAndHideTheRuntimeKey() throws Exception {
    // Quoting keeps the ';' inside the firewall user value, and RTK is given a value to check that
    // it is not shown.
    try (Connection c = open(";firewalluser='u;1';RTK=hidden");
        ResultSet rs = c.createStatement().executeQuery("SELECT * FROM sys_connection_props")) {
      int rows = 0;
      while (rs.next()) {
        rows++;
        String name = rs.getString("Name");
        if (name.equals("Account Key")) {
          assertEquals("true", rs.getString("IsSensitive"));
          assertEquals("true", rs.getString("Required"));
          // Account Key is not in the URL, yet it reports a default value.
          assertTrue(rs.getString("Value").startsWith("C2y6yDjf5"));
        } else if (name.equals("Firewall User")) {
          assertEquals("u;1", rs.getString("Value"));
          assertEquals("Firewall", rs.getString("Category"));
          assertEquals("false", rs.getString("IsSensitive"));
        } else if (name.equals("Proxy Password")) {
          assertEquals("true", rs.getString("IsSensitive"));
        } else if (name.equals("RTK") || name.equals("Timeout")) {
          // RTK must come back empty or null even though it was set.
          assertTrue(rs.getString("Value") == null || rs.getString("Value").isEmpty(), name);
        }
      }
      // The table reports 60 property rows in all.
      assertEquals(60, rows);
    }
  }

  @Test
  void sqlInfoAndOptionsComeFromTheSettings() throws Exception {
    try (Connection c = open("")) {
      Statement s = c.createStatement();
      // A WHERE on NAME narrows sys_sqlinfo to exactly one row.
      ResultSet rs = s.executeQuery("SELECT * FROM sys_sqlinfo WHERE NAME = 'SUPPORTED_OPERATORS'");
      assertTrue(rs.next());
      assertEquals("=, >, <, >=, <=, <>, !=, IN, AND, OR", rs.getString("VALUE"));
      assertFalse(rs.next());

      List<String> names = new ArrayList<String>();
      rs = s.executeQuery("SELECT * FROM sys_sqlinfo");
      while (rs.next()) {
        names.add(rs.getString("NAME"));
        if (rs.getString("NAME").equals("STRING_FUNCTIONS"))
          assertEquals(ConfigManager.current.getString(ConfigKey.StringFunctions, null), rs.getString("VALUE"));
        if (rs.getString("NAME").equals("SQL_CAP"))
          assertEquals(DriverMetadata.getSqlKeywords(), rs.getString("VALUE"));
      }
      assertTrue(names.contains("STRING_FUNCTIONS") && names.contains("SQL_CAP"));
      // rows keep the order they were built in
      assertEquals(List.of("AGGREGATE_FUNCTIONS", "COUNT"), names.subList(0, 2));

      rs = s.executeQuery("SELECT * FROM sys_options WHERE Name = 'KeyProperties'");
      assertTrue(rs.next());
      assertEquals("id", rs.getString("Value"));
      assertFalse(rs.next());

      rs = s.executeQuery("SELECT Name AS n FROM sys_options");
      // Selecting one column with an alias gives a result with one column labelled by the alias.
      assertEquals(1, rs.getMetaData().getColumnCount());
      assertEquals("n", rs.getMetaData().getColumnLabel(1));
      int rows = 0;
      while (rs.next())
        assertNotNull(ConfigManager.current.getValue(ConfigKey.valueOf(rs.getString("n"))), "row " + ++rows);
      assertTrue(rows > 5);
    }
  }

  @Test
  void queryStatsListEachStatementWithItsOutcome() throws Exception {
    try (Connection c = open("")) {
      // Running a statement first gives the stats table a known, finished row; WHERE 1 = 0 makes
      // it return no rows.
      c.createStatement().executeQuery("SELECT * FROM sys_information WHERE 1 = 0");
      ResultSet rs = c.createStatement().executeQuery("SELECT * FROM sys_querystats");
      String id = null, connectionId = null;
      boolean runningSelf = false;
      while (rs.next()) {
        if (rs.getString("Sql").equals("SELECT * FROM sys_information WHERE 1 = 0")) {
          id = rs.getString("Id");
          connectionId = rs.getString("ConnectionId");
          assertFalse(rs.getBoolean("IsRunning"));
          // A SELECT records -1 affected rows.
          assertEquals(-1, rs.getLong("AffectedRows"));
          assertNotNull(rs.getTimestamp("StartTime"));
        }
        // The stats query sees its own row still marked as running while its result is read.
        runningSelf |= rs.getString("Sql").equals("SELECT * FROM sys_querystats") && rs.getBoolean("IsRunning");
      }
      assertNotNull(id);
      assertTrue(runningSelf);

      PreparedStatement ps = c.prepareStatement("SELECT Sql FROM sys_querystats WHERE Id = @id");
      // The @id placeholder is bound by position 1, and the Id read as text is parsed back to an
      // int.
      ps.setInt(1, Integer.parseInt(id));
      rs = ps.executeQuery();
      assertTrue(rs.next());
      assertEquals("SELECT * FROM sys_information WHERE 1 = 0", rs.getString(1));
      assertFalse(rs.next());

      // another connection's statements are left out by a ConnectionId filter
      try (Connection other = open("")) {
        // This statement runs on a second connection, so the ConnectionId filter below must leave
        // it out.
        other.createStatement().executeQuery("SELECT * FROM sys_options");
      }
      rs = c.createStatement().executeQuery("SELECT ConnectionId, Sql FROM sys_querystats WHERE ConnectionId = '" + connectionId + "'");
      while (rs.next()) {
        assertEquals(connectionId, rs.getString(1));
        assertFalse(rs.getString(2).equals("SELECT * FROM sys_options"));
      }
    }
  }

  @Test
  void propertyTablesReadBothLayouts() {
    // eleven entries a property, in the column order
    ProviderProperties dm = DriverMetadata.getConnectionProperties();
    // The rows are normalized before find reads them by column name.
    dm.normalize();
    ResponseDocument key = find(dm, "AccountKey");
    assertEquals("Account Key", key.get("Name"));
    assertEquals("true", key.get("IsSensitive"));
    assertEquals("false", key.get("IsSessionProperty"));
    assertEquals("STRONG,BOUNDED,SESSION,CONSISTENTPREFIX,EVENTUAL", find(dm, "ConsistencyLevel").get("Values"));

    // twelve entries a property: display name, default and values swapped in place, password is sensitive
    ProviderProperties cp = CosmosDbProperties.instance;
    // Both layouts describe the same number of properties.
    assertEquals(dm.size(), cp.size());
    // find matches the property name ignoring case.
    assertEquals("Account Key", cp.find("accountkey").get("Name"));
    assertEquals("true", cp.find("AccountKey").get("IsSensitive"));
    assertEquals("true", cp.find("FirewallPassword").get("IsSensitive"));
    assertEquals("false", cp.find("FirewallUser").get("IsSensitive"));
    assertEquals("SESSION", cp.find("ConsistencyLevel").get("Default"));
    assertEquals("STRONG,BOUNDED,SESSION,CONSISTENTPREFIX,EVENTUAL", cp.find("ConsistencyLevel").get("Values"));

    Properties given = new Properties();
    given.setProperty("rowscandepth", "5");
    given.setProperty("Custom", "x");
    // resolve maps the lower-case key to its canonical name RowScanDepth and keeps the unknown key
    // Custom.
    Properties resolved = cp.resolve("jdbc", given);
    assertEquals("5", resolved.getProperty("RowScanDepth"));
    assertEquals("x", resolved.getProperty("Custom"));
    assertEquals("false", resolved.getProperty("ConnectOnOpen"));
    // ConnectOnOpen is visible through getProperty but not containsKey, so it comes from the
    // Properties defaults rather than the given values.
    assertFalse(resolved.containsKey("ConnectOnOpen"));
    // The odbc resolution has no ConnectOnOpen default.
    assertNull(cp.resolve("odbc", given).getProperty("ConnectOnOpen"));
  }

  /**
   * Scans the rows for an exact PropertyName match and fails with the missing name.
   */
  static ResponseDocument find(ProviderProperties p, String name) {
    for (ResponseDocument row : p.getRows())
      if (name.equals(row.get("PropertyName")))
        return row;
    throw new AssertionError(name);
  }

  @Test
  void likeFilterKeepsMatchingNamesIgnoringCase() {
    TableList tables = new TableList();
    for (String name : new String[] {"Orders", "order_items", "orderXitems", "Customers"})
      tables.add(new TableInfo("CData", "testdb", name, "TABLE", null));
    tables.add(new TableInfo("CData", null, "nullSchema", "TABLE", null));
    // The null-schema table does not match test%, so 5 tables become 4.
    tables.applyFilter(ConfigRecord.LIKE, "test%", "SchemaName");
    assertEquals(4, tables.size());
    tables.applyFilter(ConfigRecord.LIKE, "ORDER%", "TableName");
    // ORDER% ignores case and keeps Orders, order_items and orderXitems: 3 tables.
    assertEquals(3, tables.size());
    tables.applyFilter(ConfigRecord.LIKE, "order\\_item_", "TableName");
    // \_ must be a literal underscore and the final _ is any one character, so orderXitems fails
    // and only order_items is left.
    assertEquals(1, tables.size());
    assertEquals("order_items", tables.getTable(0).getTableName());
  }
}
