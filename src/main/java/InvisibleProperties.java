import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

//  InvisibleProperties
/**
 *
 * The InvisibleProperties class provides a
 * mechanism for reading and loading resource to/from disc-based
 * property files. Properties object access is provided through
 * lightweight set (put) and get methods.
 * To use an InvisibleProperties object, a reference to the object
 * must be instantiated and then loaded with a file.<p>
 *
 */

public class InvisibleProperties extends Properties {

   /**
    * Returns a property using the wrapper for legacy compliance.
    * @param key     key name to get.
    * @see #getProperty
    * @see #put
    * @see #set
    */
    public String get (String key) {
        return getProperty(key);
    }

   /**
    * Load a file into the properties object.
    * @param filename     filename to load into object.
    * @see #set
    * @see #store
    */
    public void load (String filename) throws InvisibleException {
        try {
            FileInputStream stream = new FileInputStream(filename);
            try {
                load(stream);
            }
            finally {
                stream.close();
            }
        }
        catch (FileNotFoundException e) {
            throw new InvisibleException("InvisibleProperties: Missing Properties File: " + filename);
        }
        catch (IOException e) {
            throw new InvisibleException("InvisibleProperties: " + e.toString());
        }
    }

   /**
    * Store an element in a properties object using the wrapper
    * for a legacy put method using a cleaner invoke.
    * @param key     key name.
    * @param value   value to store.
    * @see #put
    * @see #get
    * @see #getProperty
    */
    public void set (String key, String value) {
        put(key, value);
    }

   /**
    * Save properties object to a file.
    * @param filename     filename to save the object to.
    * @param header       header comment written to the file.
    * @see #get
    * @see #getProperty
    * @see #load
    * @see #set
    */
    public void store (String filename, String header) throws InvisibleException {
        try {
            FileOutputStream stream = new FileOutputStream(filename);
            try {
                store(stream, header);
            }
            finally {
                stream.close();
            }
        }
        catch (IOException e) {
            throw new InvisibleException("InvisibleProperties: " + e.toString());
        }
    }

}
