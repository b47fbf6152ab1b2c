package JaldeLor;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver for Cosmos DB: takes URLs that begin with DriverMetadata.urlPrefix, such as
 * jdbc:cosmosdb:AccountEndpoint=http://localhost:8081;AccountKey=...;Schema=db.
 */
public class CosmosDbDriver implements java.sql.Driver {
  static {
    try {
      DriverManager.registerDriver(new CosmosDbDriver());
    } catch (SQLException ex) {
      throw new ExceptionInInitializerError(ex);
    }
  }

  public boolean acceptsURL(String url) {
    return StringUtils.startsWith(url, DriverMetadata.urlPrefix, true);
  }

  /**
   * Null for a URL of another driver. The settings are those of info, then those of the URL over
   * them, named as in CosmosDbProperties whatever their case, over its defaults.
   */
  public java.sql.Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url))
      return null;
    Properties props = resolve(url, info);
    try {
      return new JdbcConnection(new CosmosConnection(props));
    } catch (Exception ex) {
      throw toSQLException(ex);
    }
  }

  private static Properties resolve(String url, Properties info) throws SQLException {
    Properties given = new Properties();
    if (info != null)
      given.putAll(info);
    for (String item : StringUtils.tokenize(url.substring(DriverMetadata.urlPrefix.length()), ";")) {
      if (item.length() == 0)
        continue;
      int eq = item.indexOf('=');
      if (eq < 1)
        throw new SQLException(Messages.format("The connection string entry [{0}] is not Name=value.", new Object[]{item}), SqlError.SYNTAX_ERROR.getSqlState(), SqlError.SYNTAX_ERROR.getCode());
      given.setProperty(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
    }
    return CosmosDbProperties.instance.resolve(url.substring(0, url.indexOf(':')), given);
  }

  /**
   * One entry per property of DriverMetadata.getConnectionProperties(), by its connection-string
   * name, with the value given in the URL or info, else its default.
   */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    Properties props = acceptsURL(url) ? resolve(url, info) : new Properties();
    ProviderProperties table = DriverMetadata.getConnectionProperties();
    DriverPropertyInfo[] result = new DriverPropertyInfo[table.size()];
    for (int i = 0; i < table.size(); i++) {
      ResponseDocument row = table.getRow(i);
      String name = row.get("PropertyName");
      DriverPropertyInfo p = new DriverPropertyInfo(name, props.containsKey(name) ? props.getProperty(name) : row.get("Default"));
      p.description = row.get("ShortDescription");
      p.required = StringUtils.toBoolean(row.get("Required"), false);
      if (!StringUtils.isNullOrEmpty(row.get("Values")))
        p.choices = StringUtils.split(row.get("Values"), ',');
      result[i] = p;
    }
    return result;
  }

  public int getMajorVersion() {
    return StringUtils.toInt(StringUtils.split(DriverMetadata.getValue("Version"), '.')[0], 0);
  }

  public int getMinorVersion() {
    return StringUtils.toInt(StringUtils.split(DriverMetadata.getValue("Version"), '.')[1], 0);
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }

  /**
   * A failure to reach the server (a socket or host-name error anywhere in the causes) is
   * COMM_FAILURE; a SqlException carries its own error; anything else is GENERAL_ERROR.
   */
  static SQLException toSQLException(Exception ex) {
    if (ex instanceof SQLException)
      return (SQLException)ex;
    SqlError error = SqlError.GENERAL_ERROR;
    if (ex instanceof SqlException)
      error = ((SqlException)ex).getError();
    for (Throwable t = ex; t != null; t = t.getCause()) {
      if (t instanceof java.net.SocketException || t instanceof java.net.UnknownHostException || t instanceof java.net.SocketTimeoutException)
        error = SqlError.COMM_FAILURE;
    }
    return new SQLException(StringUtils.getMessage(ex), error.getSqlState(), error.getCode(), ex);
  }
}
