package JaldeLor;

/**
 * A failure while reading an OData result, such as a RowSet.
 */
public class ODataException extends Exception
{
    public ODataException(String message)
    {
        super(message);
    }

    public ODataException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
