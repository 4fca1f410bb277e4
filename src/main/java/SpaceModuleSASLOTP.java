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

					if (mechanism == null || algorithm == null || sequence == null || seed == null) {

						error(535);

					} else {

						StringBuffer temp = new StringBuffer();

						temp.append(mechanism);
						temp.append("-");
						temp.append(algorithm);
						temp.append(" ");
						temp.append(sequence);
						temp.append(" ");
						temp.append(seed);
						temp.append(" ext");

						StringBuffer blob = new StringBuffer();

						blob.append("<blob>");
						blob.append(InvisibleBase64.encode(temp.toString()));
						blob.append("</blob>");

						start(blob.toString());

						String otp_240 = getUser(authenticator, "key");

						setOnStartChannel("authenticator", authenticator);
						setOnStartChannel("saslotpkey", otp_240);

						log("authenticate " + authenticator);

					}

				}

			} else if (request.isChallengeResponse()) {

				String blob = InvisibleBase64.decode(request.getChallengeResponseString());
				String hex_56A;
				String hex_240;

				InvisibleOtp otp = new InvisibleOtp();

				otp.set(blob);

				hex_56A = otp.get("hex");
				hex_240 = hex_56A.substring(4);
				hex_56A = get("saslotpkey");

				if (hex_56A == null || !hex_56A.equalsIgnoreCase(hex_240)) {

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
