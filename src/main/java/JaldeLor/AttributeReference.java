package JaldeLor;

/**
 * The name a validator attribute (attr or item) refers to, trimmed, with the element it came
 * from.
 */
class AttributeReference
{
    private String name;
    private XmlElement element;

    /**
     * @throws ValidatorException if the reference is empty
     */
    public AttributeReference(String text, XmlElement element)
        throws ValidatorException
    {
        this.element = element;
        this.name = (text == null) ? "" : text.trim();
        if (this.name.length() == 0) {
            throw new ValidatorException(element == null ? null : element.getName(), "Empty attribute reference.", element);
        }
    }

    public String getName()
    {
        return name;
    }

    public XmlElement getElement()
    {
        return element;
    }
}
