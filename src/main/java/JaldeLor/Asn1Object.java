package JaldeLor;

/**
 * An ASN.1 value that can write its DER encoding.
 */
abstract class Asn1Object
{
    /**
     * Appends the DER encoding (tag, length and content) to out.
     *
     * @throws IOFailure if the value cannot be encoded
     */
    public abstract void encode(DerOutput out)
        throws IOFailure;
}
