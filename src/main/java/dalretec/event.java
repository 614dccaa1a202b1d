package dalretec;

/**
 *   One event for the daemon: a code and five ints, written in that order.
 */
public class event
{
   public int code;
   public int a, b, c, d, e;

   /**
    * Written by outputBuffer.writeEvent as six big-endian ints, 24 bytes.
    */
   public event(int code, int a, int b, int c, int d, int e) {
       this.code = code;
       this.a = a;
       this.b = b;
       this.c = c;
       this.d = d;
       this.e = e;
   }
}
