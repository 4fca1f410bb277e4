public class SpaceModuleLoad {

	static public SpaceModule getClass(String localize) throws SpaceException {

		SpaceModule module = null;
		String temp;

		try {

			if (localize.equals("System")) {
				temp = localize;
			} else {
				temp = InvisibleUtil.serp(localize, "-", "").toUpperCase();
			}

			module = (SpaceModule) InvisibleUtil.getInstance("SpaceModule"
					+ temp);

		} catch (InvisibleException e) {
			throw (new SpaceException("SpaceModuleLoad: Unknown Module: "
					+ localize));
		}

		return (module);
	}

}
