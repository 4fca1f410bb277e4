public class SpaceRequest extends SpacePacket {

///////////////////////////////////////////////////////////////////////////////

  /**
    * Constructor
    * @param channel SpaceChannel
    * @param serial
    */
  public SpaceRequest(SpaceChannel channel, int serial) {
    super(channel, serial);
  }

  /**
   * Get SpaceRequestHeader
   * @return SpaceRequestHeader
   */
  public SpaceRequestHeader getRequestHeader() {
    // The cast holds only when the header is a SpaceRequestHeader; it returns null if no header
    // was set.
    return (SpaceRequestHeader) header;
  }
}
