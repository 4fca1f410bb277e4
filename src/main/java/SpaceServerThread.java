/**
 * Reads lines from the socket in a loop and routes them: REQ frames build or extend SpaceRequest
 * packets, RSP frames fill responses already cached under their serial, and each data frame is
 * answered with a SEQ window update unless shutting down. It shares the serial table, cache,
 * channel table and request queue that SpaceServer sets, so those setters must run before start.
 * Callers block in wait on this object's monitor. The reader calls notifyAll when a packet
 * completes or errors and when it stops, and the shutdown flag tells waiters the connection is
 * gone.
 */
public class SpaceServerThread extends Thread
{

	private SpaceSocket socket;

	private SpaceSerialCache serialCache;

	private SpaceChannelCache requestChannels;

	private SpaceRequestQueue requestQueue;

	private SpaceCache cache;

	private SpaceLog log;

	/**
	 * When true, a read timeout ends the thread; when false, the reader parks until notified and
	 * then goes on reading.
	 */
	private boolean shutdownOnTimeout;

	/**
	 * Volatile because other threads set it through threadStop or setShutdown while the reader
	 * loop checks it.
	 */
	private volatile boolean shutdown;

	private boolean trace;

	public SpaceServerThread(boolean shutdownOnTimeout) throws SpaceException
	{
		this.shutdownOnTimeout = shutdownOnTimeout;
		shutdown = false;
		trace = false;
	}

	private void response() throws SpaceTimeout, SpaceException,
			InterruptedException
	{
		try
		{
			String line = null;
			while ((line = socket.read()) != null)
			{
				// DEBUG lines and the peer's own SEQ window updates carry no packet data and are
				// skipped.
				if (line.startsWith("DEBUG: "))
				{
					continue;
				}
				if (line.startsWith("SEQ"))
				{
					continue;
				}
				SpaceHeader header = null;
				SpacePacket packet = null;
				if (line.startsWith("REQ"))
				{
					header = new SpaceRequestHeader(line);
					// A cached packet for this serial means a further frame of the same request.
					// Otherwise a new request is created, on a channel that is open or that its
					// start opens within the wait below.
					packet = cache.get(header.getSerial());
					if (packet == null)
					{
						int reqChannel = ((SpaceRequestHeader) header)
								.getChannel();
						SpaceChannel channelElement = requestChannels
								.get(reqChannel);
						// A request may come before the answer to its start: it waits on this
						// monitor, which every answer notifies, until the start opens its channel.
						long until = System.currentTimeMillis() + 10000;
						while (channelElement == null && System.currentTimeMillis() < until)
						{
							threadWait(1000);
							channelElement = requestChannels.get(reqChannel);
						}
						if (channelElement == null)
						{
							throw new SpaceException(
									"SpaceServerThread: Channel Not Open: "
											+ reqChannel);
						}
						int serial = header.getSerial();
						packet = new SpaceRequest(channelElement, serial);
						cache.set(serial, packet);
					}
				}
				if (line.startsWith("RSP"))
				{
					header = new SpaceResponseHeader(line);
					packet = cache.get(header.getSerial());
					// A response must already be registered under this serial, by req or connect.
					if (packet == null)
					{
						throw new SpaceException(
								"SpaceServerThread: Response Missing");
					}
				}
				// Any other line is an error, unless shutdown has begun, in which case it is
				// skipped.
				if (header == null)
				{
					if (!shutdown)
					{
						throw new SpaceException("SpaceSocket: Unknown Response: "
								+ line);
					}
					continue;
				}
				// When the frame count returned is 0, a MIME line follows the header and is stored
				// on the channel.
				if (packet.incrementFrameCount() == 0)
				{
					String mime = socket.read();
					packet.getChannelElement().setMime(mime);
				}
				int size = header.getSize();
				// An empty frame on channel zero marks shutdown; that frame is still read through
				// END, and then the loop stops.
				if (packet.getChannel() == 0 && size == 0)
				{
					shutdown = true;
				}
				if (size > 0)
				{
					socket.read(packet, size);
				}
				if (!socket.read().startsWith("END"))
				{
					throw new SpaceException("SpaceSocket: Response END Expected: "
							+ line);
				}
				packet.setHeader(header);
				if (!shutdown)
				{
					seq(packet.getChannelElement(), header.getSeqno(),
							header.getSize());
				}
				// Only a complete or errored frame finishes the packet: waiters are woken then,
				// and incoming requests are queued for getRequest.
				if (header.isComplete() || header.isError())
				{
					packet.setIncomplete(false);
					packet.setError(header.isError());
					if (trace)
					{
						cache.trace();
					}
					if (header.isError())
					{
						packet.parse();
					}
					if (header.isRequest())
					{
						requestQueue.set(packet);
					}
					threadNotifyAll();
				}
				else
				{
					if (trace)
					{
						cache.trace();
					}
				}
				if (shutdown)
				{
					break;
				}
			}
			// Running out of input before shutdown counts as an error.
			if (!shutdown)
			{
				throw new SpaceException("SpaceServer: Premature EOF");
			}
		}
		catch (SpaceTimeout e)
		{
			if (shutdownOnTimeout)
			{
				shutdown = true;
				threadNotifyAll();
			}
			if (!shutdown)
			{
				threadWait();
			}
			throw new SpaceTimeout("SpaceServer: Timeout");
		}
	}

	/**
	 * A SpaceException or interrupt ends the loop with a message on standard error; a timeout ends
	 * it only when shutdownOnTimeout or shutdown is set.
	 */
	public void run()
	{
		while (true)
		{
			try
			{
				response();
				if (shutdown)
				{
					break;
				}
			}
			catch (SpaceTimeout e)
			{
				if (shutdownOnTimeout || shutdown)
				{
					break;
				}
			}
			catch (SpaceException e)
			{
				System.err.println("SpaceServer: " + e.toString());
				break;
			}
			catch (InterruptedException e)
			{
				System.err.println("SpaceServer: " + e.toString());
				break;
			}
		}
		// However reading ends, waiters are woken and find the connection shut down.
		shutdown = true;
		threadNotifyAll();
	}

	/**
	 * Grants the peer a window 'SEQ channel seqno limit', where limit is seqno + size + 4096; for
	 * example, channel 1 with seqno 100 and size 20 gives 'SEQ 1 100 4216'.
	 */
	private void seq(SpaceChannel channel, long seqno, int size)
			throws SpaceException
	{
		StringBuffer content = new StringBuffer();
		content.append("SEQ ");
		content.append(String.valueOf(channel.getChannel()));
		content.append(" ");
		content.append(seqno);
		content.append(" ");
		content.append(seqno + size + 4096L);
		content.append("\r\n");
		socket.write(content.toString());
	}

	public void setCache(SpaceCache cache)
	{
		this.cache = cache;
	}

	public void setLog(SpaceLog log)
	{
		this.log = log;
	}

	public void setRequestChannels(SpaceChannelCache requestChannels)
	{
		this.requestChannels = requestChannels;
	}

	public void setRequestQueue(SpaceRequestQueue requestQueue)
	{
		this.requestQueue = requestQueue;
	}

	public void setSerialCache(SpaceSerialCache serialCache)
	{
		this.serialCache = serialCache;
	}

	public void setShutdown(boolean shutdown)
	{
		this.shutdown = shutdown;
	}

	public void setSocket(SpaceSocket socket)
	{
		this.socket = socket;
	}

	public void setTrace(boolean trace)
	{
		this.trace = trace;
	}

	public synchronized void threadNotifyAll()
	{
		notifyAll();
	}

	/**
	 * Only sets the flag and wakes waiters; a read blocked on the socket is not interrupted here.
	 */
	public void threadStop() throws InterruptedException
	{
		shutdown = true;
		threadNotifyAll();
	}

	public synchronized void threadWait() throws InterruptedException
	{
		wait();
	}

	public synchronized void threadWait(long timeout)
			throws InterruptedException
	{
		wait(timeout);
	}

	public synchronized SpaceResponse wait(SpaceResponse response)
			throws SpaceException
	{
		return wait(response, 0L);
	}

	/**
	 * Shutdown is checked first, so even a completed response gets error 500 once the reader has
	 * stopped. A timeout of 0 or less waits until a notify finds the response complete. A positive
	 * timeout waits once, and then the loop gives up after one more check, so a wakeup for any
	 * other packet also ends the wait.
	 */
	public synchronized SpaceResponse wait(SpaceResponse response, long timeout)
			throws SpaceException
	{
		boolean timedout = false;
		while (true)
		{
			if (shutdown)
			{
				response.setError(500, "lost connection");
				break;
			}
			if (response.isComplete())
			{
				if (trace)
				{
					cache.trace();
				}
				break;
			}
			if (timedout)
			{
				break;
			}
			try
			{
				if (timeout <= 0L)
				{
					wait();
				}
				else
				{
					wait(timeout);
					timedout = true;
				}
			}
			catch (InterruptedException e)
			{
				throw new SpaceException("SpaceServer: " + e.toString());
			}
		}
		return response;
	}

}
