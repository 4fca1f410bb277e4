/**
 * <p>Title: Invisible</p>
 * <p>Description: A light weight parser for data encoded in XML and HTML</p>
 * <p>The class is used to parse an XML or HTML string to create a simple data model</p>
 *
 * Each call to next() advances to the next token, which is either an opening
 * element, a closing element or an attribute (a key with a quoted value).
 *
 * Methods:
 *
 * public String getKey() - return the element key
 * public String getValue() - return the element value
 * public boolean isAttribute() - return true if the element is an attribute
 * public boolean isClosingElement() - return true if the element is a closing element
 * public boolean isElement() - return true if the element is an opening element
 * public boolean isNone() - return if no element is present
 * public boolean next() throws InvisibleException - return true if there is another element
 */

public class InvisibleTokenizer
{
  /**
   * Token kinds held in type. It is NONE only until the first successful next(). After that it
   * keeps the kind of the last token read.
   */
  static final int NONE = 0;
  static final int ELEMENT = 1;
  static final int ATTRIBUTE = 2;
  static final int CLOSINGELEMENT = 3;

  StringBuffer config;
  int type;
  String key;
  String value;
  int index;

  /**
   * Constructor - InvisibleTokenizer
   *
   * @param config - String
   */
  public InvisibleTokenizer(String config)
  {
    this( new StringBuffer(config) );
  }

  /**
   * Constructor - InvisibleTokenizer
   *
   * @param config - StringBuffer
   */
  public InvisibleTokenizer(StringBuffer config)
  {
    this.config = config;
    this.type = NONE;
    this.key = null;
    this.value = null;
    this.index = 0;
    // Leading white space, '/', '>' and '?' are skipped here, so next() starts on the first '<' or
    // attribute key.
    this.skipWhiteSpace();
  }

  /**
   * This method will read an attribute in the form key="value" or key='value'
   *
   * @return boolean
   * @throws InvisibleException
   */
  private boolean getAttribute()
    throws InvisibleException
  {
    try {
      // Get the key portion of the attribute
      this.getElement(true);

      // Validate the next character is the equals sign
      if (this.config.charAt(this.index) != '=') {
        throw new InvisibleException("InvisibleTokenizer: Missing Attribute Value");
      }
      else {
        this.index++;
      }

      // Advance to the next non white space token
      this.skipWhiteSpace();

      // Get the quote from the value portion of the attribute
      char quote = this.config.charAt(this.index);
      if ( (quote != '"') && (quote != '\'') ) {
        throw new InvisibleException("InvisibleTokenizer: Missing Attribute Quote");
      }

      // Fetch the value of the attribute
      char ch;
      StringBuffer buf = new StringBuffer();
      // Reads up to the matching quote and leaves index just past it. No escapes are recognised,
      // so the other quote kind may appear inside. A missing closing quote runs off the end and is
      // reported at the catch below.
      for (this.index++; (ch=this.config.charAt(this.index++)) != quote; ) {
        buf.append(ch);
      }
      this.value = buf.toString();
      // Overwrites the ELEMENT/CLOSINGELEMENT type that getElement set while reading the key.
      this.type = ATTRIBUTE;

      // Skip to the next none white space token
      this.skipWhiteSpace();
      return true;
    }
    catch (InvisibleException ex) {
      // The missing '=' and missing quote messages above are replaced here, so callers only ever
      // see this text.
      throw new InvisibleException("InvisibleTokenizer: Attribute Ended Prematurely");
    }
    catch (StringIndexOutOfBoundsException ex) {
      throw new InvisibleException("InvisibleTokenizer: Attribute Ended Prematurely");
    }
  }

  /**
   * This method will read an element name; an ending '=' is only allowed
   * when the name is the key of an attribute
   *
   * @param isAggregate boolean
   * @return boolean
   * @throws InvisibleException
   */
  private boolean getElement(boolean isAggregate)
    throws InvisibleException
  {
    // Determine if the element is closing element
    try {
      if (this.config.charAt(this.index) == '/') {
        this.type = CLOSINGELEMENT;
        this.index++;
      }
      else {
        this.type = ELEMENT;
      }

      // Get the element key
      char ch = '\0';
      int limit = this.config.length();
      StringBuffer buf = new StringBuffer();
      while (this.index < limit) {
        // index moves past the character that stopped the name. For "<br/>" the key is "br", and
        // the following "/>" is eaten by skipWhiteSpace, so no closing token is produced.
        ch = this.config.charAt(this.index++);
        if (
             (ch == ' ')  ||
             (ch == '\n') ||
             (ch == '\r') ||
             (ch == '\t') ||
             (ch == '/')  ||
             (ch == '>')  ||
             (ch == '=') ) {
          break;
        }
        buf.append(ch);
      }
      // Validate that the element ended correctly
      if ((ch != '>') && (this.index >= limit)) {
        return false;
      }
      else if (ch == '=') {
        if (isAggregate == false) {
          throw new InvisibleException("InvisibleTokenizer: Element Ended Incorrectly");
        }
        else {
          // Steps back so the '=' stays for getAttribute to check.
          this.index--;
        }
      }

      this.key = buf.toString();
      // value is non-null only for attribute tokens.
      this.value = null;

      // Skip to the next none white space token
      this.skipWhiteSpace();
      return true;
    }
    catch (StringIndexOutOfBoundsException ex) {
      throw new InvisibleException("InvisibleTokenizer: Element Ended Prematurely");
    }
  }

  /**
   * getKey
   *
   * @return String
   */
  public String getKey()
  {
    return this.key;
  }

  /**
   * getValue
   *
   * @return String
   */
  public String getValue()
  {
    return this.value;
  }

  /**
   * isAttribute
   *
   * @return boolean
   */
  public boolean isAttribute()
  {
    return this.type == ATTRIBUTE;
  }

  /**
   * isClosingElement
   *
   * @return boolean
   */
  public boolean isClosingElement()
  {
    return this.type == CLOSINGELEMENT;
  }

  /**
   * isElement
   *
   * @return boolean
   */
  public boolean isElement()
  {
    return this.type == ELEMENT;
  }

  /**
   * isNone
   *
   * @return boolean
   */
  public boolean isNone()
  {
    return this.type == NONE;
  }

  /**
   * This method will advance to the next token
   *
   * @return boolean
   */
  public boolean next()
    throws InvisibleException
  {
    // See if the end of the document
    if (this.index >= this.config.length()) {
      return false;
    }

    // Determine if an aggregate or normal element needs to be extracted
    if (this.config.charAt(this.index) == '<') {

      // Skip a declaration starting with "<!"
      this.index++;
      // A '<' as the very last character goes on to getElement, which reports the element as
      // ended prematurely.
      if ((this.index < this.config.length()) && (this.config.charAt(this.index) == '!')) {
        int limit = this.config.length();
        while ( (++this.index < limit) && (this.config.charAt(this.index) != '<') );
        if (this.index >= limit) {
          return false;
        }
        this.index++;
      }

      // Get normal element
      return this.getElement(false);
    }
    else {

      // Get the aggregate element
      return this.getAttribute();
    }
  }

  /**
   * This method will advance past white space and the '/', '>' and '?' characters
   */
  private void skipWhiteSpace()
  {
    // Skipping '/' and '>' here is what consumes tag ends and self-closing markers after names and
    // attribute values.
    int limit = this.config.length();

    // Advance to the next non white space token
    while (this.index < limit) {
      char ch = this.config.charAt(this.index);
      if (
           (ch == ' ')  ||
           (ch == '\n') ||
           (ch == '\r') ||
           (ch == '\t') ||
           (ch == '/')  ||
           (ch == '>')  ||
           (ch == '?') ){
        this.index++;
      }
      else {
        break;
      }
    }
  }
}
