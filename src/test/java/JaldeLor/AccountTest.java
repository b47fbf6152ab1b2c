/*
 * Checks, through plain JDBC queries, what the driver reports for the sample database served by
 * CosmosServer: the sys_ metadata tables, the column types and keys inferred from documents, the
 * empty listings, and the errors for an unreachable endpoint and an unknown table. Four of the
 * five tests read results through the column helper, which opens its own connection for each
 * query. The expected names and types come from the sample data the server loads, so changing that
 * data changes these expectations.
 */
package JaldeLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/**
 * Listings through JDBC against the stand-in: the account listed as catalog, schemas and
 * tables, and the columns and keys found by scanning documents.
 */
class AccountTest {
  /**
   * Runs one query on a new connection and returns the named column of every row in result order;
   * try-with-resources closes the result set, statement and connection even when an assertion
   * fails inside.
   */
  private static List<String> column(String sql, String name) throws SQLException {
    try (Connection conn = DriverManager.getConnection(CosmosServer.url()); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      List<String> values = new ArrayList<String>();
      while (rs.next())
        values.add(rs.getString(name));
      return values;
    }
  }

  @Test
  void listsCatalogSchemasAndTables() throws Exception {
    // The account is listed as the single catalog CosmosDB, and the only schema is the one given
    // by Schema=testdb in the URL.
    assertEquals(List.of("CosmosDB"), column("SELECT CatalogName FROM sys_catalogs", "CatalogName"));
    assertEquals(List.of("testdb"), column("SELECT SchemaName FROM sys_schemas", "SchemaName"));
    // The four collections are expected in alphabetical order, so these assertions also pin the
    // order of sys_tables.
    assertEquals(List.of("Customers", "Orders", "Ratings", "Shelves"), column("SELECT TableName FROM sys_tables", "TableName"));
    assertEquals(List.of("Orders"), column("SELECT TableName FROM sys_tables WHERE TableName = 'Orders'", "TableName"));
    assertEquals(List.of("Customers"), column("SELECT TableName FROM sys_tables WHERE TableName LIKE 'Cust%'", "TableName"));
    // Collections are listed only as tables: the VIEW filter and sys_views return nothing, and
    // sys_tablesviews gives each of the four tables with type TABLE.
    assertEquals(List.of(), column("SELECT TableName FROM sys_tables WHERE TableType = 'VIEW'", "TableName"));
    assertEquals(List.of(), column("SELECT TableName FROM sys_views", "TableName"));
    assertEquals(List.of("TABLE", "TABLE", "TABLE", "TABLE"), column("SELECT TableType FROM sys_tablesviews", "TableType"));
  }

  @Test
  void scansColumnsWithTypesAndKey() throws Exception {
    Map<String, Integer> types = new HashMap<String, Integer>();
    List<String> keys = new ArrayList<String>();
    // Types come from scanning the Customers documents, so each expectation below depends on the
    // values stored in the sample data.
    try (Connection conn = DriverManager.getConnection(CosmosServer.url()); Statement st = conn.createStatement();
        ResultSet rs = st.executeQuery("SELECT ColumnName, DataType, IsKey FROM sys_tablecolumns WHERE TableName = 'Customers'")) {
      while (rs.next()) {
        types.put(rs.getString("ColumnName"), rs.getInt("DataType"));
        if (rs.getBoolean("IsKey"))
          keys.add(rs.getString("ColumnName"));
      }
    }
    // A nested field is flattened into a dotted column name, here street inside address.
    assertEquals(Types.VARCHAR, types.get("address.street"));
    assertEquals(Types.INTEGER, types.get("age"));
    assertEquals(Types.DOUBLE, types.get("score"), "4.5, 3.25 and 5 widen to DOUBLE");
    assertEquals(Types.BOOLEAN, types.get("active"));
    assertEquals(Types.TIMESTAMP, types.get("joined"));
    // id is the only key column, both for Customers here and for Orders through sys_keycolumns.
    assertEquals(List.of("id"), keys);
    assertEquals(List.of("id"), column("SELECT ColumnName FROM sys_keycolumns WHERE TableName = 'Orders'", "ColumnName"));
  }

  @Test
  void listsNoForeignKeysIndexesOrProcedures() throws Exception {
    // Collections have no foreign keys, indexes or procedures, so each listing is empty even when
    // filtered.
    assertEquals(List.of(), column("SELECT ColumnName FROM sys_foreignkeys WHERE TableName = 'Customers'", "ColumnName"));
    assertEquals(List.of(), column("SELECT ForeignKeyType FROM sys_foreignkeys WHERE ForeignKeyType = 'FOREIGNKEY_TYPE_EXPORT'", "ForeignKeyType"));
    assertEquals(List.of(), column("SELECT IndexName FROM sys_indexes WHERE TableName = 'Customers'", "IndexName"));
    assertEquals(List.of(), column("SELECT ProcedureName FROM sys_procedures", "ProcedureName"));
  }

  @Test
  void endpointWhereNothingListensIsACommunicationFailure() throws Exception {
    int port;
    // Port 0 asks the system for a free port; closing the socket right away leaves that port with
    // nothing listening.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    String endpoint = "http://127.0.0.1:" + port;
    // Opening the connection does not fail; the failure only comes with the first query that needs
    // the server.
    try (Connection conn = DriverManager.getConnection("jdbc:cosmosdb:AccountEndpoint=" + endpoint + ";AccountKey=" + CosmosServer.KEY + ";Schema=testdb");
        Statement st = conn.createStatement()) {
      SQLException ex = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM sys_tables"));
      // 08S01 is the standard SQLState for a communication link failure, and the message names the
      // endpoint that could not be reached.
      assertEquals("08S01", ex.getSQLState());
      assertTrue(ex.getMessage().contains("Could not connect to " + endpoint), ex.getMessage());
    }
  }

  @Test
  void unknownTableIsNamed() throws Exception {
    try (Connection conn = DriverManager.getConnection(CosmosServer.url()); Statement st = conn.createStatement()) {
      // The message names the table exactly as written in the query, and the check after it shows
      // the name is not a listed table.
      SQLException ex = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM Invoices"));
      assertEquals("The table [Invoices] does not exist.", ex.getMessage());
      assertFalse(column("SELECT TableName FROM sys_tables", "TableName").contains("Invoices"));
    }
  }
}
