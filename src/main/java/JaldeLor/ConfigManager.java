package JaldeLor;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the driver's settings (ConfigKey) from the resource settings.properties shipped with the
 * driver. A connection may lay its own settings over these: a ConfigManager with a parent answers
 * from its own settings first (names ignoring case), then from the parent.
 */
class ConfigManager {
  static ConfigManager current = new ConfigManager(null, load("settings.properties"));

  private ConfigManager parent;
  private Properties settings;

  ConfigManager(ConfigManager parent, Properties settings) {
    this.parent = parent;
    this.settings = settings == null ? new Properties() : settings;
  }

  private static Properties load(String resource) {
    Properties p = new Properties();
    try {
      InputStream in = ConfigManager.class.getResourceAsStream(resource);
      if (in == null)
        throw new IllegalStateException("The settings resource " + resource + " is missing.");
      try {
        p.load(in);
      } finally {
        in.close();
      }
    } catch (java.io.IOException ex) {
      throw new IllegalStateException("The settings resource " + resource + " cannot be read.", ex);
    }
    return p;
  }

  /**
   * The typed value of the setting (see ConfigKey.parse), or null when it is not set.
   */
  Object getValue(ConfigKey key) {
    for (String name : settings.stringPropertyNames()) {
      if (name.equalsIgnoreCase(key.name()))
        return key.parse(settings.getProperty(name));
    }
    return parent == null ? null : parent.getValue(key);
  }

  boolean getBoolean(ConfigKey key, boolean defaultValue) {
    Object value = getValue(key);
    return value instanceof Boolean ? ((Boolean)value).booleanValue() : value == null ? defaultValue : StringUtils.toBoolean(value.toString(), defaultValue);
  }

  String getString(ConfigKey key, String defaultValue) {
    Object value = getValue(key);
    if (value instanceof String[])
      return String.join(",", (String[])value);
    return value == null ? defaultValue : value.toString();
  }

  String[] getStrings(ConfigKey key) {
    return getStrings(key, null);
  }

  String[] getStrings(ConfigKey key, String[] defaultValue) {
    Object value = getValue(key);
    if (value == null)
      return defaultValue;
    return value instanceof String[] ? (String[])value : ConfigKey.parseList(value.toString());
  }

  /**
   * Whether the feature is one of SupportedFeatures, ignoring case.
   */
  boolean supports(String feature) {
    for (String f : getStrings(ConfigKey.SupportedFeatures, new String[0])) {
      if (f.equalsIgnoreCase(feature))
        return true;
    }
    return false;
  }
}
