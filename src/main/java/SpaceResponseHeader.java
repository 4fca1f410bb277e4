public class SpaceResponseHeader extends SpaceHeader {

  private String status;

///////////////////////////////////////////////////////////////////////////////

  /**
   * @param line Header Line
   */
  public SpaceResponseHeader(String line)
      throws SpaceException {

    super(line);

    // The status is the value super.parse returns for the RSP keyword.
    this.status = super.parse(line, "RSP");
  }

  /**
   * Get Status
   * @return Status
   */
  public String getStatus() {

    return status;
  }

  /**
   * Is Error
   * @return Error
   */
  public boolean isError() {

    if (status == null) {
      return false;
    }

    // Only "-" marks an error; null and any other status count as success.
    if (status.equals("-")) {
      return true;
    }

    return false;
  }
}
