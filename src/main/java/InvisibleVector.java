import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/*
	Java-space oriented methods for accessing a vector.
*/

public class InvisibleVector extends Vector {

	public InvisibleVector () {
	}

/*
	Find the first occurrence of the Vector anywhere in the search Vector. 
*/
	public int find (InvisibleVector search) {
		// A null or empty search vector finds nothing, and so does one with no element present
		// here.
		if (search == null) return -1;
		if (search.size() == 0) return -1;
		int end = search.size();
		// Returns the index here of the first element of search that occurs here, trying search's
		// elements in order. For example, search [x,y] against [y,x] gives 1, the index of x.
		for (int i=0; i<end; i++) {
			int u = find(search.getString(i));
			if (u != -1) return u;
		}
		return -1;
	}

/*
	Find a string. Return an integer index or -1.
*/
	public int find (String value) {
		if (value == null) return -1;
		int end = size();
		for (int i=0; i<end; i++) {
			// Every element must be a String; any other type throws ClassCastException here.
			if ( ((String) elementAt(i)).equals(value) ) return i;
		}
		return -1;
	}

/*
	Swap the position of two values.
*/
	public void flip (int p1, int p2) {
		// The first value is held aside because the next line overwrites it.
		Object o1=elementAt(p1);
		setElementAt(elementAt(p2), p1);
		setElementAt(o1, p2);
		return;
	}


/*
	Accessor.
*/
	public Object get (int index) {
		return elementAt(index);
	}


/*
	Accessor. Return a string element as an integer, or 0 if it is not a number.
*/
	public int getInt (int index) {
		try {
			// Non-numeric text, including a null element, yields 0, so 0 cannot be told apart from
			// a stored "0".
			return Integer.parseInt(getString(index));
		} catch (NumberFormatException e) {
			return 0;
		}
	}


/*
	Accessor. Return a string element as a long, or 0 if it is not a number.
*/
	public long getLong (int index) {
		try {
			return Long.parseLong(getString(index));
		} catch (NumberFormatException e) {
			return 0L;
		}
	}


/*
	Concatenate the contents with a <br> after each element.
*/
	public String getMessage () {
		return getMessage("<br>");
	}


/*
	Concatenate any contents of a Vector and return a string.
*/
	public String getMessage (String sep) {
		int size=size();
		if (size == 0) return new String("");
		StringBuffer line = new StringBuffer();
		for (int i=0; i<size; i++) {
			line.append(getString(i));
			// The separator follows every element, the last included: ["a","b"] with "," gives
			// "a,b,".
			line.append(sep);
		}
		return line.toString();
	}


/*
	Concatenate the contents with an end of line after each element.
*/
	public String getMessageText () {
		return getMessage("\n");
	}


/*
	Accessor. Return an element as a string.
*/
	public String getString (int index) {
		return (String) elementAt(index);
	}

/*
	Add an object to the end of the vector.
*/
	public void put (Object value) {
		addElement(value);
		return;
	}

/*
	Add an object to the end of the vector.
*/
	public void set (Object value) {
		addElement(value);
		return;
	}


/*
	Set an object at an index.
*/
	public void set (Object value, int index) {
		setElementAt(value,index);
		return;
	}


/*
	Add a string at the end of the vector.
*/
	public void setString (String line) {
		if (line == null) return;
		addElement (line);
		return;
	}


/*
	Add a set of tokens to the vector.
*/
	public void setString (String line, String delimiter) {
		try {
			// Each delimiter character splits, and empty tokens are dropped: "a,,b" with "," adds
			// "a" and "b".
			StringTokenizer st = new StringTokenizer (line, delimiter);
			while (st.hasMoreTokens()) {
				setString( st.nextToken() );
			}
			return;
		} catch (NoSuchElementException e) {
			return;
		}
	}

/*
	Set a string. Place it into the vector at the end or, if found, at the same index. It is not an error to set the same string into a Vector. 
*/
	public void setStringUnique (String value) {
		if (value == null) return;
		int index = find(value);
		if (index == -1) {
			addElement(value);
			return;
		} else {
			// Writing the equal string back leaves size and order unchanged, so repeats never add
			// entries. From an empty vector, "a b a" with " " gives [a, b].
			setElementAt(value,index);
			return;
		}
	}


/*
	Add multiple elements. Same ones at the same index. It is not an error to set the same string into a Vector. 
*/
	public void setStringUnique (String line, String delimiter) {
		try {
			StringTokenizer st = new StringTokenizer (line, delimiter);
			while (st.hasMoreTokens()) {
				setStringUnique( st.nextToken() );
			}
			return;
		} catch (NoSuchElementException e) {
			return;
		}
	}


}
