package JaldeLor;

/**
 * The protocol handler for ProtocolLevel.THREAD_LEVEL.
 */
class ThreadLevelProtocol implements ProtocolHandler
{
    private String driver;

    public ThreadLevelProtocol(String driver)
    {
        this.driver = driver;
    }

    public String getDriver()
    {
        return driver;
    }

    public ProtocolLevel getLevel()
    {
        return ProtocolLevel.THREAD_LEVEL;
    }
}
