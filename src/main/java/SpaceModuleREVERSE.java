/**
 * Answers a start with an empty reply and each later request with its text reversed, e.g. "abc"
 * becomes "cba".
 */
public class SpaceModuleREVERSE extends SpaceModuleThread {

	public SpaceModuleREVERSE() {
	}

	public void run() {

		try {

			if (isStart()) {

				start("");

			} else {

				respond((new StringBuffer(request.toString())).reverse().toString());
				log("reverse request complete");
			}

		} catch (SpaceTimeout e) {
			fatal(e);
		} catch (SpaceException e) {
			fatal(e);
		}

	}

}
