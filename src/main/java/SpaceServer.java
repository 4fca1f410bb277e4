/*
 * Drives one side of a framed, channel-based exchange over a SpaceSocket: it writes REQ and RSP
 * frames, each carrying a serial, a channel sequence number, a size and a MIME line, and leaves
 * reading to a SpaceServerThread that fills cached responses and queues incoming requests. init
 * builds fresh shared state (serial table, cache, channel table, request queue, log), which
 * connect or accept then hands to the thread. The thread must exist before rsp or wait run.
 * Callers send with request, respond or rsp, then block in wait until the matching response is
 * complete, which also frees its serial. Greetings, starts and the closing message travel on
 * channel zero.
 */
import java.net.InetAddress;

public class SpaceServer
{

	public static final int defaultPort = 10288;

	private SpaceServerThread thread;

	private SpaceSocket socket;

	private SpaceChannel channelZero;

	private SpaceResponse channelZeroResponse;

	private SpaceCache cache;

	private SpaceChannelCache requestChannels;

	private SpaceRequestQueue requestQueue;

	private SpaceSerialCache serialCache;

	private SpaceLog log;

	/**
	 * Filled from the peer's greeting by parseGreeting and cleared by init.
	 */
	private String[] profiles;

	private String localize;

	private String lastLocalize;

	private String features;

	private String authenticator;

	/**
	 * Set to -1 by init; getChannel(String) adds 2 before each use, so channels handed out are 1,
	 * 3, 5, which satisfies the odd-number rule that request enforces for a start.
	 */
	private int nextChannel;

	/**
	 * Next number written into a request element; reset to 1 only when init builds a new socket,
	 * so a reconnect with doReinit keeps counting.
	 */
	private int reqno;

	/**
	 * Stored so threads created later by connect or accept get the same setting.
	 */
	private boolean trace;

	private boolean debug;

	public SpaceServer() throws SpaceException
	{
		init(true, defaultPort);
	}

	public SpaceServer(int port) throws SpaceException
	{
		init(true, port);
	}

	/**
	 * Keeps the default port and only changes the host.
	 */
	public SpaceServer(String host) throws SpaceException
	{
		init(true, defaultPort);
		setHost(host);
	}

	public SpaceServer(String host, int port) throws SpaceException
	{
		init(true, port);
		setHost(host);
		setPort(port);
	}

	/**
	 * Waits for a peer, then starts a reader built with shutdownOnTimeout false, so a read timeout
	 * parks it until it is notified, and then reading resumes. Unlike connect, accept does not
	 * pass the log to the thread.
	 */
	public void accept(boolean shutdownOnTimeout) throws SpaceException
	{
		socket.accept(shutdownOnTimeout);
		thread = new SpaceServerThread(false);
		thread.setSerialCache(serialCache);
		thread.setRequestChannels(requestChannels);
		thread.setRequestQueue(requestQueue);
		thread.setSocket(socket);
		thread.setCache(cache);
		thread.setTrace(trace);
		thread.start();
		// Wakes anything already blocked on the thread's monitor.
		thread.threadNotifyAll();
	}

	public void close()
	{
		close(10000);
	}

	/**
	 * Sends an empty message on channel zero and waits up to timeout ms for its answer; the reader
	 * treats an empty channel-zero frame it receives as the end of the connection. Failures in
	 * each step are swallowed, so the thread is still stopped and the socket still closed when the
	 * goodbye fails.
	 */
	private void close(int timeout)
	{
		try
		{
			wait(respond(channelZero, "", false), timeout);
		}
		catch (SpaceTimeout e)
		{
			// ignore
		}
		catch (SpaceException e)
		{
			// ignore
		}
		catch (NullPointerException e)
		{
			// ignore
		}
		try
		{
			if (thread != null)
			{
				thread.threadStop();
			}
		}
		catch (InterruptedException e)
		{
			// ignore
		}
		catch (NullPointerException e)
		{
			// ignore
		}
		try
		{
			if (socket != null)
			{
				socket.close();
			}
		}
		catch (NullPointerException e)
		{
			// ignore
		}
	}

	public SpaceResponse connect() throws SpaceTimeout, SpaceException
	{
		return connect(true, SpaceSocket.defaultTimeout);
	}

	/**
	 * doReinit rebuilds the shared state but keeps the socket; a socket on the default port is
	 * made only if none exists, and a timeout of -1 keeps the socket's current one. A fresh
	 * response is registered under serial 0 for the peer's greeting. With doResponse false, no new
	 * thread is built: the existing one is rewired and not restarted.
	 */
	private SpaceResponse connect(int timeout, boolean doResponse,
			boolean doReinit) throws SpaceTimeout, SpaceException
	{
		if (doReinit)
		{
			init(false, -1);
		}
		if (socket == null)
		{
			init(true, defaultPort);
		}
		if (timeout != -1)
		{
			socket.setTimeout(timeout);
		}
		socket.connect();
		SpaceResponse response = new SpaceResponse(channelZero, 0);
		cache.set(0, response);
		if (doResponse)
		{
			thread = new SpaceServerThread(true);
		}
		thread.setSerialCache(serialCache);
		thread.setRequestChannels(requestChannels);
		thread.setRequestQueue(requestQueue);
		thread.setSocket(socket);
		thread.setCache(cache);
		thread.setLog(log);
		thread.setTrace(trace);
		if (doResponse)
		{
			thread.start();
		}
		thread.threadNotifyAll();
		return response;
	}

	public SpaceResponse connect(String localize) throws SpaceTimeout,
			SpaceException
	{
		return connect(localize, true, SpaceSocket.defaultTimeout);
	}

	public SpaceResponse connect(String localize, boolean doGreeting)
			throws SpaceTimeout, SpaceException
	{
		return connect(localize, doGreeting, SpaceSocket.defaultTimeout);
	}

	private SpaceResponse connect(String localize, boolean doGreeting,
			int timeout) throws SpaceTimeout, SpaceException
	{
		return connect(localize, doGreeting, timeout, true, false);
	}

	private SpaceResponse connect(String localize, boolean doGreeting,
			int timeout, boolean doResponse, boolean doReinit)
			throws SpaceTimeout, SpaceException
	{
		SpaceResponse response = connect(timeout, doResponse, doReinit);
		// The greeting goes out on serial 0 first; with doGreeting, the serial-0 response is then
		// awaited, and its profiles, localize and features are stored.
		greet(localize);
		if (doGreeting)
		{
			response = wait(response);
			parseGreeting(response);
		}
		return response;
	}

	public SpaceResponse connect(boolean doGreeting) throws SpaceTimeout,
			SpaceException
	{
		return connect(doGreeting, SpaceSocket.defaultTimeout);
	}

	private SpaceResponse connect(boolean doGreeting, int timeout)
			throws SpaceTimeout, SpaceException
	{
		// A null localize makes greet fall back to getLocalize, which is en-us until a greeting
		// supplies a language.
		return connect(null, doGreeting, timeout, true, false);
	}

	public void error(SpaceChannel channel, int code, int serial)
			throws SpaceTimeout, SpaceException
	{
		// Arguments are evaluated left to right, so getMessage runs first and sets lastLocalize to
		// the language it used, and xml:lang names that language.
		error(channel, code, getMessage(code), serial, lastLocalize);
	}

	public void error(SpaceChannel channel, int code, String text, int serial)
			throws SpaceTimeout, SpaceException
	{
		error(channel, code, text, serial, getLocalize());
	}

	/**
	 * Builds, for example, code 550 with language en-us into <error code='550'
	 * xml:lang='en-us'>text</error> and sends it as an RSP on the given serial.
	 */
	private void error(SpaceChannel channel, int code, String text, int serial,
			String localize) throws SpaceTimeout, SpaceException
	{
		StringBuffer content = new StringBuffer();
		content.append("<error code='");
		content.append(code);
		content.append("' xml:lang='");
		content.append(localize);
		content.append("'>");
		content.append(text);
		content.append("</error>");
		rsp(channel, content.toString(), serial);
	}

	public void free(SpacePacket packet)
	{
		free(packet, true);
	}

	/**
	 * Removes the packet from the cache, passing doFree on, and zeroes its serial slot so a later
	 * get can reuse the number.
	 */
	private void free(SpacePacket packet, boolean doFree)
	{
		int serial = packet.getSerial();
		cache.remove(serial, doFree);
		serialCache.set(serial);
	}

	public String getAuthenticator()
	{
		return authenticator;
	}

	public SpaceChannel getChannel(int channel) throws SpaceException
	{
		return requestChannels.get(channel);
	}

	/**
	 * Builds a channel object without registering it in requestChannels.
	 */
	private SpaceChannel getChannel(int channel, String profile)
			throws SpaceException
	{
		SpaceChannel spaceChannel = new SpaceChannel(channel);
		spaceChannel.setProfile(profile);
		spaceChannel.setServer(this);
		return spaceChannel;
	}

	/**
	 * Opens a new odd-numbered channel by sending a start over channel zero that carries the
	 * authenticator's profile and request, then waits. An error answer is recorded on the channel.
	 * A challenge is answered once, on the new channel, with the authenticator's response. The
	 * channel is returned even when an error was recorded.
	 */
	public SpaceChannel getChannel(SpaceAuthenticator authenticator)
			throws SpaceTimeout, SpaceException
	{
		SpaceChannel channel = getChannel(authenticator.getProfile());
		channel.setStarted(true);
		SpaceResponse response = request(channelZero, channel, true, false,
				authenticator.getRequest(), true, false);
		response.parse();
		if (response.isError())
		{
			channel.setError(response);
		}
		else if (response.isChallenge())
		{
			response = respond(channel, authenticator.getResponse(response));
			response.parse();
			if (response.isError())
			{
				channel.setError(response);
			}
		}
		return channel;
	}

	/**
	 * Synchronized, so concurrent callers never receive the same number.
	 */
	public synchronized SpaceChannel getChannel(String profile)
			throws SpaceException
	{
		nextChannel += 2;
		return getChannel(nextChannel, profile);
	}

	public SpaceChannel getChannelZero()
	{
		return channelZero;
	}

	public SpaceResponse getChannelZeroResponse()
	{
		return channelZeroResponse;
	}

	public String getFeatures()
	{
		return features;
	}

	public String getHost()
	{
		return socket.getHost();
	}

	public InetAddress getInetAddress()
	{
		if (socket == null)
		{
			return null;
		}
		return socket.getInetAddress();
	}

	/**
	 * Falls back to en-us while no greeting has supplied a language.
	 */
	public String getLocalize()
	{
		if (localize == null || localize.length() == 0)
		{
			return "en-us";
		}
		return localize;
	}

	public SpaceLog getLog()
	{
		return log;
	}

	/**
	 * Each entry parsed from the localize value with a space separator is tried in order, and the
	 * first one with a loadable message class wins; i-default is the last resort. lastLocalize is
	 * left at whichever tag supplied the text, and an exception is thrown if even i-default cannot
	 * be loaded.
	 */
	public String getMessage(int code) throws SpaceException
	{
		InvisibleVector list = InvisibleUtil.parse(getLocalize(), " ");
		int size = list.size();
		for (int ii = 0; ii < size; ii++)
		{
			lastLocalize = list.getString(ii);
			SpaceMessage message = SpaceMessageLoad.getClass(lastLocalize);
			if (message != null)
			{
				return message.get(code);
			}
		}
		lastLocalize = "i-default";
		SpaceMessage message = SpaceMessageLoad.getClass(lastLocalize);
		if (message == null)
		{
			throw new SpaceException("SpaceServer: Unable To Localize");
		}
		return message.get(code);
	}

	public int getPort()
	{
		return socket.getPort();
	}

	public String[] getProfiles()
	{
		return profiles;
	}

	/**
	 * Returns null with no socket, and an empty string when the socket reports no address.
	 */
	public String getRemoteAddress()
	{
		if (socket == null)
		{
			return null;
		}
		InetAddress address = socket.getInetAddress();
		if (address == null)
		{
			return "";
		}
		return address.getHostAddress();
	}

	/**
	 * Takes the next completed incoming request, removes it from the cache with doFree false and
	 * frees its serial; returns null when the queue is empty.
	 */
	public SpaceRequest getRequest()
	{
		SpaceRequest request = requestQueue.get();
		if (request != null)
		{
			free(request, false);
			return request;
		}
		return null;
	}

	public void greet() throws SpaceTimeout, SpaceException
	{
		greet(getLocalize());
	}

	public void greet(String localize) throws SpaceTimeout, SpaceException
	{
		StringBuffer content = new StringBuffer();
		content.append("<greeting localize='");
		// A null or empty argument falls back to getLocalize.
		if (localize == null || localize.length() == 0)
		{
			content.append(getLocalize());
		}
		else
		{
			content.append(localize);
		}
		content.append("'/>");
		rsp(channelZero, content.toString(), 0);
	}

	/**
	 * With doSocket false, the socket, request number and thread are kept; serials, cache,
	 * channels, queue, log and greeting data always start fresh. Channel zero is registered as
	 * number 0, and its response is registered under serial 0.
	 */
	private void init(boolean doSocket, int port) throws SpaceException
	{
		if (doSocket)
		{
			socket = new SpaceSocket(port);
		}
		channelZero = getChannel(0, null);
		serialCache = new SpaceSerialCache();
		log = new SpaceLog();
		cache = new SpaceCache();
		channelZeroResponse = new SpaceResponse(channelZero, 0);
		cache.set(0, channelZeroResponse);
		requestChannels = new SpaceChannelCache();
		requestQueue = new SpaceRequestQueue();
		requestChannels.set(0, channelZero);
		profiles = null;
		localize = null;
		features = null;
		authenticator = null;
		nextChannel = -1;
		if (doSocket)
		{
			reqno = 1;
		}
		if (doSocket)
		{
			thread = null;
		}
		// Reapplies the stored debug flag to a newly built socket.
		setDebug(debug);
	}

	/**
	 * The int-message overloads translate msg through getMessage; every overload does nothing when
	 * no log is set.
	 */
	public void log(int priority, int msg) throws SpaceException
	{
		if (log != null)
		{
			log.println(priority, getMessage(msg), null);
		}
	}

	public void log(int priority, int msg, int val) throws SpaceException
	{
		if (log != null)
		{
			log.println(priority, getMessage(msg), val);
		}
	}

	public void log(int priority, int msg, SpacePacket packet)
			throws SpaceException
	{
		if (log != null)
		{
			log.println(priority, getMessage(msg), packet);
		}
	}

	public void log(int priority, String msg) throws SpaceException
	{
		if (log != null)
		{
			log.println(priority, msg, null);
		}
	}

	public void log(int priority, String msg, int val) throws SpaceException
	{
		if (log != null)
		{
			log.println(priority, msg, val);
		}
	}

	public void log(int priority, String msg, SpacePacket packet)
			throws SpaceException
	{
		if (log != null)
		{
			log.println(priority, msg, packet);
		}
	}

	public void parseGreeting(SpaceResponse response) throws SpaceException
	{
		response.parse();
		profiles = response.getProfiles();
		localize = response.getLocalize();
		features = response.getFeatures();
	}

	/**
	 * Frame layout: 'REQ . serial seqno size channel', CRLF, an optional MIME text, CRLF, the
	 * body, then 'END'. For example, serial 3, seqno 0 and a 20-character body on channel 1 give
	 * 'REQ . 3 0 20 1'. Size is the String length of the body. The channel's sequence number then
	 * advances by that length, and the response is cached under the serial so the reader can match
	 * the answer.
	 */
	private SpaceResponse req(SpaceChannel channel, String content)
			throws SpaceTimeout, SpaceException
	{
		StringBuffer header = new StringBuffer();
		header.append("REQ ");
		header.append(". ");
		int serial = serialCache.get();
		header.append(String.valueOf(serial));
		header.append(" ");
		header.append(String.valueOf(channel.getSeqno()));
		header.append(" ");
		header.append(content.length());
		header.append(" ");
		header.append(String.valueOf(channel.getChannel()));
		header.append("\r\n");
		String mime = channel.getMime();
		if (mime != null)
		{
			header.append(mime);
		}
		header.append("\r\n");
		header.append(content);
		header.append("END\r\n");
		socket.write(header.toString());
		channel.setNextSeqno(content.length());
		SpaceResponse response = new SpaceResponse(channel, serial);
		cache.set(serial, response);
		return response;
	}

	/**
	 * Nests the content as start, then profile, then request, each element optional, and sends it
	 * on cmdChannel. A start channel must be odd. The profile element appears only when
	 * outerProfile is set and the start channel has a profile. The request number used is stored
	 * on the response, and it is -1 when no request element is written.
	 */
	private SpaceResponse request(SpaceChannel cmdChannel,
			SpaceChannel startChannel, boolean outerProfile,
			boolean doRequest, String content, boolean toWait,
			boolean doStatus) throws SpaceTimeout, SpaceException
	{
		StringBuffer xml = new StringBuffer();
		if (startChannel != null)
		{
			if ((startChannel.getChannel() & 0x01) != 1)
			{
				throw new SpaceException(
						"SpaceChannel: Channel Must Be Odd Number");
			}
			xml.append("<start number='");
			xml.append(startChannel.getChannel());
			xml.append("'>\r\n");
		}
		String profile = null;
		boolean isProfile = false;
		if (outerProfile)
		{
			if (startChannel != null)
			{
				profile = startChannel.getProfile();
				if (profile != null)
				{
					xml.append("<profile uri='");
					xml.append(profile);
					xml.append("'>\r\n");
					isProfile = true;
				}
			}
		}
		int reqno = -1;
		if (doRequest)
		{
			// Post-increment: if the field is 1, the element reads reqno='1' and the field becomes
			// 2.
			reqno = this.reqno;
			xml.append("<request reqno='");
			xml.append(this.reqno++);
			xml.append("'>\r\n");
		}
		if (content != null)
		{
			xml.append(content);
		}
		if (doRequest)
		{
			xml.append("</request>\r\n");
		}
		if (isProfile)
		{
			xml.append("</profile>\r\n");
		}
		if (startChannel != null)
		{
			xml.append("</start>\r\n");
		}
		SpaceResponse response = req(cmdChannel, xml.toString());
		response.setReqno(reqno);
		if (toWait)
		{
			response = wait(response);
		}
		return response;
	}

	public SpaceResponse request(SpaceChannel channel, String content)
			throws SpaceTimeout, SpaceException
	{
		return request(channel, content, true);
	}

	public SpaceResponse request(SpaceChannel channel, String content,
			boolean doWait) throws SpaceTimeout, SpaceException
	{
		// request wraps content in a request element, whereas respond sends it bare on the same
		// channel.
		return request(channel, null, false, true, content, doWait, false);
	}

	public SpaceResponse respond(SpaceChannel channel, String content)
			throws SpaceTimeout, SpaceException
	{
		return respond(channel, content, true);
	}

	public SpaceResponse respond(SpaceChannel channel, String content,
			boolean doWait) throws SpaceTimeout, SpaceException
	{
		return request(channel, null, false, false, content, doWait, false);
	}

	public void rsp(SpaceChannel channel, String content) throws SpaceTimeout,
			SpaceException
	{
		rsp(channel, content, -1);
	}

	/**
	 * Frame layout: 'RSP . serial seqno size +'. A serial of -1 draws a fresh one from the table.
	 * requestQueue.free receives the serial exactly as passed, and the thread's waiters are woken
	 * afterward, so thread must already be set.
	 */
	public void rsp(SpaceChannel channel, String content, int serial)
			throws SpaceTimeout, SpaceException
	{
		StringBuffer header = new StringBuffer();
		header.append("RSP ");
		header.append(". ");
		if (serial == -1)
		{
			header.append(String.valueOf(serialCache.get()));
		}
		else
		{
			header.append(String.valueOf(serial));
		}
		header.append(" ");
		header.append(String.valueOf(channel.getSeqno()));
		header.append(" ");
		header.append(content.length());
		header.append(" ");
		header.append("+");
		header.append("\r\n");
		String mime = channel.getMime();
		if (mime != null)
		{
			header.append(mime);
		}
		header.append("\r\n");
		header.append(content);
		header.append("END\r\n");
		socket.write(header.toString());
		channel.setNextSeqno(content.length());
		requestQueue.free(serial);
		thread.threadNotifyAll();
	}

	public void setAuthenticator(String authenticator)
	{
		this.authenticator = authenticator;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
		if (socket != null)
		{
			socket.setDebug(debug);
		}
	}

	public void setHost(String host)
	{
		socket.setHost(host);
	}

	public void setLog(SpaceLog log)
	{
		this.log = log;
	}

	public void setPort(int port)
	{
		socket.setPort(port);
	}

	/**
	 * Ignored while no socket exists.
	 */
	public void setTimeout(int timeout) throws SpaceException
	{
		if (socket != null)
		{
			socket.setTimeout(timeout);
		}
	}

	public void setTrace(boolean trace)
	{
		if (thread != null)
		{
			thread.setTrace(trace);
		}
		this.trace = trace;
	}

	/**
	 * Answers a peer's start: registers the channel with its profile and replies on it under the
	 * given serial, for example <profile uri='x' /> for profile x.
	 */
	public SpaceChannel start(int channel, String profile, int serial)
			throws SpaceTimeout, SpaceException
	{
		SpaceChannel spaceChannel = requestChannels.set(channel, profile);
		StringBuffer response = new StringBuffer();
		response.append("<profile uri='");
		response.append(profile);
		response.append("' />");
		rsp(spaceChannel, response.toString(), serial);
		return spaceChannel;
	}

	/**
	 * Same as the other start overload, but with the given response text nested inside the profile
	 * element.
	 */
	public SpaceChannel start(int channel, String profile, int serial,
			String response) throws SpaceTimeout, SpaceException
	{
		SpaceChannel spaceChannel = requestChannels.set(channel, profile);
		StringBuffer buffer = new StringBuffer();
		buffer.append("<profile uri='");
		buffer.append(profile);
		buffer.append("'>");
		buffer.append(response);
		buffer.append("</profile>");
		rsp(spaceChannel, buffer.toString(), serial);
		return spaceChannel;
	}

	public SpaceResponse start(SpaceChannel channel) throws SpaceTimeout,
			SpaceException
	{
		return start(channel, true);
	}

	/**
	 * Asks the peer, over channel zero, to open this channel with its profile; the answer is
	 * parsed only when toWait is set.
	 */
	public SpaceResponse start(SpaceChannel channel, boolean toWait)
			throws SpaceTimeout, SpaceException
	{
		channel.setStarted(true);
		SpaceResponse response = request(channelZero, channel, true, false,
				null, toWait, true);
		if (toWait)
		{
			response.parse();
		}
		return response;
	}

	/**
	 * An interrupt is swallowed, so this simply returns early.
	 */
	public void threadWait(long timeout)
	{
		try
		{
			thread.threadWait(timeout);
		}
		catch (InterruptedException e)
		{
			// ignore
		}
	}

	public void trace()
	{
		if (cache != null)
		{
			cache.trace();
		}
	}

	public SpaceResponse wait(SpaceResponse response) throws SpaceException
	{
		return wait(response, 0L);
	}

	/**
	 * Blocks on the reader thread until the response completes or the connection shuts down; a
	 * positive timeout in ms bounds a single wait, and 0 means no limit. A complete response is
	 * removed from the cache and its serial freed, so the number can be reused.
	 */
	public SpaceResponse wait(SpaceResponse response, long timeout)
			throws SpaceException
	{
		if (thread == null)
		{
			throw new SpaceException("SpaceServer: Thread Not Running");
		}
		if (response == null)
		{
			return null;
		}
		SpaceResponse wait = thread.wait(response, timeout);
		if (wait.isComplete())
		{
			free(wait, false);
		}
		return wait;
	}

}
