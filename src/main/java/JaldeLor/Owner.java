package JaldeLor;

/**
 * Marks an object that holds an IntQueue; the queue keeps it in its owner field.
 */
interface Owner
{
}
