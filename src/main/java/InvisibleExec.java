import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

//---------------------------------------------------------------------
// InvisibleExec -- Outside Runtime Processes for Windows/UNIX
//
// This class allows running outside applications. Any application
// can be run through the Java Runtime manager, which is used by
// this class.
//
// setArg().      Argv[] arguments. Call this multiple times before 
//                calling exec() (optional).
// exec().        Executes the application. Application output and
//                error output are kept as strings. Program status
//                is kept in "status".
// getResult().   Gets value from results. 
// sizeResult().  Size of the results array
// getStatus().   Get status output of application.
//
// parse().       Parse output of application. Results are broken 
//                into strings using delimeters. Default delim
//                is a space. setDelim to parse differently.
// setDelim().    delimeters.
//
//---------------------------------------------------------------------

public class InvisibleExec {

   InvisibleVector args;
   InvisibleVector result;
   int status;
   String outputStreamContent;
   String errorStreamContent;
   String delim;

   /**
    * Status and stream contents are kept across clear() and hold the last run's values.
    */
   public InvisibleExec() {
      clear();
      status = 0; 
      outputStreamContent = null;
      errorStreamContent = null;
   }

   /**
    * Method clear.
    */
   public void clear() {
      args = new InvisibleVector();
      result = null;
      delim = " ";
   }

   /**
    * Method exec.
    */
   public void exec() throws InvisibleException {
      // With no arguments nothing runs, and status and output keep their earlier values.
      if (args == null) return;
      if (args.size() == 0) return;
      String cmdLineArgs[] = new String[args.size()];
      int size = args.size();
      for(int i=0; i < size; i++)
         cmdLineArgs[i] = args.getString(i);
      // The returned output is discarded here and remains available through
      // getOutputStreamContent().
      exec(cmdLineArgs);
   }

   /**
    * Method exec.
    */
   public String exec(String cmd)
      throws InvisibleException { 
      try {
         Runtime rt = Runtime.getRuntime();
         // Runtime.exec(String) splits the command on whitespace with no quoting; use the array
         // form for arguments containing spaces.
         Process p = rt.exec(cmd);
         // getStreams() reads the output while the process runs and then waits for its end.
         return getStreams(p);
      } catch (InterruptedException e) {
         throw new InvisibleException("InvisibleExec: " + e.toString());
      } catch (IOException e) {
         throw new InvisibleException("InvisibleExec: " + e.toString());
      }
   }

   /**
    * Method exec.
    */
   public String exec(String cmdLineArgs[]) 
      throws InvisibleException { 
      try {
         Runtime rt = Runtime.getRuntime();
         Process p = rt.exec(cmdLineArgs);
         return getStreams(p);
      } catch (InterruptedException e) {
         throw new InvisibleException("InvisibleExec: " + e.toString());
      } catch (IOException e) {
         throw new InvisibleException("InvisibleExec: " + e.toString());
      } 
   }

   private String getErrorStream(Process p) 
      throws IOException {
      return getStream(p.getErrorStream());
   }

   public String getErrorStreamContent() {
      return errorStreamContent;
   }

   private String getOutputStream(Process p)
      throws IOException {
      return getStream(p.getInputStream());
   }

   public String getOutputStreamContent() {
      return outputStreamContent;
   }

   /**
    * Method getResult.
    * @param at
    * @return String
    */
   public String getResult(int at) {
      try {
         // An ArrayIndexOutOfBoundsException from the lookup is returned as null.
         return result.getString(at);
      } catch (ArrayIndexOutOfBoundsException e) {
         return null;
      }
   }

   /**
    * Method getStatus.
    * @return int
    */
   public int getStatus() {
      return status;
   }

   private String getStream(InputStream is)
      throws IOException {
      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader br = new BufferedReader(isr);
      StringBuffer buf = new StringBuffer();
      String line;
      // Line endings are normalized to "\n", with one after every line.
      while ((line = br.readLine()) != null) {
			buf.append(line);
			buf.append("\n");
      }
      br.close();
      isr.close();
      return buf.toString();
   }  

   private String getStreams(final Process p)
      throws IOException, InterruptedException {  
      // Standard error is read on a thread of its own while standard output is read here, so
      // that neither pipe fills up and stops the process; the status is taken once it has ended.
      final IOException failure[] = new IOException[1];
      Thread errorReader = new Thread() {
         public void run() {
            try {
               errorStreamContent = getErrorStream(p);
            } catch (IOException e) {
               failure[0] = e;
            }
         }
      };
      errorReader.start();
      outputStreamContent = getOutputStream(p);
      errorReader.join();
      if (failure[0] != null) throw failure[0];
      status = p.waitFor();
      return outputStreamContent;
   }  

   /**
    * Method parse.
    */
   public void parse() {
      // Valid only after a run; the delimiter defaults to a space.
      result = InvisibleUtil.parse(outputStreamContent,delim);
   }

   /**
    * Method setArg.
    * @param arg
    */
   public void setArg(String arg) {
      args.set(arg);
   }

   public void setDelim(String delim) {
      this.delim = delim;
   }

   /**
    * Method sizeResult.
    * @return int
    */
   public int sizeResult() {
      // Call parse() first; until then result is null.
      return result.size();
   }

}
