package dalretec;

/**
 *   One module: a class loaded in the debugged program.
 */
public class master_module_list_node
{
   public int handle;
   public int id;            // (int) uniqueID of the class object
   public String name;
   public boolean notified;  // the daemon was sent its module load event

   /**
    * id must be the uniqueID cut to int, as find_module_and_add does, or lookups by id miss.
    */
   public master_module_list_node(int handle, int id, String name) {
       this.handle = handle;
       this.id = id;
       this.name = name;
       notified = false;
   }
}
