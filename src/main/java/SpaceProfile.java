/**
 * A profile URI paired with an optional table of named string parameters. The static constants
 * hold the profile URIs used by the clients, such as the echo and sink profiles.
 */
public class SpaceProfile {

  public static final String sep = "http://xml.resource.org/profiles/SEP";
  public static final String tls = "http://xml.resource.org/profiles/TLS";

  public static final String saslAnonymous = "http://xml.resource.org/profiles/sasl/ANONYMOUS";
  public static final String saslOtp = "http://xml.resource.org/profiles/sasl/OTP";
  public static final String saslExternal = "http://xml.resource.org/profiles/sasl/EXTERNAL";

  public static final String nullEcho = "http://xml.resource.org/profiles/NULL/ECHO";
  public static final String nullSink = "http://xml.resource.org/profiles/NULL/SINK";

  String uri;
  InvisibleHashtable parameter;

///////////////////////////////////////////////////////////////////////////////

  public SpaceProfile(String uri) {

    this.uri = uri;
  }

  public String get(String name) {

    // get returns null for every name until set has been called once.
    if (parameter == null) {
      return null;
    }
    else {
      return (String) parameter.get(name);
    }
  }

  public String getUri() {

    return uri;
  }

  public void set(String name, String value) {

    // The table is created on the first set, so a profile without parameters carries none.
    if (this.parameter == null) {
      this.parameter = new InvisibleHashtable();
    }
    this.parameter.set(name, value);
  }
}
