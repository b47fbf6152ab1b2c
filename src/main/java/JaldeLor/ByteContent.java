/*
 * Holds a name, a byte array and a boolean that are set at construction; after that, only the
 * bytes can be changed.
 */
package JaldeLor;

public class ByteContent extends BaseRecord {
  private String name = "";
  private byte[] data = new byte[0];
  private boolean flag = false;
  
  public ByteContent(String name, byte[] data, boolean flag) {
    this.name = name;
    this.data = data;
    this.flag = flag;
  }

  public String getName() {
    return name;
  }

  public byte[] getData() {
    return data;
  }

  public boolean isFlag() {
    return flag;
  }

  /**
   * The constructor stores the array it is given, but this setter stores whatever
   * StringCodec.convertBytes returns for it.
   */
  public void setData(byte[] data) {
    this.data = StringCodec.convertBytes(data);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
