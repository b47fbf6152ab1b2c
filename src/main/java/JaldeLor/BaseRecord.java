package JaldeLor;

/**
 * Base of small data records; Cloneable, so a subclass's clone() makes a field-by-field copy.
 */
public abstract class BaseRecord implements Cloneable {
}
