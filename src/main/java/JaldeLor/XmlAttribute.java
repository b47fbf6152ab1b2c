/*
 * Holds an attribute name and value, set only by the constructor and read back through the two
 * getters.
 */
package JaldeLor;

/**
 * A name="value" attribute of an XmlElement.
 */
class XmlAttribute
{
    private String name;
    private String value;

    public XmlAttribute(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
