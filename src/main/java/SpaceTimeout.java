/**
 * Checked exception with an optional message, caught separately from SpaceException.
 */
public class SpaceTimeout extends Exception {

public SpaceTimeout() { 
	super();
}

public SpaceTimeout(String message) { 
	super(message); 
}
 	
}
