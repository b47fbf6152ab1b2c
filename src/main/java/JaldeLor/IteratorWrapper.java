package JaldeLor;

import java.util.Iterator;

/**
 * An ObjectIterator over a java.util.Iterator.
 */
class IteratorWrapper implements ObjectIterator
{
    private Iterator iterator;

    public IteratorWrapper(Iterator iterator)
    {
        this.iterator = iterator;
    }

    public boolean hasNext()
    {
        return iterator.hasNext();
    }

    /**
     * Throws java.util.NoSuchElementException past the end.
     */
    public Object next()
    {
        return iterator.next();
    }
}
