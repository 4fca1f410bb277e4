/*
 * Starts a standalone SpaceBxxd through SpaceServerFixture and seeds it with one block, then runs
 * Jetty on a free localhost port with the webapp's web.xml servlets plus HelperServlet. Each test
 * reaches a servlet over plain HTTP through get() and reads the reply with body(). The static
 * fixture, jetty and base are set once in start() before any test and are torn down in stop()
 * after all of them. One test kills and restarts the directory server, so later tests get the
 * fixture that replaced it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servlets in Jetty as web.xml registers them, SpaceServlet asking SpaceBxxd at space.example
 * (the tests' hosts file points it at this machine).
 */
public class SpaceServletTest {

   /**
    * Also handed to SpaceSepTest, and replaced whenever startDirectory runs again.
    */
   static SpaceServerFixture fixture;
   static Server jetty;
   /**
    * Built from the connector's real port, because binding to port 0 lets the system pick any free
    * one.
    */
   static String base;

   /** Calls the base servlet's helpers for a subclass: cookie, url, a substituted line, send. */
   public static class HelperServlet extends InvisibleServlet {
      /**
       * With a send parameter, the value goes straight to InvisiblePage.send. Otherwise one line
       * "cookie url" is printed, and cookieIsTheRequestsOrANewOne splits that line on the space.
       */
      protected void doService(HttpServletRequest request, HttpServletResponse response) throws IOException {
         String send = request.getParameter("send");
         if (send != null) {
            new InvisiblePage(response).send(send);
         } else {
            InvisibleHashtable values = new InvisibleHashtable();
            values.set("cookie", getCookie(request, response, "session"));
            values.set("url", url(request));
            new InvisiblePage(response).println("%cookie% %url%", values);
         }
      }
   }

   @BeforeClass
   public static void start() throws Exception {
      startDirectory();
      jetty = new Server(new InetSocketAddress("localhost", 0));
      WebAppContext context = new WebAppContext("src/main/webapp", "/");
      // Parent-first class loading makes the webapp use the test classpath's classes, the same
      // ones HelperServlet and the tests use.
      context.setParentLoaderPriority(true);
      // A servlet that fails to start then makes jetty.start() throw, so the class setup fails at
      // once instead of single requests failing later.
      context.setThrowUnavailableOnStartupException(true);
      context.addServlet(new ServletHolder(new HelperServlet()), "/helper");
      jetty.setHandler(context);
      jetty.start();
      base = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
   }

   private static void startDirectory() throws Exception {
      // Uses the fixed default port, not freePort(), so a restart comes back on the same port.
      fixture = SpaceServerFixture.standalone(SpaceServer.defaultPort);
      // SpaceSepTest.request talks to SpaceSepTest's own static fixture, so it must point at this
      // server first.
      SpaceSepTest.fixture = fixture;
      // Each fixture has a new temporary home with no blocks, so the block the /space test expects
      // is stored again on every start.
      SpaceSepTest.request(SpaceSep.store("doc.rfc.jd", "write", "1", "<email>JDoe@example.com</email>"));
   }

   @AfterClass
   public static void stop() throws Exception {
      jetty.stop();
      fixture.stop();
   }

   private static HttpURLConnection get(String path, String cookie) throws IOException {
      HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
      // Redirects are left to the test, so a 302 and its Location header stay visible.
      connection.setInstanceFollowRedirects(false);
      if (cookie != null) {
         connection.setRequestProperty("Cookie", cookie);
      }
      return connection;
   }

   private static String body(HttpURLConnection connection) throws IOException {
      return new String(connection.getInputStream().readAllBytes(), "UTF-8");
   }

   @Test
   public void spaceServletShowsTheParseSummaryAndTheEscapedReply() throws Exception {
      String page = body(get("/space", null));
      assertTrue(page, page.contains("XML Root Element Name: response"));
      assertTrue(page, page.contains("XML Root Children Count: 1"));
      // Only '<' is escaped in the shown reply; '>' appears as it is.
      assertTrue(page, page.contains("&lt;answers>&lt;block name='doc.rfc.jd' serial='1'>&lt;email>JDoe@example.com&lt;/email>"));

      // the directory server restarts: the request on the lost connection fails, the next connects anew
      fixture.stop();
      // stop() has killed the old process; a new fixture with a fresh home takes the same port.
      startDirectory();
      // The servlet still holds the old connection, so this request is expected to show no parse
      // summary; the one after it reconnects.
      assertFalse(body(get("/space", null)).contains("XML Root"));
      page = body(get("/space", null));
      assertTrue(page, page.contains("XML Root Children Count: 1"));
   }

   @Test
   public void invisibleServletRuns() throws Exception {
      assertEquals("InvisibleServlet Running\r\n", body(get("/invisible", null)));
   }

   // -- what the servlet helpers rest on

   @Test
   public void cookieIsTheRequestsOrANewOne() throws Exception {
      // The cookie is sent, so the test expects it echoed with no Set-Cookie header, and the URL
      // is expected with its query string.
      HttpURLConnection connection = get("/helper?a=1&b=2", "session=abc");
      assertEquals("abc " + base + "/helper?a=1&b=2\r\n", body(connection));
      assertEquals(null, connection.getHeaderField("Set-Cookie"));

      // Without a cookie, the test expects a numeric value that is also sent in Set-Cookie as
      // session=value.
      connection = get("/helper", null);
      String value = body(connection).split(" ")[0];
      assertTrue(value.matches("[0-9]+"));
      assertTrue(connection.getHeaderField("Set-Cookie").startsWith("session=" + value));
   }

   @Test
   public void sendStreamsAFileAndRedirectsAnyOtherUrl() throws Exception {
      File file = File.createTempFile("page", ".html");
      file.deleteOnExit();
      Files.write(file.toPath(), "<p>file page</p>".getBytes("UTF-8"));
      // A file: URL is expected to stream the file's bytes as an attachment named after the file.
      HttpURLConnection connection = get("/helper?send=file:" + file.getPath(), null);
      assertEquals("<p>file page</p>", body(connection));
      assertEquals("attachment; filename=" + file.getName() + ";", connection.getHeaderField("Content-Disposition"));

      // Any other URL is expected to give a 302 to that URL unchanged.
      connection = get("/helper?send=http://space.example/next.html", null);
      assertEquals(302, connection.getResponseCode());
      assertEquals("http://space.example/next.html", connection.getHeaderField("Location"));
   }

}
