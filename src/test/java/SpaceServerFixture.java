import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Test helper: a home directory holding the shipped configuration and user file, set to a port
 * of the test's, and a SpaceBxxd run on it as a child process. Clients run in this JVM or as
 * child processes, once the port accepts.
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

   static SpaceServerFixture standalone(int port) throws IOException {
      SpaceServerFixture fixture = new SpaceServerFixture(port);
      fixture.server = java(null, "SpaceBxxd", "-standalone", "-portno", String.valueOf(fixture.port),
            fixture.config.getPath()).inheritIO().start();
      fixture.standalone = true;
      return fixture;
   }

   /**
    * Between two connections the standalone server closes and reopens its listening socket: a
    * client waits until the log shows the last connection ended and the port listens again.
    */
   void awaitListening() throws Exception {
      for (int tries = 0; tries < 300; tries++) {
         String log = standalone && new File(home, "bxxd.log").exists() ? log() : "";
         int listen = count(log, " listen\n"), connect = count(log, " connect "), disconnect = count(log, " disconnect ");
         if ((!standalone || (listen == disconnect + 1 && connect == disconnect)) && listening()) {
            return;
         }
         Thread.sleep(50);
      }
   }

   /** Whether the port is in the listening state, as the kernel's socket tables tell. */
   private boolean listening() throws IOException {
      Pattern socket = Pattern.compile(String.format(":%04X 0+:0000 0A ", port));
      return socket.matcher(new String(Files.readAllBytes(Paths.get("/proc/net/tcp")))).find()
            || socket.matcher(new String(Files.readAllBytes(Paths.get("/proc/net/tcp6")))).find();
   }

   private static int count(String text, String part) {
      return text.split(part, -1).length - 1;
   }

   void stop() throws InterruptedException {
      if (server != null) {
         server.destroyForcibly().waitFor();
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
      awaitListening();
      Process process = java(stdin, args).redirectErrorStream(true).start();
      String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
      process.waitFor(60, TimeUnit.SECONDS);
      return out;
   }

   interface Main {
      void run() throws Exception;
   }

   /** A client program's main in this JVM; what it printed on standard output and error. */
   String client(Main main) throws Exception {
      awaitListening();
      PrintStream out = System.out, err = System.err;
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
      return bytes.toString();
   }

}
