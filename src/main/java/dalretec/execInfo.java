package dalretec;

/**
 *   Where a thread stands: its node, the module, line and code index
 *   of its top stack frame.
 */
public class execInfo
{
   public master_thread_list_node thread;
   public master_module_list_node module;
   public int line;
   /**
    * line and pc both belong to the same top frame, read at one stop.
    */
   public int pc;
}
