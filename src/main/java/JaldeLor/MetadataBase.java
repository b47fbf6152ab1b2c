package JaldeLor;

/**
 * Base of the providers that answer queries on metadata tables for a connection.
 */
abstract class MetadataBase {
  private Connection connection;
  private ConnectionContext context;

  MetadataBase(Connection conn, ConnectionContext context) {
    this.connection = conn;
    this.context = context;
  }

  abstract void setConnection(Connection conn);

  abstract ResultReader createResultReader(Request request) throws Exception;

  Connection getConnection() {
    return connection;
  }

  ConnectionContext getContext() {
    return context;
  }
}
