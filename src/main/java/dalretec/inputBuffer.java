package dalretec;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 *   One block from the daemon; reading past its end throws EOFException.
 */
public class inputBuffer extends DataInputStream
{
   /**
    * Values come out big-endian, the order commLink uses on the link.
    */
   public inputBuffer(byte[] block) {
       super(new ByteArrayInputStream(block));
   }
}
