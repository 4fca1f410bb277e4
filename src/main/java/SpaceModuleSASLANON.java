/**
 * Handles an anonymous login at channel start: the base64-decoded authenticator must begin with
 * NUL, and the remainder becomes the server's authenticator; any non-start request gets error 550.
 */
public class SpaceModuleSASLANON extends SpaceModuleThread {

	public SpaceModuleSASLANON() {
	}

	public void run() {

		try {

			if (isStart()) {

				String decode = InvisibleBase64.decode(request.getAuthenticator());

				if (!decode.startsWith("\0")) {
					error(501);
				} else {

					String authenticator = decode.substring(1);

					server.setAuthenticator(authenticator);
					start("<blob status='complete' />");

				}

			} else {
				error(550);
			}

		} catch (SpaceTimeout e) {
			fatal(e);
		} catch (SpaceException e) {
			fatal(e);
		}

	}

}
