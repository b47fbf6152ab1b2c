package JaldeLor;

/**
 * A column of a Table, known by its name.
 */
class Column {
	public String name;

	public Column(String name) {
		this.name = name;
	}
}
