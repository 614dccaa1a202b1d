package dalretec;

import com.sun.jdi.ThreadReference;

/**
 *   One thread of the debugged program; rthread is null until the
 *   thread is found again after the program ran.
 */
public class master_thread_list_node
{
   public int handle;
   public long id;           // uniqueID of the thread
   public ThreadReference rthread;
   /**
    * Starts false; clear() leaves it alone, so the mark lasts while the program runs.
    */
   public boolean frozen;

   public master_thread_list_node(int handle, long id, ThreadReference rthread) {
       this.handle = handle;
       this.id = id;
       this.rthread = rthread;
       frozen = false;
   }
}
