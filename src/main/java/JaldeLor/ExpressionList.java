package JaldeLor;

import java.util.Vector;

/**
 * An ordered list of expressions or columns of a statement.
 */
class ExpressionList<T> extends Vector<T> {
}
