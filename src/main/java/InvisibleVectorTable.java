/*
	A table of parallel key and object vectors sharing one index.
	The methods assume that they will only be called with appropriate types and that the caller
	will not try to creep around in the vectors themselves.
	The semantics share things with the map-like Hashtables and row oriented vectors.
*/

public class InvisibleVectorTable {

	/**
	 * Both vectors always have the same length, and the key at index i pairs with the object at
	 * index i. Every mutator below changes both together.
	 */
	protected InvisibleVector tableKey	 	= new InvisibleVector();
	protected InvisibleVector tableObject	= new InvisibleVector();

	public InvisibleVectorTable() {
	}

/*
	Search the key vector for a string. If found return the integer index. If not found return -1.
*/
	public synchronized int find (String key) {
		return tableKey.find(key);
	}


/*
	Swap the position of two key-value pairs.
*/
	public synchronized void flip (int p1, int p2) {
		tableKey.flip(p1,p2);
		tableObject.flip(p1,p2);
		return;
	}


/*
	Accessors. Take a zero based index.
*/
	public Object get (int index) {
		return getObject(index);
	}


/*
	Get the first object with a particular key. Return null if not found.
*/
	public synchronized Object get (String key) {
		int pos=0;
		// Only the first matching key counts. Later pairs with the same key are reached through
		// getVector.
		if ( (pos = tableKey.find(key)) == -1) return null;
		return tableObject.elementAt(pos);
	}


/*
	Accessor. Return an object from the key table. Cast to a string.
*/
	public String getKey (int index) {
		return (String) tableKey.elementAt(index);
	}


/*
	Accessor. Return a vector.
	Can be used to select on the string keys and then pull out parallel objects.
*/
	public InvisibleVector getKeys () {
		// This is the live key vector, not a copy. Adding or removing through it breaks the
		// pairing with tableObject.
		return tableKey;
	}


/*
	Accessor. Return an object from the value table.
*/
	public Object getObject (int index) {
		return tableObject.elementAt(index);
	}


/*
	Accessor. Return an object from the vector. Cast to a string.
*/
	public String getString (int index) {
		return (String) tableObject.elementAt(index);
	}


/*
	Accessor. Get first object and cast to string.
*/
	public String getString (String key) {
		return (String) get(key);
	}


/*
	Accessor. Return a the key vector.
*/
	public InvisibleVector getTableKey () {
		return tableKey;
	}


/*
	Accessor. Return a the object vector.
	Can be used to select on the string keys and then pull out parallel objects.
*/
	public InvisibleVector getTableObject () {
		return tableObject;
	}


/*
	Accessor. Return a vector selected by key matches. A null if no match even if the list has at least one entry.
*/
	public synchronized InvisibleVector getVector (String key) {
		InvisibleVector vector = null;
		int upper = tableKey.size();
		for (int i=0; i<upper; i++) {
			// Stored keys must be non-null Strings; a null key here throws NullPointerException.
			if ( ((String) tableKey.elementAt(i)).equals(key) ) {
				// make it available on the first actual match
				if (vector == null) vector = new InvisibleVector();
				vector.addElement(tableObject.elementAt(i));
			}
		}
		return vector;
	}


/*
	Transfer all strings into a hashtable.
*/
	public void hashput (InvisibleHashtable hash) {
		hashput(hash, false);
		return;
	}


/*
	Transfer all strings into a hashtable.
		May be done for encoding. Only string objects are transferred.
*/
	public void hashput (InvisibleHashtable hash, boolean encode) {
		int upper = tableKey.size();
		for (int i=0; i<upper; i++) {
			Object o = tableObject.elementAt(i);
			// Only objects whose class is exactly String are copied and others are skipped. A null
			// object throws here.
			if ( o.getClass().getName().equals( "java.lang.String" ) ) {
				String key = (String) tableKey.elementAt(i);
				if(encode) hash.set( key, InvisibleUtil.hashstring( (String) o, hash, true) );
				else hash.set(key,(String) o);
			}
		}
		return;
	}


/*
	Insert an object into a key-value vector pair.
	Use 0 as the insertion index.
*/
	public synchronized void insert (String key, Object value) {
		// Inserting at the front makes this pair the one get(key) returns, ahead of older pairs
		// with the same key.
		insert(key,value,0);
		return;
	}


/*
	Insert an object into a key-value vector pair.
*/
	public synchronized void insert (String key, Object value, int index) {
		tableKey.insertElementAt(key, index);
		tableObject.insertElementAt(value, index);
		return;
	}


/*
	Remove all values with a matching key.
	Works from the highest index on down so as not to shift results.
*/
	public synchronized void remove (String key) {
		// Descending order keeps unvisited indices fixed. Going upward with keys [a,a], the second
		// a would shift to index 0 and be skipped.
		for (int i=tableKey.size()-1; i>=0; i--) {
			if ( ((String) tableKey.elementAt(i)).equals(key) ) {
				tableKey.removeElementAt(i);
				tableObject.removeElementAt(i);
			}
		}
		return;
	}

/*
	Remove everything.
*/
	public synchronized void removeAll () {
		tableKey.removeAllElements();
		tableObject.removeAllElements();
		return;
	}


/*
	Set a value and a key on the end.
*/
	public synchronized void set (String key, Object value) {
		tableKey.addElement(key);
		tableObject.addElement(value);
		return;
	}


/*
	Replace the value of the first matching key, or add the pair on the end.
*/
	public synchronized void setUnique (String key, Object value) {
		int pos;
		if ( (pos=tableKey.find(key)) == -1) {
			set(key,value);
			return;
		}
		// Only the first matching pair is replaced; later duplicates keep their values.
		tableObject.setElementAt(value, pos);
		return;
	}


/*
	Size the table.
*/
	public int size () {
		// This is the pair count only because both vectors share one length.
		return tableKey.size();
	}


}
