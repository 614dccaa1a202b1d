package dalretec;

import com.sun.jdi.ReferenceType;
import com.sun.jdi.VirtualMachine;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 *   The modules (one module = one loaded class) of the debugged program.
 *   Handles are given from 1 upward and stay the same for the whole session.
 */
public class master_module_list
{
   public String module_filter = null;   // names of the modules to list; null lists all

   private eventQueue eq;
   private Vector nodes = new Vector();
   /**
    * Entries stay after delete_module, so a class seen again gets its old handle back.
    */
   private Hashtable handles = new Hashtable();   // class object id -> handle
   private int next_handle = 1;

   public master_module_list(eventQueue eq) {
       this.eq = eq;
   }

   public synchronized master_module_list_node find_module_and_add(ReferenceType rt) {
       // The long uniqueID is cut to its low 32 bits; nodes match on those bits only.
       int id = (int) rt.classObject().uniqueID();
       master_module_list_node n = find_module_by_id(id);
       if (n == null) {
           // Reusing the stored handle keeps handles the daemon already holds valid across a
           // delete and re-add.
           Integer handle = (Integer) handles.get(Integer.valueOf(id));
           if (handle == null) {
               // Handles start at 1 and are never given to a second class id.
               handle = Integer.valueOf(next_handle++);
               handles.put(Integer.valueOf(id), handle);
           }
           n = new master_module_list_node(handle.intValue(), id, rt.name());
           nodes.addElement(n);
           debugIO.debug("module " + n.handle + " added: " + n.name);
       }
       return n;
   }

   public synchronized master_module_list_node find_module_by_id(int id) {
       for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
           master_module_list_node n = (master_module_list_node) e.nextElement();
           if (n.id == id)
               return n;
       }
       return null;
   }

   public synchronized master_module_list_node find_module_by_handle(int handle) {
       for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
           master_module_list_node n = (master_module_list_node) e.nextElement();
           if (n.handle == handle)
               return n;
       }
       return null;
   }

   /** Removes the module; the daemon hears of it if it was told of the module. */
   public synchronized void delete_module(master_module_list_node n) {
       // Only a removal that happened sends event 9, with the handle in d; deleting twice stays
       // silent.
       if (nodes.removeElement(n) && n.notified)
           eq.enqueue_event(new event(9, 0, 0, 0, n.handle, 0));
   }

   /** Adds every class the virtual machine has loaded. */
   public synchronized void refresh(VirtualMachine vm) {
       // find_module_and_add takes the same lock again, which Java monitors allow; classes already
       // listed are left as they are.
       for (Iterator i = vm.allClasses().iterator(); i.hasNext();)
           find_module_and_add((ReferenceType) i.next());
   }

   /** Forgets the per-stop notified marks before the program runs again. */
   public synchronized void clear() {
       for (Enumeration e = nodes.elements(); e.hasMoreElements();)
           ((master_module_list_node) e.nextElement()).notified = false;
   }

   /** The modules as they are now; deleting while walking them skips none. */
   public synchronized Enumeration elements() {
       // The copy lets callers delete modules while walking without skipping any.
       return ((Vector) nodes.clone()).elements();
   }

   public synchronized int size() {
       return nodes.size();
   }
}
