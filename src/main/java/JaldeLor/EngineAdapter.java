/*
 * Builds a BaseEngine from an EngineConfig and adds nothing of its own.
 */
package JaldeLor;

class EngineAdapter extends BaseEngine {
	public EngineAdapter(EngineConfig source) {
		super(source);
	}
}
