/*
	A BEEP SASL conversation starter.
	The response to an OTP challenge is computed from the passphrase.
*/

public class SpaceAuthenticatorSasl extends SpaceAuthenticatorCommon implements SpaceAuthenticator {


	public SpaceAuthenticatorSasl(String profile) {
		super(profile);
	}

	public String getRequest() throws SpaceException {
		// Only the first value stored under "authenticator" is used, because settings are appended
		// and looked up by first match; with no such setting the request is empty.
		String id=settings.getString("authenticator");
		if (id != null) {
			return getRequest(id);
		} else {
			return new String("");
		}
	}


	public String getResponse(SpaceResponse chan) throws SpaceException {
		String spass=settings.getString("passphrase");
		String challenge=chan.getChallengeString();
		// With no passphrase or no challenge, no OTP word is computed and an empty response is
		// returned.
		if ( spass == null || spass.length() <= 0 || challenge == null ){
			return new String("");
		}

		// The challenge is "algorithm sequence seed".
		InvisibleVector result=InvisibleUtil.parse(InvisibleBase64.decode(challenge)," ");
		String response=null;
		try {
			// Tokens are read by position, so "md5 99 seed1" gives algorithm md5, sequence 99 and
			// seed seed1; a non-numeric sequence becomes 0.
			String algorithm=result.getString(0);
			String seed=result.getString(2);
			int seq=result.getInt(1);
			response = (new InvisibleOtp(algorithm,spass,seed,seq)).get("word");
		} catch (InvisibleException e) {
			throw new SpaceException("SpaceProfile: "+e.toString());
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new SpaceException("SpaceProfile: Unrecognized Challenge: "+challenge);
		} catch (NullPointerException e) {
			throw new SpaceException("SpaceProfile: Unrecognized Challenge: "+challenge);
		}
			
		// The computed word is Base64-encoded inside a blob element, the same wrapping that
		// getRequest uses.
		StringBuffer sb = new StringBuffer();
		sb.append("<blob>");
		sb.append(InvisibleBase64.encode(response));
		sb.append("</blob>");
		return sb.toString();

	}

}
