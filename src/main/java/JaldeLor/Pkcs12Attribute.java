package JaldeLor;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * A PKCS#12 bag attribute, DER SEQUENCE { attrId OBJECT IDENTIFIER, attrValues SET OF value }.
 * String values are encoded as BMPString (as friendlyName, 1.2.840.113549.1.9.20, needs) and byte
 * arrays as OCTET STRING (as localKeyId, 1.2.840.113549.1.9.21, needs); values keep their order.
 */
class Pkcs12Attribute
    extends Asn1Object
{
    public static final String FRIENDLY_NAME = "1.2.840.113549.1.9.20";
    public static final String LOCAL_KEY_ID = "1.2.840.113549.1.9.21";

    private String attrId;
    private Vector values = new Vector();

    /**
     * An empty attribute, with no identifier and no values.
     */
    public Pkcs12Attribute()
    {
    }

    /**
     * @param attrId dotted object identifier
     * @param values String or byte[] values
     */
    public Pkcs12Attribute(String attrId, Object... values)
    {
        encodeOid(attrId);
        for (int i = 0; i < values.length; i++)
        {
            if (!(values[i] instanceof String) && !(values[i] instanceof byte[]))
            {
                throw new IllegalArgumentException("A PKCS#12 attribute value must be a String or a byte array.");
            }
            this.values.add(values[i]);
        }
        this.attrId = attrId;
    }

    public String getAttrId()
    {
        return attrId;
    }

    public Vector getValues()
    {
        return values;
    }

    @Override
    public void encode(DerOutput out)
        throws IOFailure
    {
        if (attrId == null)
        {
            throw new IllegalStateException("The attribute has no identifier.");
        }
        DerOutput seq = new DerOutput();
        DerOutput oid = new DerOutput();
        oid.write(encodeOid(attrId));
        oid.wrap(0x06);
        seq.write(oid.toByteArray());

        DerOutput set = new DerOutput();
        for (int i = 0; i < values.size(); i++)
        {
            DerOutput value = new DerOutput();
            if (values.get(i) instanceof String)
            {
                value.write(((String)values.get(i)).getBytes(StandardCharsets.UTF_16BE));
                value.wrap(0x1E);
            }
            else
            {
                value.write((byte[])values.get(i));
                value.wrap(0x04);
            }
            set.write(value.toByteArray());
        }
        set.wrap(0x31);
        seq.write(set.toByteArray());
        seq.wrap(0x30);
        out.write(seq.toByteArray());
    }

    /**
     * Content octets of an OBJECT IDENTIFIER: 40 * first + second arc, then each arc in base 128
     * with the high bit set on all but its last byte.
     */
    private static byte[] encodeOid(String oid)
    {
        String[] parts = (oid == null) ? new String[0] : oid.split("\\.", -1);
        if (parts.length < 2)
        {
            throw new IllegalArgumentException("Invalid object identifier: " + oid);
        }
        long[] arcs = new long[parts.length];
        for (int i = 0; i < parts.length; i++)
        {
            try
            {
                arcs[i] = Long.parseLong(parts[i]);
            }
            catch (NumberFormatException ex)
            {
                throw new IllegalArgumentException("Invalid object identifier: " + oid);
            }
            if (arcs[i] < 0 || (i == 0 && arcs[i] > 2) || (i == 1 && arcs[0] < 2 && arcs[i] > 39))
            {
                throw new IllegalArgumentException("Invalid object identifier: " + oid);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 1; i < arcs.length; i++)
        {
            long arc = (i == 1) ? arcs[0] * 40 + arcs[1] : arcs[i];
            int shift = 0;
            while ((arc >>> (shift + 7)) != 0)
            {
                shift += 7;
            }
            for (; shift > 0; shift -= 7)
            {
                bytes.write((int)(0x80 | ((arc >>> shift) & 0x7F)));
            }
            bytes.write((int)(arc & 0x7F));
        }
        return bytes.toByteArray();
    }
}
