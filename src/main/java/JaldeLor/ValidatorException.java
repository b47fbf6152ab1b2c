package JaldeLor;

/**
 * A validator element that is malformed or whose check failed; name is the operator's name and
 * element the script element concerned.
 */
class ValidatorException extends FunctionException
{
    private XmlElement element;

    public ValidatorException(String name, String message, XmlElement element)
    {
        super(name, message);
        this.element = element;
    }

    public XmlElement getElement()
    {
        return element;
    }
}
