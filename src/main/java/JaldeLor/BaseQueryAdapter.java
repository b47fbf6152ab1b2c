package JaldeLor;

/**
 * Base of the adapters that stand between the driver and a query builder; it adds no behaviour of
 * its own.
 */
abstract class BaseQueryAdapter {
}
