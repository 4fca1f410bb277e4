/*
	Interface for end user authentication on a profile.
	The class SpaceAuthenticatorCommon
	is used for defining blob authentication (BEEP/SASL).
*/

public interface SpaceAuthenticator {

	public String getProfile() throws SpaceException;
	
	public String getRequest() throws SpaceException;

	public String getResponse(SpaceResponse response) throws SpaceException;

	/**
	 * Repeated keys are appended, not replaced; the classes here read the first value.
	 */
	public void set(String key, String value);

}
