/*
 * Declares row access over an entity set: hasNext, getValue by index, entity type and property
 * metadata, and close, all able to throw ODataException. size and get give indexed
 * ResponseDocument access and declare no exceptions.
 */
package JaldeLor;

public interface RowSet
{
    boolean hasNext() throws ODataException;
    Object getValue(int index) throws ODataException;
    EntitySet getEntityType() throws ODataException;
    Property[] getProperties() throws ODataException;
    void close() throws ODataException;
    int size();
    ResponseDocument get(int i);
}
