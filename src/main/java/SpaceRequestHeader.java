public class SpaceRequestHeader extends SpaceHeader {

  private int channel;

///////////////////////////////////////////////////////////////////////////////

  /**
   * @param line Header Line
   */
  public SpaceRequestHeader(String line)
      throws SpaceException {

    super(line);

    // The value super.parse returns for the REQ keyword is read as the channel number.
    this.channel = InvisibleUtil.parseInt(super.parse(line, "REQ"));
  }

  /**
   * Get Channel Number
   * @return Channel Number
   */
  public int getChannel() {

    return channel;
  }
}
