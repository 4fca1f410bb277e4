import java.io.InputStream;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.io.StringReader;

/**
 * A packet collects the text of one message in a buffer. parse() turns that text into a
 * SpaceParse, and the parsed-field accessors throw until one exists.
 */
public class SpacePacket {

  private int frameCount;
  private int reqno;
  private int serial;

  private boolean incomplete;

  private boolean error;
  protected SpaceHeader header;
  private SpaceParse parse;

  private SpaceChannel channelElement;

  private StringBuffer response;

///////////////////////////////////////////////////////////////////////////////

  /**
   * Constructor
   * @param channel
   * @param serial
   */
  public SpacePacket(SpaceChannel channel, int serial) {

    this.parse = null;
    this.header = null;

    this.channelElement = channel;

    this.serial = serial;
    // -1 means no request number has been assigned yet. SpaceSep.release rejects this same value.
    this.reqno = -1;

    this.response = new StringBuffer();

    // A new packet starts incomplete; callers clear the flag through setIncomplete once the last
    // frame has been appended.
    this.incomplete = true;

    this.error = false;

    this.frameCount = 0;
  }

  /**
   * Append Single Char
   * @param c Character
   */
  public void append(char c) {

    this.response.append(c);
  }

  /**
   * Append String
   * @param s String
   */
  public void append(String s) {

    this.response.append(s);
  }

  /**
   * Append Character Array
   * @param c Character Array
   * @param len Number of Characters
   */
  public void append(char[] c, int len) {

    this.response.append(c, 0, len);
  }

  /**
   * Free
   */
  public void free() {

    // After free, getReader, getInputStream and toString return null and length returns -1.
    // Channel accessors throw "No Channel Open", and append must not be called again because the
    // buffer is gone.
    channelElement = null;
    response = null;
  }

  /**
   * Get Authenticator
   * @return Authenticator
   * @throws SpaceException
   */
  public String getAuthenticator()
      throws SpaceException {

    // Throws SpaceException rather than failing on a null parse when neither parse() nor
    // setError(int, String) has run.
    isParseDefined();

    return parse.getAuthenticator();
  }

  /**
   * Get Challenge Response String
   * @return Challenge Response String
   * @throws SpaceException
   */
  public String getChallengeResponseString()
      throws SpaceException {

    isParseDefined();

    return parse.getChallengeResponseString();
  }

  /**
   * Get Challenge String
   * @return Challenge String
   * @throws SpaceException
   */
  public String getChallengeString()
      throws SpaceException {

    isParseDefined();

    return parse.getChallengeString();
  }

  /**
   * Get Channel Number
   * @return Channel Number
   * @throws SpaceException
   */
  public int getChannel()
      throws SpaceException {

    isChannelDefined();

    return channelElement.getChannel();
  }

  /**
   * Get the SpaceChannel Element
   * @return SpaceChannel Element
   */
  public SpaceChannel getChannelElement() {

    return channelElement;
  }

  /**
   * Get Error Set
   * @return Error Set
   */
  public boolean getError() {

    return error;
  }

  /**
   * Get Error Code
   * @return Error Code
   * @throws SpaceException
   */
  public int getErrorCode()
      throws SpaceException {

    isParseDefined();

    return parse.getErrorCode();
  }

  /**
   * Get Error Code String
   * @return Error Code String
   * @throws SpaceException
   */
  public String getErrorCodeString()
      throws SpaceException {

    isParseDefined();

    return parse.getErrorCodeString();
  }

  /**
   * Get Error String
   * @return Error String
   * @throws SpaceException
   */
  public String getErrorString()
      throws SpaceException {

    isParseDefined();

    return parse.getErrorString();
  }

  /**
   * Get Features
   * @return Features
   * @throws SpaceException
   */
  public String getFeatures()
      throws SpaceException {

    isParseDefined();

    return parse.getFeatures();
  }

  /**
   * Get Frame Count
   * @return Frame Count
   */
  public int getFrameCount() {

    return frameCount;
  }

  /**
   * Get SpaceHeader for this Packet
   * @return SpaceHeader
   */
  public SpaceHeader getHeader() {

    return header;
  }

  /**
   * Get Incomplete
   * @return Incomplete
   */
  public boolean getIncomplete() {

    return incomplete;
  }

  /**
   * Get InputStream with Packet Content
   * @return InputStream
   */
  public InputStream getInputStream() {

    if (response == null) {
      return null;
    }
    // Each call wraps a snapshot of the content, so later appends are not seen.
    // StringBufferInputStream keeps only the low eight bits of each character; getReader keeps
    // full characters.
    return new StringBufferInputStream(response.toString());
  }

  /**
   * Get Localize
   * @return Localize
   * @throws SpaceException
   */
  public String getLocalize()
      throws SpaceException {

    isParseDefined();

    return parse.getLocalize();
  }

  /**
   * Get Mime Type
   * @return Mime Type
   * @throws SpaceException
   */
  public String getMime()
      throws SpaceException {

    isChannelDefined();

    return channelElement.getMime();
  }

  /**
   * Get Names
   * @return Names
   * @throws SpaceException
   */
  public String[] getNames()
      throws SpaceException {

    isParseDefined();

    return parse.getNames();
  }

  /**
   * Get the SpaceParse Element
   * @return SpaceParse Element
   */
  public SpaceParse getParse() {

    return parse;
  }

  /**
   * Get Profile URI
   * @return Profile URI
   * @throws SpaceException
   */
  public String getProfile()
      throws SpaceException {

    isChannelDefined();

    return channelElement.getProfile();
  }

  /**
   * Get Profiles
   * @return Profiles
   * @throws SpaceException
   */
  public String[] getProfiles()
      throws SpaceException {

    isParseDefined();

    return parse.getProfiles();
  }

  /**
   * Get Reader with Packet Content
   * @return Reader
   */
  public Reader getReader() {

    if (response == null) {
      return null;
    }
    return new StringReader(response.toString());
  }

  /**
   * Get Request Number
   * @return Request Number
   */
  public int getReqno() {

    return reqno;
  }

  /**
   * Get Sequence Number
   * @return Sequence Number
   * @throws SpaceException
   */
  public long getSeqno()
      throws SpaceException {

    isChannelDefined();

    return channelElement.getSeqno();
  }

  /**
   * Get Serial Number
   * @return Serial Number
   */
  public int getSerial() {

    return serial;
  }

  /**
   * Get Start Channel Number
   * @return Start Channel Number
   * @throws SpaceException
   */
  public int getStartChannel()
      throws SpaceException {

    isParseDefined();

    return parse.getStartChannel();
  }

  /**
   * Get Start Profile URI
   * @return Start Profile URI
   * @throws SpaceException
   */
  public String getStartProfile()
      throws SpaceException {

    isParseDefined();

    return parse.getStartProfile();
  }

  /**
   * Increment Frame Count
   * @return frameCount
   */
  public int incrementFrameCount() {

    // Post-increment returns the count before the increment, so the first call returns 0 and
    // leaves 1.
    return this.frameCount++;
  }

  /**
   * Is Challenge
   * @return Is Challenge
   * @throws SpaceException
   */
  public boolean isChallenge()
      throws SpaceException {

    isParseDefined();

    return parse.isChallenge();
  }

  /**
   * Is Challenge Response
   * @return Is Challenge Response
   * @throws SpaceException
   */
  public boolean isChallengeResponse()
      throws SpaceException {

    isParseDefined();

    return parse.isChallengeResponse();
  }

  /**
   * Is SpaceChannel Element Defined
   * @throws SpaceException
   */
  private void isChannelDefined()
      throws SpaceException {

    if (channelElement == null) {
      throw new SpaceException("SpacePacket: No Channel Open");
    }
  }

  /**
   * Is Complete
   * @return Is Complete
   */
  public boolean isComplete() {

    return !incomplete;
  }

  /**
   * Is Error
   * @return Is Error
   */
  public boolean isError() {

    return error;
  }

  /**
   * Is Incomplete
   * @return Is Incomplete
   */
  public boolean isIncomplete() {

    return incomplete;
  }

  /**
   * Is SpaceParse Element Defined
   * @throws SpaceException
   */
  private void isParseDefined()
      throws SpaceException {

    if (parse == null) {
      throw new SpaceException("SpacePacket: No Parsed Results");
    }
  }

  /**
   * Is Request
   * @return Is Request
   */
  public boolean isRequest() {

    // Needs a header set through setHeader; header starts null and this accessor has no
    // SpaceException guard.
    return header.isRequest();
  }

  /**
   * Is Response
   * @return Is Response
   */
  public boolean isResponse() {

    return header.isResponse();
  }

  /**
   * Is Start
   * @return Is Start
   * @throws SpaceException
   */
  public boolean isStart()
      throws SpaceException {

    isParseDefined();

    return parse.isStart();
  }

  /**
   * Content Length
   * @return Content Length
   */
  public int length() {

    // Returns -1 for a freed packet, which keeps it distinct from an empty one that returns 0.
    if (response == null) {
      return -1;
    }
    return response.length();
  }

  /**
   * Parse Response
   * @throws SpaceException 
   */
  public void parse()
      throws SpaceException {

    // Parses everything accumulated so far and replaces any earlier result, including one built by
    // setError(int, String).
    parse = new SpaceParse(this.toString());

    // The flag is copied so that isError and getError answer without consulting the parse result.
    error = parse.isError();

    // A start message names the profile; it is pushed to the channel only while one is still
    // attached.
    if (parse.getStartProfile() != null) {
      if (channelElement != null) {
        channelElement.setProfile(parse.getStartProfile());
      }
    }
  }

  /**
   * Set SpaceChannel Element
   * @param channel SpaceChannel Element
   */
  public void setChannelElement(SpaceChannel channel) {

    this.channelElement = channel;
  }

  /**
   * Set Error when all we have is a code and string
   * @param code Error Code
   * @param resource Resource
   */
  public void setError(int code, String resource) {

    // Builds a SpaceParse holding only error fields, so the parsed accessors work for errors found
    // locally. The other fields keep their init defaults, such as startChannel -1.
    this.error = true;

    this.parse = new SpaceParse();
    this.parse.setError(true);
    this.parse.setErrorCode(code);
    // The text form mirrors the number; code 550 gives "550".
    this.parse.setErrorCodeString(String.valueOf(code));
    this.parse.setErrorString(resource);
  }

  /**
   * Set Error
   * @param error Error
   */
  public void setError(boolean error) {

    this.error = error;
  }

  /**
   * Set SpaceHeader
   * @param header SpaceHeader 
   */
  public void setHeader(SpaceHeader header) {

    this.header = header;
  }

  /**
   * Set Incomplete
   * @param incomplete Incomplete
   */
  public void setIncomplete(boolean incomplete) {

    this.incomplete = incomplete;
  }

  /**
   * Set Parsed Results
   * @param parse SpaceParse
   */
  public void setParse(SpaceParse parse) {

    this.parse = parse;
  }

  /**
   * Set Request Number
   * @param reqno Request Number
   */
  public void setReqno(int reqno) {

    this.reqno = reqno;
  }

  /**
   * To String
   * @return String
   */
  public String toString() {

    // Returns null rather than throwing once free has run.
    if (response == null) {
      return null;
    }
    return response.toString();
  }
}
