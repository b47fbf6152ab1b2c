package JaldeLor;

import java.util.Vector;

/**
 * A script element: its qualified name (such as "api:exist") and its XmlAttribute list in
 * document order.
 */
class XmlElement
{
    private String name;
    public Vector attributes = new Vector();

    public XmlElement(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
