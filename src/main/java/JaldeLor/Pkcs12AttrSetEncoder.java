package JaldeLor;

/**
 * DER-encodable SET of PKCS#12 attributes.
 */
class Pkcs12AttrSetEncoder
    extends Asn1Set
{

    /**
     * Initializes a new instance with the constructed SET tag (0x31).
     */
    public Pkcs12AttrSetEncoder()
    {
        tag = 49;
    }

    /**
     * Writes the PKCS12AttrSet to the DER output; every element must be a Pkcs12Attribute.
     * 
     * @param out
     * 
     * @throws IOFailure
     */
    @Override
    public void encode(DerOutput out)
        throws IOFailure
    {
        // Elements are encoded into a buffer first, so the tag and length can wrap the whole
        // content.
        DerOutput dOut = new DerOutput();
        for (int i = 0; i < elements.size(); i++)
        {
            // Any other element type aborts with code 222 before anything is written to out.
            // Elements are written in stored order.
            if (!(elements.get(i) instanceof Pkcs12Attribute))
            {
                throw new IOFailure(222, "Type validation error in PKCS12AttrSet.");
            }
            ((Pkcs12Attribute)elements.get(i)).encode(dOut);
        }
        dOut.wrap(this.tag);
        out.write(dOut.toByteArray());
    }

    /**
     * Creates an empty element of this set.
     * 
     * @return Asn1Object Pkcs12Attribute
     */
    @Override
    protected Asn1Object createAttribute()
    {
        return new Pkcs12Attribute();
    }
}
