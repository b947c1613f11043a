package RalreVan;

/**
 * Growable list of doubles. tail is both the count of stored items and the index of the next free
 * slot.
 */
public class OArray
{
	
	private double [] array;
	private int size;
	private int growthStep;
	private int tail;
	
	public OArray()
	{
		this.size = 256;
		this.growthStep = 10;
		this.tail = 0;
		array = new double [this.size];
	} // OArray()
	
	public OArray(int size, int growth)
	{
		this.size = size;
		this.growthStep = growth;
		this.tail = 0;
		array = new double [this.size];
	} // OArray(int, int)
	
	/**
	 * Returns the index the value was stored at. When full, the array grows by growthStep, e.g.
	 * length 256 with step 10 becomes 266.
	 */
	public int addItem(double toAdd)
	{
		int toReturn;
		
		toReturn = tail;
		
		if (tail >= array.length)
		{ // need to make this bigger
			double [] temp = new double[array.length + Math.max(growthStep, 1)];
			
			System.arraycopy(array, 0, temp, 0, array.length);
			
			array = temp;
		} // if the array is full
		
		
		array[tail] = toAdd;
		tail++;
		
		return toReturn;
	} // addItem(double)

	/**
	 * Stores the running total, so adding 2, 3, 5 stores 2, 5, 10.
	 */
	public int addRunningItem(double toAdd)
	{
		double toSet = 0.0;
		int index;
		
		index = tail-1;
		
		if (index >= 0)
		{
			// already have at least 1 item, get that item and add this to it
			toSet = this.getItem(index);
		} // if this is not the first item being added
		
		toSet = toSet + toAdd;
		
		index = this.addItem(toSet);
		
		return (index);
		
	} // addRunningItem(double)
	
	/**
	 * Out-of-range indexes return 0, which looks the same as a stored 0.
	 */
	public double getItem(int index)
	{
		if ((index < 0) || (index >= tail))
		{ // invalid index request
			return 0;
		} // if invalid index
		
		return array[index];
	} // getItem(int)
	
	public double getTopItem()
	{
		if (tail > 0)
			return array[tail-1];
		else
			return 0;
	} // getTopItem()
	
	/**
	 * Returns the backing array itself. Only the first getTail() entries are valid, and its length
	 * may exceed both tail and size.
	 */
	public double [] getArray() {
		return array;
	}

	public void setArray(double [] array) {
		this.array = array;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getTail() {
		return tail;
	}

	public void setTail(int tail) {
		this.tail = tail;
	}
	public int getLength()
	{
		return tail;
	} // getLength()

	public void emptyCollection()
	{
		array = new double [0];
		size = 0;
		growthStep = 0;
		tail = 0;
	} // emptyCollection()

} // OArray
