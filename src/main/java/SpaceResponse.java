public class SpaceResponse extends SpacePacket {

///////////////////////////////////////////////////////////////////////////////

  /**
    * Constructor
    * @param serial
    * @param channel SpaceChannel
    */
  public SpaceResponse(SpaceChannel channel, int serial) {
    super(channel, serial);
  }

  /**
   * Get SpaceResponseHeader
   * @return SpaceResponseHeader
   */
  public SpaceResponseHeader getResponseHeader() {
    // The cast holds only when the header is a SpaceResponseHeader; it returns null if no header
    // was set.
    return (SpaceResponseHeader) header;
  }
}
