package dalretec;

import java.util.Vector;

/**
 *   Events waiting for the daemon, oldest first; shared by the event
 *   reader thread and the dispatch thread.
 */
public class eventQueue
{
   private Vector events = new Vector();

   public synchronized void enqueue_event(event e) {
       events.addElement(e);
   }

   /** The oldest event, or null when there is none. */
   public synchronized event dequeue_event() {
       // Null means empty, so a null event must never be enqueued.
       if (events.isEmpty())
           return null;
       event e = (event) events.firstElement();
       events.removeElementAt(0);
       return e;
   }

   /**
    * size and isEmpty are snapshots; another thread may change the queue right after.
    */
   public synchronized int size() {
       return events.size();
   }

   public synchronized boolean isEmpty() {
       return events.isEmpty();
   }
}
