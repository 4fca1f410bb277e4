import java.io.File;

/**
 * Property store whose keys are prefixed with username, authenticator and property class.
 */
public class SpaceUserCache extends InvisibleProperties {

	String authenticator, propertyClass;
	
	/**
	 * Retrieve the value for the given name using the current authenticator and property class
	 */
	public String get(String name) { 
		// Uses both current fields; if a setter was never called, StringBuffer appends "null" into
		// the key.
		return super.get(getName(authenticator, propertyClass, name)); 
	}

	/**
	 * Retrieve the value for the given property class and name using the current authenticator
	 * 		
	 * @param propertyClass
	 * @param name
	 */
	public String get(String propertyClass, String name) { 
		return super.get(getName(authenticator, propertyClass, name)); 
	}
	
	/**
	 * Retrieve the value associated with the given name
	 *
	 * @param authenticator
	 * @param propertyClass
	 * @param name
	 */
	public String get(String authenticator, String propertyClass, String name) { 
		return super.get(getName(authenticator, propertyClass, name)); 
	}

	/**
	 * Build the cache key for the given authenticator, class and name
	 * 
	 * @param authenticator
	 * @param propertyClass
	 * @param name
	 */
	private String getName(String authenticator, String propertyClass, String name) {
		// Example: authenticator "ldap", class "contact" and name "email" give
		// "username.ldap.contact.email". Parts are joined without escaping.
		StringBuffer temp= new StringBuffer(); 
		
		temp.append("username."); 
		temp.append(authenticator); 
		temp.append(".");
		temp.append(propertyClass); 
		temp.append(".");
		temp.append(name); 
		return temp.toString();
	}
	
	/**
	 * Generate the pathname of the file for a given profile
	 * 
	 * @param config
	 * @return profile pathname
	 */
	private String getPathname(SpaceConfig config, SpaceProfile profile) {
		// authDirectory and port are joined with no separator: "/home", "users" and "80" give
		// "/home/users80.properties" where the separator is "/".
		StringBuffer temp= new StringBuffer();
		temp.append(config.get("homeDirectory")); 
		temp.append(File.separator); 
		temp.append(profile.get("authDirectory")); 
		temp.append(config.get("port")); 
		temp.append(".properties");
		return temp.toString();
	}
	
	/**
	 * Load username properties from the profile's auth directory
	 * 
	 * @param config
	 * @param profile
	 * @throws SpaceException
	 */
	public void load(SpaceConfig config, SpaceProfile profile) throws SpaceException { 
		try {
			load(getPathname(config, profile));
		}
		catch (InvisibleException e) {
			// Only the text of the cause is carried into the new exception.
			throw new SpaceException("SpaceUserCache: " + e.toString());
		}
	}

	public void set(String name, String value) { 
		super.set(getName(authenticator, propertyClass, name), value);
	}

	public void set(String propertyClass, String name, String value) { 
		super.set(getName(authenticator, propertyClass, name), value);
	}
	
	public void set(String authenticator, String propertyClass, String name, String value) { 
		super.set(getName(authenticator, propertyClass, name), value);
	}
	
	/**
	 * Set the authenticator name 
	 * 
	 * @param authenticator
	 */
	public void setAuthenticator(String authenticator) { 
		this.authenticator= authenticator; 
	}
	
	/**
	 * Set the username property class
	 * 
	 * @param propertyClass
	 */
	public void setPropertyClass(String propertyClass) { 
		this.propertyClass= propertyClass; 
	}
	
	public void store(SpaceConfig config, SpaceProfile profile) throws SpaceException { 
		try {
			// Writes to the same path that load reads for this config and profile.
			store(getPathname(config, profile), "Bxxd Usernames");
		}
		catch (InvisibleException e) {
			throw new SpaceException("SpaceUserCache: " + e.toString());
		}
	}
}
