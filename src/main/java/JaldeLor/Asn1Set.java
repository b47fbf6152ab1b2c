package JaldeLor;

import java.util.Vector;

/**
 * An ASN.1 SET OF: a tag and the element objects in stored order. Subclasses encode the elements
 * and create empty ones of their element type.
 */
abstract class Asn1Set
    extends Asn1Object
{
    /**
     * The identifier octet, 0x31 for a universal constructed SET.
     */
    protected int tag = 0x31;

    protected Vector elements = new Vector();

    /**
     * Creates an empty element of the type this set holds.
     */
    protected abstract Asn1Object createAttribute();
}
