package dalretec;

import com.sun.jdi.ThreadReference;
import com.sun.jdi.VirtualMachine;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 *   The threads of the debugged program.  Handles are given from 1
 *   upward and stay the same for the whole session.
 */
public class master_thread_list
{
   private eventQueue eq;
   private Vector nodes = new Vector();
   private int next_handle = 1;

   public master_thread_list(eventQueue eq, master_module_list mml) {
       this.eq = eq;
   }

   /** Finds the thread's node and attaches the thread to it, or adds one. */
   public synchronized master_thread_list_node find_thread_and_add(ThreadReference rt) {
       // Matching on uniqueID lets a node outlive clear(); the same thread found again keeps its
       // handle.
       long id = rt.uniqueID();
       for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
           master_thread_list_node n = (master_thread_list_node) e.nextElement();
           if (n.id == id) {
               // The node takes the newest reference, since clear() leaves rthread null.
               n.rthread = rt;
               return n;
           }
       }
       // Handles start at 1; a deleted thread's handle is never given again.
       master_thread_list_node n = new master_thread_list_node(next_handle++, id, rt);
       nodes.addElement(n);
       debugIO.debug("thread " + n.handle + " added");
       return n;
   }

   public synchronized master_thread_list_node find_thread_by_handle(int handle) {
       for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
           master_thread_list_node n = (master_thread_list_node) e.nextElement();
           if (n.handle == handle)
               return n;
       }
       return null;
   }

   /** Removes the thread and tells the daemon that it ended. */
   public synchronized void delete_thread(master_thread_list_node n) {
       // Event 10 carries the handle in b and is sent only when a node was removed, so a second
       // delete is silent.
       if (nodes.removeElement(n))
           eq.enqueue_event(new event(10, 0, n.handle, 0, 0, 0));
   }

   /** Attaches or adds the virtual machine's threads, or only those of the "main" group. */
   public synchronized void refresh(VirtualMachine vm, boolean main_group_only) {
       for (Iterator i = vm.allThreads().iterator(); i.hasNext();) {
           ThreadReference rt = (ThreadReference) i.next();
           // Threads outside "main" are skipped, not removed; their nodes keep rthread null after
           // clear().
           if (main_group_only && !rt.threadGroup().name().equals("main"))
               continue;
           find_thread_and_add(rt);
       }
   }

   /** Detaches every thread before the program runs again; nodes keep handle, id and frozen. */
   public synchronized void clear() {
       for (Enumeration e = nodes.elements(); e.hasMoreElements();)
           ((master_thread_list_node) e.nextElement()).rthread = null;
   }

   /** The number of nodes with a thread attached. */
   public synchronized int trueSize() {
       // Unlike size(), this leaves out nodes not yet found again since clear().
       int count = 0;
       for (Enumeration e = nodes.elements(); e.hasMoreElements();)
           if (((master_thread_list_node) e.nextElement()).rthread != null)
               count++;
       return count;
   }

   /** The threads as they are now; deleting while walking them skips none. */
   public synchronized Enumeration elements() {
       // The copy lets callers delete threads while walking without skipping any.
       return ((Vector) nodes.clone()).elements();
   }

   public synchronized int size() {
       return nodes.size();
   }
}
