/**
 * One channel's state: sequence number, profile, MIME, parameters and last error. Sending,
 * starting and waiting go through the server, which must be set first.
 */
public class SpaceChannel {

   private SpaceServer server;

   private long seqno;
   private int channel;
   private String mime;
   private String profile;

   private InvisibleHashtable parameter;
   private boolean started;
   private boolean error;
   private int errorCode;
   private String errorCodeString;
   private String errorString;

   /**
      Constructor
   */
   public SpaceChannel(int channel) throws SpaceException {
      // Throws for an even channel number other than zero.
      init(channel);
   }

   /**
    * Free Response Object
    */
   public synchronized void free(SpaceResponse rsp) throws SpaceException {
   this.isServerDefined();
      // call server.free()
         server.free(rsp);
   }

   /**
      Get Channel ID
   */
   public int getChannel() {
      return(channel);
   }

   /**
      Get Error
   */
   public boolean getError() {
      return(error);
   }

   /**
      Get Error Code
   */
   public int getErrorCode() {
      return(errorCode);
   }

   /**
      Get Error Code String
   */
   public String getErrorCodeString() {
      return(errorCodeString);
   }

   /**
      Get Error String
   */
   public String getErrorString() {
      return(errorString);
   }

   /**
    * Get MIME
    */
   public String getMime() {
      return(mime);
   }

   /**
      Get Parameter
   */
   public String getParameter(String name) {
      if (parameter == null) {
         return(null);
      } else {
         return((String)parameter.get(name));
      }
   }

   /**
    * Get Profile
    */
   public String getProfile() {
      return(profile);
   }

   /**
      Get Sequence Number
   */
   public long getSeqno() {
      return(seqno);
   }

   /**
      Get Started
   */
   public boolean getStarted() {
      return(started);
   }

   /**
      Initialize SpaceChannel
   */
   private void init(int channel) throws SpaceException {
      seqno = 0;
      this.channel = channel;
      mime = null;
      if (this.channel == 0) {
         // set channel zero profile
         profile = "http://xml.resource.org/profiles/SEP";
      } else {
         // set profile
         profile = "http://xml.resource.org/profiles/SEP";
      }
      // Only channel 0 or an odd number is accepted, so 1 and 3 pass and 2 throws. setChannel does
      // not repeat this check.
      if ((this.channel != 0) && ((this.channel & 1) != 1)) {
         throw new SpaceException("SpaceChannel: Channel Must Be Odd Number");
      }
      // init clears the started and error state but leaves the server reference untouched.
      parameter = null;
      started = false;
      error = false;
      errorCode = 0;
      errorCodeString = null;
      errorString = null;
   }

   /**
      Is Error
   */
   public boolean isError() {
      return(error);
   }

   /**
      Is Not Started
   */
   public boolean isNotStarted() {
      return(started ? false : true);
   }

   /**
      Is Server Defined
   */
   private void isServerDefined() throws SpaceException {
      // server defined
      if (server == null) {
         throw new SpaceException("SpaceChannel: No Connection");
      }
   }

   /**
      Is Started
   */
   public boolean isStarted() {
      return(started);
   }

   /**
      Is Started Exception
   */
   private void isStartedException() throws SpaceException {
      // already started
      if (started) {
         // Once started, the channel, profile, sequence number, server and started flag can no
         // longer be set.
         throw new SpaceException("SpaceChannel: Channel Already Started");
      }
   }

   /**
    * Request (Wait for Response)
    */
   public SpaceResponse request(String data) throws SpaceTimeout, SpaceException {
      this.isServerDefined();
      // send request and wait response
      return(server.request(this, data));
   }

   /**
    * Request (Wait for Response)
    */
    public SpaceResponse request(String data, boolean doWait) throws SpaceTimeout, SpaceException {
      this.isServerDefined();
      // send request and wait response
      return(server.request(this, data, doWait));
   }

   /**
      Reset SpaceChannel
   */
   public void reset() throws SpaceException {
      // Returns to the initial state for the current channel number and keeps the server. Throws
      // if that number is even and non-zero.
      init(channel);
   }

   /**
    * Response
    */
   public SpaceResponse respond(String data) throws SpaceTimeout, SpaceException {
      this.isServerDefined();
      // send respond data
      return(server.respond(this, data));
   }

   /**
    * Response
    */
   public SpaceResponse respond(String data, boolean doWait) throws SpaceTimeout, SpaceException {
      this.isServerDefined();
      // send respond data
      return(server.respond(this, data, doWait));
   }

   /**
      Set Channel ID
   */
   public void setChannel(int channel) throws SpaceException {
      this.isStartedException();
      this.channel = channel;
   }

   /**
      Set Error
   */
   public void setError(SpaceResponse rsp) throws SpaceException {
      // Copies code, code string and message from the response and raises the error flag.
      this.setError(true);
      this.setErrorCode(rsp.getErrorCode());
      this.setErrorCodeString(rsp.getErrorCodeString());
      this.setErrorString(rsp.getErrorString());
   }

   /**
      Set Error
   */
   public void setError(boolean error) {
      this.error = error;
   }

   /**
      Set Error Code
   */
   public void setErrorCode(int code) {
      errorCode = code;
   }

   /**
      Set Error Code String
   */
   public void setErrorCodeString(String code) {
      errorCodeString = code;
   }

   /**
      Set Error String
   */
   public void setErrorString(String string) {
      errorString = string;
   }

   /**
    * Set MIME
    */
   public void setMime(String mime) {
      this.mime = mime;
   }

   /**
      Set Next Sequence Number
   */
   public long setNextSeqno(int increment) {
      // Adds the increment and returns the new value, e.g. 100 with increment 50 gives 150. This
      // works whether or not the channel has started.
      seqno += increment;
      return(seqno);
   }

   /**
      Set Parameter
   */
   public synchronized void setParameter(String name, String data) {
      // Created on first use, so getParameter returns null until a parameter has been set.
      if (parameter == null) {
         parameter = new InvisibleHashtable();
      }
      parameter.set(name, data);
   }

   /**
    * Set Profile
    */
   public void setProfile(String profile) throws SpaceException {
      this.isStartedException();
      this.profile = profile;
   }

   /**
      Set Sequence Number
   */
   public void setSeqno(long seqno) throws SpaceException {
      this.isStartedException();
      this.seqno = seqno;
   }

   /**
      Set Server
   */
   public void setServer(SpaceServer server) throws SpaceException {
      this.isStartedException();
      this.server = server;
   }

   /**
      Set Started (Check Already Started)
   */
   public void setStarted(boolean started) throws SpaceException {
      // setStarted(false) also throws after start, so only reset clears the flag.
      this.isStartedException();
      this.started = started;
   }

   /**
      Start Channel
   */
   public SpaceResponse start() throws SpaceTimeout, SpaceException {
      // Every delegating call throws "No Connection" until setServer has been called.
      this.isServerDefined();
      // start channel and wait response
      return(server.start(this));
   }

   /**
      Start Channel
   */
   public SpaceResponse start(boolean toWait) throws SpaceTimeout, SpaceException {
      this.isServerDefined();
      // start channel and wait response
      return(server.start(this, toWait));
   }

   /**
      Wait for Data
   */
   public SpaceResponse wait(SpaceResponse rsp) throws SpaceException {
      this.isServerDefined();
      // ... wait response finish for specified rsp
      return(server.wait(rsp));
   }

   /**
      Wait for Data (Timeout Enabled)
   */
   public SpaceResponse wait(SpaceResponse rsp, long timeout) throws SpaceException {
      this.isServerDefined();
      // ... wait response finish for specified rsp
      return(server.wait(rsp, timeout));
   }
}
