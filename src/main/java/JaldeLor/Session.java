package JaldeLor;

/**
 * A session of an exporter, kept by name.
 */
class Session {
}
