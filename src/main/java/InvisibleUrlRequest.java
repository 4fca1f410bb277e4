import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

/**
 * <p>Title: InvisibleUrlRequest</p>
 * <p>Description: Use this class to retrieve a HTML page from an URL server</p>
 */

public class InvisibleUrlRequest
{
  String username;
  String password;
  String exception;
  long responseMilliseconds;
  boolean debug;

  /**
   * Constructor - InvisibleUrlRequest
   */
  public InvisibleUrlRequest()
  {
    this.username = null;
    this.password = null;
    this.exception = null;
    this.responseMilliseconds = 0;
    this.debug = false;
  }

  /**
   * This method will get the page from the URL
   *
   * @param url String
   * @return String
   */
  public String get(String url)
  {
    try {
      // Initialize class variables
      this.exception = null;
      // Reset so that a failed call never reports the previous call's message or timing.
      this.responseMilliseconds = 0;

      // Start the timing of the request and create a URL connection
      long startTime = System.currentTimeMillis();
      if (this.debug == true) {
        System.err.println("InvisibleUrlRequest: URL: " + url);
      }
      URL connectionAddress = new URL(url);
      URLConnection connection = connectionAddress.openConnection();
      // Each call goes to the server rather than a cached copy.
      connection.setUseCaches(false);

      // Add BasicAuthenication to the connection stream
      if ( (this.username != null) && (this.password != null)) {
        String authText = this.username + ":" + this.password;
        authText = InvisibleBase64.encode(authText);
        if (this.debug == true) {
          // The credential itself is never printed, even in debug mode.
          System.err.println("InvisibleUrlRequest: authorization: [hidden]");
        }
        connection.setRequestProperty("Authorization", "Basic " + authText);
      }
      else {
        if (this.debug == true) {
          System.err.println("InvisibleUrlRequest: No Username/Password");
        }
      }

      // Run through the response and get the page
      InputStream inputStream = connection.getInputStream();
      BufferedReader in = new BufferedReader( new InputStreamReader(inputStream) );
      if (this.debug == true) {
        System.err.println("InvisibleUrlRequest: Get Stream");
      }
      String line;
      StringBuffer buf = new StringBuffer();
      // readLine drops line terminators and each line gets "\n", so "a\r\nb" comes back as
      // "a\nb\n". The reader, and the connection's stream with it, is closed however it ends.
      try {
        while ( (line = in.readLine()) != null) {
          buf.append(line);
          buf.append("\n");
        }
      }
      finally {
        in.close();
      }
      this.responseMilliseconds = System.currentTimeMillis() - startTime;
      if (this.debug == true) {
        System.err.println("InvisibleUrlRequest: Response Time: " + this.responseMilliseconds);
      }
      if (this.debug == true) {
        System.err.println("InvisibleUrlRequest: Results Length: " + buf.length());
      }
      return buf.toString();
    }
    catch (MalformedURLException e) {
      this.exception = e.toString();
      if (this.debug == true) {
        System.err.println("InvisibleUrlRequest: MalformedURLException: " + this.exception);
      }
      // On failure the result is null, and the message is kept for getException().
      return null;
    }
    catch (IOException e) {
      this.exception = e.toString();
      if (this.debug == true) {
        System.err.println("InvisibleUrlRequest: IOException: " + this.exception);
      }
      return null;
    }
  }

  public boolean getDebug()
  {
    return this.debug;
  }

  /**
   * This method will return any exception message that may exist from the
   * get method - will return null if no exceptions
   *
   * @return String
   */
  public String getException()
  {
    return this.exception;
  }

  /**
   * This method will get the password
   *
   * @return String
   */
  public String getPassword()
  {
    return this.password;
  }

  /**
   * This method will return the last retrieval response time in milliseconds
   *
   * @return long
   */
  public long getResponseMilliseconds()
  {
    return this.responseMilliseconds;
  }

  /**
   * This method will return a page with any ssi parsed and result added
   *
   * @param ssi String
   * @return String
   */
  public String getSsi(String ssi)
      throws InvisibleException
  {
    // Get the servlet name from a JSP page
    StringBuffer result = new StringBuffer();
    int count = 0;
    StringTokenizer tokenizer = new StringTokenizer(ssi, "<>\n\r");
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      if (token.startsWith("servlet")) {
        int index = token.indexOf("code=");
        if (index == -1) {
          throw new InvisibleException("InvisibleUrlRequest: Invalid SSI Code");
        }
        // Skips the 5 characters of "code=". The value runs to the end of the tag, so code must be
        // the last attribute.
        index += 5;
        result.append(InvisibleUtil.unquote(token.substring(index, token.length() )));
      }
      else if (token.startsWith("param")) {
        int index = token.indexOf("name=");
        if (index == -1) {
          throw new InvisibleException("InvisibleUrlRequest: Invalid Parameter Name");
        }
        index += 5;
        // The name ends at the first space after "name=", and value is searched only after that
        // point.
        int index2 = token.indexOf(" ", index);
        if (index2 == -1) {
          throw new InvisibleException("InvisibleUrlRequest: Invalid Parameter Name End");
        }
        int index3 = token.indexOf("value=", index2);
        if (index3 == -1) {
          throw new InvisibleException("InvisibleUrlRequest: Invalid Parameter Value");
        }
        index3 += 6;
        int limit = token.length();
        String name = InvisibleUtil.unquote(token.substring(index, index2));
        String value = InvisibleUtil.unquote(token.substring(index3, limit));
        // The first parameter is joined with "?" and the rest with "&". Names and values are
        // appended exactly as unquoted.
        if (count++ == 0) {
          result.append("?");
        }
        else {
          result.append("&");
        }
        result.append(name).append("=").append(value);
      }
      else if (token.startsWith("/servlet")) {
        // Tokens after the closing tag are ignored.
        break;
      }
      else {
        throw new InvisibleException("InvisibleUrlRequest: Invalid SSI Token");
      }
    }
    System.err.println("InvisibleUrlRequest: " + result.toString());
    // The built text must be a full URL. Otherwise get() returns null with a MalformedURLException
    // message.
    return this.get(result.toString());
  }

  /**
   * This method will get the username
   *
   * @return String
   */
  public String getUsername()
  {
    return this.username;
  }

  public boolean isDebug()
  {
    return this.debug;
  }

  public void setDebug(boolean debug)
  {
    this.debug = debug;
  }

  /**
   * This method will set the exception message
   *
   * @param exception String
   */
  public void setException(String exception)
  {
    this.exception = exception;
  }

  /**
   * This method will set the password attribute
   *
   * @param password String
   */
  public void setPassword(String password)
  {
    this.password = password;
  }

  /**
   * This method will set the username attribute
   *
   * @param username String
   */
  public void setUsername(String username)
  {
    this.username = username;
  }
}
