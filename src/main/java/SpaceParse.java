/**
 * Turns one reply string into typed fields: parse checks which element the text holds and fills
 * only the fields for that case, leaving the rest at the values set by init. An error element
 * anywhere in the text wins over every other case. After that, only the text's opening decides:
 * profile (challenge text), greeting (profile URIs, localize, features), start (channel number,
 * profile URI, authenticator), a bare blob (challenge response) or response (answer names). The
 * no-argument constructor gives an empty object that SpacePacket.setError fills through the
 * setters. Getters only return what parse or the setters stored.
 */
public class SpaceParse {

  private boolean challenge;
  private String challengeString;

  private boolean challengeResponse;
  private String challengeResponseString;

  private boolean error;
  private int errorCode;
  private String errorCodeString;
  private String errorString;

  /**
   * -1 means no start element was parsed; isStart relies on this.
   */
  private int startChannel;
  private String startProfile;

  private String authenticator;

  private String response;

  private String[] profiles;

  private String[] names;

  private String localize;
  private String features;

///////////////////////////////////////////////////////////////////////////////

  public SpaceParse() {

    // Only resets fields; SpacePacket.setError builds the error state through the setters after
    // this.
    init();
  }

  public SpaceParse(String response)
      throws SpaceException {

    init();

    // Parsing can throw part way through, so fields set before the failure keep their new values.
    parse(response);
  }

  /**
   * Searches for name followed by "=" from offset to the end of line, not only inside one element.
   * If it is missing, it returns null, or throws when require is true.
   */
  private String getAttribute(String line, String name, String part, int offset, boolean require)
        throws SpaceException {

    String key = name + "=";
    int pos;
    if ((pos = line.indexOf(key, offset)) == -1) {
      if (require == true) {
        throw new SpaceException("SpaceParse: " + part + " Missing");
      }
      return null;
    }
    // pos now points at the quote. Example: for line "<error code='550'>" and name "code", the
    // quote is ', the value starts after it and ends at the next ', giving "550".
    pos += key.length();

    // the character after '=' is the quote that closes the value
    int pos2;
    if ((pos2 = line.indexOf(line.charAt(pos++), pos)) == -1) {
      throw new SpaceException("SpaceParse: " + part + " Incomplete");
    }
    return line.substring(pos, pos2);
  }

  /**
   * Get Authenticator
   * @return Authenticator
   */
  public String getAuthenticator() {

    return authenticator;
  }

  /**
   * Get Challenge
   * @return Challenge
   */
  public boolean getChallenge() {

    return challenge;
  }

  /**
   * Get Challenge Response
   * @return Challenge Response
   */
  public boolean getChallengeResponse() {

    return challengeResponse;
  }

  /**
   * Get Challenge Response String
   * @return Challenge Response String
   */
  public String getChallengeResponseString() {

    return challengeResponseString;
  }

  /**
   * Get Challenge String
   * @return Challenge String
   */
  public String getChallengeString() {

    return challengeString;
  }

  /**
   * Get Error
   * @return Error
   */
  public boolean getError() {

    return error;
  }

  /**
   * Get Error Code
   * @return Error Code
   */
  public int getErrorCode() {

    return errorCode;
  }

  /**
   * Get Error Code String
   * @return Error Code String
   */
  public String getErrorCodeString() {

    return errorCodeString;
  }

  /**
   * Get Error String
   * @return Error String
   */
  public String getErrorString() {

    return errorString;
  }

  /**
   * Get Features
   * @return Features
   */
  public String getFeatures() {

    return features;
  }

  /**
   * Get Localize
   * @return Localize
   */
  public String getLocalize() {

    return localize;
  }

  /**
   * Get Names
   * @return Names
   */
  public String[] getNames() {

    return names;
  }

  /**
   * Get Profiles
   * @return Profiles
   */
  public String[] getProfiles() {

    return profiles;
  }

  /**
   * Get Start Channel Number
   * @return Start Channel Number
   */
  public int getStartChannel() {

    return startChannel;
  }

  /**
   * Get Start Channel Profile URI
   * @return Start Channel Profile URI
   */
  public String getStartProfile() {

    return startProfile;
  }

  /**
   * Initialize
   */
  private void init() {

    // Leaves profiles, names, localize and features alone; they are only set by the matching parse
    // branch.
    challenge = false;
    challengeString = null;

    challengeResponse = false;
    challengeResponseString = null;

    error = false;
    errorCode = 0;
    errorCodeString = null;
    errorString = null;

    startChannel = -1;
    startProfile = null;

    authenticator = null;
  }

  /**
   * Is Challenge
   * @return Challenge
   */
  public boolean isChallenge() {

    return challenge;
  }

  /**
   * Is Challenge Response
   * @return Challenge Response
   */
  public boolean isChallengeResponse() {

    return challengeResponse;
  }

  /**
   * Is Error
   * @return Error
   */
  public boolean isError() {

    return error;
  }

  /**
   * Is Start
   * @return Start
   */
  public boolean isStart() {

    // True once a start element has supplied a channel number.
    if (startChannel != -1) {
      return true;
    }

    return false;
  }

  /**
   * Parse Buffer for various header directives
   * @param response String to be Parsed
   * @throws SpaceException
   */
  public void parse(String response)
      throws SpaceException {

    // Empty or missing input is recorded as error 500 instead of throwing, so callers see it
    // through isError.
    if (response == null || response.length() == 0) {
      error = true;
      errorCode = 500;
      errorCodeString = "500";
      errorString = "Premature EOF";
      return;
    }

    int ndx;

    // Uses indexOf rather than startsWith, so an error element anywhere in the reply is handled
    // first. The attribute searches below start at that element.
    if ((ndx = response.indexOf("<error")) != -1) {

      errorCodeString = getAttribute(response, "code", "Error Code", ndx, true);
      // The code attribute is required, so a missing code throws rather than leaving errorCode at
      // 0.
      errorCode = InvisibleUtil.parseInt(errorCodeString);

      localize = getAttribute(response, "xml:lang", "Localize", ndx, false);

      features = getAttribute(response, "features", "Features", ndx, false);

      int ndx2 = 0;

      if ((ndx2 = response.indexOf("</error>")) != -1) {

        // The message is the text between the first ">" after "<error" and "</error>". Example:
        // "<error code='550'>\r\nNo such\r\n</error>" gives "No such" after CR and LF become
        // spaces and the text is trimmed.
        ndx = response.indexOf(">", ndx);
        ndx++;

        errorString = response.substring(ndx, ndx2);
        errorString = errorString.replace('\r', ' ');
        errorString = errorString.replace('\n', ' ');
        errorString = errorString.trim();
      }

      // Set even when "</error>" is absent; errorString then stays null.
      error = true;
      return;
    }

    if (response.startsWith("<profile")) {

      // 11 below is the length of "<challenge>", so the substring starts at the element's content.
      if ((ndx = response.indexOf("<challenge>")) != -1) {

        ndx += 11;

        int ndx2 = response.indexOf("</challenge>", ndx);
        if (ndx2 == -1) {
          throw new SpaceException("SpaceParse: Unrecognized Challenge: " + response);
        }
        challengeString = response.substring(ndx, ndx2);
        challenge = true;
      }

      // Checked after challenge, so when both elements appear the blob content replaces
      // challengeString. 6 below is the length of "<blob>".
      if ((ndx = response.indexOf("<blob>")) != -1) {

        ndx += 6;

        int ndx2 = response.indexOf("</blob>", ndx);
        if (ndx2 == -1) {
          throw new SpaceException("SpaceParse: Unrecognized Challenge: " + response);
        }
        challengeString = response.substring(ndx, ndx2);
        challenge = true;
      }
      return;
    }

    // Tokenizer failures are wrapped in a SpaceException that carries the tokenizer's message.
    if (response.startsWith("<greeting")) {

      try {
        InvisibleTokenizer tn = new InvisibleTokenizer(response);

        InvisibleVector vector = new InvisibleVector();

        while (tn.next() == true) {

          // Keys are lowercased, so a "URI" attribute is matched the same as "uri".
          String key = tn.getKey().toLowerCase();

          String value = tn.getValue();

          if (tn.isAttribute() == true &&
              key.equals("uri") == true) {

            // Each uri attribute is collected in the order it appears, giving profiles that order.
            vector.set(value);
          }
          else if (tn.isAttribute() == true &&
                   key.equals("localize") == true) {

            localize = value;
          }
          else if (tn.isAttribute() == true &&
                   key.equals("features") == true) {

            features = value;
          }
        }

        int count = vector.size();

        profiles = new String[count];

        for (int i=0; i < count; i++) {
          profiles[i] = vector.getString(i);
        }
      }
      catch (InvisibleException ex) {

        throw new SpaceException("SpaceParse: Can Not Parse Greeting: " + ex.toString());
      }
      return;
    }

    if (response.startsWith("<start")) {

      String start;

      start = "<start";
      // The search starts just past "<start" (offset 6).
      int i = start.length();

      String buf;

      // Both number and uri are required; either one missing throws.
      buf = getAttribute(response, "number", "Start Channel Number", i, true);
      startChannel = InvisibleUtil.parseInt(buf);

      buf = getAttribute(response, "uri", "Start Channel Profile", i, true);
      startProfile = buf;

      // An optional blob inside the start element becomes the authenticator.
      if ((ndx = response.indexOf("<blob>")) != -1) {

        ndx += 6;

        int ndx2 = response.indexOf("</blob>", ndx);
        if (ndx2 == -1) {
          throw new SpaceException("SpaceParse: Unrecognized Authenticator: " + response);
        }
        authenticator = response.substring(ndx, ndx2);
      }
      return;
    }

    if (response.startsWith("<blob>")) {

      // Content starts right after the leading "<blob>" (6 characters).
      ndx = 6;

      int ndx2 = response.indexOf("</blob>", ndx);
      if (ndx2 == -1) {
        throw new SpaceException("SpaceParse: Incomplete Challenge Response");
      }
      challengeResponseString = response.substring(ndx, ndx2);

      challengeResponse = true;

      return;
    }

    if (response.startsWith("<response")) {

      InvisibleVector vector = new InvisibleVector();

      // Answers are required. Names come from the first element after "<answers".
      if ((ndx = response.indexOf("<answers")) == -1) {
        throw new SpaceException("SpaceParse: No Answers");
      }

      int tagStart;

      // ++ndx skips the "<" of "<answers", so tagStart is the next tag, the first answer.
      if ((tagStart = response.indexOf("<", ++ndx)) == -1) {
        throw new SpaceException("SpaceParse: Incomplete Answer");
      }

      if ((ndx = response.indexOf(" ", tagStart+1)) == -1) {
        throw new SpaceException("SpaceParse: Incomplete Element");
      }
      ndx++;

      // opening of the answer element, including the trailing space
      String endTag = response.substring(tagStart, ndx);

      // Example: "<response><answers><answer name='a'/><answer name='b'/></answers></response>"
      // gives endTag "<answer ". The first pass reads "a", jumps to the next "<answer ", then
      // reads "b". No further endTag is found, so the loop stops with names ["a","b"].
      while ((ndx = response.indexOf("name=", ndx)) != -1) {

        ndx += 5;

        // As in getAttribute, the character after "=" is the quote, and the value runs to the next
        // copy of it.
        int ndx2 = response.indexOf(response.charAt(ndx++), ndx);
        if (ndx2 == -1) {
          throw new SpaceException("SpaceParse: Incomplete Name");
        }

        String key = response.substring(ndx, ndx2);

        vector.set(key);

        ndx = ndx2;

        // Jumping to the next answer element keeps a name= from some other element between answers
        // from being read.
        if ((ndx = response.indexOf(endTag, ndx)) == -1) {
          break;
        }
      }

      int count = vector.size();
      names = new String[count];

      for (int i=0; i < count; i++) {
        names[i] = vector.getString(i);
      }
    }
  }

  /**
   * Set Error
   * @param error Error
   */
  public void setError(boolean error) {

    this.error = error;
  }

  /**
   * Set Error Code
   * @param errorCode Error Code
   */
  public void setErrorCode(int errorCode) {

    this.errorCode = errorCode;
  }

  /**
   * Set Error Code String
   * @param errorCodeString Error Code String
   */
  public void setErrorCodeString(String errorCodeString) {

    this.errorCodeString = errorCodeString;
  }

  /**
   * Set Error String
   * @param errorString Error String
   */
  public void setErrorString(String errorString) {

    this.errorString = errorString;
  }
}
