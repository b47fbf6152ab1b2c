package JaldeLor;

/**
 * A named, typed property of an OData entity type, such as a RowSet column ("Edm.String", ...).
 */
public class Property
{
    private String name;
    private String type;

    public Property(String name, String type)
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }
}
