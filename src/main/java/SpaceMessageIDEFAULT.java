/**
 * Returns the same fifteen code texts as SpaceMessageENUS, and null for any other code.
 * SpaceMessageLoad reaches it only through a localize value whose processed suffix is IDEFAULT,
 * since a null or empty value selects ENUS.
 */
public class SpaceMessageIDEFAULT implements SpaceMessage {

	public SpaceMessageIDEFAULT() {
	}

	public String get(int event) {

		if (event == 421) {
			return ("service not available");
		}
		if (event == 450) {
			return ("requested action not taken");
		}
		if (event == 451) {
			return ("requested action aborted");
		}
		if (event == 454) {
			return ("temporary authentication failure");
		}
		if (event == 500) {
			return ("general syntax error");
		}
		// 501 is what SpaceModuleSASLANON and SpaceModuleSASLOTP send when the decoded
		// authenticator lacks a leading NUL.
		if (event == 501) {
			return ("missing NUL separator");
		}
		if (event == 504) {
			return ("parameter not implemented");
		}
		if (event == 530) {
			return ("authentication required");
		}
		if (event == 534) {
			return ("authentication mechanism insufficient");
		}
		if (event == 535) {
			return ("authentication failure");
		}
		if (event == 537) {
			return ("action not authorized for user");
		}
		if (event == 538) {
			return ("authentication mechanism requires encryption");
		}
		if (event == 550) {
			return ("requested action not taken");
		}
		if (event == 553) {
			return ("parameter invalid");
		}
		if (event == 554) {
			return ("transaction failed");
		}

		return (null);
	}

}
