/*
 * Keeps one result column as plain public fields with a getter for each. The constructor fills
 * only name and text, so every other String stays null and count stays 0 until a caller assigns
 * it.
 */
package JaldeLor;

/**
 * One column of a result row: its value text and descriptive fields, and, for foreign-key
 * results, the column and the column it references. The fields are set directly.
 */
public class ResultColumn {
	public String name;
	public String text;
	public String type;
	public String size;
	public String source;
	public String target;
	public String detail;
	public String owner;
	public String location;
	public String status;
	public int count;

	/**
	 * These ten fields name the column and, in the referenced group, the column it points to.
	 * Nothing here links them to the descriptive fields above.
	 */
	public String catalogName;
	public String schemaName;
	public String tableName;
	public String columnName;
	public String primaryKeyName;
	public String foreignKeyName;
	public String referencedCatalogName;
	public String referencedSchemaName;
	public String referencedTableName;
	public String referencedColumnName;

	public ResultColumn(String name, String text) {
		this.name = name;
		this.text = text;
	}

	/**
	 * Each getter returns its field unchanged, so a value written straight into a public field is
	 * what the getter gives.
	 */
	public String getName() { return name; }
	public String getText() { return text; }
	public String getType() { return type; }
	public String getSize() { return size; }
	public String getSource() { return source; }
	public String getTarget() { return target; }
	public String getDetail() { return detail; }
	public String getOwner() { return owner; }
	public String getLocation() { return location; }
	public String getStatus() { return status; }
	public int getCount() { return count; }

	public String getCatalogName() { return catalogName; }
	public String getSchemaName() { return schemaName; }
	public String getTableName() { return tableName; }
	public String getColumnName() { return columnName; }
	public String getPrimaryKeyName() { return primaryKeyName; }
	public String getForeignKeyName() { return foreignKeyName; }
	public String getReferencedCatalogName() { return referencedCatalogName; }
	public String getReferencedSchemaName() { return referencedSchemaName; }
	public String getReferencedTableName() { return referencedTableName; }
	public String getReferencedColumnName() { return referencedColumnName; }
}
