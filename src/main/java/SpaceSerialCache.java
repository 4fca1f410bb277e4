/**
 * Hands out integer serials from a table of timestamps: get claims the first slot from 1 upward
 * that is zero or older than the timeout, and set frees a slot by zeroing it. The table starts at
 * 32 slots, grows by 16 when every slot is taken, and throws once growth would pass 32768; get and
 * set share one lock.
 */
public class SpaceSerialCache
{

	private static final int START = 32;

	private static final int STEP = 16;

	private static final int MAX = 32768;

	private long[] serialCache;

	private int max;

	private long timeout;

	public SpaceSerialCache()
	{
		this(START);
	}

	private SpaceSerialCache(int max)
	{
		if (max > MAX)
		{
			this.max = MAX;
		}
		else
		{
			this.max = max;
		}
		timeout = 600000L;
		serialCache = new long[this.max];
		for (int ii = 0; ii < this.max; ii++)
		{
			serialCache[ii] = 0L;
		}
	}

	public synchronized int get() throws SpaceException
	{
		long time = System.currentTimeMillis();
		for (int ii = 1; ii < max; ii++)
		{
			long cache = serialCache[ii];
			// With the default timeout of 600000 ms, a slot stamped at time 1000 can be taken
			// again once the clock passes 601000.
			if (cache == 0L || cache + timeout < time)
			{
				serialCache[ii] = time;
				return ii;
			}
		}
		int newMax = max + STEP;
		if (newMax > MAX)
		{
			throw new SpaceException("SpaceSerialCache: Too Many Connections");
		}
		long[] newSerialCache = new long[newMax];
		for (int ii = 0; ii < max; ii++)
		{
			newSerialCache[ii] = serialCache[ii];
		}
		for (int ii = max; ii < newMax; ii++)
		{
			newSerialCache[ii] = 0L;
		}
		serialCache = newSerialCache;
		int newSerial = max;
		max = newMax;
		serialCache[newSerial] = time;
		return newSerial;
	}

	public long getTimeout()
	{
		return timeout;
	}

	public synchronized void set(int serial)
	{
		if (serial < 0 || serial >= serialCache.length)
		{
			return;
		}
		serialCache[serial] = 0L;
	}

	public void setTimeout(long timeout)
	{
		this.timeout = timeout;
	}

}
