package JaldeLor;

/**
 * A primary or foreign key of a table, as a DataExporter lists it.
 */
class KeyInfo {
}
