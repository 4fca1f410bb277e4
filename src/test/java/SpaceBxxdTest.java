/*
 * Starts one SpaceBxxd server per class through SpaceServerFixture on a free port, runs the sample
 * clients against it and captures what each prints. Assertions look for fragments of the exchanged
 * frames and of the server log. Other tests cover configuration parsing, a peer that does not
 * speak the protocol, inetd mode through socat, and how error text is chosen from the greeting's
 * localize list. Every test shares the static fixture and port, so a test must not stop that
 * server.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SpaceBxxd with the shipped configuration, and its NULL, REVERSE and SASL clients against it.
 */
public class SpaceBxxdTest {

   static SpaceServerFixture fixture;
   static String port;

   @BeforeClass
   public static void startServer() throws Exception {
      fixture = SpaceServerFixture.standalone(SpaceServerFixture.freePort());
      port = String.valueOf(fixture.port);
   }

   @AfterClass
   public static void stopServer() throws Exception {
      fixture.stop();
   }

   @Test
   public void standaloneServesConnectionsOneAfterAnother() throws Exception {
      // Two runs in a row show that the server accepts a new connection after the first one
      // closes.
      for (int i = 0; i < 2; i++) {
         String out = fixture.client(() -> SpaceReverse.main(new String[] {"-portno", port, "localhost"}));
         // The reply holds the request's closing tag written backwards, which shows the REVERSE
         // profile answered.
         assertTrue(out, out.contains(">tseuqer/<Invisible Worlds"));
      }
      assertTrue(fixture.log().contains("disconnect 127.0.0.1"));
   }

   @Test
   public void pingEchoesAndSinks() throws Exception {
      String out = fixture.client(() -> SpacePing.main(new String[] {"-portno", port, "localhost"}));
      assertTrue(out, out.contains("Echo: <request reqno='1'>\r\nPing</request>"));
      assertTrue(out, out.contains("Sink: <null />"));
   }

   @Test
   public void pingMultiGetsTenRepliesInOrder() throws Exception {
      String out = fixture.client(() -> SpacePingMulti.main(new String[] {"-portno", port, "localhost"}));
      int from = 0;
      for (int i = 1; i <= 10; i++) {
         // Each search starts from the previous match, so a reply must appear after the one before
         // it. A reply that is missing or out of order fails.
         from = out.indexOf("Read: <request reqno='" + i + "'>", from);
         assertTrue("reply " + i + "\n" + out, from != -1);
      }
   }

   @Test
   public void authenticateAnonymousThenOtp() throws Exception {
      // The anonymous step must succeed for any user, and OTP must then succeed with the right
      // passphrase.
      String out = authenticate("sample", "sample pass phrase");
      assertTrue(out, out.contains("Anonymous Authenticate Successful"));
      assertTrue(out, out.contains("SASL/OTP Authenticate Successful"));
   }

   @Test
   public void otpRefusesWrongPassphraseAndUnknownUser() throws Exception {
      // A wrong passphrase and an unknown user must both end in a 535 error.
      String out = authenticate("sample", "wrong pass phrase");
      assertTrue(out, out.contains("SASL/OTP Authenticate Error: 535:authentication failure"));
      out = authenticate("nobody", "sample pass phrase");
      assertTrue(out, out.contains("Anonymous Authenticate Successful"));
      assertTrue(out, out.contains("SASL/OTP Authenticate Error: 535:"));
   }

   private String authenticate(String user, String passphrase) throws Exception {
      return fixture.client(() -> SpaceAuthenticateTest.main(new String[] {"-portno", port, "localhost", user, passphrase}));
   }

   @Test
   public void inetdModeServesOneConnectionOnStandardInputAndOutput() throws Exception {
      // This fixture has its own config and port but no server process until socat is set as one.
      // socat listens and, for each connection, runs SpaceBxxd with the socket as its standard
      // input and output.
      SpaceServerFixture inetd = new SpaceServerFixture(SpaceServerFixture.freePort());
      ProcessBuilder socat = new ProcessBuilder("socat", "TCP-LISTEN:" + inetd.port + ",bind=127.0.0.1,reuseaddr,fork",
            "EXEC:java SpaceBxxd " + inetd.config.getPath()).inheritIO();
      // The child JVMs get the test class path through CLASSPATH, so 'java SpaceBxxd' finds the
      // classes.
      socat.environment().put("CLASSPATH", System.getProperty("java.class.path"));
      inetd.server = socat.start();
      try {
         String out = inetd.client(() -> SpacePing.main(new String[] {"-portno", String.valueOf(inetd.port), "localhost"}));
         assertTrue(out, out.contains("Sink: <null />"));
         assertTrue(inetd.log().contains("module NULL"));
      } finally {
         inetd.stop();
      }
   }

   @Test
   public void keyOtpPrintsTheKeyTheUserFileHolds() throws Exception {
      // With sequence 99, SpaceKeyOtp must print the key held for the sample user in the shipped
      // user file.
      Process process = SpaceServerFixture.java(null, "SpaceKeyOtp", "otp-md5", "sample pass phrase", "sample", "99").start();
      assertTrue(process.waitFor(30, TimeUnit.SECONDS));
      assertEquals("a08ca2b7bd88baa4", new String(process.getInputStream().readAllBytes()).trim());
   }

   // -- the rules these rest on

   @Test
   public void configurationRefusesUnknownElementsAndProfilesBeforeAPort() throws Exception {
      SpaceConfigCache cache = new SpaceConfigCache();
      cache.parse(new StringBuffer("<bxxd><config port='1'><parameter name='a' value='b'/>"
            + "<profile uri='u' module='NULL'><parameter name='c' value='d'/></profile></config></bxxd>"));
      assertEquals(1, cache.getDefaultPort());
      assertEquals("b", cache.getDefault().get("a"));
      assertEquals("NULL", cache.getDefault().getProfile("u").get("module"));
      assertEquals("d", cache.getDefault().getProfile("u").get("c"));
      cache.getDefault().set("localize", "fr");
      // The greeting lists each profile's uri and carries the localize parameter set just before.
      assertEquals("<greeting localize='fr'><profile uri='u' /></greeting>", cache.getDefault().getGreeting());
      refused("<bxxd><other/></bxxd>", "Unknown Element: other");
      // A profile outside a config element is refused, because it has no port to belong to.
      refused("<bxxd><profile uri='u' module='NULL'></profile></bxxd>", "No Configuration For Profile");
      refused("<bxxd><config port='1'><parameter color='red'/></config></bxxd>", "Unknown Attribute: color");
      // Output and error are merged, so the check finds the not-found message on either stream.
      Process bxxd = SpaceServerFixture.java(null, "SpaceBxxd", new File(fixture.home, "missing.xml").getPath())
            .redirectErrorStream(true).start();
      assertTrue(bxxd.waitFor(30, TimeUnit.SECONDS));
      String out = new String(bxxd.getInputStream().readAllBytes());
      assertTrue(out, out.contains("SpaceConfigCache: Configuration File Not Found"));
   }

   @Test(timeout = 30000)
   public void aReaderThatFailsWakesTheWaitersWithALostConnection() throws Exception {
      // The peer accepts one connection, writes a line that is not a protocol greeting, and reads
      // until the client closes. The greeting must come back as error 500, and the timeout fails
      // the test if the waiter is never woken.
      try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
         Thread answer = new Thread(() -> {
            try (Socket socket = peer.accept()) {
               socket.getOutputStream().write("HELLO\r\n".getBytes());
               socket.getInputStream().readAllBytes();
            } catch (Exception e) {
               // the client has gone
            }
         });
         answer.start();
         SpaceServer client = new SpaceServer("localhost", peer.getLocalPort());
         try {
            SpaceResponse greeting = client.wait(client.connect(false));
            assertEquals(500, greeting.getErrorCode());
         } finally {
            client.close();
         }
      }
   }

   private void refused(String text, String message) {
      try {
         new SpaceConfigCache().parse(new StringBuffer(text));
         fail(text);
      } catch (SpaceException e) {
         assertTrue(e.toString(), e.toString().contains(message));
      }
   }

   @Test
   public void errorTextFollowsTheLocalizeList() throws Exception {
      assertEquals("authentication failure", messageFor("fr en en-us", 535));
      // For 'fr en en-us', the reflected value must show that 'en-us' answered.
      assertEquals("en-us", lastLocalize);
      // No listed language has messages: i-default answers.
      assertEquals("authentication failure", messageFor("fr", 535));
      assertEquals("i-default", lastLocalize);
   }

   static String lastLocalize;

   /**
    * A greeting on channel zero is built by hand and parsed, so no connection is needed.
    * lastLocalize is private, which is why reflection reads it.
    */
   private String messageFor(String localize, int code) throws Exception {
      SpaceServer server = new SpaceServer();
      SpaceResponse greeting = new SpaceResponse(server.getChannelZero(), 0);
      greeting.append("<greeting localize='" + localize + "'/>");
      server.parseGreeting(greeting);
      String message = server.getMessage(code);
      java.lang.reflect.Field field = SpaceServer.class.getDeclaredField("lastLocalize");
      field.setAccessible(true);
      lastLocalize = (String) field.get(server);
      return message;
   }

}
