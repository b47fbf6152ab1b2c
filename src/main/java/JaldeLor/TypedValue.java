package JaldeLor;

/**
 * Value holding serialized data of one of several types
 * (1 string, 2 time, 3 key ID, 4 bytes, 5 bool, 6 seconds).
 */
public class TypedValue extends ValueBase {
    private int valueType = 0;
    private ByteBuilder buffer = new ByteBuilder();
    /**
     * Number of tabs toString puts before the value line. Zero or less adds none.
     */
    protected int indent = 1;
    
    /**
     * Sets tag and type of value
     * @param tag Tag number
     * @param type Type of value
     */
    public void setTagAndType(int tag, int type) {
        setTag(tag);
        this.valueType = type;
    }
    
    public void setTagAndTypeFlag(int tag, int type, boolean hasTagFlag) {
    	setTag(tag, hasTagFlag);
    	this.valueType = type;
    }
    
    /**
     * Gets value as string.
     * @return Returns string value converted to native string.
     */
    public String getString() {
        // Every accessor throws ValueException 111 unless the type matches. The initial type 0
        // matches none, so setTagAndType must run first.
        checkType(1);
        // Clears and reuses the shared buffer field on each call.
        buffer.clear();
        ValueUtils.writeBytes(buffer, rawBytes(), 0, rawLength());
        return buffer.toText();
    }

    /**
     * Sets string value.
     * @param value String value to convert.
     */
    public void setString(String value) {
        ByteBuilder temp = new ByteBuilder();
        checkType(1);
        ValueUtils.writeString(temp, value);
        setRaw(temp.getBytes(), temp.size());
        commit();
    }
    
    /**
     * Returns time value
     * @return Time value
     */
    public long getTime() {
        checkType(2);
        readHeader();
        // If no long form is present after readHeader, the current time is returned instead of a
        // stored value.
        return hasLongForm() ? readLong() : ValueUtils.currentTime();
    }

    /**
     * Sets time value.
     * @param time New time value.
     */
    public void setTime(long time) {
        ByteBuilder temp = new ByteBuilder();
        checkType(2);
        writeLong(temp, time);
        setRaw(temp.getBytes(), temp.size());
        commit();
    }

    /**
     * Gets time value in seconds
     * @return Number of seconds
     */
    public int getSeconds() {
        checkType(6);
        readHeader();
        return readInt(4);
    }

    /**
     * Sets time value in seconds.
     * @param value Number of seconds
     */
    public void setSeconds(int value) {
        ByteBuilder temp = new ByteBuilder();
        checkType(6);
        writeInt(temp, value, 4);
        setRaw(temp.getBytes(), temp.size());
        commit();
    }

    /**
     * Gets key ID value in byte array format.
     * @return Byte array value.
     */
    public byte[] getKeyId() {
        checkType(3);
        return rawBytes();
    }

    /**
     * Sets key ID value in byte array format.
     * @param value New value in byte array format.
     * @param len Length of new value in bytes.
     */
    public void setKeyId(byte[] value, int len) {
        checkType(3);
        setRaw(value, len);
        commit();
    }
    
    /**
     * Gets value in byte array format.
     * @return Byte array value.
     */
    public byte[] getBytes() {
        checkType(4);
        return rawBytes();
    }
    
    /**
     * Gets length of byte array bytes value.
     * @return Byte array length.
     */
    public int getBytesLength() {
        checkType(4);
        return rawLength();
    }

    /**
     * Updates value based on new array of bytes.
     * @param value New value in byte array format.
     * @param len Length of new value in bytes.
     */
    public void setBytes(byte[] value, int len) {
        checkType(4);
        setRaw(value, len);
        commit();
    }

    /**
     * Gets boolean value.
     * @return Boolean value.
     */
    public boolean getBool() {
        checkType(5);
        // Only a first byte of 1 to 127 is true. Empty, 0, or a negative signed byte reads as
        // false.
        return rawLength() >= 1 && rawBytes()[0] > 0;
    }

    /**
     * Sets boolean value.
     * @param value Boolean value.
     */
    public void setBool(boolean value) {
        ByteBuilder temp = new ByteBuilder();
        temp.append(value ? (byte)0x01: (byte)0x00);
        checkType(5);
        setRaw(temp.getBytes(), 1);
        commit();
    }
	
    /**
     * Check proper value type.
     * @param type Value type.
     */
    private void checkType(int type) throws ValueException {
        if (type != valueType) {
            throw new ValueException(111, "The value type is not match.");
        }
    }

    // overrides
    
    @Override
    public String toString() {
        // The return value is discarded. Only what remains in builder is used.
        super.toString();
        builder.append("\r\n");
        for (int i = indent; i-- > 0;) {
        	builder.append('\t');
        }
        switch (valueType) {
       	case 1:
       		builder.append("String: ");
       		builder.append(getString());
       		break;
       	case 2:
       		builder.append("Time: ");
       		ValueUtils.formatDate(getTime(), "dd-MMM-yyyy HH:mm:ss", builder);
       		break;
       	case 3:
       		builder.append("KeyId: ");
       		// Always formats 8 bytes, whatever the key ID's length.
       		ValueUtils.formatHex(getKeyId(), 8, builder);
       		break;
       	case 4:
       		builder.append("Bytes: ");
       		ValueUtils.formatHex(getBytes(), getBytesLength(), builder);
       		break;
       	case 5:
       		builder.append("Bool: ");
       		builder.append(getBool() ? "True" : "False");
       		break;
       	case 6:
       		builder.append("Time(seconds): ");
       		builder.append(getSeconds());
       		break;
       	default:
       		// Reached for type 0 or any type outside 1 to 6.
       		builder.append("Unknown value type!!!");
       		break;	
        }
        return builder.toText();
    }
}
