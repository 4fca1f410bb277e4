/*
 * Sends SEP directives through the client classes to a SpaceBxxd started on
 * SpaceServer.defaultPort, since these clients take no port argument. Setup stores three blocks.
 * Each request opens a new connection, starts the SEP channel, sends one directive and closes.
 * Tests cover the SpaceBig tool run as a separate process, the sample programs, the refusals of
 * the directive builders, answer parsing, store actions on existing and missing blocks, and a
 * subtree lock. Blocks stored by one test remain on the shared server for the tests that follow.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SEP clients, which know only port 10288, against SpaceBxxd serving the directory
 * server's stand-in.
 */
public class SpaceSepTest {

   static SpaceServerFixture fixture;

   @BeforeClass
   public static void startServer() throws Exception {
      fixture = SpaceServerFixture.standalone(SpaceServer.defaultPort);
      store("doc.rfc.1", "<name>Ann</name><email>ASmith@example.com</email>");
      store("doc.rfc.2", "<name>Bob</name><email>someuser@example.org</email>");
      store("doc.edgar.1", "<name>Acme</name><state.of.incorporation>IN</state.of.incorporation>");
   }

   @AfterClass
   public static void stopServer() throws Exception {
      fixture.stop();
   }

   static void store(String name, String content) throws Exception {
      // The content is wrapped in CRLFs. An empty response numbered 1 means the write succeeded.
      SpaceResponse response = request(SpaceSep.store(name, "write", "1", "\r\n" + content + "\r\n"));
      assertEquals(response.toString(), "<response reqno='1'></response>", response.toString());
   }

   /** A started SEP channel on the client's new connection. */
   static SpaceChannel open(SpaceServer client) throws Exception {
      // This waits until the server accepts connections, so the first request does not race the
      // server's startup.
      fixture.awaitListening();
      // The response to connect is freed without being read. The SEP channel must then be started
      // before any request goes on it.
      client.free(client.connect(true));
      SpaceChannel channel = client.getChannel(SpaceProfile.sep);
      client.start(channel);
      return channel;
   }

   /** One directive on a new connection's SEP channel; its reply. */
   static SpaceResponse request(String directive) throws Exception {
      SpaceServer client = new SpaceServer("localhost");
      try {
         SpaceResponse response = client.request(open(client), directive);
         // A reply other than an error carries no answers to parse unless it is a fetch's.
         if (response.toString().startsWith("<error")) {
            response.parse();
         }
         return response;
      } finally {
         client.close();
      }
   }

   static String big(String stdin, String... command) throws Exception {
      File input = File.createTempFile("stdin", ".xml");
      input.deleteOnExit();
      Files.write(input.toPath(), stdin.getBytes("UTF-8"));
      // Five fixed arguments come before the command: the class, the server and the authenticator.
      // The stdin file supplies block content or a raw directive.
      String[] args = new String[command.length + 5];
      System.arraycopy(new String[] {"SpaceBig", "-server", "localhost", "-authenticator", "tester"}, 0, args, 0, 5);
      System.arraycopy(command, 0, args, 5, command.length);
      return fixture.process(input, args);
   }

   @Test
   public void bigStoresThenFetchesAndSearches() throws Exception {
      String out = big("<name>Carol</name><email>carol@example.net</email>", "store", "doc.test", "doc.test.1", "create", "7");
      // store produces three responses numbered 1 to 3. The block file is written under the server
      // home's blocks directory, named after the block.
      assertEquals(out, "<response reqno='1'></response>\n<response reqno='2'></response>\n<response reqno='3'></response>\n", out);
      assertTrue(new File(fixture.home, "blocks/doc.test.1").exists());

      out = big("", "fetch", "doc.test.1");
      assertEquals("<response reqno='1'><answers><block name='doc.test.1' serial='7'><name>Carol</name>"
            + "<email>carol@example.net</email></block></answers></response>\n", out);

      // This search is a case-insensitive contains on the email property within the doc subtree.
      // The upper-case value matches the stored lower-case address, and only the name of the
      // matching block is printed.
      out = big("", "search", "<union><intersect><compare subtree='doc' operator='contains' caseSensitive='false'>"
            + "<path><element property='email'/></path><value>CAROL@</value></compare></intersect></union>");
      assertEquals("doc.test.1\n", out);

      // 'sep' sends the stdin text itself as the directive.
      out = big("<lock subtree='doc.test'/>", "sep");
      assertEquals("<response reqno='1'></response>\n", out);
   }

   @Test(timeout = 60000)
   public void bigWithoutAuthenticatorIsRefusedNotLeftWaiting() throws Exception {
      // Without -authenticator, the tool must print the 501 refusal and exit. The timeout fails
      // the test if it waits instead.
      String out = fixture.process(null, "SpaceBig", "-server", "localhost", "fetch", "doc.rfc.1");
      assertEquals("Authenticate Error: 501\n", out);
   }

   @Test
   public void exampleFindsTheMatchingBlock() throws Exception {
      // The example's search must match the second stored block and not the first.
      String out = fixture.client(() -> SpaceExample.main(new String[] {"localhost"}));
      assertTrue(out, out.contains("<answers><block name='doc.rfc.2' serial='1'>"));
      assertFalse(out, out.contains("doc.rfc.1'"));
   }

   @Test
   public void test2CompletesWithStartsNotYetAnswered() throws Exception {
      String out = fixture.client(() -> SpaceTest2.main(new String[] {"localhost"}));
      assertTrue(out, out.contains("TEST: Now wait until completed......complete: true"));
      assertTrue(out, out.contains("TEST: Shutdown"));
      assertFalse(out, out.contains("Exception"));
   }

   @Test
   public void testRunsToItsEnd() throws Exception {
      // The idle demonstration sleeps fifteen minutes: each sleep is cut short by an interrupt.
      Thread main = Thread.currentThread();
      // Every 20 ms the waker checks the main thread's stack and interrupts it whenever
      // sleepSeconds is on the stack.
      Thread waker = new Thread(() -> {
         while (!Thread.currentThread().isInterrupted()) {
            for (StackTraceElement frame : main.getStackTrace()) {
               if (frame.getMethodName().equals("sleepSeconds")) {
                  main.interrupt();
               }
            }
            try {
               Thread.sleep(20);
            } catch (InterruptedException e) {
               return;
            }
         }
      });
      waker.start();
      String out;
      try {
         out = fixture.client(() -> SpaceTest.main(new String[] {"localhost"}));
      } finally {
         // The waker is stopped and joined first. Thread.interrupted then clears any interrupt
         // left on the test thread, so later tests are not cut short.
         waker.interrupt();
         waker.join();
         Thread.interrupted();
      }
      assertTrue(out, out.contains("XML Root Name: response"));
      assertTrue(out, out.contains("Node: answers.block"));
      assertTrue(out, out.contains("TEST: 1 minute to go"));
      assertTrue(out, out.contains("TEST: Pass: Timeout Wait"));
      assertTrue(out, out.contains("TEST: Shutdown"));
      assertFalse(out, out.contains("Exception"));
   }

   // -- the rules these rest on

   @Test
   public void sepRefusesIncompleteDirectives() throws Exception {
      // Each builder throws before building a directive when a required part is empty, null or
      // negative.
      refused(() -> SpaceSep.lock(""), "Lock Requires subtree");
      refused(() -> SpaceSep.release(-1), "Release Requires prevno");
      refused(() -> SpaceSep.store("", "write", "1", "x"), "Store Requires Block Name");
      refused(() -> SpaceSep.store("a", null, "1", "x"), "Store Requires Action");
      refused(() -> SpaceSep.store("a", "write", "", "x"), "Store Requires Serial");
      refused(() -> SpaceSep.store("a", "write", "1", ""), "Store Requires Block Content");
      // delete needs no content, and null gives an empty block element.
      assertEquals("<store action='delete'><block name='a' serial='1'></block></store>", SpaceSep.store("a", "delete", "1", null));
   }

   interface Directive {
      String make() throws SpaceException;
   }

   private void refused(Directive directive, String message) {
      try {
         directive.make();
         fail(message);
      } catch (SpaceException e) {
         assertTrue(e.toString(), e.toString().endsWith(message));
      }
   }

   @Test
   public void parseReadsEveryAnswerName() throws Exception {
      // Names are read in both quote styles. The nested element that has a name attribute is not
      // taken as an answer.
      SpaceParse parse = new SpaceParse("<response reqno='3'><answers><block name='a.1' serial='1'><x name='inner'/></block>"
            + "<block name=\"a.2\" serial='1'></block></answers></response>");
      assertArrayEquals(new String[] {"a.1", "a.2"}, parse.getNames());
      try {
         new SpaceParse("<response reqno='3'></response>");
         fail();
      } catch (SpaceException e) {
         assertTrue(e.toString().endsWith("No Answers"));
      }
   }

   @Test
   public void storeActionsFailOnTheWrongBlockAndLocksOnTheWrongNumber() throws Exception {
      // Each store action depends on the block's state. create on an existing block, update or
      // delete on a missing block, and release of a number that holds no lock all give 550. A
      // malformed directive gives 500, and an unknown element gives 504.
      assertEquals(550, request(SpaceSep.store("doc.rfc.1", "create", "2", "<name>Again</name>")).getErrorCode());
      assertEquals(550, request(SpaceSep.store("doc.none", "update", "1", "<name>None</name>")).getErrorCode());
      assertEquals(550, request(SpaceSep.store("doc.none", "delete", "1", null)).getErrorCode());
      assertEquals(550, request(SpaceSep.release(5)).getErrorCode());
      assertEquals(500, request("<fetch>").getErrorCode());
      assertEquals(504, request("<unknown/>").getErrorCode());
      // write and then delete on a new name both succeed, and the delete removes the block's file.
      assertFalse(request(SpaceSep.store("doc.gone", "write", "1", "<name>Gone</name>")).isError());
      assertFalse(request(SpaceSep.store("doc.gone", "delete", "1", null)).isError());
      assertFalse(new File(fixture.home, "blocks/doc.gone").exists());
   }

   @Test
   public void lockedSubtreeRefusesASecondLock() throws Exception {
      SpaceServer client = new SpaceServer("localhost");
      try {
         SpaceChannel channel = open(client);
         // Both locks go on the same channel, and the second is refused with 550. release names
         // the lock by its request number, and its reply is request 3 on this channel.
         SpaceResponse lock = client.request(channel, SpaceSep.lock("doc.rfc"));
         SpaceResponse again = client.request(channel, SpaceSep.lock("doc.rfc"));
         again.parse();
         assertEquals(550, again.getErrorCode());
         SpaceResponse release = client.request(channel, SpaceSep.release(lock.getReqno()));
         assertEquals("<response reqno='3'></response>", release.toString());
      } finally {
         client.close();
      }
   }

}
