/*
 * Holds key bytes with secondary data and the time of construction. The pair stays valid for
 * EXPIRY_MS while the key is non-empty. A label supports lookup by name, and isOlderThan orders
 * pairs by creation time.
 */
package JaldeLor;

public class ExpiringKeyPair
{
  private byte[] keyData;
  private byte[] secondaryData;
  private long   createdAt;
  private String label;

  /**
   * 36,000,000 ms, i.e. 10 hours from construction.
   */
  public static final long EXPIRY_MS = 36000000L;

  public ExpiringKeyPair(byte[] key, byte[] secondary)
  {
    this.keyData = key;
    this.secondaryData = secondary;
    this.createdAt = System.currentTimeMillis();
  }

  public byte[] getKeyData()
  {
    return keyData;
  }

  public byte[] getSecondaryData()
  {
    return secondaryData;
  }

  public void setLabel(String value)
  {
    this.label = value;
  }

  public boolean matchesLabel(String value)
  {
    if (value != null)
    {
      return value.equals(label);
    }
    return false;
  }

  public String getKeyString()
  {
    return encodeKey(keyData);
  }

  public boolean isValid()
  {
    if ((keyData == null) || (keyData.length == 0))
      return false;
    return System.currentTimeMillis() < createdAt + EXPIRY_MS;
  }

  public boolean isOlderThan(ExpiringKeyPair other)
  {
    // A null other counts as newer, so any pair is older than nothing.
    if (other == null)
    {
      return true;
    }
    return createdAt < other.createdAt;
  }

  public static String encodeKey(byte[] data)
  {
    return StringCodec.fromBytes(Base64Encoder.encode(data, true));
  }

  /**
   * Compares byte by byte; different lengths give false at once.
   */
  public boolean matchesKeyData(byte[] otherKeyData)
  {
    if (otherKeyData.length != keyData.length)
      return false;
    for (int i = 0; i < otherKeyData.length; i++)
      if (otherKeyData[i] != keyData[i])
        return false;
    return true;
  }
}
