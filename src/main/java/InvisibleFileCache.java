import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

//  InvisibleFileCache
/**
 *
 * The InvisibleFileCache class provides a
 * mechanism for loading disc-based file resources synchronously into
 * a cache for retreival by keywords.<p>
 *
 * The InvisibleFileCache may be used to cache static HTTP resources
 * so that frequenctly accessed data is loaded into memory. If a
 * document changes, it is only necessary to clear the cache 
 * to force the reload of the data.<p>
 *
 * Because an InvisibleFileCache is a HashTable, it inherits the benefits
 * of the native Java implementation (synchronicity, thread-safety, etc.).
 * InvisibleFileCache is highly memory-dependent.<p>
 *
 * If the cache is inactive on a get request, no data will
 * be loaded into the cache, however the disc file will still be
 * loaded into memory as a local return object.<p>
 *
 * The debug flag defaults to true; while it is set, cache hits and
 * file loads are reported on standard error.<p>
 *
 */

public class InvisibleFileCache extends InvisibleHashtable {

    /**  Sets the InvisibleFileCache active state. */
     public void setActive(boolean active) {
        this.active = active;
    }
    /**  Returns an InvisibleFileCache's active state. */
     public boolean getActive() {
        return active;
    }

    /**  Sets the InvisibleFileCache debug state. */
     public void setDebug(boolean debug) {
        this.debug = debug;
    }
    /**  Returns an InvisibleFileCache's debug state. */
     public boolean getDebug() {
        return debug;
    }

    /**
    * Create an InvisibleFileCache object with a default
    * active state of false and debug state true.
    */
     public InvisibleFileCache () {
        setActive(false);
        setDebug(true);
    }
   /**
    * Returns string data not loading contents of file from disc.
    * This is provided to support performance optimization in calling
    * program.  Returns null if key is not found in cache. No
    * messages are sent to standard error.  Method ignores active
    * state and can therefore be used when cache is not active.<p>
    *
    * @param key     the key to identify the file resource.
    * @see #get(String, String, boolean, String)
    * @see #remove
    * @see #removeAll
    */
     public String get (String key) {
        return (String) super.get(key);
    }

   /**
    * Read a file contents into the cache if the cache is active,
    * or will load it to a local string if the cache is not active.
    * Numerous conditions can cause the exception (or a null return
    * if throwError is false).<p>
    *
    * Data already held in the cache for a key is returned
    * whether or not the cache is currently active.<p>
    *
    * @param key        the key reference to uniquely identify file.
    * @param pathname   relative location of file.
    * @param throwError set on to throw error, false for null return.
    * @see #get(String)
    * @see #remove
    * @see #removeAll
    */
     public String get (String key, String pathname, boolean throwError)
        throws InvisibleException, IOException {
        return get(key, pathname, throwError, null);
    }

   /**
    * Read a file contents into the cache if the cache is active,
    * or will load it to a local string if the cache is not active.
    * Numerous conditions can cause the exception (or a null return
    * if throwError is false).<p>
    *
    * Data already held in the cache for a key is returned
    * whether or not the cache is currently active.<p>
    *
    * @param key          the key reference to uniquely identify file.
    * @param pathname     relative location of file.
    * @param throwError   set on to throw error, false for null return.
    * @param separator    line record separator (null for system dependent)
    * @see #get(String)
    * @see #remove
    * @see #removeAll
    */
     public String get (String key, String pathname, boolean throwError, String separator)
        throws InvisibleException, IOException {
        if (key == null) {
            if (throwError)
                throw new InvisibleException ("InvisibleFileCache: Null Key");
            else
                return null;
        }
        String line = (String) super.get(key);
        if (line != null) {
            if (debug)
                System.err.println("Cached: " + key);
            return line;
        }
        else if (pathname == null) {
            if (throwError)
                throw new InvisibleException ("InvisibleFileCache: Null Pathname");
            else
                return null;
        }
        try {
             FileInputStream       file    = new FileInputStream(pathname);
             BufferedReader        stream  = new BufferedReader(new InputStreamReader(file));
            if (separator == null)
                separator = System.getProperty("line.separator");
             String          record  = null;
             StringBuffer    buffer  = new StringBuffer();
            while ((record = stream.readLine()) != null) {
                buffer.append(record);
                buffer.append(separator);
            }
            stream.close();
            file.close();
            line = buffer.toString();
            if (active)
                set(key, line);
            if (debug)
                System.err.println("Load: " + key + ":" + pathname);
        }
        catch (FileNotFoundException e) {
            line = new String();
            // only a missing file that is not an error is kept, as empty, in the cache
            if (active && !throwError)
                set(key, line);
            if (throwError)
                throw new InvisibleException ("InvisibleFileCache: FileNotFoundException: " + key + ":" + pathname);
            else
                return line;
        }
        return line;
    }

   /**
    * Removes an element using the wrapper for legacy compliance.
    * @param key        key value to remove.
    * @see #get(String)
    * @see #get(String, String, boolean)
    * @see #get(String, String, boolean, String)
    * @see #removeAll
    */
     public void remove (String key) {
        super.remove(key);
    }

   /**
    * Removes all elements using the wrapper for legacy compliance.
    * @see #get(String)
    * @see #get(String, String, boolean)
    * @see #get(String, String, boolean, String)
    * @see #remove
    */
     public void removeAll () {
        clear();
    }

   //  PRIVATE

    boolean active;
    boolean debug;

}
