/**
 * Answers a start with an empty reply; afterwards echoes requests when the profile URI ends in
 * ECHO, returns "<null />" for SINK, and sends error 550 otherwise.
 */
public class SpaceModuleNULL extends SpaceModuleThread {

	public SpaceModuleNULL() {
	}

	public void run() {

		try {

			if (isStart()) {

				start("");

			} else {

				String uri = profile.getUri();

				if (uri.endsWith("ECHO")) {
					respond(request.toString());
				} else if (uri.endsWith("SINK")) {
					respond("<null />");
				} else {
					error(550);
				}

			}

		} catch (SpaceTimeout e) {
			fatal(e);
		} catch (SpaceException e) {
			fatal(e);
		}

	}

}
