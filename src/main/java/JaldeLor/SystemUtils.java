/*
 * Static wrappers over JDK calls for time, array copy, monitors, host and address lookup, map
 * access, socket endpoints and path joining. The lookup helpers turn failures into NetException or
 * into a single empty string.
 */
package JaldeLor;

import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

class SystemUtils
{

    public static long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    public static void copyBytes(byte[] source, int srcPos, byte[] target, int tgtPos, int length)
    {
        System.arraycopy(source, srcPos, target, tgtPos, length);
    }

    public static Thread currentThread()
    {
        return Thread.currentThread();
    }

    /**
     * The caller must hold o's monitor, or the JVM throws IllegalMonitorStateException; the same
     * holds for waitFor.
     */
    public static void notifyAll(Object o)
    {
        o.notifyAll();
    }

    /**
     * An interrupt ends the wait just like the timeout does; the exception is not passed on.
     */
    public static void waitFor(Object o, int timeoutMs)
    {
        try
        {
            o.wait(timeoutMs);
        }
        catch (InterruptedException e)
        {
            return;

        }
    }
    public static String localHostName() throws NetException
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            throw new NetException(e);
        }
    }

    public static boolean isIpv6(InetAddress ia)
    {
        return ia instanceof Inet6Address;
    }

    /**
     * Returns the first resolved address of the requested family, in resolver order. A lookup
     * failure is wrapped in NetException, and finding no address of that family throws one naming
     * IPv4 or IPv6.
     */
    public static InetAddress resolveAddress(String hostName, boolean resolveV6) 
    {
        try
        {
            InetAddress[] addresses = InetAddress.getAllByName(hostName);
            for (int i = 0; i < addresses.length; i ++)
            {
                if (resolveV6 && isIpv6(addresses[i]))
                    return addresses[i];
                if (!resolveV6 && !isIpv6(addresses[i]))
                    return addresses[i];
                
            }
        }
        catch (Exception e)
        {
            throw new NetException(e);
        }
        
        throw new NetException (0, "Could not detect an IPv" + (resolveV6? "6" : "4") + 
                " address for hostname \"" + hostName + "\".");
    }

    public static String resolveHostAddress(String hostName, boolean resolveV6) throws NetException
    {
        return resolveAddress(hostName, resolveV6).getHostAddress();
    }

    /**
     * Returns each address in InetAddress.toString form (host/literal); a failed lookup gives
     * {""}.
     */
    public static String[] resolveAllAddresses(String hostName)
    {
        InetAddress[] addresses;
        String[] ips = {""};
        try
        {
            addresses = InetAddress.getAllByName(hostName);
            for (int i = 0; i < addresses.length; i ++)
            {
                if (ips.length == 1 && ips[0].length() == 0)
                    ips = new String[addresses.length];
                ips[i] = addresses[i].toString();
            }
        }
        catch (Exception e) 
        {
            ips = new String[]{""};
        }
        return ips;
    }

    public static Object mapGet(Map map, Object key)
    {
        return map.get(key);
    }

    public static void mapPut(Map map, Object key, Object value)
    {
        map.put(key, value);
    }

    /**
     * A Hashtable is cloned so its keys are walked over a snapshot; any other map is iterated
     * live.
     */
    public static ObjectIterator keyIterator(Map map)
    {
        if (map instanceof Hashtable)
        {
            map = (Hashtable)((Hashtable) map).clone();
        }
        return iteratorOf(map.keySet());
    }

    public static ObjectIterator iteratorOf(Collection list)
    {
        return new IteratorWrapper(list.iterator());
    }

    public static int mapSize(Map map)
    {
        return map.size();
    }

    public static int localPort(ServerSocket server)
    {
        if (server == null)
            return 0;
        return server.getLocalPort();
    }

    public static String localAddress(ServerSocket server)
    {
        if (server == null)
            return "";
        return server.getInetAddress().getHostAddress();
    }

    /**
     * An empty side returns the other side, and a child starting with a slash or backslash is
     * returned unchanged. Otherwise "a\b" and "c" become a/b/c, and each / is then replaced with
     * File.separator, escaped for replaceAll because a backslash is special in a replacement
     * string.
     */
    public static String joinPath(String parent, String child)
    {
        if (parent == null || parent.length() == 0)
            return child;
        if (child == null || child.length() == 0)
            return parent;
        if (child.startsWith("\\") || child.startsWith("/"))
            return child;
        String parentPath = parent.replaceAll("\\\\", "/");
        String childPath = child.replaceAll("\\\\", "/");
        if (!parentPath.endsWith("/"))
            parentPath += "/";
        return (parentPath + childPath).replaceAll("/", File.separator.replaceAll("\\\\", "\\\\\\\\"));
    }

    /**
     * A null socket gives "" here and 0 in remotePort, as in the ServerSocket helpers above.
     */
    public static String remoteAddress(Socket socket)
    {
        if (socket == null)
            return "";
        return socket.getInetAddress().getHostAddress();
    }

    public static int remotePort(Socket socket)
    {
        if (socket == null)
            return 0;
        return socket.getPort();
    }
}
