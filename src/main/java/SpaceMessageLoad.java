/**
 * Loads a SpaceMessage by class name built from the localize value, returning null instead of
 * throwing when that class cannot be instantiated.
 */
public class SpaceMessageLoad {

	static public SpaceMessage getClass(String localize) {

		SpaceMessage message = null;
		String suffix;

		try {

			if (localize == null || localize.length() == 0) {
				suffix = "ENUS";
			} else {
				suffix = InvisibleUtil.serp(localize, "-", "").toUpperCase();
			}

			message = (SpaceMessage) InvisibleUtil.getInstance("SpaceMessage"
					+ suffix);

		} catch (InvisibleException e) {
			message = null;
		}

		return (message);
	}

}
