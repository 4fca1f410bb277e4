/*
	Base class for profile authentication.
	Holds the profile and the settings, and builds the <blob> request.
*/

public class SpaceAuthenticatorCommon {

	String				profile;
	InvisibleVectorTable	settings	= new InvisibleVectorTable();


	public SpaceAuthenticatorCommon() {
	}


	public SpaceAuthenticatorCommon(String profile) {
		this();
		this.profile=profile;
	}


	public String getProfile () {
			return profile;
	}


	public String getRequest (String id) throws SpaceException {
		StringBuffer sb = new StringBuffer();
		sb.append("<blob>");
		// This is base64 of a NUL followed by id; id "joe" encodes the four bytes 0, 'j', 'o',
		// 'e'.
		sb.append(InvisibleBase64.encode("\0"+id));
		sb.append("</blob>");
		return sb.toString();
	}

	public void set(String key, String value) {
		// This appends, so lookups by key see only the first value set.
		settings.set(key, value);
	}

	public void setProfile(String value) {
		profile=value;
	}

}
