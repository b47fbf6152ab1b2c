package JaldeLor;

/**
 * Base of engines: keeps the EngineConfig it was built with (an empty one for null) and reads
 * its settings.
 */
abstract class BaseEngine {
	protected EngineConfig config;

	protected BaseEngine(EngineConfig source) {
		this.config = (source != null) ? source : new EngineConfig();
	}

	public EngineConfig getConfig() {
		return config;
	}

	public String getSetting(String name, String defaultValue) {
		return config.get(name, defaultValue);
	}
}
