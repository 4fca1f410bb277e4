import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/** Implements Sockets For Server/Client Communication with the directory server. */

public class SpaceSocket{

    // ---------- Static Variables ----------

    // Directory Timeout
    public static final int defaultTimeout = 600000;

    // ---------- Instance Variables ----------

    // Host Name
    private String host;

    // Socket Port
    private int port;

    // Timeout
    private int timeout;

    // InetAddress
    private InetAddress address;

    // Socket Connection, Streams
    private Socket hostSocket;
    /**
     * Set only by accept(false). close() closes it as well, so a failed accept frees the listening
     * port. Each accept call creates a new one.
     */
    private ServerSocket serverSocket;
    /**
     * write() uses writeBytes, which keeps only the low eight bits of each char.
     */
    private DataOutputStream hostOutput;
    /**
     * Decodes with the platform default charset. read(packet, size) therefore counts chars, not
     * bytes.
     */
    private BufferedReader hostInput;

    // Debug
    private boolean debug;

    // ----------------------- Constructor(s) ------------------------

    /**
     * Constructor For SpaceSocket Object.
     *
     * @param port Socket Port.
    */

    public SpaceSocket(int port){

        // Members
        this.port = port;
        // 600000 ms, i.e. 10 minutes. It reaches the socket as SO_TIMEOUT only once a socket
        // exists (setStreams calls setTimeout). A read blocked longer raises
        // InterruptedIOException, which read() reports as SpaceTimeout.
        timeout = defaultTimeout;
        // Null streams mean "not connected". write() and read(packet, size) test for this and
        // throw SpaceException, while read() hits NullPointerException and reports a timeout.
        hostSocket = null;
        hostOutput = null;
        hostInput = null;

    }//Constructor(SpaceSocket)

    // ----------------------- Public Methods -----------------------

    /**
     * Accept A Server Socket Connection Or StandardIO Pair.
     *
     * @param useStandardIO Use StandardIO.
     */

    public void accept(boolean useStandardIO) throws SpaceException{

        // Use StandardIO
        if(useStandardIO){

            // Initialize
            hostOutput = new DataOutputStream(System.out);
            // Standard I/O mode has no socket: setTimeout changes only the field, getInetAddress
            // returns null, and close() closes System.out and System.in.
            hostInput = new BufferedReader(new InputStreamReader(System.in));

        // Use Sockets
        } else {

            // Trap IOExceptions
            try{

                // Create Server Socket
                serverSocket = new ServerSocket(port);

                // Accept
                hostSocket = serverSocket.accept();

                // Stream
                setStreams();

            // IOException
            }catch(IOException e){

                // Close Connection
                close();

                // SpaceException
                throw new SpaceException("SpaceSocket: " + e.toString());

            }//catch(IOException)

        }//if(useStandardIO)

    } // accept()

    /** Close All Connections, Prepare For GarbageCollection. */

    public void close(){

        // Streams
        try{if(hostOutput != null){hostOutput.flush();hostOutput.close();hostOutput = null;}}catch(IOException e){hostOutput = null;}
        // Each stream and socket is closed in its own try, so one failure does not stop the rest,
        // and the field is nulled either way. Input already ready is drained first; ready() does
        // not block, so the drain stops as soon as no data is buffered.
        try{if(hostInput != null){while(hostInput.ready())hostInput.read();hostInput.close();hostInput = null;}}catch(IOException e){hostInput = null;}

        // Client Socket
        try{if(hostSocket != null){hostSocket.close();hostSocket = null;}}catch(IOException e){hostSocket = null;}

        // Server Socket
        try{if(serverSocket != null){serverSocket.close();serverSocket = null;}}catch(IOException e){serverSocket = null;}

    } // close()

    /** Connect The Client To The Host, Open Appropriate Streams. */

    public void connect() throws SpaceException{

        // Trap IOExceptions
        try{

            // Address
            address = InetAddress.getByName(host);

            // Create Socket
            hostSocket = new Socket(address, port);

            // Stream
            setStreams();

        // IOException
        }catch(IOException e){

            // Close Connection
            close();

            // SpaceException
            throw new SpaceException("SpaceSocket: " + e.toString());

        }//catch(IOException)

    } // connect()

    /** Object Finalize - Close Streams. */

    public void finalize() throws IOException{

        // Close Streams
        close();

    } // finalize()

    /** Get Debug. */

    public boolean getDebug(){

        return debug;

    } // getDebug()

    /** Get Host. */

    public String getHost(){

        return host;

    } // getHost()

    /** Get Host InetAddress. */

    public InetAddress getInetAddress(){

        // Null before connect, after close, or in standard I/O mode.
        return hostSocket == null ? null : hostSocket.getInetAddress();

    } // getInetAddress()

    /** Get Port. */

    public int getPort(){

        // Used as the remote port by connect() and as the listening port by accept(false).
        return port;

    } // getPort()

    /** Read From The Host And Return A String. */

    public String read() throws SpaceTimeout, SpaceException{

        // String
        String s = null;

        // Trap Exceptions
        try{

            // Next Line
            if((s = hostInput.readLine()) == null){

                // Close Connection
                close();

                // SpaceTimeout
                throw new SpaceTimeout("SpaceSocket: Timeout");

            }

            // Debug
            if(debug) System.err.println("Read: " + s);

            // Return
            return s;

        // NullPointerException
        }catch(NullPointerException e){

            // Close Connection
            close();

            // SpaceTimeout
            throw new SpaceTimeout("SpaceSocket: Timeout");

        // Timeout
        }catch(InterruptedIOException e){

            // Close Connection
            close();

            // SpaceTimeout
            throw new SpaceTimeout("SpaceSocket: Timeout");

        // SocketException
        }catch(SocketException e){

            // Close Connection
            close();

            // SpaceTimeout
            throw new SpaceTimeout("SpaceSocket: Timeout");

        // IOException
        }catch(IOException e){

            // Close Connection
            close();

            // SpaceException
            throw new SpaceException("SpaceSocket: " + e.toString());

        }//catch(IOException)

    } // read()

    /**
     * Read From The Host And Write Into A SpacePacket.
     *
     * @param packet SpacePacket Into Which The Contents Are Written.
     * @param size  Number Of Characters To Read From The Host.
     *
     * @return Number Of Characters Read.
     */

    public int read(SpacePacket packet, int size) throws SpaceTimeout, SpaceException{

        // Read Variable
        int read;

        // Test
        if(hostInput == null) throw new SpaceException("SpaceSocket: Input From Null Socket");

        // Trap Exceptions
        try{

            // Read Characters
            for(int i = 0; i < size; i++){

                // Read
                if((read = hostInput.read()) == -1){

                    // Close Connection
                    close();

                    // SpaceTimeout
                    throw new SpaceTimeout("SpaceSocket: Timeout");

                }

                // Write
                packet.append((char)read);

            }//for(i)

            // Debug
            if(debug) System.err.println("Read: " + packet.toString());

            // Return
            return size;

        // Timeout
        }catch(InterruptedIOException e){

            // Close Connection
            close();

            // SpaceTimeout
            throw new SpaceTimeout("SpaceSocket: Timeout");

        // SocketException
        }catch(SocketException e){

            // Close Connection
            close();

            // SpaceTimeout
            throw new SpaceTimeout("SpaceSocket: Timeout");

        // IOException
        }catch(IOException e){

            // Close Connection
            close();

            // SpaceException
            throw new SpaceException("SpaceSocket: " + e.toString());

        }//catch(IOException)

    } // read(packet, size)

    /** Set Debug. */

    public void setDebug(boolean b){

        // When set, every line read and every string written is echoed to standard error.
        debug = b;

    } // setDebug(b)

    /** Set Host Name. */

    public void setHost(String hostname){

        // Resolved only at connect(). InetAddress.getByName(null) returns the loopback address.
        host = hostname;

    } // setHost()

    /** Set Port. */

    public void setPort(int port){

        // Affects only the next connect or accept; an open socket keeps its port.
        this.port = port;

    } // setPort()

    /** Get The Appropriate Access Streams And Set The Timeout. */

    private void setStreams() throws SpaceException, IOException{

        // Set Timeout
        setTimeout(timeout);

        // Output
        hostOutput = new DataOutputStream(hostSocket.getOutputStream());

        // Input
        hostInput = new BufferedReader(new InputStreamReader(hostSocket.getInputStream()));

    } // setStreams()

    /** Set Timeout. */

    public void setTimeout(int t) throws SpaceException{

        // Member
        timeout = t;

        // Socket
        if(hostSocket != null){

            // Set TimeOut
            try{

                // Set
                hostSocket.setSoTimeout(timeout);

            // SocketException
            }catch(SocketException e){

                // Close Connection
                close();

                // SpaceException
                throw new SpaceException("SpaceSocket: Unable To Set Timeout");

            }//catch(SocketException)

        }//if(hostSocket != null)

    } // setTimeout()

    /** Write String To The Host. */

    public synchronized void write(String s) throws SpaceException{

        // Test
        if(hostOutput == null) throw new SpaceException("SpaceSocket: Output To Null Socket");

        // Trap Exceptions
        try{

            // Write
            hostOutput.writeBytes(s);

            // Debug
            if(debug) System.err.println("Write: " + s);

        // IOException
        }catch(IOException e){

            // Close Connection
            close();

            // SpaceException
            throw new SpaceException("SpaceSocket: " + e.toString());

        }//catch(IOException)

    } // write(String)

} // class SpaceSocket
