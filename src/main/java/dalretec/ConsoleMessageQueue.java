package dalretec;

import java.util.Vector;

/**
 *   Text the debugged program wrote, waiting for the daemon.
 */
public class ConsoleMessageQueue
{
   private Vector messages = new Vector();

   public synchronized void enqueue_message(String s) {
       messages.addElement(s);
   }

   /** The oldest message, or an empty string when there is none. */
   public synchronized String dequeue_message() {
       // An empty string stands for "nothing queued", so an enqueued empty message cannot be told
       // apart from none.
       if (messages.isEmpty())
           return "";
       String s = (String) messages.firstElement();
       messages.removeElementAt(0);
       return s;
   }
}
