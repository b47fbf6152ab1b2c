/*
 * Maps a protocol level to a handler: a thread-level handler, an error for process level, and null
 * for any other level.
 */
package JaldeLor;

class ProtocolFactory
{
    static ProtocolHandler create(String driver, ProtocolLevel level)
        throws FunctionException
    {
        switch (level) {
            case THREAD_LEVEL:
                return new ThreadLevelProtocol(driver);

            case PROCESS_LEVEL:
                throw new FunctionException("NotImplemented", "This feature is not yet implemented.");

            default:
                return null;
        }
    }
}
