package JaldeLor;

import java.util.Properties;

/**
 * What a provider may know about the connection it serves: its id and its settings.
 */
class ConnectionContext {
  private String connectionId;
  private Properties settings;

  ConnectionContext(String connectionId, Properties settings) {
    this.connectionId = connectionId;
    this.settings = settings;
  }

  String getConnectionId() {
    return connectionId;
  }

  String getProperty(String name) {
    return settings == null ? null : settings.getProperty(name);
  }
}
