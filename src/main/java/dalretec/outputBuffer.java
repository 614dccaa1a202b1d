package dalretec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *   One block for the daemon, built up big-endian; commLink.sendBlock
 *   sends it and leaves it empty for the next reply.
 */
public class outputBuffer extends DataOutputStream
{
   public outputBuffer() {
       super(new ByteArrayOutputStream());
   }

   /**
    * Writes 24 bytes: code, a, b, c, d, e as big-endian ints.
    */
   public void writeEvent(event e) throws IOException {
       writeInt(e.code);
       writeInt(e.a);
       writeInt(e.b);
       writeInt(e.c);
       writeInt(e.d);
       writeInt(e.e);
   }

   /** The bytes written so far; the buffer is empty afterwards. */
   byte[] take() {
       ByteArrayOutputStream bytes = (ByteArrayOutputStream) out;
       byte[] b = bytes.toByteArray();
       // reset keeps the byte array, so the next block reuses its space.
       bytes.reset();
       // written is DataOutputStream's byte count; zeroing it makes size() count from the empty
       // buffer again.
       written = 0;
       return b;
   }
}
