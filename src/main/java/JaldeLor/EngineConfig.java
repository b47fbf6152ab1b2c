package JaldeLor;

import java.util.Hashtable;

/**
 * Named settings an engine is built with; names compare without regard to case.
 */
class EngineConfig {
	private Hashtable settings = new Hashtable();

	public void set(String name, String value) {
		if (value == null)
			settings.remove(name.toLowerCase());
		else
			settings.put(name.toLowerCase(), value);
	}

	public String get(String name, String defaultValue) {
		Object value = settings.get(name.toLowerCase());
		return (value != null) ? (String)value : defaultValue;
	}
}
