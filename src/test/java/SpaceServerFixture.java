import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: a home directory holding the shipped configuration and user file, set to a port
 * of the test's, and a SpaceBxxd run on it as a child process. Clients run in this JVM or as
 * child processes, and are tried again while the port does not accept yet.
 */
public class SpaceServerFixture {

   final int port;
   final File home;
   final File config;
   Process server;
   boolean standalone;

   SpaceServerFixture(int port) throws IOException {
      this.port = port;
      home = Files.createTempDirectory("bxxd").toFile();
      new File(home, "conf").mkdir();
      String text = new String(Files.readAllBytes(new File("conf/bxxd.xml").toPath()), "UTF-8");
      text = text.replace("port='10288'", "port='" + port + "'")
            .replace("name='homeDirectory' value='.'", "name='homeDirectory' value='" + home + "'");
      config = new File(home, "conf/bxxd.xml");
      Files.write(config.toPath(), text.getBytes("UTF-8"));
      Files.copy(new File("conf/users10288.properties").toPath(),
            new File(home, "conf/users" + port + ".properties").toPath());
   }

   static int freePort() throws IOException {
      try (ServerSocket socket = new ServerSocket(0)) {
         return socket.getLocalPort();
      }
   }

   static SpaceServerFixture standalone() throws IOException {
      SpaceServerFixture fixture = new SpaceServerFixture(freePort());
      fixture.server = java(null, "SpaceBxxd", "-standalone", "-portno", String.valueOf(fixture.port),
            fixture.config.getPath()).inheritIO().start();
      fixture.standalone = true;
      return fixture;
   }

   /**
    * Between two connections the standalone server closes and reopens its listening socket: a
    * client waits until the log shows the last connection ended and a new listen began.
    */
   void awaitListening() throws Exception {
      for (int tries = 0; standalone && tries < 300; tries++) {
         String log = new File(home, "bxxd.log").exists() ? log() : "";
         int listen = count(log, " listen\n"), connect = count(log, " connect "), disconnect = count(log, " disconnect ");
         if (listen == disconnect + 1 && connect == disconnect) {
            return;
         }
         Thread.sleep(100);
      }
   }

   private static int count(String text, String part) {
      return text.split(part, -1).length - 1;
   }

   void stop() {
      if (server != null) {
         server.destroyForcibly();
      }
   }

   String log() throws IOException {
      return new String(Files.readAllBytes(new File(home, "bxxd.log").toPath()), "UTF-8");
   }

   static ProcessBuilder java(File stdin, String... args) {
      List<String> command = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
      command.addAll(Arrays.asList(args));
      ProcessBuilder builder = new ProcessBuilder(command);
      builder.redirectInput(stdin == null ? new File("/dev/null") : stdin);
      return builder;
   }

   /** A client program as a child process; its standard output and error together. */
   String process(File stdin, String... args) throws Exception {
      for (int tries = 0; ; tries++) {
         awaitListening();
         Process process = java(stdin, args).redirectErrorStream(true).start();
         String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
         process.waitFor(60, TimeUnit.SECONDS);
         if (!out.contains("Connection refused") || tries == 100) {
            return out;
         }
         Thread.sleep(100);
      }
   }

   interface Main {
      void run() throws Exception;
   }

   /** A client program's main in this JVM; what it printed on standard output and error. */
   String client(Main main) throws Exception {
      PrintStream out = System.out, err = System.err;
      for (int tries = 0; ; tries++) {
         awaitListening();
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         PrintStream capture = new PrintStream(bytes, true);
         System.setOut(capture);
         System.setErr(capture);
         try {
            main.run();
         } finally {
            System.setOut(out);
            System.setErr(err);
         }
         String text = bytes.toString();
         if (!text.contains("Connection refused") || tries == 100) {
            return text;
         }
         Thread.sleep(100);
      }
   }

}
