/**
 * Contract for request handlers, which receive config, profile, request, server and user cache
 * through setters; SpaceModuleThread meets start through Thread.start.
 */
public interface SpaceModule {

	SpaceConfig getConfig();

	String getUser(String name, String token) throws SpaceException;

	void loadUser() throws SpaceException;

	void setConfig(SpaceConfig config);

	void setProfile(SpaceProfile profile);

	void setRequest(SpaceRequest request);

	void setServer(SpaceServer server);

	void setUserCache(SpaceUserCache userCache);

	void start();

}
