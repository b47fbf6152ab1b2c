package JaldeLor;

/**
 * A network failure, such as a host that cannot be resolved. Wrapped exceptions get code 0 and
 * keep their message.
 */
class NetException extends RuntimeException
{
    private int code;

    public NetException(Throwable cause)
    {
        super(StringUtils.getMessage(cause), cause);
        this.code = 0;
    }

    public NetException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
