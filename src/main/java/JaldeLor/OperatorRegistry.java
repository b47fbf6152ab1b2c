package JaldeLor;

/**
 * The element names one operator answers to, such as "exist" and "api:exist".
 */
class OperatorRegistry
{
    private String[] names;

    public OperatorRegistry(String... names)
    {
        this.names = names;
    }

    /**
     * Returns the registered spelling of the element's name, compared without regard to case, or
     * null when the element is not one of these operators.
     */
    public String nameOf(XmlElement element)
    {
        if (element != null) {
            for (int i = 0; i < names.length; i++) {
                if (Strings.matches(names[i], element.getName()))
                    return names[i];
            }
        }
        return null;
    }
}
