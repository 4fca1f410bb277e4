/*
 * Static helpers for turning text and values into HTML, JavaScript and URL-safe strings: padding,
 * tokenising, lenient number parsing, escaping, reflection, sleeping and file writing. The central
 * method is hashstring, which walks a template and replaces %key% tokens with values from an
 * InvisibleHashtable. It reads a suffix on each key to pick an encoding code, then hands the value
 * to jsencode, urlencode, urldecode, brencode, wrapencode, InvisibleFormatSmart or InvisibleDate.
 * Every method is static and keeps no fields between calls, so calls need no set order.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class InvisibleUtil {

	/**
	 * Encoding codes that hashstring picks from a key's suffix and switches on; encodingNone is
	 * kept when no suffix matches.
	 */
	public static final int encodingNone=0;
	public static final int encodingJavascript=1;
	public static final int encodingUrl=2;
	public static final int encodingUrlDecode=3;
	public static final int encodingLineEndingBr=4;
	public static final int encodingLineEndingBrWithLineLength=5;
	public static final int encodingLineEndingWrap=6;
	public static final int encodingSmart=7;
	public static final int encodingDate=8;
	public static final int encodingMulti=9;


	/**
	 * Breaks text into words and the separators space, comma, period, hyphen, CR and LF, and
	 * inserts "<br>" before a word that would push the line past maxlen. Example with maxlen 8 on
	 * "hello world": "hello" makes the length 5 and the space makes it 6. 6+5 is greater than 8,
	 * so the output is "hello <br>world". A single word longer than maxlen is never split.
	 */
	static public String brencode(String s,int maxlen) {
		StringTokenizer stInput=new StringTokenizer(s," ,.-\n\r",true);
		StringBuffer sb=new StringBuffer();

		int linelen=0;
		while (stInput.hasMoreTokens()) {
			String t=stInput.nextToken();
			if (t.equals(" ") ||
				t.equals(",") ||
				t.equals(".") ||
				t.equals("-")) {
				linelen++;
				sb.append(t);
			}
			else if (t.equals("\n") ||
				t.equals("\r")) { 
				// Only LF gets a "<br>", so a CR LF pair yields one break; either character resets
				// the running line length.
				if (t.equals("\n")) { 
					sb.append("<br>");
				}
				linelen=0;
				linelen+=t.length();		
				sb.append(t);			
			}
			else {
				if (linelen+t.length()>maxlen) {
					// Stops a word that overflows on its own at the very start from getting a
					// leading "<br>".
					if (sb.length()>0) {
						sb.append("<br>");
					}
					linelen=0;
				}
				linelen+=t.length();
				sb.append(t);
			}
		}

		return(sb.toString());
	}



	static public String fill(int a,int howMuch,char c) {
		return(fill(String.valueOf(a),howMuch,c));
	}



	static public String fill(long a,int howMuch,char c) {
		return(fill(String.valueOf(a),howMuch,c));
	}



	/**
	 * Right-pads with dash up to lmax characters. For "ab" with lmax 5, l starts at 4 and the loop
	 * runs three times, giving "ab---". Text already at or over lmax is returned unchanged, not
	 * cut.
	 */
	static public String fill(String a,int lmax,char dash) {
		if (a==null) {
			return(null);
		}

		StringBuffer s=new StringBuffer(a);
		int l=lmax-a.length()+1;
		while (--l>0) {
			s.append(dash);
		}

		return(s.toString());
	}



	static public String fill(boolean b,int lmax,char dash) {
		return(fill((b ? "Yes" : "No"),lmax,dash));
	}



	/**
	 * Finds name= in tag text and returns the text between the opening quote and the same quote
	 * character, so both 'x' and "x" work. Any exception during the scan, or an unquoted value,
	 * yields null.
	 */
	static public String getAttributeValue(String name,String tag) {
		try {
			String s=name+"=";
			int i=tag.indexOf(s);
			if (i!=-1) {
				i+=s.length();
				char c=tag.charAt(i++);
				if (c=='\"' || c=='\'') {
					int i2=tag.indexOf(c,i);
					if (i!=-1) {
						return(tag.substring(i,i2));
					}
				}
			}
		}
		catch (Exception e) {
		}

		return(null);
	}



	/**
	 * Builds an object through its no-argument constructor, using reflection. Each reflection
	 * failure is rethrown as InvisibleException, with the class name and the cause in the message.
	 */
	static Object getInstance(String className) throws InvisibleException {
		if (className==null) {
			throw new InvisibleException("InvisibleUtil: Null Class Name");
		}

		try {
			Class c=Class.forName(className);
			return(c.newInstance());
		}
		catch (ClassNotFoundException e) {
			throw new InvisibleException("InvisibleUtil: Class Not Found " + className + ": " + e.toString());
		}
		catch (IllegalAccessException e) {
			throw new InvisibleException("InvisibleUtil: Illegal Access To " + className + ": " + e.toString());
		}
		catch (InstantiationException e) {
			throw new InvisibleException("InvisibleUtil: Unable To Instantiate " + className + ": " + e.toString());
		}
	}



	static public String getStackTrace(Exception e) {
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		// Autoflush is on, so the println calls inside printStackTrace reach the byte buffer
		// before toString reads it.
		PrintWriter printWriter=new PrintWriter(baos,true);
		e.printStackTrace(printWriter);

		return(baos.toString());
	}




	/**
	 * Emits an option element whose value and label are both key. It is marked selected when value
	 * equals key, ignoring case.
	 */
	static public String hashitem(String key,String value) {
		StringBuffer sb=new StringBuffer();
		sb.append("<option value=\"");
		sb.append(key);
		sb.append("\"");
		if (value!=null && key.equalsIgnoreCase(value)) {
			sb.append(" selected");
		}
		sb.append(">");
		sb.append(key);
		return(sb.toString());
	}
	
	
	/**
	 * Stores four variants of one option list in hash under name, name-all, name-none and
	 * name-both. Each variant except the plain one has an extra leading All, None or Both option.
	 */
	static void hashoptions(InvisibleHashtable hash,String name,StringBuffer sb,String value) {
		hash.set(name,sb.toString());
		StringBuffer sball=new StringBuffer(sb.toString());
		sball.insert(0,"<option value=\"All\">All");
		hash.set(name + "-all",sball.toString());
		StringBuffer sbnone=new StringBuffer(sb.toString());
		sbnone.insert(0,"<option value=\"None\">None");
		hash.set(name + "-none",sbnone.toString());
		StringBuffer sbboth=new StringBuffer(sb.toString());
		sbboth.insert(0,"<option value=\"Both\">Both");
		hash.set(name + "-both",sbboth.toString());
	}




	static public String hashstring(String s,InvisibleHashtable hash) {
		return(hashstring(s,hash,false));
	}



	// Replaces %key% tokens with values from the hashtable; a suffix on the key
	// (-js, -url, -urldecode, -multi, -date-<format>, -wrap, -smart, -br, -br-<n>) selects an encoding.
	static public String hashstring(String s,InvisibleHashtable hash,boolean bRemoveUnknownKeys) {
		// A null template or hashtable returns the template unchanged.
		if (s==null) {
			return(s);
		}
		if (hash==null) {
			return(s);
		}

		StringBuffer sb=new StringBuffer();
		int i=0;
		int l=s.length();

		int linelen=64;
		String dateFormat=null;
		char c;
		while (i<l) {

			c=s.charAt(i);
			// A backslash copies the next character as literal text, so "\%" outputs a plain
			// percent. A backslash at the very end is kept as is.
			if (c=='\\') {
				
				i++;
				if (i>=s.length()) { 
					sb.append("\\");
					break;
				}

				sb.append(s.charAt(i));

				i++;
				continue;
			}

			c=s.charAt(i);
			if (c=='%') {
				StringBuffer sbToken=new StringBuffer();
				boolean bSkip=false;

				int keyEnd=i+1;
				// The key runs until the next character that cannot be part of a key; that
				// character is left in c for the checks below.
				while (keyEnd<l) {
					c=s.charAt(keyEnd);
					if (c=='%' || c=='\r' || c=='\n' || c=='\t' || c==' ' || c=='<' || c=='>' || c=='&' || c=='=' || c=='\"') {
						break;
					}

					sbToken.append(c);

					// %20 and %25 are url escapes, not keys
					if (sbToken.length()==2) {
						String t=sbToken.toString();
						if (t.equals("20") || t.equals("25")) {
							i+=2;
							bSkip=true;
							break;
						}
					}

					keyEnd++;
				}

				// Emits the escape as literal text. i was already moved by 2 and moves by 1 more
				// here, so all three characters of "%20" are consumed.
				if (bSkip) { 
					sb.append("%");
					sb.append(sbToken.toString());
					i++;
					continue;
				}

				int encoding=encodingNone;

				// A '%' that ends the text closes no key and is copied as it is.
				if (c=='%' && keyEnd<l) {
					String key=sbToken.toString();

					// The fixed suffixes are tried first. A key is tested for -date- and the
					// line-ending suffixes only when none of them matched.
					if (key.endsWith("-js")) {
						encoding=encodingJavascript;
						key=key.substring(0,key.length()-3);
					}
					else if (key.endsWith("-url")) {
						encoding=encodingUrl;
						key=key.substring(0,key.length()-4);
					}
					else if (key.endsWith("-urldecode")) {
						encoding=encodingUrlDecode;
						key=key.substring(0,key.length()-10);
					}
					else if (key.endsWith("-multi")) {
						encoding=encodingMulti;
						key=key.substring(0,key.length()-6);
					}
					else {

						int j;
						if ((j=key.indexOf("-date-"))!=-1) {
							encoding=encodingDate;
							// Everything after -date- is the format. For example "when-date-yyyy"
							// looks up "when" and formats it with "yyyy".
							dateFormat=key.substring(j+6);
							key=key.substring(0,j);
						}
						else if (key.endsWith("-wrap")) {
							encoding=encodingLineEndingWrap;
							key=key.substring(0,key.length()-5);
						}
						else if (key.endsWith("-smart")) { 
							encoding=encodingSmart;
							key=key.substring(0,key.length()-6);
						}
						else if (key.endsWith("-br")) { 
							encoding=encodingLineEndingBr;
							key=key.substring(0,key.length()-3);
						}
						else if ((j=key.indexOf("-br-"))!=-1) {
							encoding=encodingLineEndingBrWithLineLength;
							String linelenstring=key.substring(j+4);
							key=key.substring(0,j);
							// For "body-br-40" the key is "body" and lines break at 40 characters.
							// A length that is not a number parses to 0.
							linelen=parseInt(linelenstring);
						}
					}


					String value;
					if ((value=(String)hash.get(key))==null) {
						// An unknown key is written back with its whole original token, suffix
						// included, unless the caller asked for unknown keys to be dropped.
						if (!bRemoveUnknownKeys) {
							sb.append("%");
							sb.append(sbToken);
							sb.append("%");
						}

					}
					else {
						switch (encoding) {
							case encodingNone:
								sb.append(value);
								break;

							case encodingJavascript:
								sb.append(jsencode(value));
								break;

							case encodingUrl:
								sb.append(urlencode(value));
								break;

							case encodingUrlDecode:
								sb.append(urldecode(value));
								break;

							case encodingSmart:
								sb.append(new InvisibleFormatSmart(value).get());
								break;

							case encodingDate:
								try {
									// An empty value prints nothing. A value InvisibleDate rejects
									// falls back to the raw text.
									if (value!=null && value.length()>0) {
										sb.append(new InvisibleDate(value).get(dateFormat));
									}
								}
								catch (InvisibleDateException e) {
									sb.append(value);
								}
								break;

							case encodingLineEndingBr:
								// 32000 is used as a limit that ordinary lines never reach, so
								// only the real line endings get "<br>".
								sb.append(brencode(value,32000));
								break;

							case encodingLineEndingBrWithLineLength:
								sb.append(brencode(value,linelen));
								break;

							case encodingLineEndingWrap:
								sb.append(wrapencode(value));
								break;

							case encodingMulti:
								// Drops one trailing comma from a list value, so "a,b," prints
								// "a,b".
								if (value.endsWith(",")) {
									value=value.substring(0,value.length()-1);
								}
								sb.append(value);
								break;

							default:
								break;
						}
					}
				}
				else {
					// This is the case of no closing percent. The percent, the partial token and
					// the character that stopped it are copied. For "100% sure" the output keeps
					// "% " and scanning goes on at "sure".
					sb.append("%");
					sb.append(sbToken);
					if (i+sbToken.length()+1<l) {
						sb.append(c);
					}
				}

				// skip the token and its terminating character
				i=i+sbToken.length()+2;
			}

			else {
				sb.append(c);
				i++;
			}
		}

		return(sb.toString());
	}




	/**
	 * Backslash-escapes the backslash, both quote kinds, CR and LF, so the value can sit inside a
	 * JavaScript string literal quoted either way.
	 */
	static public String jsencode(String s) {
		StringBuffer sb=new StringBuffer();
		char c;
		for (int i=0;i<s.length();i++) {
			c=s.charAt(i);
			switch (c) {
				case '\\':
					sb.append("\\\\");
					break;

				case '\'':
					sb.append("\\'");
					break;

				case '\"':
					sb.append("\\\"");
					break;

				case '\n':
					sb.append("\\n");
					break;

				case '\r':
					sb.append("\\r");
					break;

				default:
					sb.append(c);
					break;
			}
		}

		return(sb.toString());
	}



	static public boolean no(String s) {
		return(!yes(s));
	}




	static public String pad(int r,int l,char c) {
		return(pad(String.valueOf(r),l,c));
	}



	static public String pad(long r,int l,char c) {
		return(pad(String.valueOf(r),l,c));
	}



	/**
	 * Left-pads with zero up to lmax characters, using the same count as fill. pad("7",3,'0')
	 * gives "007". Longer input is returned unchanged.
	 */
	static public String pad(String s,int lmax,char zero) {
		if (s==null) {
			return(null);
		}

		StringBuffer sb=new StringBuffer();
		int l=lmax-s.length()+1;
		while (--l>0) {
			sb.append(zero);
		}

		sb.append(s);
		return(sb.toString());
	}




	static public String pad(boolean b,int l,char c) {
		return(pad((b ? "Yes" : "No"),l,c));
	}




	/**
	 * StringTokenizer does not return the delimiters here, so empty fields vanish: "a,,b" with ","
	 * gives two entries, a and b.
	 */
	static public InvisibleVector parse(String instring,String delims) {
		InvisibleVector v=new InvisibleVector();
		StringTokenizer st=new StringTokenizer(instring,delims);

		while (st.hasMoreTokens()) {
			v.set(st.nextToken());
		}

		return(v);
	}




	/**
	 * Text that is not a number gives 0, so a caller cannot tell a real zero from bad input.
	 * parseFloat, parseInt and parseLong follow the same rule.
	 */
	static public double parseDouble(String s) {
		try {
			return(Double.parseDouble(s));
		}
		catch (NumberFormatException e) {
			return((double)0);
		}
	}



	static public float parseFloat(String s) {
		try {
			return(Float.parseFloat(s));
		}
		catch (NumberFormatException e) {
			return((float)0);
		}
	}



	static public int parseInt(String s) {
		try {
			return(Integer.parseInt(s));
		}
		catch (NumberFormatException e) {
			return(0);
		}
	}



	static public long parseLong(String s) {
		try {
			return(Long.parseLong(s));
		}
		catch (NumberFormatException e) {
			return(0);
		}
	}



	/**
	 * Splits a dotted key into at most three parts. Fewer than two segments gives null, and two or
	 * three segments are returned as split. With more, the middle segments are joined back:
	 * "a.b.c.d.e" becomes a, "b.c.d", e.
	 */
	static public InvisibleVector parseProperty(String key) {
		if (key==null) {
			return(null);
		}

		InvisibleVector vectorEntries=InvisibleUtil.parse(key,".");
		int entries=vectorEntries.size();
		if (entries<2) {
			return(null);
		}
		else if (entries<=3) {
			return(vectorEntries);
		}

		InvisibleVector vectorReturn=new InvisibleVector();
		vectorReturn.set(vectorEntries.get(0)); 
		StringBuffer sb=new StringBuffer();
		// After this decrement, entries is the index of the last segment. The loop joins indexes 1
		// up to the one before it.
		entries--; 
		for (int i=1;i<entries;i++) {
			if (i>1) {
				sb.append(".");
			}

			sb.append((String)vectorEntries.get(i));
		}
		vectorReturn.set(sb.toString()); 
		vectorReturn.set(vectorEntries.get(entries)); 

		return(vectorReturn);
	}



	/**
	 * Replaces each non-overlapping match from left to right. Example: serp("aaa","aa","b")
	 * matches at 0, skips ahead, then copies the leftover "a", giving "ba".
	 */
	static public String serp(String from,String search,String replace) {
		StringBuffer sb=new StringBuffer();
		int l=from.length();
		int searchLen=search.length();

		for (int i=0;i<l;i++) {
			if (i+searchLen>l) {
				sb.append(from.substring(i,l));
				break;
			}
			else if (search.equals(from.substring(i,i+searchLen))) {
				sb.append(replace);
				// searchLen-1 is skipped here and the for loop adds the last 1, so scanning
				// resumes just after the match.
				i+=searchLen-1;
			}
			else {
				sb.append(from.charAt(i));
			}
		}

		return(sb.toString());
	}



	static public String sizeText(int i) {
		return(sizeText((long)i));
	}



	/**
	 * Scales to megabytes or Kbytes, keeping two decimals by truncation, not rounding. 1500 bytes
	 * is 1.46484375 K; times 100 that is 146, so it gives "1.46 Kbytes".
	 */
	static public String sizeText(long i) {
		StringBuffer sb=new StringBuffer();
		if (i>=1048576) {
			float f=(float)i/1048576;
			sb.append(String.valueOf((float)(long)(f*100.0)/100.0));

			sb.append(" megabytes");
		}
		else if (i>=1024) {
			float f=(float)i/1024;
			sb.append(String.valueOf((float)(long)(f*100.0)/100.0));

			sb.append(" Kbytes");
		}
		else {
			sb.append(String.valueOf(i));
			sb.append(" bytes");
		}
		return(sb.toString());
	}



	static public void sleep(long l) {
		try {
			// An interrupt ends the sleep early and is not rethrown. sleepSeconds below does the
			// same.
			Thread.sleep(l);
		}
		catch (InterruptedException e) {
		}
	}



	static public void sleepSeconds(long l) {
		try {
			Thread.sleep(l*1000);
		}
		catch (InterruptedException e) {
		}
	}




	/**
	 * Reverses textencode: \\, \n, \r and \t become their characters, and any other escaped
	 * character is kept without its backslash. A lone trailing backslash is dropped.
	 */
	static public String textdecode(String s) {
		StringBuffer sb=new StringBuffer();

		int l=s.length();
		for (int i=0;i<l;i++) {
			char c=s.charAt(i);
			if (c=='\\') {
				if (++i>=l) {
					break;
				}
				c=s.charAt(i);
				switch (c) {
					case '\\':
						sb.append("\\");
						break;

					case 'n':
						sb.append("\n");
						break;

					case 'r':
						sb.append("\r");
						break;

					case 't':
						sb.append("\t");
						break;

					default:
						sb.append(c);
						break;
				}
			}
			else {
				sb.append(c);
			}
		}

		return(sb.toString());
	}



	/**
	 * Writes backslash, LF, CR and TAB as two-character escapes, so multi-line text fits on one
	 * line. textdecode restores it.
	 */
	static public String textencode(String s) {
		StringBuffer sb=new StringBuffer();

		int l=s.length();
		for (int i=0;i<l;i++) {
			char c=s.charAt(i);
			switch (c) {
				case '\\':
					sb.append("\\\\");
					break;

				case '\n':
					sb.append("\\n");
					break;

				case '\r':
					sb.append("\\r");
					break;

				case '\t':
					sb.append("\\t");
					break;

				default:
					sb.append(c);
					break;
			}
		}

		return(sb.toString());
	}




	static public String trueorfalse(boolean b) {
		if (b) {
			return("true");
		}
		else {
			return("false");
		}
	}



	/**
	 * Trims the text, then removes one pair of surrounding double quotes: "\"abc\"" gives abc.
	 * Text that opens with a quote but does not close with one, or is just one quote, throws.
	 * Unquoted text is returned trimmed.
	 */
	static public String unquote(String s) throws InvisibleException {
		if (s==null) {
			return(null);
		}

		s=s.trim();

		int l=s.length();
		if (l==0) {
			return(s);
		}

		if (s.charAt(0)=='\"') {
			// The pre-decrement makes l the index of the last character, which is also the end
			// bound for the substring that follows.
			if (l==1 || s.charAt(--l)!='\"') { 
				throw new InvisibleException("InvisibleUtil: Improperly Quoted String");
			}

			return(s.substring(1,l));
		}
		else {
			return(s);
		}
	}



	static public String urldecode(String s) {
		return(urldecode(s,false,false));
	}



	/**
	 * Decodes a fixed list of %xx escapes, ignoring case because the three characters are
	 * lowercased first. Any other percent is copied and scanning goes on after it. bTreat00AsEmpty
	 * drops %00, and bTreat2fAsSlash turns ":2f" into "/".
	 */
	static public String urldecode(String s,boolean bTreat00AsEmpty,boolean bTreat2fAsSlash) {
		StringBuffer sb=new StringBuffer();

		for (int i=0;i<s.length();i++) {
			char c=s.charAt(i);
			// The i+3 bound, here and in the percent branch, keeps substring inside the string for
			// an escape cut off at the end.
			if (bTreat2fAsSlash && c==':' && i+3<=s.length() && s.substring(i,i+3).equals(":2f")) {
				sb.append("/");
				i+=2;
			}
			else if (c=='%' && i+3<=s.length()) {
				String s2=s.substring(i,i+3).toLowerCase();
				if (bTreat00AsEmpty && s2.equals("%00")) {
					i+=2;
				}
				else if (s2.equals("%20")) {
					sb.append(" ");
					i+=2;
				}
				else if (s2.equals("%21")) {
					sb.append("!");
					i+=2;
				}
				else if (s2.equals("%22")) {
					sb.append("\"");
					i+=2;
				}
				else if (s2.equals("%24")) {
					sb.append("$");
					i+=2;
				}
				else if (s2.equals("%23")) {
					sb.append("#");
					i+=2;
				}
				else if (s2.equals("%25")) {
					sb.append("%");
					i+=2;
				}
				else if (s2.equals("%26")) {
					sb.append("&");
					i+=2;
				}
				else if (s2.equals("%27")) {
					sb.append("\'");
					i+=2;
				}
				else if (s2.equals("%28")) {
					sb.append("(");
					i+=2;
				}
				else if (s2.equals("%29")) {
					sb.append(")");
					i+=2;
				}
				else if (s2.equals("%2a")) {
					sb.append("*");
					i+=2;
				}
				else if (s2.equals("%2b")) {
					sb.append("+");
					i+=2;
				}
				else if (s2.equals("%2c")) {
					sb.append(",");
					i+=2;
				}
				else if (s2.equals("%2d")) {
					sb.append("-");
					i+=2;
				}
				else if (s2.equals("%2e")) {
					sb.append(".");
					i+=2;
				}
				else if (s2.equals("%2f")) {
					sb.append(".");
					i+=2;
				}
				else if (s2.equals("%3a")) {
					sb.append(".");
					i+=2;
				}
				else if (s2.equals("%3b")) {
					sb.append(";");
					i+=2;
				}
				else if (s2.equals("%3c")) {
					sb.append("<");
					i+=2;
				}
				else if (s2.equals("%3d")) {
					sb.append("=");
					i+=2;
				}
				else if (s2.equals("%3e")) {
					sb.append(">");
					i+=2;
				}
				else if (s2.equals("%3f")) {
					sb.append("?");
					i+=2;
				}
				else if (s2.equals("%40")) {
					sb.append("@");
					i+=2;
				}
				else if (s2.equals("%5b")) {
					sb.append("[");
					i+=2;
				}
				else if (s2.equals("%5c")) {
					sb.append(".");
					i+=2;
				}
				else if (s2.equals("%5d")) {
					sb.append("]");
					i+=2;
				}
				else if (s2.equals("%5e")) {
					sb.append("^");
					i+=2;
				}
				else if (s2.equals("%5f")) {
					sb.append("_");
					i+=2;
				}
				else if (s2.equals("%60")) {
					sb.append("`");
					i+=2;
				}
				else if (s2.equals("%7b")) {
					sb.append("{");
					i+=2;
				}
				else if (s2.equals("%7c")) {
					sb.append("|");
					i+=2;
				}
				else if (s2.equals("%7d")) {
					sb.append("}");
					i+=2;
				}
				else if (s2.equals("%7e")) {
					sb.append("~");
					i+=2;
				}
				else {
					sb.append(c);
				}
			}
			else {
				sb.append(c);
			}
		}

		return(sb.toString());
	}



	static public String urlencode(String s) {
		return(urlencode(s,false,false,false));
	}



	/**
	 * Encodes only space, double quote, percent, angle brackets, question mark and hash, plus
	 * hyphen and ampersand when their flags are set. All other characters pass through: "a b%"
	 * gives "a%20b%25". With encode00AsNull an empty string becomes "%00", which urldecode can
	 * turn back into nothing.
	 */
	static public String urlencode(String s,boolean encode00AsNull,boolean encode2dAsDash,boolean encode26AsAmp) {
		if (encode00AsNull && s.length()==0) { 
			return(new String("%00"));
		}

		StringBuffer sb=new StringBuffer();
		for (int i=0;i<s.length();i++) {
			char c=s.charAt(i);
			switch (c) {
				case '-':
					if (encode2dAsDash) {
						sb.append("%2d");
						break;
					}

					sb.append(c); 
					break;

				case '&':
					if (encode26AsAmp) {
						sb.append("%26");
						break;
					}

					sb.append(c);
					break;

				case ' ':
					sb.append("%20");
					break;

				case '"':
					sb.append("%22");
					break;

				case '%':
					sb.append("%25");
					break;

				case '<':
					sb.append("%3c");
					break;

				case '>':
					sb.append("%3e");
					break;

				case '?':
					sb.append("%3f");
					break;

				case '#':
					sb.append("%23");
					break;

				default:
					sb.append(c);
					break;
			}
		}

		return(sb.toString());
	}



	/**
	 * Keeps every line ending and adds "<br><br>" when a line ending follows another with no text
	 * between them, marking blank lines. "a\n\nb" gives "a\n<br><br>\nb".
	 */
	static public String wrapencode(String s) {
		StringBuffer sb=new StringBuffer();

		char c;
		int i=0;
		int l=s.length();
		boolean bLastCR=false;
		boolean bLastLF=false;

		while (i<l) {
			c=s.charAt(i);
			switch (c) {
				case '\n':
					if (bLastLF) {
						sb.append("<br><br>");
					}
					bLastLF=true;
					sb.append("\n");
					break;

				case '\r':
					if (bLastCR || bLastLF) {
						sb.append("<br><br>");
					}
					bLastCR=true;
					sb.append("\r");
					break;

				default:
					// Only a character other than CR or LF clears both flags, so a run of line
					// endings keeps counting as the same blank area.
					bLastCR=false;
					bLastLF=false;

					sb.append(c);
					break;
			}

			i++;
		}

		return(sb.toString());
	}




	/**
	 * Creates any missing parent folders, then writes content with the platform's default charset.
	 * It returns false instead of throwing when opening or closing the file fails.
	 */
	static public boolean writeContent(String filename,String content) {
		try {
			File f=new File(filename);
			if (f.getParent()!=null) {
				new File(f.getParent()).mkdirs();
			}

			FileOutputStream fos=new FileOutputStream(filename);
			PrintWriter pw=new PrintWriter(fos);

			pw.print(content);

			pw.close();
			fos.close();
			return(true);
		}
		catch (IOException e) {
			return(false);
		}
	}



	/**
	 * True for a fixed set of words, ignoring case: checked, ok, on, required, t, true, y and yes.
	 * Anything else, such as "1", is false, and no() is the exact opposite.
	 */
	static public boolean yes(String s) {
		s=s.toLowerCase();
		if (s.equals("checked")) {
			return(true);
		}
		if (s.equals("ok")) {
			return(true);
		}
		if (s.equals("on")) {
			return(true);
		}
		if (s.equals("required")) {
			return(true);
		}
		if (s.equals("t")) {
			return(true);
		}
		if (s.equals("true")) {
			return(true);
		}
		if (s.equals("y")) {
			return(true);
		}
		if (s.equals("yes")) {
			return(true);
		}
		return(false);
	}

}
