/*
 * Serves in-memory ResponseDocuments as a forward-only cursor whose position starts before the
 * first row; hasNext advances it, getValue reads the current row's values by index, and close
 * moves it past the end. getEntityType carries only the table name, and getProperties scans the
 * rows to give each column a type.
 */
package JaldeLor;

import java.util.List;

/**
 * A RowSet over rows of one table held in memory as ResponseDocuments. hasNext moves to the next
 * row; getValue reads the current one.
 */
class DocumentRowSet implements RowSet
{
    private String tableName;
    private List<ResponseDocument> rows;
    /**
     * -1 is before the first row; rows.size() is past the last row.
     */
    private int position = -1;

    DocumentRowSet(String tableName, List<ResponseDocument> rows)
    {
        this.tableName = tableName;
        this.rows = rows;
    }

    public boolean hasNext() throws ODataException
    {
        // Stopping at rows.size() keeps repeated calls after the end returning false.
        if (position < rows.size())
            position++;
        return position < rows.size();
    }

    public Object getValue(int index) throws ODataException
    {
        if (position < 0 || position >= rows.size())
            throw new ODataException("No current row");
        return rows.get(position).getValues().get(index);
    }

    public EntitySet getEntityType() throws ODataException
    {
        return new EntitySet(null, null, tableName, null);
    }

    /**
     * The columns of the first row; each one's type is taken from its first non-null value.
     */
    public Property[] getProperties() throws ODataException
    {
        if (rows.isEmpty())
            return new Property[0];
        List<String> names = rows.get(0).getNames();
        Property[] properties = new Property[names.size()];
        for (int i = 0; i < properties.length; i++)
        {
            Object value = null;
            // If this column is null in every row, its type stays Edm.String.
            for (int r = 0; r < rows.size() && value == null; r++)
                value = rows.get(r).getValue(names.get(i));
            String type = "Edm.String";
            // The order of checks matters: a Long maps to Edm.Int64, while a Float or BigDecimal
            // falls through to Edm.Double.
            if (value instanceof Boolean)
                type = "Edm.Boolean";
            else if (value instanceof Integer || value instanceof Short || value instanceof Byte)
                type = "Edm.Int32";
            else if (value instanceof Long)
                type = "Edm.Int64";
            else if (value instanceof Number)
                type = "Edm.Double";
            else if (value instanceof java.util.Date)
                type = "Edm.DateTimeOffset";
            properties[i] = new Property(names.get(i), type);
        }
        return properties;
    }

    public void close() throws ODataException
    {
        // After this, hasNext returns false and getValue throws.
        position = rows.size();
    }

    public int size()
    {
        return rows.size();
    }

    public ResponseDocument get(int i)
    {
        return rows.get(i);
    }
}
