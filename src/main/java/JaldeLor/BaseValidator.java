package JaldeLor;

/**
 * Base of validator elements. check looks up a value in an item: the attribute attributeRef
 * names, taken from the nested item itemRef names when that is set (with itemRef alone the
 * nested item itself is the value). When the value fails the condition, a defaultValue is
 * stored in its place if one is set; otherwise the action decides: none or "error" throws
 * ValidatorException, "skip" makes check return false.
 */
abstract class BaseValidator
{
    protected XmlElement         element;
    protected String             defaultValue;
    protected AttributeReference attributeRef;
    protected AttributeReference itemRef;
    protected String             action;
    /**
     * "notnull": the value must be present.
     */
    protected String             condition;

    /**
     * The name of the operator, for messages.
     */
    public abstract String getOperatorName();

    /**
     * @return true when the value passes (or a default was stored), false when it fails and the
     *         action is "skip"
     */
    public boolean check(ResponseDocument item)
        throws ValidatorException
    {
        Object container = item;
        String what;
        if (itemRef != null) {
            container = (item == null) ? null : item.getValue(itemRef.getName());
            what = "Item '" + itemRef.getName() + "'";
        }
        else {
            what = "Attribute '" + attributeRef.getName() + "'";
        }
        Object value = container;
        if (attributeRef != null) {
            value = (container instanceof ResponseDocument) ? ((ResponseDocument)container).getValue(attributeRef.getName()) : null;
            if (itemRef != null)
                what = "Attribute '" + attributeRef.getName() + "' of item '" + itemRef.getName() + "'";
        }

        if (condition == null || condition.equalsIgnoreCase("notnull")) {
            if (value != null)
                return true;
        }
        else {
            throw new ValidatorException(getOperatorName(), "Unknown condition " + condition + ".", element);
        }

        if (defaultValue != null && attributeRef != null && container instanceof ResponseDocument) {
            ((ResponseDocument)container).set(attributeRef.getName(), defaultValue);
            return true;
        }
        if (action == null || action.length() == 0 || action.equalsIgnoreCase("error"))
            throw new ValidatorException(getOperatorName(), what + " does not exist.", element);
        if (action.equalsIgnoreCase("skip"))
            return false;
        throw new ValidatorException(getOperatorName(), "Unknown action " + action + ".", element);
    }
}
