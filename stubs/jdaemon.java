/*
 * Stand-in for the debugger daemon (jdaemon) that starts and drives the
 * dalretec probe; the real daemon cannot be had here.  Run from the
 * project root after the build:
 *
 *     java stubs/jdaemon.java <port> <flag>
 *
 * It listens on the loopback address at <port>, starts the probe as a
 * child sharing its terminal and environment, prints the status block,
 * then sends each command of its standard input as one request block and
 * prints every block the probe sends, replies and unasked events alike.
 */
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

public class jdaemon
{
   static final String USAGE =
         "commands: launch <class> [args] | gprs <thread> | frame <thread> <n> | threads\n"
       + "  break <module> <line> | clear <module> <line> | resume | halt | events\n"
       + "  step <thread> | over|into|out <thread> | freeze|thaw <thread>\n"
       + "  modules | module <module> | pass <text> | total | free | name|status <thread>\n"
       + "  catch [index...] | classes | load <class> | console | wait | quit";
   static final List<Integer> EVENT_CODES = Arrays.asList(0, 4, 5, 8, 9, 10, 11, 13);
   static final int EXCEPTION_NAMES = 56;   // entries of dalretec_2.exceptionNames
   static final int COMMON_EXCEPTIONS = 23;

   static DataInputStream in;
   static DataOutputStream out;
   static boolean running = false;   // an unasked event may come
   static int last_rc;

   public static void main(String[] args) throws Exception {
       if (args.length < 2) {
           System.out.println("usage: java stubs/jdaemon.java <port> <flag>");
           return;
       }
       ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
       String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
       Process probe = new ProcessBuilder(java, "-cp", "target/classes", "dalretec.dalretec_2", args[0], args[1])
             .inheritIO().start();
       server.setSoTimeout(200);
       Socket s = null;
       while (s == null) {
           try {
               s = server.accept();
           }
           catch (java.net.SocketTimeoutException e) {
               if (!probe.isAlive())
                   return;   // the probe did not start: run from the project root after the build
           }
       }
       in = new DataInputStream(s.getInputStream());
       out = new DataOutputStream(s.getOutputStream());
       System.out.println("status " + new DataInputStream(new ByteArrayInputStream(block())).readShort());

       BufferedReader lines = new BufferedReader(new InputStreamReader(System.in));
       String line;
       try {
           while ((line = lines.readLine()) != null) {
               if (line.trim().length() > 0 && command(line.trim().split("\\s+", 2)))
                   break;
           }
           if (line == null)
               command(new String[] {"quit"});
           while (true)
               block();   // until the probe closes the link
       }
       catch (IOException e) {   // EOF, or a command sent after the probe ended
           System.out.println("link closed");
       }
       probe.waitFor();
   }

   /** Sends one command; true after quit. */
   static boolean command(String[] word) throws IOException {
       String rest = word.length > 1 ? word[1] : "";
       String[] a = rest.length() > 0 ? rest.split("\\s+") : new String[0];
       Request r = new Request();
       String reply = "ints";
       boolean runs = false;   // the program runs after the reply
       try {
           switch (word[0]) {
               case "launch": {
                   String app = a[0];
                   String parms = rest.substring(app.length()).trim();
                   r.ints(4, app.length(), parms.length()).bytes(app).bytes(parms);
                   break;
               }
               case "gprs": r.ints(5, num(a[0])); break;
               case "frame": r.ints(7, num(a[0]), num(a[1])); break;
               case "threads": r.ints(13); break;
               case "clear": r.ints(19, num(a[0]), num(a[1])); break;
               case "freeze": r.ints(22, num(a[0])); break;
               case "halt": r.ints(23); break;
               case "events": r.ints(25); reply = "events"; break;
               case "resume": r.ints(26); runs = true; break;
               case "break": r.ints(27, num(a[0]), num(a[1])); break;
               case "step": r.ints(29, num(a[0])); runs = true; break;
               case "quit": r.ints(30); break;
               case "thaw": r.ints(32, num(a[0])); break;
               case "module": r.ints(34, num(a[0])); reply = "module"; break;
               case "modules": r.ints(35); break;
               case "over": r.ints(38, 14, 2, 0, num(a[0])); runs = true; break;
               case "into": r.ints(38, 14, 2, 1, num(a[0])); runs = true; break;
               case "out": r.ints(38, 14, 2, 2, num(a[0])); runs = true; break;
               case "total": r.ints(38, 16, 0); break;
               case "free": r.ints(38, 17, 0); break;
               case "name": r.ints(38, 23, 1, num(a[0])); reply = "name"; break;
               case "status": r.ints(38, 50, 1, num(a[0])); break;
               case "catch": {
                   r.ints(38, 46, COMMON_EXCEPTIONS + EXCEPTION_NAMES);
                   for (int i = 0; i < COMMON_EXCEPTIONS; i++)
                       r.ints(0);
                   List<String> masked = Arrays.asList(a);
                   for (int i = 0; i < EXCEPTION_NAMES; i++)
                       r.ints(masked.contains(Integer.toString(i)) ? 1 : 0);
                   break;
               }
               case "classes": r.ints(38, 47, 0); reply = "classes"; break;
               case "load": r.ints(38, 48, rest.length()).bytes(rest); break;
               case "console": r.ints(38, 51, 0); reply = "text"; break;
               case "pass": {
                   String text = rest.replace("\\n", "\n");
                   r.ints(40, text.length()).bytes(text);
                   reply = "text";
                   break;
               }
               case "wait":   // at once when the stop's event has come already
                   while (running && !print(block(), null))
                       ;
                   return false;
               default:
                   System.out.println(USAGE);
                   return false;
           }
       }
       catch (RuntimeException e) {
           System.out.println(USAGE);
           return false;
       }
       if (runs)
           running = true;
       byte[] b = r.buffer.toByteArray();
       out.writeInt(b.length);
       out.write(b);
       out.flush();
       while (print(block(), reply))
           ;
       if (runs && last_rc != 0 || word[0].equals("halt"))
           running = false;
       return word[0].equals("quit");
   }

   static int num(String s) {
       return Integer.parseInt(s);
   }

   /** Prints a block; true if it was an unasked event. */
   static boolean print(byte[] b, String reply) throws IOException {
       DataInputStream d = new DataInputStream(new ByteArrayInputStream(b));
       if (running && b.length == 28 && d.readInt() == 0 && EVENT_CODES.contains(d.readInt())) {
           running = false;
           d = new DataInputStream(new ByteArrayInputStream(b, 4, 24));
           System.out.println("unasked " + event(d));
           return true;
       }
       if (reply == null)
           reply = "ints";
       d = new DataInputStream(new ByteArrayInputStream(b));
       StringBuilder sb = new StringBuilder("reply");
       int rc = d.readInt();
       sb.append(' ').append(rc);
       if (rc == 0 && reply.equals("events")) {
           int count = d.readInt();
           sb.append(' ').append(count);
           for (int i = 0; i < count; i++)
               sb.append("\n  ").append(event(d));
       } else if (rc == 0 && reply.equals("module")) {
           sb.append(' ').append(d.readInt()).append(' ').append(new String(b, 8, b.length - 9));
       } else if (rc == 0 && reply.equals("text")) {
           sb.append(' ').append(new String(b, 4, b.length - 4));
       } else if (rc == 0 && reply.equals("name")) {
           sb.append(' ').append(d.readInt()).append(' ').append(d.readUTF()).append(' ').append(d.readInt());
       } else if (rc == 0 && reply.equals("classes")) {
           int count = d.readInt();
           sb.append(' ').append(count);
           for (int i = 0; i < count; i++)
               sb.append("\n  ").append(d.readUTF());
       } else {
           while (d.available() >= 4)
               sb.append(' ').append(d.readInt());
       }
       last_rc = rc;
       System.out.println(sb);
       return false;
   }

   static String event(DataInputStream d) throws IOException {
       StringBuilder sb = new StringBuilder("event");
       for (int i = 0; i < 6; i++)
           sb.append(' ').append(d.readInt());
       return sb.toString();
   }

   static byte[] block() throws IOException {
       byte[] b = new byte[in.readInt()];
       in.readFully(b);
       return b;
   }

   /** One request block, built big-endian. */
   static class Request
   {
       ByteArrayOutputStream buffer = new ByteArrayOutputStream();
       DataOutputStream data = new DataOutputStream(buffer);

       Request ints(int... values) throws IOException {
           for (int v : values)
               data.writeInt(v);
           return this;
       }

       Request bytes(String s) throws IOException {
           data.writeBytes(s);
           return this;
       }
   }
}
