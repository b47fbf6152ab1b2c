/*
 * Bounded first-in-first-out list of ints backed by an array. offer appends while count <
 * capacity, and remove deletes only the head, and only when it equals the given value, shifting
 * the rest down. Both return 0 on success and 1 when the queue is full or the head does not match.
 * mark and owner are only stored for callers.
 */
package JaldeLor;

class IntQueue
{
	private int capacity = 128;
	private int[] items = null;
	private int count = 0; 
	private int mark = 0;
	public Owner owner;
	
	IntQueue()
	{
	    items = new int[capacity];
	}
	
    public int offer(int value)
    {
    	if (count < capacity) {
    		items[count] = value;
    		count++;
        	return 0;
    	}
    	else {
    		// queue full
    		return 1;
    	}
    }
	
    public int remove(int value)
    {
    	if (count > 0 && items[0] == value) {
        	for (int i = 1; i < count; i ++) {
        		items[i - 1] = items[i];
        	}
        	count--;
        	return 0;
    	}
    	else {
    		// cannot find
    		return 1;
    	}
    }
    
    int peek()
    { return count > 0 ? items[0] : -1; }
    
    boolean isFull()
    { return count == capacity; }
    
    int size()
    { return count; }
    
    int getMark()
    { return mark; }
    
    int setMark(int newMark)
    { 
    	mark = newMark;
    	return 0; 
    }

    /**
     * Grows the array only when the new capacity exceeds its length; a lower capacity keeps the
     * existing storage.
     */
    int setCapacity(int newCapacity)
    { 
    	capacity = newCapacity;
    	if (newCapacity > items.length) items = java.util.Arrays.copyOf(items, newCapacity);
    	return 0; 
    }


}
