/**
 * Builds SEP directive strings. Arguments are inserted verbatim, mostly between single quotes, so
 * they must not contain ' or markup characters.
 */
public class SpaceSep {

  /**
   * Fetch Query for direct descendants with no properties
   * @param collection Children URI
   * @return Fetch Directive
   */
  public static String fetch(String collection) {
    // A null property leaves out the element selector.
    return fetch(collection, null);
  }

  /**
   * Fetch Query for direct descendants with properties
   * @param collection Children URI
   * @param property Properties
   * @return Fetch Directive
   */
  public static String fetch(String collection, String property) {

    StringBuffer buf = new StringBuffer();

    buf.append("<fetch>");

    buf.append("<union><intersect>");

    // The collection appears twice. fetch("a") gives "<fetch><union><intersect><compare
    // subtree='a'><path
    // attribute='name'></path><value>a</value></compare></intersect></union></fetch>".
    buf.append("<compare subtree='");
    buf.append(collection);
    buf.append("'>");

    buf.append("<path attribute='name'>");

    // An empty property is treated the same as null.
    if (property != null && property.length() > 0) {

      buf.append("<element property='");
      buf.append(property);
      buf.append("' />");
    }

    buf.append("</path>");

    buf.append("<value>");
    buf.append(collection);
    buf.append("</value>");

    buf.append("</compare>");

    buf.append("</intersect></union>");

    buf.append("</fetch>");

    return buf.toString();
  }

  /**
   * Lock Subtree
   * @param subtree Subtree URI
   * @return Lock Directive
   */
  public static String lock(String subtree)
      throws SpaceException {

    // For example, lock("s") gives "<lock subtree='s'></lock>".
    if (subtree == null || subtree.length() == 0) {
      throw new SpaceException("SpaceSep: Lock Requires subtree");
    }

    StringBuffer buf = new StringBuffer();
    buf.append("<lock subtree='");
    buf.append(subtree);
    buf.append("'></lock>");

    return buf.toString();
  }

  /**
   * Release Subtree
   * @param prevno Previous Request Number
   * @return Release Directive
   */
  public static String release(int prevno)
      throws SpaceException {

    return release(prevno, null);
  }

  /**
   * Release Subtree
   * @param prevno Previous Request Number
   * @param action Action Directive
   * @return Release Request
   */
  public static String release(int prevno, String action)
      throws SpaceException {

    // -1 is the unset request number from SpacePacket, so a request that was never numbered cannot
    // be released. release(7) gives "<release prevno='7'></release>".
    if (prevno == -1) {
      throw new SpaceException("SpaceSep: Release Requires prevno");
    }

    StringBuffer buf = new StringBuffer();

    buf.append("<release prevno='");
    buf.append(String.valueOf(prevno));
    buf.append("'");

    // An empty action is treated the same as null and leaves out the attribute.
    if (action != null && action.length() > 0) {

      buf.append(" action='");
      buf.append(action);
      buf.append("'");
    }

    buf.append("></release>");

    return buf.toString();
  }

  /**
   * Store Block
   * @param name Block Name
   * @param action Block Action
   * @param serial Serial Number
   * @param content Content
   * @return Store Directive
   */
  public static String store(String name, String action, String serial, String content)
      throws SpaceException {

    // All three checks run before any markup is built, so a missing name, action or serial never
    // yields a partial directive.
    if (name == null || name.length() == 0) {
      throw new SpaceException("SpaceSep: Store Requires Block Name");
    }

    if (action == null || action.length() == 0) {
      throw new SpaceException("SpaceSep: Store Requires Action");
    }

    if (serial == null || serial.length() == 0) {
      throw new SpaceException("SpaceSep: Store Requires Serial");
    }

    StringBuffer buf = new StringBuffer();

    buf.append("<store action='");
    buf.append(action);
    buf.append("'>");

    buf.append("<block name='");
    buf.append(name);
    buf.append("' serial='");
    buf.append(serial);
    buf.append("'>");

    // A delete action, matched case-insensitively, ignores content, which may be null. Every other
    // action requires non-empty content.
    if (action.equalsIgnoreCase("delete") == false) {

      if (content == null || content.length() == 0) {
        throw new SpaceException("SpaceSep: Store Requires Block Content");
      }

      buf.append(content);
    }

    buf.append("</block>");

    buf.append("</store>");

    return buf.toString();
  }
}
