package JaldeLor;

/**
 * A protocol handler made by ProtocolFactory for one driver at one ProtocolLevel.
 */
interface ProtocolHandler
{
    String getDriver();

    ProtocolLevel getLevel();
}
