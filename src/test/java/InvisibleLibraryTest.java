/*
 * Exercises the utility library against live peers: an in-process GreenMail server on the default
 * SMTP, POP3 and IMAP ports, a JDK HttpServer on a port the system picks, and the shell through
 * sh. Each test builds its own peer, drives the library's public calls, and asserts on the
 * returned text and on the exception strings the library raises. Where a peer is started, a
 * finally block stops it, so a failed assertion does not leave ports bound for the next test. The
 * mail and cache tests also depend on call order: a message is read before it is removed, and a
 * cache entry is read before and after it is dropped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Base64;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

/**
 * The utility library's calls against real peers: GreenMail for mail, the JDK's HTTP server for
 * pages, the shell for outside commands.
 */
public class InvisibleLibraryTest {

   // -- mail

   @Test
   public void mailIsSentThenReadOverPop3AndImapAndRemoved() throws Exception {
      // InvisibleEmail takes the protocols' default ports.
      GreenMail mail = new GreenMail(new ServerSetup[] {new ServerSetup(25, "127.0.0.1", "smtp"),
            new ServerSetup(110, "127.0.0.1", "pop3"), new ServerSetup(143, "127.0.0.1", "imap")});
      // The server must run before any send, and the try/finally around the rest stops it even
      // when an assertion fails.
      mail.start();
      try {
         // This creates the mailbox that reader() later logs into, with the same user name and
         // password.
         mail.setUser("joe@localhost", "joe", "secret");
         InvisibleEmail email = new InvisibleEmail();
         email.setMailServer("localhost");
         InvisibleEmailMessage message = new InvisibleEmailMessage();
         // The part after '+' in the sender's local part is what getFromTemplate must return after
         // reading, while getFromAddress keeps the whole address with the '+'.
         message.setFrom("Shop <shop+orders@localhost>");
         message.setTo("joe@localhost");
         // The subject is split at its colon: getSubjectNoTemplate must give the text after the
         // colon and space.
         message.setSubject("Order: two widgets");
         message.setContent("Your order ships today.");
         // send returns true once the SMTP server takes the message. With no server set it returns
         // false instead, as the next test shows.
         assertTrue(email.send(message));

         // Only the year of the sent date is compared, so the check does not depend on the zone or
         // on the seconds between send and read.
         String year = new InvisibleDate().get("yyyy");
         for (String protocol : new String[] {"pop3", "imap"}) {
            InvisibleEmail reader = reader(protocol);
            // read() connects, takes the first message and closes. The assertion below connects
            // the same reader again, so a close without remove must leave the message on the
            // server.
            InvisibleEmailMessage read = read(reader, false);
            // a second connect reads from the first message again
            assertEquals("Order: two widgets", read(reader, false).getSubject());
            assertEquals("Order: two widgets", read.getSubject());
            assertEquals("two widgets", read.getSubjectNoTemplate());
            assertEquals("shop+orders@localhost", read.getFromAddress());
            assertEquals("orders", read.getFromTemplate());
            assertEquals("joe@localhost", read.getTo(0));
            assertEquals(year, read.getDateSent().get("yyyy"));
            // trim is needed because the body read back may carry line breaks that the sent text
            // lacked.
            assertEquals("Your order ships today.", read.getContent(0).getContent().trim());
         }
         // Removal runs only after both protocols have read the message. The count of 0 then shows
         // that the flagged message was really expunged.
         read(reader("imap"), true);
         assertEquals(0, mail.getReceivedMessages().length);

         // a later send goes to the server it is given, where nothing listens
         email.setMailServer("127.0.0.2");
         // A server address with no listener must raise, and the text must name
         // InvisibleEmailSend. This keeps a transport failure apart from the unset-server case,
         // which returns false.
         try {
            email.send(message);
            fail();
         } catch (InvisibleException e) {
            assertTrue(e.toString().startsWith("InvisibleException: InvisibleEmailSend: "));
         }
         // getMime must return exactly the type given to setContentType.
         InvisibleEmailContent plain = new InvisibleEmailContent();
         plain.setContentType("text/plain");
         assertEquals("text/plain", plain.getMime());
      } finally {
         mail.stop();
      }
   }

   /**
    * Each reader gets fresh settings that match the user made by setUser. The protocol chooses
    * POP3 or IMAP on that protocol's default port.
    */
   private InvisibleEmail reader(String protocol) {
      InvisibleEmail email = new InvisibleEmail();
      email.setMailServer("localhost");
      email.setMailProtocol(protocol);
      email.setMailUsername("joe");
      email.setMailPassword("secret");
      return email;
   }

   /** The first message the reader finds; with remove, it is flagged and close expunges it. */
   private InvisibleEmailMessage read(InvisibleEmail email, boolean remove) throws Exception {
      email.connect();
      InvisibleEmailMessage message = email.getMessage();
      if (remove) {
         email.removeMessage();
      }
      // A null second message shows the mailbox held exactly one message at this point.
      assertNull(email.getMessage());
      email.close();
      return message;
   }

   @Test
   public void sendRefusesMissingContentAndServer() throws Exception {
      // A fresh InvisibleEmail has no mail server. Without content, send throws 'No Content', so
      // the content check comes before the server check. Once content is set, send returns false
      // instead of throwing.
      InvisibleEmail email = new InvisibleEmail();
      InvisibleEmailMessage message = new InvisibleEmailMessage();
      message.setFrom("shop@localhost");
      message.setTo("joe@localhost");
      message.setSubject("Order");
      try {
         email.send(message);
         fail();
      } catch (InvisibleException e) {
         assertEquals("InvisibleException: InvisibleEmail: No Content", e.toString());
      }
      message.setContent("text");
      assertFalse(email.send(message));
      try {
         // connect with nothing set throws an InvisibleEmail exception rather than failing
         // silently.
         new InvisibleEmail().connect();
         fail();
      } catch (InvisibleException e) {
         assertTrue(e.toString().startsWith("InvisibleException: InvisibleEmail: "));
      }
   }

   @Test
   public void rawMailIsParsed() throws Exception {
      // The raw message uses CRLF line ends. set must split the headers from the body at the blank
      // line.
      InvisibleEmailContentStream stream = new InvisibleEmailContentStream();
      stream.set("Received: from relay by mx; Tue, 15 Dec 2026 10:00:05 -0500\r\n"
            + "Date: Tue, 15 Dec 2026 10:00:00 -0500\r\n"
            + "From: \"Ann\" <ann+support@example.com>\r\n"
            + "To: help@example.com\r\n"
            + "Subject: Ticket: printer jam\r\n"
            + "\r\n"
            + "The printer jams.\r\nAgain.\r\n");
      // The subject splits at its first colon: 'Ticket' is the template and 'printer jam' is the
      // rest.
      assertEquals("Ticket", stream.getSubjectTemplate());
      assertEquals("printer jam", stream.getSubjectNoTemplate());
      // Before '+', the local part of the From address is the username; after '+', it is the
      // template. The display name and the angle brackets are dropped.
      assertEquals("ann", stream.getFromUsername());
      assertEquals("support", stream.getFromTemplate());
      assertEquals("help@example.com", stream.getTo());
      // The expected values are made in the JVM's own zone from UTC instants. The headers carry
      // -0500, so 10:00:00 at the sender is 15:00:00 UTC.
      SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      assertEquals(local.format(Date.from(Instant.parse("2026-12-15T15:00:00Z"))), stream.getDate().get("yyyy-MM-dd HH:mm:ss"));
      // The Received value is the date after the last ';' of that header, as the InvisibleDate
      // string constructor cuts it. Here it is five seconds after the Date header.
      assertEquals(local.format(Date.from(Instant.parse("2026-12-15T15:00:05Z"))), stream.getReceived().get("yyyy-MM-dd HH:mm:ss"));
      // Each CRLF in the body comes back as a bare LF.
      assertEquals("The printer jams.\nAgain.\n", stream.getContent());
      try {
         // An unreadable Date header raises InvisibleDateException. Its message carries the
         // original text, because the InvisibleDate constructor appends its input.
         stream.set("Date: someday\r\n\r\n");
         fail();
      } catch (InvisibleDateException e) {
         assertTrue(e.toString().contains("someday"));
      }
   }

   // -- pages over HTTP

   @Test
   public void urlRequestFetchesWithBasicAuthorizationAndFromAnSsiTag() throws Exception {
      // Port 0 lets the system pick a free port. The handler answers 200 with the query string and
      // a CRLF-separated second line only when the Authorization header equals Basic of the
      // expected user and password. Otherwise it answers 401 with 'no'.
      HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      http.createContext("/page", exchange -> {
         String authorization = exchange.getRequestHeaders().getFirst("Authorization");
         boolean allowed = ("Basic " + Base64.getEncoder().encodeToString("ann:secret".getBytes())).equals(authorization);
         byte[] body = (allowed ? "hello " + exchange.getRequestURI().getQuery() + "\r\nbye" : "no").getBytes();
         exchange.sendResponseHeaders(allowed ? 200 : 401, body.length);
         exchange.getResponseBody().write(body);
         exchange.close();
      });
      http.start();
      try {
         String url = "http://localhost:" + http.getAddress().getPort() + "/page";
         InvisibleUrlRequest request = new InvisibleUrlRequest();
         request.setUsername("ann");
         request.setPassword("secret");
         // With no query, the handler writes 'null'. The expected text shows that get turns the
         // CRLF into LF and ends the last line with LF too.
         assertEquals("hello null\nbye\n", request.get(url));
         // getSsi takes the URL from the code attribute and builds the query from the param
         // elements in order, joined with '&'.
         assertEquals("hello a=1&b=two\nbye\n",
               request.getSsi("<servlet code=\"" + url + "\">\n<param name=\"a\" value=\"1\">\n<param name=\"b\" value=\"two\">\n</servlet>"));

         // With the wrong password the server answers 401. get then returns null instead of
         // throwing, and getException holds text that names the status.
         request.setPassword("wrong");
         assertNull(request.get(url));
         assertTrue(request.getException(), request.getException().contains("401"));
         // An unknown URL scheme fails before any connection is made, and getException begins with
         // the exception's class name.
         assertNull(request.get("nowhere:/page"));
         assertTrue(request.getException().startsWith("java.net.MalformedURLException"));
         try {
            // A servlet tag without a code attribute throws, rather than returning null as a
            // failed fetch does.
            request.getSsi("<servlet name=\"x\"></servlet>");
            fail();
         } catch (InvisibleException e) {
            assertTrue(e.toString().endsWith("Invalid SSI Code"));
         }
      } finally {
         // stop(0) shuts down without waiting for open exchanges to finish.
         http.stop(0);
      }
   }

   // -- outside commands

   @Test(timeout = 60000)
   public void execKeepsOutputErrorAndStatusAndSplitsTheOutput() throws Exception {
      // setArg appends arguments in order, so sh -c receives the whole script as one argument.
      // exec runs it and keeps stdout, stderr and the exit status.
      InvisibleExec exec = new InvisibleExec();
      exec.setArg("sh");
      exec.setArg("-c");
      exec.setArg("echo one two three; echo oops >&2; exit 3");
      exec.exec();
      assertEquals("one two three\n", exec.getOutputStreamContent());
      assertEquals("oops\n", exec.getErrorStreamContent());
      assertEquals(3, exec.getStatus());
      // parse splits the output on whitespace. 'one two three' gives three results, index 1 is
      // 'two', and index 3 is past the end, so it gives null.
      exec.parse();
      assertEquals(3, exec.sizeResult());
      assertEquals("two", exec.getResult(1));
      assertNull(exec.getResult(3));
      // output and error larger than a pipe holds are read while the command runs
      exec.clear();
      exec.setArg("sh");
      exec.setArg("-c");
      // Each stream gets 200000 bytes. The test timeout turns a hang into a failure, such as the
      // child blocking on a full stderr pipe while only stdout is read.
      exec.setArg("yes a | head -c 200000; yes b | head -c 200000 >&2");
      exec.exec();
      assertEquals(200000, exec.getOutputStreamContent().length());
      assertEquals(200000, exec.getErrorStreamContent().length());
      try {
         // exec with a command that does not exist throws an InvisibleExec exception.
         exec.exec("no-such-command-here");
         fail();
      } catch (InvisibleException e) {
         assertTrue(e.toString().startsWith("InvisibleException: InvisibleExec: "));
      }
   }

   // -- templates and formatting

   @Test
   public void hashstringFillsKeysWithTheirEncodings() throws Exception {
      // Each %key-suffix% is replaced by the value under key, passed through the encoding the
      // suffix names. In the first check, -js escapes quotes and the newline with backslashes,
      // -url makes the space %20, -urldecode reverses that, and -multi drops the trailing comma.
      // -date-yyyy-MM-dd reformats a mail date, while a value that is not a date passes through
      // unchanged. An unknown key stays as written, and '50% off' is left alone because no closing
      // % follows.
      InvisibleHashtable values = new InvisibleHashtable();
      values.set("name", "Ann \"Smith\"\nx");
      values.set("q", "a b");
      values.set("enc", "a%20b");
      values.set("list", "a,b,");
      values.set("when", "Tue, 15 Dec 2026 10:00:00 +0000");
      values.set("bad", "soon");
      values.set("long", "one two three four");
      values.set("text", "Hi\n\n- one\n- two");
      assertEquals("[Ann \\\"Smith\\\"\\nx] [a%20b] [a b] [a,b] [2026-12-15] [soon] [%missing%] 50% off",
            InvisibleUtil.hashstring("[%name-js%] [%q-url%] [%enc-urldecode%] [%list-multi%] "
                  + "[%when-date-yyyy-MM-dd%] [%bad-date-yyyy%] [%missing%] 50% off", values));
      // With true, an unknown key becomes empty. %bad% is still filled, because 'bad' is set
      // above.
      assertEquals("[] [soon]", InvisibleUtil.hashstring("[%missing%] [%bad%]", values, true));
      values.set("para", "a\n\nb");
      // -br-8 breaks the text at width 8 with '<br>', so 'one two ' fits and each later word
      // starts a new break. -br turns each newline into '<br>' plus a newline and, unlike -js,
      // leaves the quotes unescaped. -wrap turns the blank line into a paragraph break.
      assertEquals("[one two <br>three <br>four] [Ann \"Smith\"<br>\nx] [a\n<br><br>\nb]",
            InvisibleUtil.hashstring("[%long-br-8%] [%name-br%] [%para-wrap%]", values));
      assertEquals("<p>Hi<br><br>\n<ul><li><p> one\n<li>  two", InvisibleUtil.hashstring("%text-smart%", values));
   }

   @Test
   public void smartFormatMakesListsQuotesAnchorsAndLinks() {
      // Lines starting with '*' make an ordered list, '>' makes a blockquote, and '!' makes a
      // named anchor that getSections lists. Bare URLs and mail addresses become links, and a
      // trailing comma stays outside the link.
      InvisibleFormatSmart smart = new InvisibleFormatSmart(
            "* first\n* second\n\n> quoted\n\n!Contents\n\nsee http://example.com/x, or joe@example.com today");
      assertEquals("<ol><li><p> first\n<li>  second</ol>\n"
            + "<blockquote><p> quoted<br></blockquote>\n"
            + "<p><a name=\"anchor1\">Contents</a><br><br>\n"
            + "<p>see <a href=\"http://example.com/x\" target=\"_blank\">http://example.com/x</a>, or "
            + "<a href=\"mailto:joe@example.com\">joe@example.com</a> today", smart.get());
      assertEquals("Contents", smart.getSections().getString(0));
      // All text is HTML-escaped, even inside a detected URL. Quotes and angle brackets are
      // escaped rather than ending the URL, so the link runs to the end of the text.
      assertEquals("<p>1&lt;2 &amp; &quot;x&quot; <a href=\"http://example.com/?q=&quot;a&quot;&lt;b&gt;\" target=\"_blank\">"
            + "http://example.com/?q=&quot;a&quot;&lt;b&gt;</a>",
            new InvisibleFormatSmart("1<2 & \"x\" http://example.com/?q=\"a\"<b>").get());
   }

   // -- caches

   @Test
   public void fileCacheKeepsWhatItLoadedWhileActive() throws Exception {
      // Until setActive(true), the cache reads the file on each call and keeps nothing, so a get
      // by name alone returns null.
      File file = File.createTempFile("cache", ".txt");
      file.deleteOnExit();
      Files.write(file.toPath(), "first\n".getBytes());
      InvisibleFileCache cache = new InvisibleFileCache();
      cache.setDebug(false);
      assertEquals("first\n", cache.get("page", file.getPath(), true, "\n"));
      assertNull(cache.get("page"));
      cache.setActive(true);
      assertEquals("first\n", cache.get("page", file.getPath(), true, "\n"));
      // While the cache is active, a changed file is not read again: the stored text is returned
      // until remove drops the entry.
      Files.write(file.toPath(), "second\n".getBytes());
      assertEquals("first\n", cache.get("page", file.getPath(), true, "\n"));
      cache.remove("page");
      assertEquals("second\n", cache.get("page", file.getPath(), true, "\n"));
      // The boolean chooses what a missing file does: false gives an empty string, true throws
      // with FileNotFoundException in the text.
      assertEquals("", cache.get("gone", file.getPath() + ".missing", false));
      try {
         cache.get("gone2", file.getPath() + ".missing", true);
         fail();
      } catch (InvisibleException e) {
         assertTrue(e.toString().contains("FileNotFoundException"));
      }
      // A name whose load failed can load once the file exists, so the earlier failure was not
      // cached.
      File late = new File(file.getPath() + ".missing");
      late.deleteOnExit();
      Files.write(late.toPath(), "late\n".getBytes());
      assertEquals("late\n", cache.get("gone2", late.getPath(), true, "\n"));
   }

   @Test
   public void userCacheStoresAndLoadsAUser() throws Exception {
      // store writes its file into homeDirectory under a name made from the profile's
      // authDirectory and the config's port, here users10300.properties. Changing authDirectory
      // below makes load look for a file that is not there.
      File home = Files.createTempDirectory("users").toFile();
      SpaceConfig config = new SpaceConfig();
      config.set("homeDirectory", home.getPath());
      config.set("port", "10300");
      SpaceProfile profile = new SpaceProfile(SpaceProfile.saslOtp);
      profile.set("authDirectory", "users");
      SpaceUserCache users = new SpaceUserCache();
      // setAuthenticator picks the user that the following set stores under. get then takes the
      // user, the section and the key.
      users.setAuthenticator("ann");
      users.set("authentication", "seed", "abc");
      users.store(config, profile);
      assertTrue(new File(home, "users10300.properties").exists());

      SpaceUserCache loaded = new SpaceUserCache();
      loaded.load(config, profile);
      assertEquals("abc", loaded.get("ann", "authentication", "seed"));
      profile.set("authDirectory", "none");
      try {
         loaded.load(config, profile);
         fail();
      } catch (SpaceException e) {
         assertTrue(e.toString().contains("Missing Properties File"));
      }
   }

}
