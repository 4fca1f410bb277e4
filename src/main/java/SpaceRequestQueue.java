/**
 * Schedules requests so each channel has at most one active request. set adds to a waiting list.
 * get moves the first waiting request whose channel number has no active entry into the active
 * table, keyed by that number as a string. free clears the entry for a serial. Example: with
 * waiting requests A and B on channel 1 and C on channel 2, get returns A, then C, then null until
 * free(A's serial). All methods synchronize on the queue.
 */
public class SpaceRequestQueue {

  InvisibleVector waiting;
  InvisibleVectorTable active;

///////////////////////////////////////////////////////////////////////////////

  /**
   *  Constructor
   */
  public SpaceRequestQueue() {

    waiting = new InvisibleVector();
    active = new InvisibleVectorTable();
  }

  /**
   * Remove Active Request
   * @param serial Serial Number
   */
  public synchronized void free(int serial) {

    int count = active.getTableObject().size();

    for (int i=0; i < count; i++) {

      // Scans active entries by index to find the one with the given serial; its channel key is
      // then removed.
      SpacePacket packet = (SpaceRequest) active.get(i);
      if (packet.getSerial() == serial) {
        String channel = String.valueOf(packet.getChannelElement().getChannel());
        active.remove(channel);
        return;
      }
    }
  }

  /**
   * Get Next Request
   * @return SpaceRequest
   */
  public synchronized SpaceRequest get() {

    int count = waiting.size();

    if (count == 0) {
      return null;
    }

    for (int i=0; i < count; i++) {

      // Scans in insertion order, so requests on the same channel leave the list in the order they
      // were added.
      SpaceRequest request = (SpaceRequest) waiting.get(i);

      String channel = String.valueOf(request.getChannelElement().getChannel());

      if (active.get(channel) == null) {
        waiting.remove(i);
        active.set(channel, request);
        return request;
      }
    }
    // Also reached when every waiting request's channel is busy.
    return null;
  }

  /**
   * Add Request
   * @param request SpaceRequest
   */
  public synchronized void set(SpacePacket request) {

    waiting.set(request);
  }
}
