/*
 * Builds a not-null check from an XML map element. The attributes attr, action and item are read
 * case-insensitively, any other attribute is rejected, and the condition is fixed to notnull. At
 * least one of attr or item must be present. The element name matched in KEYWORDS is kept for
 * error messages and returned as the operator name.
 */
package JaldeLor;

import java.util.Enumeration;

class ExistsValidator extends BaseValidator
{

    /**
     * Any of these element names maps to this validator.
     */
    final static OperatorRegistry KEYWORDS = new OperatorRegistry("exist", "rsb:exist", "api:exist", "arc:exist", "exists", "notnull");
    private String                localName = null;

    public ExistsValidator(XmlElement mapElement)
        throws ValidatorException
    {
        this.element = mapElement;
        localName = KEYWORDS.nameOf(this.element);
        defaultValue = null;
        Enumeration atts = this.element.attributes.elements();
        while (atts.hasMoreElements()) {
            XmlAttribute attr = (XmlAttribute)atts.nextElement();
            String name = attr.getName();
            String value = attr.getValue();
            if (name.equalsIgnoreCase("attr")) {
                attributeRef = new AttributeReference(value, this.element);
            }
            else if (name.equalsIgnoreCase("action"))
                action = value;
            else if (name.equalsIgnoreCase("item"))
                itemRef = new AttributeReference(value, this.element);
            else
                throw new ValidatorException(localName, "Unknown attribute " + name + ".", this.element);
        }
        condition = "notnull";
        // item alone is enough, even though the message names only attr.
        if (attributeRef == null && itemRef == null) {
            throw new ValidatorException(localName, "Attribute 'attr' must be specified for " + localName + ".", this.element);
        }
    }

    @Override
    public String getOperatorName()
    {
        return localName;
    }

}
