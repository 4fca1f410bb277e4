import java.util.Enumeration;
import java.util.Hashtable;

//  InvisibleHashtable
/**
 * The InvisibleHashtable class is a very simple wrapper for Java
 * builtin HashTable object and a one of the core methods for putting
 * data into the Invisible environment. InvisibleHashtable defines some
 * methods not included in the normal JDK to adapt the Hashtable API
 * to suit the sytem's needs by providing a cleaner interface to the
 * inherited methods and doesn't (in some cases it does also) throw
 * errors on null parameters when a more graceful exit is called for.
 * As a HashTable, the internal object must always be a Vector or
 * String object. Placing other objects into an InvisibleHashtable
 * is not recommended and may result in undefined behavior.
 *
 */

public class InvisibleHashtable extends Hashtable {

   /**
    * Removes all hashtable elements.
    * @see #clear
    */
     public void clear () {
        for (Enumeration enumeration = keys() ; enumeration.hasMoreElements() ;)
            remove(enumeration.nextElement());
    }


   /**
    * Returns an element using an InvisibleHashtable reference.
    * Unlike the JDK get method, no checking is done: for
    * performance reasons, the user must be familiar with the
    * InvisibleHashtable being used.
    * @param key     key method passed.
    * @see #get(Object)
    * @see #set(Object, Object)
    */
     public Object getHashtableElement (Object key) {
        return get(key);
    }


   /**
    * Returns an InvisibleVector of keys in hashtable.
    * @see #getKeysEndsWith
    * @see #getKeysIncludesString
    * @see #getKeysStartsWith
    */
     public InvisibleVector getKeys () {
       InvisibleVector     vector = new InvisibleVector();
        for (Enumeration enumeration = keys() ; enumeration.hasMoreElements() ;)
            vector.addElement(enumeration.nextElement());
        return vector;
    }


   /**
    * Returns an InvisibleVector of keys in hashtable that
    * ends with supplied string.
    * @param endstring     string key paramater.
    * @see #getKeys
    * @see #getKeysIncludesString
    * @see #getKeysStartsWith
    * @see #set(Object, Object)
    */
     public InvisibleVector getKeysEndsWith (String endstring) {
       InvisibleVector     vector = new InvisibleVector();
        String      key;
        for (Enumeration enumeration = keys() ; enumeration.hasMoreElements() ;) {
            key = (String) enumeration.nextElement();
            if (key.endsWith(endstring))
                vector.addElement(key);
        }
        return vector;
    }


   /**
    * Returns an InvisibleVector of keys in hashtable that
    * includes supplied string.
    * @param includestring     string key paramater.
    * @see #getKeys
    * @see #getKeysEndsWith
    * @see #getKeysStartsWith
    * @see #set(Object, Object)
    */
     public InvisibleVector getKeysIncludesString (String includestring) {
       InvisibleVector     vector = new InvisibleVector();
        String      key;
        for (Enumeration enumeration = keys() ; enumeration.hasMoreElements() ;) {
            key = (String) enumeration.nextElement();
            if (key.indexOf(includestring) != -1)
                vector.addElement(key);
        }
        return vector;
    }


   /**
    * Returns an InvisibleVector of keys in hashtable that
    * start with supplied string.
    * @param startstring     string start of key paramater.
    * @see #getKeysEndsWith
    * @see #getKeys
    * @see #getKeysIncludesString
    * @see #set(Object, Object)
    */
     public InvisibleVector getKeysStartsWith (String startstring) {
       InvisibleVector     vector      = new InvisibleVector();
        String      key;
        for (Enumeration enumeration = keys() ; enumeration.hasMoreElements() ;) {
            key = (String) enumeration.nextElement();
            if (key.startsWith(startstring))
                vector.addElement(key);
        }
        return vector;
    }


   /**
    * Return string value of specified key.
    * @param key     key element.
    * @see #get(Object)
    * @see #setString
    */
     public String getString (String key) {
        if (key == null)
            return null;
        return (String) get(key);
    }


   /**
    * Returns the values of the hashtable in an InvisibleVector.
    * @see #get(Object)
    * @see #setString
    */
     public InvisibleVector getVector () {
       InvisibleVector keys = getKeys();
       InvisibleVector     vector = new InvisibleVector();
        int        size = keys.size();
        for (int i = 0; i < size; i++)
            vector.set(get(keys.getString(i)));
        return vector;
    }


   /**
    * Puts data using HashTable method.
    * @param key     key path.
    * @param data    data to add to hashtable.
    * @see #getHashtableElement
    * @see #setHashtableElement
    * @see #setString
    */
     public Object set (Object key, Object data) {
        return put(key, data);
    }


   /**
    * Puts data using HashTable method.
    * @param key     key path.
    * @param data    data to add to hashtable.
    * @see #getHashtableElement
    * @see #setString
    */
     public Object setHashtableElement (Object key, Object data) {
        return put(key, data);
    }


   /**
    * Puts String data using HashTable method; a null value is
    * stored as a zero length string.
    * @param key     key path.
    * @param data    data to add to hashtable.
    * @see #getHashtableElement
    * @see #set
    * @see #setHashtableElement
    */
     public Object setString (Object key, String data) {
        if (data == null)
            return put(key, "");
        else
            return put(key, data);
    }

}
