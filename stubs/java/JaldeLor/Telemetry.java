package JaldeLor;

/**
 * A plain stand-in for usage telemetry: it collects and sends nothing.
 */
class Telemetry {
}
