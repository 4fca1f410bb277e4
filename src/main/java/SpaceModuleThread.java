/**
 * Base class for request handlers, which expects server, request, profile, config and user cache
 * to be injected through the setters before run. A subclass's run replies through respond, error
 * or start(String), each addressed by the request's channel element and serial. Channel parameters
 * carry state across requests, on the request's own channel, the start channel or channel zero.
 * start(String) sends a start reply, while the inherited Thread.start launches run.
 */
public class SpaceModuleThread extends Thread implements SpaceModule {

	protected SpaceConfig config;
	protected SpaceUserCache userCache;
	protected SpaceProfile profile;
	protected SpaceServer server;
	protected SpaceRequest request;

	public SpaceModuleThread() {
	}

	// -- method

	public void error(int event) throws SpaceTimeout, SpaceException {

		// The error is sent before it is logged, so a failed send leaves no log line.
		server.error(request.getChannelElement(), event, request.getSerial());
		server.log(SpaceLog.error, event, request);

	}

	// -- description

	public void error(int event, String description) throws SpaceTimeout,
			SpaceException {

		server.error(request.getChannelElement(), event, description,
				request.getSerial());
		server.log(SpaceLog.error, description, request);

	}

	// -- event exception

	public void fatal(Exception e) {

		// A failure while logging is ignored, since fatal is called from catch blocks in run and
		// must not throw.
		try {
			server.log(SpaceLog.fatal, e.toString(), request);
		} catch (SpaceException s) {
		}

	}

	// -- private

	private String get(int channel, String name) throws SpaceException {

		SpaceChannel spaceChannel = server.getChannel(channel);

		// A channel number that is not open throws rather than returning null, unlike get(String),
		// which reads the request's own channel.
		if (spaceChannel == null) {
			throw (new SpaceException(
					"SpaceModuleThread: Channel Not Open: " + channel));
		}

		return (spaceChannel.getParameter(name));
	}

	// -- name

	public String get(String name) {

		return request.getChannelElement().getParameter(name);
	}

	// -- channel

	public SpaceChannel getChannel() {

		return request.getChannelElement();
	}

	// -- value

	public SpaceConfig getConfig() {

		return (config);
	}

	// -- channel

	public String getFromChannelZero(String name) throws SpaceException {

		return (get(0, name));
	}

	public String getFromStartChannel(String name) throws SpaceException {

		return (get(request.getStartChannel(), name));
	}

	// -- value

	public int getSerial() {

		return request.getSerial();
	}

	// -- name

	public String getUser(String authenticator, String name) {
		// Reads field name from the authentication section of the user's cache entry;
		// SpaceModuleSASLOTP treats a null result as a failed login.
		return userCache.get(authenticator, "authentication", name);
	}

	// -- value

	public SpaceUserCache getUserCache() {

		return (userCache);
	}

	public boolean isStart() throws SpaceException {

		return request.isStart();
	}

	public void loadUser() throws SpaceException {

		// Loads only while the cache is empty, so later calls reuse the entries already loaded.
		if (userCache.size() == 0) {
			userCache.load(config, profile);
		}

	}

	// -- event

	public void log(int level, String event) throws SpaceException {

		server.log(level, event, request);

	}

	// -- event info

	public void log(String event) throws SpaceException {

		server.log(SpaceLog.info, event, request);

	}

	// -- text

	public void respond(String text) throws SpaceTimeout, SpaceException {

		server.rsp(request.getChannelElement(), text, request.getSerial());

	}

	/**
	 * Does nothing; subclasses override it with their request handling.
	 */
	public void run() {
	}

	// -- private

	private void set(int channel, String name, String value)
			throws SpaceException {

		SpaceChannel spaceChannel = server.getChannel(channel);

		if (spaceChannel == null) {
			throw (new SpaceException(
					"SpaceModuleThread: Channel Not Open: " + channel));
		}

		spaceChannel.setParameter(name, value);
	}

	// -- name value

	public void set(String name, String value) {

		request.getChannelElement().setParameter(name, value);
	}

	// -- config

	public void setConfig(SpaceConfig config) {

		this.config = config;
	}

	// -- channel

	public void setOnChannelZero(String name, String value)
			throws SpaceException {

		set(0, name, value);
	}

	public void setOnStartChannel(String name, String value)
			throws SpaceException {

		set(request.getStartChannel(), name, value);
	}

	// -- profile handler

	public void setProfile(SpaceProfile profile) {

		this.profile = profile;
	}

	// -- request handler

	public void setRequest(SpaceRequest request) {

		this.request = request;
	}

	// -- server handler

	public void setServer(SpaceServer server) {

		this.server = server;
	}

	// -- cache

	public void setUserCache(SpaceUserCache userCache) {
		this.userCache = userCache;
	}

	// -- xml

	public void start(String xml) throws SpaceTimeout, SpaceException {

		// Sends the start reply on the start channel with the start profile; this differs from
		// Thread.start, which launches run.
		server.start(request.getStartChannel(), request
				.getStartProfile(), request.getSerial(), xml);

	}

}
