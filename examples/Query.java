import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs one SQL statement through the driver and prints the column names and each row,
 * tab-separated; a statement that changes documents prints the number of affected rows, and an
 * error prints its SQLSTATE, vendor code and message.
 * Usage: java -cp target/cosmosdb-jdbc-19.0.7285.jar:gson.jar examples/Query.java "jdbc:cosmosdb:..." "SELECT ..."
 */
public class Query {
  public static void main(String[] args) throws Exception {
    try (Connection conn = DriverManager.getConnection(args[0]); Statement st = conn.createStatement()) {
      if (!st.execute(args[1])) {
        System.out.println(st.getUpdateCount() + " row(s) affected");
        return;
      }
      try (ResultSet rs = st.getResultSet()) {
        ResultSetMetaData md = rs.getMetaData();
        StringBuilder line = new StringBuilder();
        for (int i = 1; i <= md.getColumnCount(); i++)
          line.append(i > 1 ? "\t" : "").append(md.getColumnLabel(i));
        System.out.println(line);
        while (rs.next()) {
          line.setLength(0);
          for (int i = 1; i <= md.getColumnCount(); i++)
            line.append(i > 1 ? "\t" : "").append(rs.getString(i));
          System.out.println(line);
        }
      }
    }
    catch (SQLException ex) {
      System.err.println("Error " + ex.getSQLState() + " (" + ex.getErrorCode() + "): " + ex.getMessage());
      System.exit(1);
    }
  }
}
