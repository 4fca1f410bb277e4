public class SpaceMessageLoad {

	static public SpaceMessage getClass(String localize) {

		SpaceMessage message = null;
		String temp;

		try {

			if (localize == null || localize.length() == 0) {
				temp = "ENUS";
			} else {
				temp = InvisibleUtil.serp(localize, "-", "").toUpperCase();
			}

			message = (SpaceMessage) InvisibleUtil.getInstance("SpaceMessage"
					+ temp);

		} catch (InvisibleException e) {
			message = null;
		}

		return (message);
	}

}
