/**
 * Runs a two-step one-time-password login. At channel start it looks up the user's mechanism,
 * algorithm, sequence, seed and key in the user cache, sends the challenge as a base64 blob in the
 * start reply, and saves the authenticator and key on the start channel. A later
 * challenge-response request is checked against the saslotpkey parameter of its channel, and on a
 * match the authenticator is set on the server and on channel zero.
 */
public class SpaceModuleSASLOTP extends SpaceModuleThread {

	public SpaceModuleSASLOTP() {
	}

	public void run() {

		try {

			if (isStart()) {

				String decode = InvisibleBase64.decode(request.getAuthenticator());

				if (!decode.startsWith("\0")) {
					error(501);
				} else {

					String authenticator = decode.substring(1);

					loadUser();

					String mechanism = getUser(authenticator, "mechanism");
					String algorithm = getUser(authenticator, "algorithm");
					String sequence = getUser(authenticator, "sequence");
					String seed = getUser(authenticator, "seed");

					// Any of the four fields missing from the cache fails the login with 535.
					if (mechanism == null || algorithm == null || sequence == null || seed == null) {

						error(535);

					} else {

						StringBuffer challenge = new StringBuffer();

						challenge.append(mechanism);
						challenge.append("-");
						challenge.append(algorithm);
						challenge.append(" ");
						challenge.append(sequence);
						challenge.append(" ");
						challenge.append(seed);
						// e.g. mechanism M, algorithm A, sequence 5 and seed S give "M-A 5 S ext".
						challenge.append(" ext");

						StringBuffer blob = new StringBuffer();

						blob.append("<blob>");
						blob.append(InvisibleBase64.encode(challenge.toString()));
						blob.append("</blob>");

						start(blob.toString());

						String key = getUser(authenticator, "key");

						setOnStartChannel("authenticator", authenticator);
						setOnStartChannel("saslotpkey", key);

						log("authenticate " + authenticator);

					}

				}

			} else if (request.isChallengeResponse()) {

				String blob = InvisibleBase64.decode(request.getChallengeResponseString());

				InvisibleOtp otp = new InvisibleOtp();

				otp.set(blob);

				// Same hex form, first four characters dropped, as SpaceKeyOtp prints; it is
				// compared ignoring case.
				String answer = otp.get("hex").substring(4);
				String key = get("saslotpkey");

				if (key == null || !key.equalsIgnoreCase(answer)) {

					error(535);

				} else {

					String authenticator = get("authenticator");

					server.setAuthenticator(authenticator);
					setOnChannelZero("authenticator", authenticator);

					respond("<blob status='complete' />");
					log("logon successful");

				}

			} else {
				error(550);
			}

		} catch (SpaceTimeout e) {
			fatal(e);
		} catch (SpaceException e) {
			fatal(e);
		} catch (InvisibleException e) {
			fatal(e);
		}

	}

}
