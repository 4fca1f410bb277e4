/**
 * Instantiates the class SpaceModule plus a suffix, using "System" verbatim and otherwise the name
 * after InvisibleUtil.serp with "-" and "", upper-cased; a failed load becomes a SpaceException.
 */
public class SpaceModuleLoad {

	static public SpaceModule getClass(String name) throws SpaceException {

		SpaceModule module = null;
		String suffix;

		try {

			if (name.equals("System")) {
				suffix = name;
			} else {
				suffix = InvisibleUtil.serp(name, "-", "").toUpperCase();
			}

			module = (SpaceModule) InvisibleUtil.getInstance("SpaceModule"
					+ suffix);

		} catch (InvisibleException e) {
			throw (new SpaceException("SpaceModuleLoad: Unknown Module: "
					+ name));
		}

		return (module);
	}

}
