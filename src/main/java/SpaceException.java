/**
 * Checked exception for protocol, configuration and module-loading failures.
 */
public class SpaceException extends Exception {

	public SpaceException() {
		super();
	}

	public SpaceException(String s) {
		super(s);
	}

}
