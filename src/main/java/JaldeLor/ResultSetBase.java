package JaldeLor;

import java.util.Comparator;
import java.util.Vector;

/**
 * An ordered list of result columns looked up by position or by name. A subclass orders its
 * columns through compare and may give a column a key, which name lookups also accept.
 */
public abstract class ResultSetBase<T extends ResultColumn> implements Comparator<T> {
	protected Vector<T> columns = new Vector<T>();

	protected ResultSetBase(T[] aColumns) {
		for (int i = 0; aColumns != null && i < aColumns.length; i++)
			columns.add(aColumns[i]);
	}

	protected ResultSetBase(T aColumn) {
		columns.add(aColumn);
	}

	/**
	 * The key a column can also be found by, or null for none.
	 */
	protected abstract String keyOf(T oKey);

	public int size() {
		return columns.size();
	}

	/**
	 * @throws FunctionException if index is outside 0 to size() - 1
	 */
	protected T columnAt(int index) throws FunctionException {
		if (index < 0 || index >= columns.size())
			throw new FunctionException("IndexOutOfRange", "Column index " + index + " is out of range; the row has " + columns.size() + " columns.");
		return columns.get(index);
	}

	/**
	 * Returns the first column whose name or key matches, without regard to case.
	 * @throws FunctionException if none matches
	 */
	protected T columnNamed(String name) throws FunctionException {
		for (int i = 0; i < columns.size(); i++) {
			T column = columns.get(i);
			if (Strings.matches(name, column.getName()) || Strings.matches(name, keyOf(column)))
				return column;
		}
		throw new FunctionException("ColumnNotFound", "No column named '" + name + "'.");
	}
}
