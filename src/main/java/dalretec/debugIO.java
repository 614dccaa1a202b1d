package dalretec;

import java.io.RandomAccessFile;

/**
 *   The probe's debug trace: nothing when not enabled, else one line
 *   to the dump file if there is one, else to standard output.
 */
public class debugIO
{
   public static boolean enabled = false;
   public static RandomAccessFile dump_stream = null;

   /**
    * Synchronized so that lines from different threads come out whole.
    */
   public static synchronized void debug(String s) {
       if (!enabled)
           return;
       if (dump_stream == null) {
           System.out.println(s);
           return;
       }
       try {
           dump_stream.writeBytes(s + "\n");
       }
       catch (Exception e) {
           // A failed write falls back to standard output so the line is still seen.
           System.out.println(s);
       }
   }
}
