package dalretec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 *   The link to the daemon: a socket on the loopback address, carrying
 *   blocks of a 4-byte big-endian length followed by that many bytes.
 */
public class commLink
{
   private Socket socket;
   private DataInputStream in;
   private DataOutputStream out;

   public commLink(String port, boolean is_it_java, boolean using_socket_launch) throws IOException {
       // Integer.parseInt throws NumberFormatException on a port that is not a decimal number,
       // before any socket is opened.
       socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(port));
       in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
       // Output is buffered, so nothing reaches the daemon until sendBlock flushes.
       out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
       debugIO.debug("connected to the daemon on port " + port);
   }

   /** Sends the buffer as one block and leaves it empty. */
   public synchronized void sendBlock(outputBuffer b) throws IOException {
       // Synchronized so that blocks from two threads never interleave their length and bytes on
       // the stream.
       byte[] block = b.take();
       // The length goes first so the daemon knows how much follows; a 24-byte event block goes
       // out as 28 bytes.
       out.writeInt(block.length);
       out.write(block);
       out.flush();
   }

   /** The next block; an empty one once the daemon has closed the link. */
   public inputBuffer receiveBlock() throws IOException {
       byte[] block;
       try {
           // End of stream inside the length or inside the body both end up as the empty block
           // below.
           block = new byte[in.readInt()];
           in.readFully(block);
       }
       catch (EOFException e) {
           debugIO.debug("the daemon closed the link");
           // Reading any value from this empty block throws EOFException.
           block = new byte[0];
       }
       return new inputBuffer(block);
   }

   public void close() {
       try {
           socket.close();
       }
       catch (IOException e) {
           debugIO.debug("close failed: " + e.getMessage());
       }
   }
}
