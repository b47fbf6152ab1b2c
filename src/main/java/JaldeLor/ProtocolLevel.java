package JaldeLor;

/**
 * The scope a protocol handler serves: one thread, one process, or the whole system.
 */
enum ProtocolLevel
{
    THREAD_LEVEL,
    PROCESS_LEVEL,
    SYSTEM_LEVEL
}
