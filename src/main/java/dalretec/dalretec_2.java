/*
 * Runs a debugger back end that launches a target Java program through JDI's command-line
 * launching connector, then serves numbered requests read from a commLink and sends replies back.
 * main builds the object, sends a short start-up status and enters dispatchLoop, which reads one
 * request block at a time, dispatches on its first int to an iprobe_private_ handler that writes a
 * reply into ob, and sends ob. A separate reader thread turns JDI events into event records in eq
 * and sometimes sends one at once. Both paths lock inCall, and the flags running, inStep,
 * alreadyHalted and resume_type carry state between them.
 */
package dalretec;

import com.sun.jdi.Bootstrap;
import com.sun.jdi.ClassType;
import com.sun.jdi.Location;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.LaunchingConnector;
import com.sun.jdi.event.BreakpointEvent;
import com.sun.jdi.event.ClassPrepareEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.EventIterator;
import com.sun.jdi.event.ExceptionEvent;
import com.sun.jdi.event.MethodEntryEvent;
import com.sun.jdi.event.MethodExitEvent;
import com.sun.jdi.event.StepEvent;
import com.sun.jdi.event.ThreadDeathEvent;
import com.sun.jdi.event.VMDeathEvent;
import com.sun.jdi.event.VMDisconnectEvent;
import com.sun.jdi.event.VMStartEvent;
import com.sun.jdi.event.WatchpointEvent;
import com.sun.jdi.request.BreakpointRequest;
import com.sun.jdi.request.EventRequest;
import com.sun.jdi.request.EventRequestManager;
import com.sun.jdi.request.ExceptionRequest;
import com.sun.jdi.request.StepRequest;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javaeval2.ExpressionEvaluator;

/**
 *   Class in which JDI calls are made.
 *   This class does the following:
 *      --receives jdi events as an EventNotifier
 *      --launches jvm and target app
 *      --dispatches all other incoming requests and returns responses
 *      --handles jdi/jvm shutdown.
 */
public class dalretec_2 implements EventNotifier
{
   /**
    * Set by request_module_info once the VM is connected, and cleared by every resume request.
    * While it is set, resume keeps the existing step requests instead of deleting them, so a
    * pending step can still complete.
    */
   boolean want_to_step = false;
   /**
    * Becomes true on the first breakpoint and false on a disconnect event. Until it is true,
    * consoleGet drops target output and resume leaves step requests alone.
    */
   boolean vm_connected = false;
   boolean first_pass = true;

   public commLink cl;
   public outputBuffer ob;
   public inputBuffer ib;
   public String args[];
   /**
    * Class name given to launch_then_attach. A class prepare event whose type name equals it
    * exactly sets appLoaded, which ends the launch event loop.
    */
   public String launched_app = null;
   public master_module_list mml;
   public master_thread_list mtl;
   public eventQueue eq;
   public ConsoleMessageQueue cmq;

   /**
    * True while the target has been let run by resume, step_thread or sub-function 14. False once
    * an event handler or halt_task records a stop. Handlers read it to decide whether to send an
    * event or an error block at once. query_all_events uses it to tell an empty queue while
    * running (-1) from an empty queue while stopped (-2).
    */
   public boolean running;
   /**
    * Chosen by whatever ended the last run and read by resume. RESUME_RUN and RESUME_CONT make
    * resume clear the thread list; RESUME_RESUME keeps it.
    */
   public int resume_type;
   public static final int RESUME_RUN = 0;
   public static final int RESUME_CONT = 1;
   public static final int RESUME_RESUME = 2;

   /**
    * Set by step_thread and cleared by the next breakpoint or step event, which enqueue code 4
    * while it is set and code 5 otherwise. Sub-function 14 does not set it, so its steps are
    * reported with code 5.
    */
   public boolean inStep;
   /**
    * Created only after a successful launch. Passthrough requests and both step paths call it, so
    * they need a launched VM.
    */
   public ExpressionEvaluator ee;
   /**
    * Set by quitEvent when the target VM dies. Afterwards resume, step_thread, request_modules and
    * request_threads reply with an error, and a terminate request no longer calls vm.exit.
    */
   public boolean defunct;
   public static int skipped_thd_death_event = 0;
   /**
    * Lock shared by dispatchLoop and by the breakpoint, exception, quit and launch-time class
    * prepare handlers. A request and those handlers therefore never change the lists, the flags or
    * eq at the same time. stepEvent, threadDeathEvent and classPrepareEvent run without it.
    */
   public Object inCall;
   /**
    * True while the target is stopped by an event or by halt_task; resume, step_thread and
    * sub-function 14 clear it. halt_task only switches resume_type to RESUME_RESUME when it is
    * false.
    */
   public boolean alreadyHalted;
   /**
    * Set by query_all_events when it writes a code 0 event. dispatchLoop then ends after sending
    * that reply.
    */
   public boolean done;
   /**
    * Static and false until the first sub-function 46 finishes its loop. It tells sub-function 46
    * whether to set up every masked exception or only the ones whose mask changed.
    */
   public static boolean exceptionMasksSet = false;

   public Connector connector = null;
   public Map connArgs = null;
   public Process process = null;
   public VirtualMachine vm = null;

   /**
    * The order is part of the wire format. Sub-function 46 reads one mask per entry in this order,
    * and exceptionEvent reports an exception as ICAT_BIAS plus its index here. Entry 53 is not a
    * class name but the index used for any exception that no entry matches, so sub-function 46
    * never looks it up.
    */
   public static String [] exceptionNames = {
         "java.lang.AbstractMethodError",             // 0
         "java.lang.ArithmeticException",             // 1
         "java.lang.ArrayIndexOutOfBoundsException",  // 2
         "java.lang.ArrayStoreException",             // 3
         "java.awt.AWTError",                         // 4
         "java.awt.AWTException",                     // 5
         "java.lang.ClassCastException",             // 6
         "java.lang.ClassCircularityError",          // 7
         "java.lang.ClassFormatError",               // 8
         "java.lang.ClassNotFoundException",         // 9
         "java.lang.CloneNotSupportedException",    // 10
         "java.util.EmptyStackException",           // 11
         "java.io.EOFException",                    // 12
         "java.lang.Error",                         // 13
         "java.lang.Exception",                     // 14
         "java.io.FileNotFoundException",           // 15
         "java.lang.IllegalAccessError",            // 16
         "java.lang.IllegalAccessException",        // 17
         "java.lang.IllegalArgumentException",      // 18
         "java.lang.IllegalMonitorStateException",  // 19
         "java.lang.IllegalThreadStateException",   // 20
         "java.lang.IncompatibleClassChangeError",  // 21
         "java.lang.IndexOutOfBoundsException",     // 22
         "java.lang.InstantiationError",            // 23
         "java.lang.InstantiationException",        // 24
         "java.lang.InternalError",                 // 25
         "java.lang.InterruptedException",          // 26
         "java.io.InterruptedIOException",          // 27
         "java.io.IOException",                     // 28
         "java.lang.LinkageError",                  // 29
         "java.net.MalformedURLException",          // 30
         "java.lang.NegativeArraySizeException",    // 31
         "java.lang.NoClassDefFoundError",          // 32
         "sun.tools.debug.NoSessionException",      // 33
         "java.util.NoSuchElementException",        // 34
         "java.lang.NoSuchFieldError",              // 35
         "sun.tools.debug.NoSuchLineNumberException",  // 36
         "java.lang.NoSuchMethodError",             // 37
         "java.lang.NoSuchMethodException",         // 38
         "java.lang.NullPointerException",          // 39
         "java.lang.NumberFormatException",         // 40
         "java.lang.OutOfMemoryError",              // 41
         "java.net.ProtocolException",              // 42
         "java.lang.RuntimeException",              // 43
         "java.lang.SecurityException",             // 44
         "java.net.SocketException",                // 45
         "java.lang.StackOverflowError",            // 46
         "java.lang.StringIndexOutOfBoundsException",  // 47
         "java.lang.ThreadDeath",                      // 48
         "java.lang.UnknownError",                   // 49
         "java.net.UnknownHostException",            // 50
         "java.net.UnknownServiceException",         // 51
         "java.lang.UnsatisfiedLinkError",           // 52
         "User-defined exception",                   // 53
         "java.io.UTFDataFormatException",           // 54
         "java.lang.VerifyError"                     // 55
   };

   /**
    * Last mask value stored for each exceptionNames entry. A value of 1 means an exception request
    * is created for that class; any other value means an existing one is removed.
    */
   public static int [] exceptionMasks = new int [exceptionNames.length];
   /**
    * Scratch array that later sub-function 46 calls use to compare each incoming mask with the
    * stored one.
    */
   public static int [] newExceptionMasks = new int [exceptionNames.length];

   public static final int USER_DEF_EXCP = 53;
   /**
    * Added to the exceptionNames index in the last field of an exception event. For example,
    * java.lang.NullPointerException at index 39 is reported as 71, and an unmatched class as 32 +
    * 53 = 85.
    */
   public static final int ICAT_BIAS = 32;

   /**
    * Number of leading ints in a sub-function 46 request that are read and discarded before the
    * per-exception masks.
    */
   public static final int C_EXCPS = 23;   /*common exceptions*/


   /**
    * Holds breakpoints asked for in a module whose class does not resolve to exactly one loaded
    * type, as handle and line pairs. def_bp_index is the next free slot, and set_breakpoints grows
    * both arrays by one slot when they are full.
    */
   public int [] def_bp_handle = {0};
   public int [] def_bp_line = {0};
   public int def_bp_index = 0;
   public boolean appLoaded = false;

   /**
    * Request for every uncaught exception, created at launch. Sub-function 48 disables it while
    * Class.forName runs in the target and enables it again afterwards.
    */
   public ExceptionRequest ermain = null;

   /**
    * Set by any thread death during the launch loop or by a failed launch. Once true, thread death
    * and quit events are not sent, and dispatchLoop answers the current request with -14, disposes
    * of the VM and returns.
    */
   public boolean launch_failed = false;

   public List exceptionRequestSpecs = Collections.synchronizedList(new ArrayList());

   /**
    * Needs at least two arguments: args[0] names the link passed to commLink, and args[1] is a
    * mode flag. -d and -e turn tracing on. -u and -v append the trace to catdebug.001, and -w and
    * -x append it to javaprob.001. -o, -e, -v and -x set is_it_java, which is only passed on to
    * commLink.
    */
   dalretec_2(String app_args[]) throws Exception {
       boolean is_it_java = false;
       boolean using_socket_launch = true;
       byte addr[] = null;

       InetAddress ia = null;
       ia = InetAddress.getLocalHost();
       addr = ia.getAddress();

       if (app_args[1].compareTo("-o") == 0)
           is_it_java = true;

       File dump_file = null;
       // -u, -v, -w and -x write the debug trace to a dump file
       if (app_args[1].compareTo("-u") == 0
               || app_args[1].compareTo("-v") == 0
               || app_args[1].compareTo("-w") == 0
               || app_args[1].compareTo("-x") == 0)
       {
           if (app_args[1].compareTo("-u") == 0
                   || app_args[1].compareTo("-v") == 0)
               dump_file = new File ("catdebug.001");
           else
               dump_file = new File ("javaprob.001");

           debugIO.enabled = true;
           debugIO.dump_stream = new RandomAccessFile(dump_file, "rw");
           // Seeking to the current length makes each run append to the dump file instead of
           // overwriting its beginning.
           debugIO.dump_stream.seek (debugIO.dump_stream.length());
           if(app_args[1].compareTo("-v") == 0
                   || app_args[1].compareTo("-x") == 0)
           {
               is_it_java = true;
           }
       }
       else if ( (app_args[1].compareTo("-d") == 0 ) ||
               (app_args[1].compareTo("-e") == 0 ) )
           debugIO.enabled = true;
       else
           debugIO.enabled = false;
       if ( app_args[1].compareTo("-e") == 0 )
           is_it_java = true;

       // using_socket_launch is a local that is always true, so the connector lookup runs in every
       // mode.
       if ( (using_socket_launch) || !(is_it_java))  {
           try  {

               boolean foundConn = false;
               // Looks for the launching connector by name. If it is missing, the exception is
               // only traced and connArgs stays null. A later launch request then fails and
               // replies -6.
               for (Iterator ii = Bootstrap.virtualMachineManager().allConnectors().iterator(); ii.hasNext();) {
                   connector = (Connector)ii.next();
                   if (connector.name().equals("com.sun.jdi.CommandLineLaunch")) {
                       foundConn = true;
                       break;
                   }
               }

               if (!foundConn) {
                   throw new IllegalArgumentException("couldn't find connector");
               }
               debugIO.debug("connector found\n");
               // The connector's default argument map. launch_then_attach fills in its main and
               // suspend entries before launching.
               connArgs = connector.defaultArguments();
               debugIO.debug("connArgs has "+Integer.toString(connArgs.size())+" items");
           }
           catch (Exception e) {
               debugIO.debug("Internal exception: dalretec constructor\n");
               debugIO.debug(e.getMessage());
           }
       }
       cl = new commLink(app_args[0], is_it_java, using_socket_launch);
       ob = new outputBuffer();
       ib = null;
       args = null;
       eq = new eventQueue();
       // Both lists receive the shared event queue, and the thread list also receives the module
       // list.
       mml        = new master_module_list(eq);
       mtl        = new master_thread_list(eq, mml);
       cmq        = new ConsoleMessageQueue();
       running    = false;
       debugIO.debug("running set to false");
       resume_type = RESUME_RUN;
       inStep     = false;
       defunct    = false;
       inCall     = new Object();
       alreadyHalted = false;
       done = false;

   }

   /**
    * Needs a suspended thread, because frames() only works on one; it is called from event
    * handlers whose requests suspend the VM. It registers the thread and the declaring class of
    * the top frame if they are new. It returns their nodes together with the frame's line and its
    * code index, cast to int. Any failure propagates to the calling handler, which then reports an
    * error.
    */
   private final execInfo getInfo(ThreadReference rt) throws Exception {
       // Obtain thread, module, line and code index of the top stack frame
       // from the Java Debug Interface.

       debugIO.debug("JP::gI: Inside getInfo");
       execInfo info = new execInfo();

       info.thread = mtl.find_thread_and_add(rt);
       debugIO.debug("back from fta");
       List l_frames = info.thread.rthread.frames();
       debugIO.debug("JP::gI: got stack of size: " + l_frames.size());
       Location l_loc = ((StackFrame)l_frames.get(0)).location();
       info.line = l_loc.lineNumber();
       info.pc = (int) l_loc.codeIndex();

       ReferenceType rtype = l_loc.declaringType();
       info.module = mml.find_module_and_add(rtype);
       debugIO.debug("JP::gI: about to leave getInfo");
       return info;
   }

   /** Breakpoint events
    *
    */
   public void breakpointEvent(BreakpointEvent be) {
       // Runs on the reader thread, or in the launch loop, under inCall. It records the stop
       // position and enqueues a module load event the first time the module is seen, then a stop
       // event. It then sends one event from eq at once, in a block headed by 0; the others wait
       // for query_all_events. The VM stays suspended because breakpoints use SUSPEND_ALL and
       // nothing here resumes it.
       debugIO.debug("breakpoint hit");
      synchronized (inCall) {
          debugIO.debug("Got inCall lock");

          // A breakpoint stop sets RESUME_CONT, so the next resume clears the thread list as well
          // as the module list.
          resume_type = RESUME_CONT;

           try {
               debugIO.debug ("be: preparing to get info");
               ThreadReference thdRef = be.thread();
               execInfo info = getInfo(thdRef);
               debugIO.debug("be: got info");

               // The notified flag makes the module load event go out only once per module node.
               if (!info.module.notified) {
                   info.module.notified = true;
                   debugIO.debug("sending module load event from breakpointEvent");
                   eq.enqueue_event(new event(8, 0, 0, 0,
                           info.module.handle, 0));
               }

               // Code 4 marks the end of a step requested through step_thread; code 5 marks any
               // other stop at this breakpoint.
               if (inStep) {
                   eq.enqueue_event(new event(4, info.module.handle, info.thread.handle, info.line, info.pc, 0));
               } else {
                   eq.enqueue_event(new event(5, info.module.handle, info.thread.handle, info.line, info.pc, 0));
               }
               inStep = false;
               debugIO.debug("set inStep to false");

               // Marks the stop so that a later halt_task leaves resume_type at RESUME_CONT.
               alreadyHalted=true;
               event q_event = eq.dequeue_event();
               if ( q_event != null )
               {
                   outputBuffer a = new outputBuffer();
                   a.writeInt(0);
                   a.writeEvent (q_event);
                   cl.sendBlock(a);
               }

           }
           catch (Exception e) {
               try   {
                   debugIO.debug("could not decode breakpoint - "+e.getClass().getName());

                   // An error block of -13 is only sent while running. A failure while already
                   // stopped leaves only the trace.
                   if ( running ) {
                       outputBuffer a = new outputBuffer();
                       a.writeInt(-13);
                       cl.sendBlock(a);
                   }

               }
               catch (Exception ex) {
               }
           }

           // Cleared on the failure path too, so any breakpoint leaves the target recorded as
           // stopped.
           running = false;
           debugIO.debug("running set to false");
      }

       // the first breakpoint marks the vm as connected
       if (first_pass){
           // Runs after the lock is released. vm_connected gates consoleGet and the step-request
           // cleanup in resume.
           vm_connected = true;
           first_pass = false;
       }
   }

   public void exceptionEvent(ExceptionEvent ee_evt) {
       // Like breakpointEvent, it runs under inCall and leaves the VM suspended. Its events come
       // from ermain (uncaught only) and from the per-class requests of sub-function 46 (caught
       // and uncaught). It enqueues a module load event if one is needed and an exception event
       // (code 11) whose last field encodes the exception class. One queued event is sent at once,
       // but only while running.
       debugIO.debug ("exception reported");
      synchronized (inCall) {
       debugIO.debug("Got inCall lock");

       String rt_name;
       String ex_string = ee_evt.toString();
       ThreadReference thdRef = null;
       // Full class name of the thrown object, used below to find its exceptionNames index.
       String m_errString = ee_evt.exception().referenceType().name();
       // The thread name is only used for the trace, so a failure here is replaced by a fixed
       // text.
       try   {
           thdRef = ee_evt.thread();
           rt_name = thdRef.name();
       }
       catch (Exception e){
           rt_name = "(thread not found)";
       }

       debugIO.debug ("Exception"+" in thread " + rt_name);
       debugIO.debug ("Msg: '" + ex_string + "'");
       debugIO.debug (m_errString);

       try {
           // catchLocation is null for an uncaught exception, so this trace step fails for those
           // and is only traced. Its result is not used further.
           Location l = ee_evt.catchLocation();
           l.sourceName();
       } catch (Exception e2) {
           debugIO.debug ("couldn't get source name");
       }
       resume_type = RESUME_CONT;
       alreadyHalted = true;

       try {
           execInfo info = getInfo(thdRef);
           if (!info.module.notified) {
               info.module.notified = true;
               debugIO.debug("sending module load event from exceptionEvent");
               eq.enqueue_event(new event(8, 0, 0, 0,
                       info.module.handle, 0));

           }

           int excval = 0;
           // map the exception class name to its index in exceptionNames
           while (excval<exceptionNames.length) {
               // Matching is by substring, and the first entry that matches wins.
               // java.lang.ExceptionInInitializerError contains java.lang.Exception and so maps to
               // 14, while java.lang.NullPointerException first matches itself at 39.
               if (m_errString.indexOf(exceptionNames[excval])>=0)
                   break;
               else
                   excval++;
           }
           // No entry matched, so the exception is reported under USER_DEF_EXCP, which gives 32 +
           // 53 = 85.
           if (excval == exceptionNames.length)
               excval = USER_DEF_EXCP;
           eq.enqueue_event(new event(11, info.module.handle, info.thread.handle, info.line, info.pc, ICAT_BIAS+excval));

           // While stopped, the exception event waits in eq for query_all_events; while running,
           // one event is sent at once.
           if ( running ) {
               event qevt = eq.dequeue_event();
               if (qevt != null)
               {
                   outputBuffer a = new outputBuffer();
                   a.writeInt(0);
                   a.writeEvent( qevt );
                   cl.sendBlock(a);
               }
           }
       }
       catch (Exception e) {

           try {
               debugIO.debug("could not handle exception - "+e.getClass().getName());
               if (running) {
                   outputBuffer a = new outputBuffer();
                   a.writeInt(-13);
                   cl.sendBlock(a);
               }
           }
           catch (Exception ex) {
           }


       }

       running = false;
       debugIO.debug("running set to false");
      }
   }

   public void printToConsole(String line)   {
       // Called from both stream reader threads with each chunk of target output. Null marks the
       // end of standard output and is ignored. An IOException from consoleGet is swallowed, so
       // the reader thread keeps going.
       debugIO.debug("Console msg: "+line);
       try {
           if (line != null)
               consoleGet(line);
       }
       catch (IOException e) {
       }
   }

    public void quitEvent() {
        // Called through deathEvent when the target VM dies. Under inCall it marks the session
        // defunct and drops every module and thread node. It then enqueues a task end event (code
        // 0) and sends one event unless the launch already failed. Last, it calls vm.exit.
        debugIO.debug ("application has run to completion");

        synchronized (inCall) {

            debugIO.debug("Got inCall lock");

            defunct = true;
            running = false;
            debugIO.debug("running set to false");

            outputBuffer a = new outputBuffer();
            try
            {
                Enumeration e = mml.elements();
                while (e.hasMoreElements()) {
                    master_module_list_node n = (master_module_list_node) e.nextElement();
                    mml.delete_module(n);
                }
                Enumeration e2 = mtl.elements();
                while (e2.hasMoreElements()) {
                    master_thread_list_node n = (master_thread_list_node) e2.nextElement();
                    mtl.delete_thread(n);
                }
                eq.enqueue_event(new event(0, 0, 0, 0, 0, 0));
                debugIO.debug("quitEvent enqueued a task_end");


                event qevt = eq.dequeue_event();
                debugIO.debug("getting ready to test launch_failed");
                // During a failed launch the event is dequeued but not sent, because dispatchLoop
                // answers with -14 instead.
                if (qevt != null && !launch_failed)
                {
                    debugIO.debug("getting ready to send quit event");
                    a.writeInt(0);
                    a.writeEvent( qevt );
                    cl.sendBlock(a);
                }


            }
            catch (Exception e) {
                try {
                    debugIO.debug("could not decode task death - "+e.getClass().getName());

                    outputBuffer a2 = new outputBuffer();
                    a2.writeInt(-13);
                    cl.sendBlock(a2);
                }
                catch (Exception ex) { }
            }

            // vm.exit runs on the failure path too, after the error block.
            vm.exit(0);
       }
   }
   public void threadDeathEvent(ThreadDeathEvent tde_evt) {
       // Runs without inCall, on the reader thread or in the launch loop. It finds or adds the
       // dying thread's node. If that node is the only thread left, it drops all modules. It then
       // deletes the node and sends one event from eq, if there is one and the launch has not
       // failed.
       debugIO.debug ("thread death reported");

      ThreadReference rt_ref = tde_evt.thread();
       String rt_name;
       int rt_status;
       try
       {
           // The thread may already be gone. The trace then shows status 0 and the name main.
           rt_status = rt_ref.status();
           rt_name = rt_ref.name();
       }
       catch (Exception e)
       {
           debugIO.debug("could not get info on rt - "+e.getClass().getName());

           rt_status = 0;
           rt_name = "main";

       }

      debugIO.debug("rt_name = "+rt_name);
      debugIO.debug("rt_status = "+Integer.toString(rt_status));

          outputBuffer a = new outputBuffer();
          running = false;
          debugIO.debug("running set to false");
          try
          {
              // find_thread_and_add is used so that a thread not yet in the list still yields a
              // node to delete.
              master_thread_list_node thd_node = mtl.find_thread_and_add(rt_ref);

              // A size of 1 means the dying thread is the last one in the list, so the module list
              // is emptied too.
              if (mtl.size() == 1) {
                  Enumeration e = mml.elements();
                  while (e.hasMoreElements()) {
                      master_module_list_node n = (master_module_list_node) e.nextElement();
                      mml.delete_module(n);
                  }
              }
              mtl.delete_thread(thd_node);


              // This method enqueues nothing itself. The block carries whatever event eq yields
              // next, and no block goes out when eq is empty.
              event qevt = eq.dequeue_event();
              if (qevt != null && !launch_failed)
              {
                  debugIO.debug("getting ready to send thread death event");
                  a.writeInt(0);
                  a.writeEvent( qevt );
                  cl.sendBlock(a);
              }
          }
          catch (Exception e) {
              try {
                  debugIO.debug("could not decode thread death - "+e.getClass().getName());
                  outputBuffer a2 = new outputBuffer();
                  a2.writeInt(-13);
                  cl.sendBlock(a2);
              }
              catch (Exception ex) {
                  // quietly skip
              }
          }
   }

   public void fieldWatchEvent(WatchpointEvent param){
       // Watchpoint, method entry and method exit events are only traced; this class creates no
       // requests for them.
       debugIO.debug("watchpoint hit");
   }

   public void stepEvent(StepEvent step){
       // Runs without inCall. Step requests use the default SUSPEND_ALL policy and a count filter
       // of 1, so this is the step's only event and the VM stays stopped here. It enqueues code 4
       // after step_thread and code 5 after sub-function 14, but unlike breakpointEvent never a
       // module load event. It then sends one event from eq, whatever the value of running.
       debugIO.debug("step event");

         try
         {
             // sourceName throws when the class carries no source information. That sends -13 and
             // skips the stop event, but the send of a queued event below still runs.
             Location l = step.location();
             String tmp = l.sourceName();
             debugIO.debug("step event in: "+tmp);

             tmp = l.declaringType().name();
             debugIO.debug("step event in: "+tmp);

             execInfo info = getInfo(step.thread());

             if (inStep) {
                 eq.enqueue_event(new event(4, info.module.handle, info.thread.handle, info.line, info.pc, 0));
             } else {
                 eq.enqueue_event(new event(5, info.module.handle, info.thread.handle, info.line, info.pc, 0));
             }
             inStep = false;
             debugIO.debug("set inStep to false");
         }
         catch (Exception e) {

             try
             {
                 outputBuffer a = new outputBuffer();
                 a.writeInt(-13);
                 cl.sendBlock(a);

             }
             catch (Exception ex)
             {
                 //fail silently
             }
         }
         // running is cleared outside the try, so the stop is recorded even when reading the
         // location failed.
         running = false;
         debugIO.debug("running set to false");

         try
         {
             event qevt = eq.dequeue_event();

             if (qevt != null)
             {
                 outputBuffer a = new outputBuffer();
                 a.writeInt(0);
                 a.writeEvent( qevt );
                 cl.sendBlock(a);
             }
         }
         catch (Exception e) {
         }
   }

   public void methodEntryEvent(MethodEntryEvent mee_evt){
       debugIO.debug("method entry event");
   }
   public void deathEvent(VMDeathEvent vmd_evt){
       // Delegates all clean-up, and the final vm.exit, to quitEvent.
       debugIO.debug("VM death event");
       quitEvent();
   }
   public void methodExitEvent(MethodExitEvent mee_evt) {
       debugIO.debug("method exit event");
   }

   public void classPrepareEvent(ClassPrepareEvent cpe_evt) {

      // Used by the reader thread after launch, without inCall. The class prepare request has
      // SUSPEND_ALL, so the VM is stopped at this point. The class is registered, and the VM is
      // resumed at once unless an event goes out to the client while running. When an event is
      // sent, the VM stays suspended until the next resume request.
      debugIO.debug("starting class prepare event");
      debugIO.debug ("class load reported");
      ReferenceType ref_type = cpe_evt.referenceType();
      try {
         mml.find_module_and_add(ref_type);
         // Only an exact match with the launched class name sets appLoaded; nested and other
         // classes do not.
         if (ref_type.name().compareTo(launched_app) == 0)
            appLoaded = true;

         if (running) {
             debugIO.debug("cpe: running, so dequeing event");

             event qevt = eq.dequeue_event();

             if (qevt != null)
             {
                 outputBuffer a = new outputBuffer();
                 a.writeInt(0);
                 a.writeEvent( qevt );
                 cl.sendBlock(a);
             } else {
                 resumeJVM();
             }
         } else {
             resumeJVM();
         }

      }
      catch (Exception e) {
         debugIO.debug("failure in classPrepareEvent 2");
         if (running) {
             try
             {
                 outputBuffer a = new outputBuffer();
                 a.writeInt(-13);
                 cl.sendBlock(a);
             }
             catch (IOException ex)
             {
             }
         }
      }
   }

   public void classPrepareEventOnInit(ClassPrepareEvent cpe_evt) {

      // Used only inside the launch event loop, which already runs under inCall from dispatchLoop.
      // Java monitors are reentrant, so taking the lock again here does not block. Unlike
      // classPrepareEvent it never resumes the VM, which the launch loop does after the whole
      // event set, and it always clears running.
      synchronized (inCall) {
         ReferenceType ref_type = cpe_evt.referenceType();
         debugIO.debug("class load reported: "+ref_type.name());
         try {
            mml.find_module_and_add(ref_type);

            if (ref_type.name().compareTo(launched_app) == 0)
               appLoaded = true;

            if (running) {
               event qevt = eq.dequeue_event();

               if (qevt != null)
               {
                  outputBuffer a = new outputBuffer();
                  a.writeInt(0);
                  a.writeEvent( qevt );
                  cl.sendBlock(a);
               }
            }

         }
         catch (Exception e) {
            debugIO.debug("failure in classPrepareEventOnInit");
            if (running) {
               try
               {
                   outputBuffer a = new outputBuffer();
                   a.writeInt(-13);
                   cl.sendBlock(a);
               }
               catch (IOException ex)
               {   // quietly skip
               }
            }
         }

         running = false;
         debugIO.debug("running set to false");
     }

   }

   public void vmStartEvent(VMStartEvent vse_evt){
       // VM start, interrupt, disconnect and other events are only traced here. The callers clear
       // vm_connected on a disconnect.
       debugIO.debug("vm start event");
   }
   public void vmInterrupted() {
       debugIO.debug("vm interrupted");
   }



   public void disconnectEvent(Event disconnect_event){
       debugIO.debug("vm disconnected");
   }

   public void otherEvent(Event e){
       debugIO.debug("other event");
   }

   public void iprobe_private_call_function() throws Exception
   {
       // Handles request 38. The first two ints are a sub-function id and a count; for id 48 the
       // count is a byte length, and id 51 does not use it. Each branch writes a status int and
       // then its data into ob. An id or count that matches no branch writes nothing, so
       // dispatchLoop sends no reply for it.
       int msg_id = ib.readInt();
       int msgCount = ib.readInt();
       long memory = 0L;

       debugIO.debug("call_function " + Integer.toString(msg_id));

       // Sub-function 14 with two arguments, a step type and a thread handle, starts one line step
       // on that thread and resumes the VM. Type 0 steps over, 1 steps into with the excludes
       // filter, and any other value steps out. The reply is a status followed by 38.
       if (msg_id == 14 && msgCount == 2) {
           int step_type = ib.readInt();
          debugIO.debug("type is "+Integer.toString(step_type));
           int handle = ib.readInt();
           master_thread_list_node thd_node = mtl.find_thread_by_handle(handle);

           // An unknown handle answers -5 and leaves the target stopped.
           if (thd_node == null) {
               ob.writeInt(-5);
               ob.writeInt(38);
               return;
           }
           ThreadReference thd_ref = thd_node.rthread;
           debugIO.debug("thread name is "+ thd_ref.name());
           // Both lists are emptied before the target runs. getInfo and the request handlers add
           // nodes back as they meet threads and classes again.
           mml.clear();
           mtl.clear();

           ee.prepare_for_execution();
           running = true;
           debugIO.debug("running set to true");

           EventRequestManager mgr = vm.eventRequestManager();
           java.util.List stepRequests = mgr.stepRequests();
           // JDI allows only one step request per thread, so any earlier one for this thread is
           // deleted before the new one is created.
           for (Iterator iter = stepRequests.iterator();iter.hasNext();){
               StepRequest step = (StepRequest) iter.next();
               if (step.thread().equals(thd_ref)) {
                 mgr.deleteEventRequest(step);
                 break;
               }
           }

           try {
               debugIO.debug("preparing to create step request");
               StepRequest stepRequest;
               if(step_type == 0) {
                  stepRequest = mgr.createStepRequest(thd_ref, StepRequest.STEP_LINE, StepRequest.STEP_OVER);
               } else if(step_type == 1) {
            	  stepRequest = mgr.createStepRequest(thd_ref, StepRequest.STEP_LINE, StepRequest.STEP_INTO);
                  excludeClasses(stepRequest);
               } else {
            	  stepRequest = mgr.createStepRequest(thd_ref, StepRequest.STEP_LINE, StepRequest.STEP_OUT);
               }
               // The count filter makes the request fire once and then expire, so only the next
               // step is reported.
               stepRequest.addCountFilter(1); // next step only
               stepRequest.enable();
               resumeJVM();

           }
           catch (Exception e) {
               debugIO.debug("Internal exception: call function 14");
               debugIO.debug(e.getMessage());
               ob.writeInt(-13);
               ob.writeInt(38);
               return;
           }

           // Clearing alreadyHalted lets a halt_task during this step set RESUME_RESUME.
           alreadyHalted=false;
           ob.writeInt(0);
           ob.writeInt(38);
           return;
       }

       else if (msg_id == 16 && msgCount == 0) {

      try {
          // Runtime here is the JVM running this class, not the target. The long is cast to int,
          // so a total above 2147483647 bytes wraps; for example, 3221225472 is sent as
          // -1073741824. On failure, -13 is followed by a value of 0.
          memory = Runtime.getRuntime().totalMemory();
          debugIO.debug("total memory is "+Integer.toString((int)memory));
          ob.writeInt(0);

      }
      catch (Exception e) {
          ob.writeInt(-13);
      }
      ob.writeInt((int) memory);
      return;
       }

       else if (msg_id == 17 && msgCount == 0) {

      try {
          // Same layout as sub-function 16, carrying the free memory of this JVM.
          memory = Runtime.getRuntime().freeMemory();
          debugIO.debug("free memory is "+Integer.toString((int)memory));
          ob.writeInt(0);

      }
      catch (Exception e) {
          ob.writeInt(-13);
      }
      ob.writeInt((int) memory);
      return;
       }



       else if (msg_id == 23) {

           try {
               // Sub-function 23 reads a thread handle and replies 0, 1, the thread's name and a
               // flags word of 0. A node without a ThreadReference is matched against the VM's
               // live threads by uniqueID. Any failure, including an unknown handle, ends in -13.
               debugIO.debug("call function 23");
               int handle = ib.readInt();
               debugIO.debug("thread handle is "+Integer.toString(handle));
               master_thread_list_node thd_node = mtl.find_thread_by_handle(handle);
               if(thd_node == null)
                   debugIO.debug("thd_node is null");
               debugIO.debug("back from find_thread_by_handle");
               ThreadReference thd_ref = thd_node.rthread;

               debugIO.debug("copied thread reference");

               if (thd_ref == null) {
                   debugIO.debug("thd_ref is null");
                   java.util.List list = vm.allThreads();
                   for (Iterator iter = list.iterator();iter.hasNext();){
                       ThreadReference tf = (ThreadReference) iter.next();
                       if (tf.uniqueID() == thd_node.id) {
                           thd_ref = tf;
                       }
                   }
               }

               if (thd_ref == null) {
                   debugIO.debug("thd ref is null");
               } else {
                   debugIO.debug("thread name is "+thd_ref.name());
               }
               String thd_name = thd_ref.name();
               ob.writeInt(0);
               ob.writeInt(1);
               ob.writeUTF (thd_name);
               ob.writeInt(0); // flags

           }
           catch (Exception e) {
               debugIO.debug("call function 23 failed");
               ob.writeInt(-13);
           }

           return;
       }



       else if (msg_id == 46) {

           // Sub-function 46 reads C_EXCPS ignored ints, then one mask per exceptionNames entry:
           // 23 + 56 = 79 ints in all. The first call creates a request (caught and uncaught,
           // SUSPEND_ALL) for every mask of 1. Later calls act only on masks that changed, adding
           // a request for a new 1 and deleting one for any other new value. Classes not yet
           // loaded are first loaded in the target. The reply is 0, -6 when no usable thread or
           // method exists, or -13.
           try {
            debugIO.debug("call function 46");
            if (exceptionMasksSet) {
               debugIO.debug("exceptionMasksSet true");
               for(int i =0; i < C_EXCPS; i++)
                   ib.readInt();

               // i is advanced by hand because the user-defined entry stores its mask and then
               // skips ahead with continue.
               int i = 0;
               while(i<exceptionNames.length) {
            	  newExceptionMasks[i] = ib.readInt();
                  if (newExceptionMasks[i] != exceptionMasks[i])  {
                     exceptionMasks[i] = newExceptionMasks[i];
                     if (i == USER_DEF_EXCP) {
                        i++;
                        continue;
                     }
                     String excpName = exceptionNames[i];

                     // classesByName only lists loaded classes. Anything other than exactly one
                     // match leads to loading the class through Class.forName in the target.
                     java.util.List list = vm.classesByName(excpName);
                     debugIO.debug("got list of exception classes");
                     if (list.size() != 1) {
                        // load the exception class through the system class loader
                        ThreadReference thd_ref = null;
                        for (Iterator iterator = vm.allThreads().iterator(); iterator.hasNext(); ) {
                           ThreadReference ref = (ThreadReference)iterator.next();
                           // The loader call needs a target thread. Later calls take the thread
                           // named main in group main, while the first call takes the first thread
                           // of group main.
                           if (ref.threadGroup().name().equals("main") && ref.name().equals("main")) {
                              thd_ref = ref;
                              debugIO.debug("Found a thread to use "+ ref.name());
                              break;
                           }
                        }

                        if (thd_ref == null) {
                           debugIO.debug("call function 46: thread node null");
                           ob.writeInt(-6);
                           return;
                        }

                        // JDI only invokes methods in a thread that an event has suspended, which
                        // holds while the target is stopped at a breakpoint, step or exception.
                        java.util.List list2 = vm.classesByName("java.lang.ClassLoader");
                        ClassType ctype = (ClassType) list2.get(0);
                        if (ctype == null) {
                           debugIO.debug("call function 46: ctype null");
                           ob.writeInt(-6);
                           return;
                        }
                        debugIO.debug("call function 46: ctype name: "+ ctype.name());
                        debugIO.debug("call function 46: ready to get method");
                        Method method = ctype.concreteMethodByName("getSystemClassLoader", "()Ljava/lang/ClassLoader;");
                        if (method == null) {
                           debugIO.debug("call function 46: method null");
                           ob.writeInt(-6);
                           return;
                        }
                        debugIO.debug("call function 46: method name: "+ method.name());
                        java.util.List rvalues = new Vector(0);
                        debugIO.debug("call function 46: ready to get rvalue");
                        // With options 0, every target thread resumes while the call runs and is
                        // suspended again when it returns.
                        ObjectReference orref = (ObjectReference) ctype.invokeMethod(thd_ref, method, rvalues, 0);
                        debugIO.debug("call function 46: rvalue string: "+ orref.toString());
                        // orref now refers to the system class loader

                        debugIO.debug("call function 46: ready to get ctype again");
                        ctype = (ClassType) vm.classesByName("java.lang.Class").get(0);
                        debugIO.debug("call function 46: ctype name: "+ ctype.name());
                        debugIO.debug("call function 46: ready to get method again");
                        method = ctype.concreteMethodByName("forName", "(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;");
                        debugIO.debug("call function 46: method name: "+ method.name());

                        debugIO.debug("call function 46: ready to setup arguments");
                        java.util.List invargs = new Vector(1);
                        invargs.add(vm.mirrorOf(excpName));
                        invargs.add(vm.mirrorOf(true));
                        invargs.add(orref);

                        debugIO.debug("call function 46: ready to invokeMethod");
                        // Class.forName(name, true, loader) loads and initialises the class in the
                        // target, so it can be found by name below.
                        ctype.invokeMethod(thd_ref, method, invargs, 0);
                     }
                     else {
                        debugIO.debug("found "+ excpName + " mask "+i);
                     }

                     // The class is looked up again after any load. The request below uses the
                     // first entry, and a failure there is only traced.
                     java.util.List list2 = vm.classesByName(excpName);
                     if (list2.size()==1)
                       debugIO.debug("found "+excpName + " mask "+i);

                     // A mask of 1 adds a request for this class that reports both caught and
                     // uncaught throws and suspends every thread.
                     if (exceptionMasks[i] == 1) {
                        try {
                              EventRequestManager mgr  = vm.eventRequestManager();
                              debugIO.debug("preparing to create exception request");
                              EventRequest request = mgr.createExceptionRequest((ReferenceType) list2.get(0), true, true);
                              request.setSuspendPolicy(EventRequest.SUSPEND_ALL);
                              request.enable();
                              debugIO.debug("exception "+i+" will be caught");
                        }
                        catch (Exception e) {
                              debugIO.debug("catchException failed, mask "+i);
                        }
                     }
                     else {  //disable exception event requests
                        // Any other mask deletes the first existing exception request whose class
                        // name matches. found stays true until one is deleted, so at most one
                        // request per class goes in each call.
                        try {
                    	      debugIO.debug("looking for existing exception requests");
                              EventRequestManager mgr  = vm.eventRequestManager();
                              java.util.List exceptionRequests = mgr.exceptionRequests();
                              debugIO.debug("number of requests "+Integer.toString(exceptionRequests.size()));
                              boolean found = true;
                              for (Iterator iter = exceptionRequests.iterator();found && iter.hasNext();){
                                  debugIO.debug("looking at an existing exception request");
                                  ExceptionRequest req = (ExceptionRequest) iter.next();
                                  debugIO.debug("got exception request");
                                  ReferenceType ertype = req.exception();
                                  debugIO.debug("got exception ref type");
                                  if (ertype != null) {
                                      debugIO.debug("ertype was not null");
                                      String reqname = ertype.name();
                                      debugIO.debug("got ertype name");
                                      if (reqname.equals(excpName)) {
                                          debugIO.debug("getting ready to disable");
                                          req.disable();
                                          mgr.deleteEventRequest(req);
                                          debugIO.debug("found a request and disabled it");
                                          found = false;
                                      }
                                  }
                              }
                              // Lists the remaining exception requests for the trace only; this
                              // loop changes nothing.
                              exceptionRequests = vm.eventRequestManager().exceptionRequests();
                              debugIO.debug("number of requests "+Integer.toString(exceptionRequests.size()));
                              for (Iterator iter = exceptionRequests.iterator();iter.hasNext();){
                                  debugIO.debug("looking at an existing exception request");
                                  ExceptionRequest req = (ExceptionRequest) iter.next();
                                  debugIO.debug("got exception request");
                                  ReferenceType ertype = req.exception();
                                  if (ertype == null) {
                                	  debugIO.debug("reftype null");
                                  } else {
                                	  debugIO.debug("name is "+ertype.name());
                                  }
                                  if (req.notifyCaught()) {
                                	  debugIO.debug("notify caught true");
                                  }
                                  if (req.notifyUncaught()) {
                                	  debugIO.debug("notify uncaught true");
                                  }
                              }
                        }
                        catch (Exception e) {
                              debugIO.debug("ignoreException failed, mask "+i);
                          debugIO.debug("dalretec exception "+e.toString()+" occurred");
                          debugIO.debug("dalretec exception message '"+e.getMessage()+"'");

                       }
                     }
                  }

                  i++;
               }
            }

            else {   /* first call: create exception requests for every masked exception */
               // On the first call, every mask is stored, including the user-defined one, but
               // requests are only made for entries set to 1.
               for(int i =0; i < C_EXCPS; i++)
                   ib.readInt();

               for(int i = 0; i < exceptionNames.length; i++) {
                  exceptionMasks[i] = ib.readInt();
                  if (i == USER_DEF_EXCP)
                     continue;
                  if (exceptionMasks[i] == 1) {
                     String excpName = exceptionNames[i];

                       java.util.List list = vm.classesByName(excpName);
                     debugIO.debug("got list of exception classes");
                     if (list.size() != 1) {
                        // load the exception class through the system class loader
                        ThreadReference thd_ref = null;
                        for (Iterator iterator = vm.allThreads().iterator(); iterator.hasNext(); ) {
                           ThreadReference ref = (ThreadReference)iterator.next();
                           // Unlike the later-call path, any thread of group main is accepted
                           // here.
                           if (ref.threadGroup().name().equals("main")) {
                              thd_ref = ref;
                              debugIO.debug("Found a thread to use "+ ref.name());
                              break;
                           }
                        }

                        if (thd_ref == null) {
                           debugIO.debug("call function 46: thread node null");
                           ob.writeInt(-6);
                           return;
                        }

                        java.util.List list2 = vm.classesByName("java.lang.ClassLoader");
                        ClassType ctype = (ClassType) list2.get(0);
                        if (ctype == null) {
                           debugIO.debug("call function 46: ctype null");
                           ob.writeInt(-6);
                           return;
                        }
                        debugIO.debug("call function 46: ctype name: "+ ctype.name());
                        debugIO.debug("call function 46: ready to get method");
                        Method method = ctype.concreteMethodByName("getSystemClassLoader", "()Ljava/lang/ClassLoader;");
                        if (method == null) {
                           debugIO.debug("call function 46: method null");
                           ob.writeInt(-6);
                           return;
                        }
                        debugIO.debug("call function 46: method name: "+ method.name());
                        java.util.List rvalues = new Vector(0);
                        debugIO.debug("call function 46: ready to get rvalue");
                        ObjectReference orref = (ObjectReference) ctype.invokeMethod(thd_ref, method, rvalues, 0);
                        debugIO.debug("call function 46: rvalue string: "+ orref.toString());
                        // orref now refers to the system class loader

                        debugIO.debug("call function 46: ready to get ctype again");
                        ctype = (ClassType) vm.classesByName("java.lang.Class").get(0);
                        debugIO.debug("call function 46: ctype name: "+ ctype.name());
                        debugIO.debug("call function 46: ready to get method again");
                        method = ctype.concreteMethodByName("forName", "(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;");
                        debugIO.debug("call function 46: method name: "+ method.name());

                        debugIO.debug("call function 46: ready to setup arguments");
                        java.util.List invargs = new Vector(1);
                        invargs.add(vm.mirrorOf(excpName));
                        invargs.add(vm.mirrorOf(true));
                        invargs.add(orref);

                        debugIO.debug("call function 46: ready to invokeMethod");
                        ctype.invokeMethod(thd_ref, method, invargs, 0);
                     }
                     else {
                        debugIO.debug("found "+ excpName + " mask "+i);
                     }

                   java.util.List list2 = vm.classesByName(excpName);
                     if (list2.size()==1)
                       debugIO.debug("found "+excpName + " mask "+i);

                        try {
                              EventRequestManager mgr  = vm.eventRequestManager();
                              debugIO.debug("preparing to create exception request");
                              EventRequest request = mgr.createExceptionRequest((ReferenceType) list2.get(0), true, true);
                              request.setSuspendPolicy(EventRequest.SUSPEND_ALL);
                              request.enable();
                              debugIO.debug("exception "+i+" will be caught");
                        }
                        catch (Exception e) {
                              debugIO.debug("catchException failed, mask "+i);
                        }
                     }
                  }
                // Set only when the loop completes. A -6 return or an exception leaves it false,
                // so the next sub-function 46 is handled as a first call again.
                exceptionMasksSet = true;
               }
            }
           catch (Exception e) {
               debugIO.debug("call function 46 failed");
               ob.writeInt(-13);
               return;
           }


           ob.writeInt(0);
           return;
       }

       else if (msg_id == 47) {

           // Sub-function 47 replies 0 and the number of classes loaded in the target. It then
           // writes one UTF string per class, made from the type's toString with a comma appended.
           try {
               debugIO.debug("call function 47");
               java.util.List loaded_classes = vm.allClasses();
               debugIO.debug(Integer.toString(loaded_classes.size()));
               ob.writeInt(0);
               ob.writeInt(loaded_classes.size());
               for(int i = 0; i < loaded_classes.size(); i++) {
            	   ob.writeUTF(loaded_classes.get(i).toString()+",");
               }

           }
           catch (Exception e) {
               debugIO.debug("call function 47 failed");
               ob.writeInt(-13);


           }

           return;
       }

       else if (msg_id == 48) {

	      // Sub-function 48 treats the count as the byte length of the class name that follows,
	      // decoded with the default charset. It needs the thread named main in group main, and
	      // replies -6 without it. A class already loaded with exactly one type only gets its
	      // module load event: the reply is 0 when that event is queued now and -16 when it was
	      // queued before. Otherwise the class is loaded with Class.forName, and the reply is 0,
	      // or -13 on failure.
	      debugIO.debug("call function 48");
	      byte[] bytes = new byte[msgCount];

	      ib.readFully(bytes);

          String className = new String(bytes);

	      debugIO.debug("name of class to be loaded "+className);

	      boolean found = false;
          ThreadReference thd_ref = null;
          for (Iterator iterator = vm.allThreads().iterator(); iterator.hasNext(); ) {
             ThreadReference ref = (ThreadReference)iterator.next();
             if (ref.threadGroup().name().equals("main") && ref.name().equals ("main")) {
                thd_ref = ref;
                debugIO.debug("Found a thread to use "+ ref.name());
                 break;
             }
          }

          if (thd_ref == null) {
             debugIO.debug("call function 48: thread node null");
             ob.writeInt(-6);
             return;
          }

          // an already loaded class only needs its module load event
          java.util.List loaded_classes = vm.allClasses();
          // The loop stops at the first type with this name. If classesByName then does not return
          // exactly one type, the code falls through to loading the class.
          for( int i = 0; !found && i < loaded_classes.size(); i++) {
        	  ReferenceType ref = (ReferenceType) loaded_classes.get(i);
                if (className.compareTo(ref.name())==0)
                {
                    found = true;
                    List list = vm.classesByName(className);
                    if (list.size() == 1)
                    {
                        master_module_list_node n = mml.find_module_and_add((ReferenceType) list.get(0));
                        if (!n.notified) {
                            n.notified = true;
                            debugIO.debug("sending module load event from call function 48");
                            eq.enqueue_event(new event(8, 0, 0, 0,
                                n.handle, 0));
                            ob.writeInt(0);
                        } else {
                            ob.writeInt(-16);
                        }
                        return;
                    }

                }
          }

	      try
	      {
             debugIO.debug("call function 48: ready to get ctype");
             java.util.List list	= vm.classesByName("java.lang.ClassLoader");
	         ClassType ctype = (ClassType) list.get(0);
             if (ctype == null) {
            	 debugIO.debug("call function 48: ctype null");
                 ob.writeInt(-6);
                 return;
             }
             debugIO.debug("call function 48: ctype name: "+ ctype.name());
             debugIO.debug("call function 48: ready to get method");
             Method method = ctype.concreteMethodByName("getSystemClassLoader", "()Ljava/lang/ClassLoader;");
             if (method == null) {
            	 debugIO.debug("call function 48: method null");
                 ob.writeInt(-6);
                 return;
             }
             debugIO.debug("call function 48: method name: "+ method.name());
             java.util.List rvalues = new Vector(0);
             debugIO.debug("call function 48: ready to get rvalue");
             ObjectReference rvalue = (ObjectReference) ctype.invokeMethod(thd_ref, method, rvalues, 0);
             debugIO.debug("call function 48: rvalue string: "+ rvalue.toString());
             // rvalue now refers to the system class loader

            debugIO.debug("call function 48: ready to get ctype again");
            ctype = (ClassType) vm.classesByName("java.lang.Class").get(0);
           debugIO.debug("call function 48: ctype name: "+ ctype.name());
           debugIO.debug("call function 48: ready to get method again");

           method = ctype.concreteMethodByName("forName", "(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;");
           debugIO.debug("call function 48: method name: "+ method.name());

           debugIO.debug("call function 48: ready to setup arguments");
           java.util.List invargs = new Vector(1);
           invargs.add(vm.mirrorOf(className));
           invargs.add(vm.mirrorOf(true));
           invargs.add(rvalue);

           // no exception events while the class is being loaded
           ermain.disable();
           debugIO.debug("call function 48: ready to invokeMethod");

           ctype.invokeMethod(thd_ref, method, invargs, 0);
           // ermain is enabled again on both the success and the failure path, so the request for
           // uncaught exceptions is restored whatever forName does.
           ermain.enable();
        }
         catch (Exception e)
           {
             debugIO.debug("call function 48 failed");
             debugIO.debug(e.getClass().getName());
             e.printStackTrace(System.out);
             ermain.enable();
             ob.writeInt(-13);
             return;
           }
              ob.writeInt(0);
	      return;
       }

       else if (msg_id == 50) {

      // Sub-function 50 reads a thread handle and replies a status, then 1, then a state code. The
      // JDI status maps as monitor 1, not started 2, running 3, sleeping 4, unknown 5, wait 6 and
      // zombie 7. A failure before the switch writes -13, 1 and 0.
      int retcd = 0;
      try {
         debugIO.debug("call function 50");
         int handle = ib.readInt();

         debugIO.debug("thread handle is "+Integer.toString(handle));
         master_thread_list_node thd_node = mtl.find_thread_by_handle(handle);
         if(thd_node == null)
            debugIO.debug("thd_node is null");
         debugIO.debug("back from find_thread_by_handle");
         ThreadReference thd_ref = thd_node.rthread;

         debugIO.debug("copied thread reference");

         // A node without a ThreadReference is resolved by comparing uniqueID with each live
         // thread; the last match found wins.
         if (thd_ref == null) {
            debugIO.debug("thd_ref is null");
            java.util.List list = vm.allThreads();
            for (Iterator iter = list.iterator();iter.hasNext();){
               ThreadReference tf = (ThreadReference) iter.next();
               if (tf.uniqueID() == thd_node.id) {
                  thd_ref = tf;
               }
            }
         }
        // mapping ThreadReference status to C equivalents
        switch(thd_ref.status()) {
           case (ThreadReference.THREAD_STATUS_UNKNOWN):
              retcd = 5;
              break;
           case (ThreadReference.THREAD_STATUS_ZOMBIE):
              retcd = 7;
              break;
           case (ThreadReference.THREAD_STATUS_RUNNING):
              retcd = 3;
              break;
           case (ThreadReference.THREAD_STATUS_SLEEPING):
              retcd = 4;
              break;
           case (ThreadReference.THREAD_STATUS_MONITOR):
              retcd = 1;
              break;
           case (ThreadReference.THREAD_STATUS_WAIT):
              retcd = 6;
              break;
           case (ThreadReference.THREAD_STATUS_NOT_STARTED):
              retcd = 2;
              break;
           default:
              throw new InternalError("invalid thread status");
        }

         debugIO.debug("thread status is " + Integer.toString(retcd));
         ob.writeInt(0);

      }
      catch (Exception e) {
         ob.writeInt(-13);


      }
      ob.writeInt(1);
      ob.writeInt(retcd);

      return;
        }


      else if (msg_id == 51) {
        // Get the line that was typed into the console area
         String con_in = cmq.dequeue_message();
         // Sub-function 51 takes one line from cmq, which consoleGet fills, and replies 0 followed
         // by its bytes.
         ob.writeInt(0);
         ob.writeBytes(con_in);
         return;
      }

   }

   public void iprobe_private_clear_breakpoints() throws Exception {
       // Reads a module handle and a line. It deletes the first breakpoint request on that line
       // whose source file name matches the module's simple class name, compared without case. An
       // unknown module answers -5; otherwise the reply is 0, even when no breakpoint matched.
       int handle = ib.readInt();
       int line = ib.readInt();
       master_module_list_node n = mml.find_module_by_handle(handle);
       debugIO.debug("clear_breakpoints called module "+Integer.toString(handle)+" line "+Integer.toString(line));
       if (n != null) {
           String node_name = n.name;
           //Strip off the package and the part of the module name that follows the last '$'
           int index = node_name.lastIndexOf("$");
           // For example, pkg.Outer$Inner becomes pkg.Outer and then Outer, which matches a
           // breakpoint in Outer.java. The index > 0 check keeps a name that starts with '$'
           // whole.
           if (index > 0)
             node_name = node_name.substring(0, index);
           node_name = node_name.substring(node_name.lastIndexOf(".") + 1);

           debugIO.debug("node_name is " + node_name);
           EventRequestManager mgr = vm.eventRequestManager();
           java.util.List bp_requests = mgr.breakpointRequests();
           int number_of_bp_requests = bp_requests.size();
           debugIO.debug("number of bp requests: "+Integer.toString(number_of_bp_requests));
           for (Iterator iter =  bp_requests.iterator(); iter.hasNext();) {
               BreakpointRequest bp_req = (BreakpointRequest) iter.next();
               Location l = bp_req.location();
               String source_name = l.sourceName();
	           //Strip off '.java' from source name if present
	            if (source_name.endsWith(".java"))
	                source_name = source_name.substring(0, source_name.length()-5);

                   debugIO.debug("bp in "+source_name+" at line "+Integer.toString(line));
                   // Both the line and the name must match. The loop stops after the first
                   // deletion, so duplicate requests on the same line need further calls.
                   if ((l.lineNumber() != line) || !node_name.equalsIgnoreCase(source_name))
                       continue;
                   mgr.deleteEventRequest(bp_req);
                   debugIO.debug("deleted bp in "+source_name+" at line "+Integer.toString(line));
                   break;
               }
           ob.writeInt(0);
       } else {
           ob.writeInt(-5);
       }
   }

   public void iprobe_private_freeze_thread() throws Exception {
      // Only marks the node; the thread is not suspended in the VM here. It is allowed only while
      // stopped and answers -1 while running. The reply is -5 for an unknown handle, -13 for a
      // node without a ThreadReference, -4 when already frozen, and 0 otherwise. request_threads
      // then reports the handle negated, and step_thread refuses the thread.
      int handle = ib.readInt();
      debugIO.debug("freeze_thread called thread "+Integer.toString(handle));
      if (running) {
          ob.writeInt(-1);
          return;
      }
      master_thread_list_node n = mtl.find_thread_by_handle(handle);
      if (n == null) {
          ob.writeInt(-5);
      } else if (n.rthread == null) {
          ob.writeInt(-13);
      } else if (n.frozen) {
          ob.writeInt(-4);
      } else {
          n.frozen = true;
          ob.writeInt(0);
      }
   }


   public void iprobe_private_halt_task() throws Exception {
       // Stops a running target by suspending each thread that is not already suspended, so
       // threads suspended here get a suspend count of one. It then refreshes the thread list and,
       // when that list holds any thread, the module list. The reply is always 0, also when
       // nothing was running.
       debugIO.debug("halt_task called");
       if (running) {

           for (Iterator iterator = vm.allThreads().iterator(); iterator.hasNext();){
               ThreadReference thread_ref = (ThreadReference) iterator.next();
               debugIO.debug("Thread: "+thread_ref.name());
               if(thread_ref.isSuspended())
                 continue;
               thread_ref.suspend();
           }
           mtl.refresh(vm, true);
           debugIO.debug("halt_task master thread list refreshed");
           if (mtl.trueSize() != 0) {
               mml.refresh(vm);
               debugIO.debug("halt_task master module list refreshed");
           }
           running = false;
           debugIO.debug("running set to false");
           // Only a halt that interrupts a run sets RESUME_RESUME, which makes the next resume
           // keep the refreshed thread list. After an event stop, resume_type stays as the event
           // set it.
           if (!alreadyHalted)
               resume_type = RESUME_RESUME;
           alreadyHalted = true;
       }
       ob.writeInt(0);
   }
   public void iprobe_private_launch_then_attach() throws Exception {
       // Reads the lengths of the class name and of the parameter string, then both strings. It
       // launches the target suspended through the command-line connector and starts readers for
       // its output. It creates the uncaught exception, class prepare and thread death requests,
       // then runs its own event loop until the named class is prepared or the VM disconnects.
       // Finally it registers every loaded class, hands the event queue to getEvents and replies
       // 0; any failure replies -6 and sets launch_failed.
       debugIO.debug("launch_then_attach called");
       int app_length = ib.readInt();
       int parms_length = ib.readInt();

       byte[] app_array = new byte[app_length];
       ib.readFully(app_array);
       String appName = new String(app_array);

       byte[] parms_array = null;
       StringTokenizer tokenizer = null;
       int nParms = 0;
       if (parms_length != 0) {

           parms_array = new byte[parms_length];
           ib.readFully(parms_array);
           tokenizer = new StringTokenizer(new String(parms_array));
           nParms = tokenizer.countTokens();
       }
       String app_parms = appName;


       try {
           // Parameters are split on whitespace and joined with single spaces after the class
           // name. For example, class Hello with parameters "a  b" gives the main argument "Hello
           // a b".
           for (int i = 0; i < nParms; i++) {
               app_parms = app_parms + " " + tokenizer.nextToken();
           }

           // The main argument is the appName followed by the app parameters.
           Connector.Argument mainarg = (Connector.Argument) connArgs.get("main");
           if (mainarg == null) {
               throw new IllegalArgumentException(
               "Argument main" +
               "is not defined for connector: " + connector.name());
           }
           mainarg.setValue(app_parms);

           Connector.Argument suspendarg = (Connector.Argument) connArgs.get("suspend");
           if (suspendarg == null) {
               throw new IllegalArgumentException(
               "Argument suspend" +
               "is not defined for connector: " + connector.name());
           }
           // suspend=true makes the new VM start suspended, so the requests below exist before any
           // target code runs.
           suspendarg.setValue("true");

           if (connector instanceof LaunchingConnector) {
               vm = ((LaunchingConnector)connector).launch(connArgs);
               vm.setDebugTraceMode(VirtualMachine.TRACE_NONE);
               ee = new ExpressionEvaluator(vm, mtl, mml);

               process = vm.process();
               // Both of the target's output streams are read on their own threads and passed to
               // printToConsole.
               displayErrorOutput(process.getErrorStream());
               displayConsoleOutput(process.getInputStream());
               // Request that we are notified on all uncaught exceptions
               EventRequestManager vmemr = vm.eventRequestManager();
               // A null class means every exception type, and false, true means that only uncaught
               // ones are reported. Sub-function 48 switches this request off and on.
               ermain = vmemr.createExceptionRequest(null, false, true);
               ermain.setSuspendPolicy(EventRequest.SUSPEND_ALL);
               ermain.enable();

               // Request that we are notified when classes are loaded.
               EventRequest cpr = vmemr.createClassPrepareRequest();
               cpr.setSuspendPolicy(EventRequest.SUSPEND_ALL);
               cpr.enable();

               // The thread death request keeps JDI's default policy, which suspends all threads.
               EventRequest tdr = vmemr.createThreadDeathRequest();
               tdr.enable();

               launched_app = appName;
               try {
                   // handle events until the application class is loaded
                   boolean waiting = true;
                   while (waiting) {
                       // remove() blocks until the next event set. Every event in the set is
                       // handled before the loop decides whether to resume.
                       EventIterator ei = vm.eventQueue().remove().eventIterator();
                       while (ei.hasNext()) {
                           Event event = ei.nextEvent();
                           debugIO.debug("event: "+event.toString());

                           if (event instanceof ExceptionEvent) {
                               exceptionEvent((ExceptionEvent)event);
                           } else if (event instanceof BreakpointEvent) {
                               breakpointEvent((BreakpointEvent)event);
                           } else if (event instanceof WatchpointEvent) {
                               fieldWatchEvent((WatchpointEvent)event);
                           } else if (event instanceof StepEvent) {
                               stepEvent((StepEvent)event);
                           } else if (event instanceof MethodEntryEvent) {
                               methodEntryEvent((MethodEntryEvent)event);
                           } else if (event instanceof MethodExitEvent) {
                               methodExitEvent((MethodExitEvent)event);
                           } else if (event instanceof VMDeathEvent) {
                               deathEvent((VMDeathEvent)event);
                           } else if (event instanceof ThreadDeathEvent) {
                               debugIO.debug("setting launch_failed to true");
                               // A thread death before the class is prepared counts as a failed
                               // launch. threadDeathEvent then sends nothing, and dispatchLoop
                               // replies -14.
                               launch_failed = true;
                               threadDeathEvent((ThreadDeathEvent)event);
                           } else if (event instanceof ClassPrepareEvent) {
                               classPrepareEventOnInit((ClassPrepareEvent)event);
                               if (appLoaded) {
                                   debugIO.debug("got load event for app");
                                   // When the class is prepared, the loop ends without resuming,
                                   // so the VM stays suspended at that point until a resume
                                   // request.
                                   waiting = false;
                               }
                           } else if (event instanceof VMStartEvent) {
                               vmStartEvent((VMStartEvent)event);
                           } else if (event instanceof VMDisconnectEvent) {
                               disconnectEvent((VMDisconnectEvent)event);
                               vm_connected = false;
                               waiting = false;	      /* Last event */
                           }
                       }
                       if(waiting) {
                           resumeJVM();
                       }
                   }
               }  catch (Exception e) {
                   debugIO.debug("exception in launch event loop:  ");
                   debugIO.debug(e.getMessage());
                   ob.writeInt(-6);
                   launch_failed = true;
                   debugIO.debug("Launch_failed set to true");
                   return;
               }

               // register every class that is already loaded
               java.util.List vmclass = vm.allClasses();

               for(int i = 0; i < vmclass.size(); i++) {
                   mml.find_module_and_add((ReferenceType)vmclass.get(i));
               }

               // From here on, events are handled on the reader thread that getEvents starts.
               getEvents();
           }
       }
       catch (Exception e) {
           debugIO.debug("Internal exception: launch");
           debugIO.debug(e.getMessage());
           ob.writeInt(-6);
           launch_failed = true;
           debugIO.debug("Launch_failed set to true");
           return;
       }
       // A successful launch counts as a fresh run, so the first resume clears both lists.
       resume_type = RESUME_RUN;
       ob.writeInt(0);
   }
   /**
    * Writes all queued events to the caller.  A task end event among
    * them ends the dispatch loop.
    */
   public void iprobe_private_query_all_events() throws Exception {
       // The event count is taken once, before writing, and exactly that many events are removed
       // from eq. Events queued while the loop runs stay for the next call. An empty queue answers
       // -1 while running and -2 while stopped.
       debugIO.debug("query_all_events called (size "+Integer.toString(eq.size())+" running "+running+")");
       if (!eq.isEmpty()) {
           int numEvents = eq.size();
           ob.writeInt(0);
           ob.writeInt(numEvents);

           for (int i=0; i<numEvents; i++) {
               event qevt = eq.dequeue_event();

               if (qevt.code == 0)
               {
                   done = true;

                   debugIO.debug("query_all_events: have a task_end");
               }

               ob.writeEvent (qevt);
           }
       }
       else if (running) {
           ob.writeInt(-1);
       }
       else {
           ob.writeInt(-2);
       }
   }

   public void iprobe_private_read_all_gprs() throws Exception {
       // Reads a thread handle and replies 0, then the module handle, line and code index of its
       // topmost non-native frame, then the number of frames from that one down. For example, five
       // frames whose top one is native give baseIndex 1 and a frame count of 4. An unknown handle
       // answers -5. An empty or unreadable stack, or a failed module lookup, answers -14.
       debugIO.debug("read_all_gprs called");
       int handle = ib.readInt();
       master_thread_list_node n = mtl.find_thread_by_handle(handle);
       if (n == null) {
           ob.writeInt(-5);
       } else {
           java.util.List stackframes = null;
           int baseIndex = 0;
           int numFrames;

           try {
        	  stackframes = n.rthread.frames();
               StackFrame stackframe = (StackFrame)stackframes.get(baseIndex);
               numFrames = stackframes.size();

               // A top frame with code index -1 or 0 and no line number
               // is a native call; skip it
               if ((numFrames > 0) && ((stackframe.location().codeIndex() == -1)
                   || (stackframe.location().codeIndex() == 0)) &&  (stackframe.location().lineNumber() == -1)){
                  debugIO.debug("read_all_gprs 3.5 detected native call stack entry");
                  baseIndex++;
               }
           } catch (Exception e) {
               // If the requested thread has exited, then we cannot continue
               // with read_all_gprs
               ob.writeInt(-14);
               return;
           }
           if (numFrames == 0) {
               ob.writeInt(-14);
               return;
           }

            // The frame list is fetched again, and the frame at baseIndex is read from the new
            // list.
            stackframes = n.rthread.frames();

            StackFrame stackframe = null;

            try
            {
                stackframe = (StackFrame)stackframes.get(baseIndex);
                Location l = stackframe.location();
                int line;
                int pc;
                master_module_list_node n2;

                line = l.lineNumber();
                pc   = (int) l.codeIndex();
                ReferenceType rtyp = stackframe.location().declaringType();
                // The module is only looked up, not added, by the class object's unique id cast to
                // int. If that step throws, the reply is -14.
                n2 = mml.find_module_by_id((int) rtyp.classObject().uniqueID());


                ob.writeInt(0);
                ob.writeInt(n2.handle);
                ob.writeInt(line);
                ob.writeInt(pc);
                ob.writeInt(numFrames - baseIndex);
            }
            catch (Exception e) {
               debugIO.debug("Couldn't read gprs (IllegalAccessError)");
               ob.writeInt(-14);
         }
      }
   }



   public void iprobe_private_read_data() throws Exception {
      // Reads a thread handle and a frame index counted from the bottom of the stack. Index 1 is
      // the oldest frame and index totalFrames the top one, so with 5 frames index 1 reads
      // frames.get(4). The reply is 0, the module handle, the line and the code index, with the
      // module added if needed. It is -5 for an unknown handle or an index above the frame count,
      // and -14 for an empty stack.
      debugIO.debug("JP:: Inside iprobe_private_read_data");
      int handle = ib.readInt();
      int index = ib.readInt();

      debugIO.debug("JP::iprd: handle = "+handle);
      debugIO.debug("JP::iprd: index  = "+index);

      master_thread_list_node n = mtl.find_thread_by_handle(handle);
      ReferenceType ref_type = null;

      if (n == null) {
          ob.writeInt(-5);
      } else {
          java.util.List stackframes = n.rthread.frames();
          int totalFrames = stackframes.size();
          int code_index;
          int line;
          debugIO.debug("JP::iprd: totalFrames = "+totalFrames);
          if (index>totalFrames) {
              ob.writeInt(-5);
          } else {
        	  if (totalFrames == 0) {
                  ob.writeInt(-14);
        	      return;
        	  }
              StackFrame stk = (StackFrame)stackframes.get(totalFrames - index);
              ref_type = stk.location().declaringType();
              line = stk.location().lineNumber();
              code_index = (int) stk.location().codeIndex();

              master_module_list_node n2 = mml.find_module_and_add(ref_type);

              ob.writeInt(0);
              ob.writeInt(n2.handle);
              ob.writeInt(line);
              ob.writeInt(code_index);
          }
      }

      return;
   }

  /**
   * Writes the handle and the name of one module.
   */
   public void iprobe_private_request_module_info() throws Exception {
       // Replies -5 for an unknown handle and -7 for a name over 256 characters. Otherwise it
       // replies 0, the handle, the name's bytes and a terminating zero byte.
       debugIO.debug("request_module_info called");
       int handle = ib.readInt();
       master_module_list_node n = mml.find_module_by_handle(handle);
       if (n == null) {
           ob.writeInt(-5);
           debugIO.debug("request_module_info: bad argument");
       } else if (n.name.length() > 256) {
           ob.writeInt(-7);
           debugIO.debug("request_module_info: no resource");
       } else {
           // Setting want_to_step makes the resume that follows keep its step requests.
           if (vm_connected) {
               want_to_step = true;
           }
           ob.writeInt(0);
           ob.writeInt(n.handle);
           ob.writeBytes(n.name);
           ob.writeByte(0);
       }
   }

  /**
   * Writes the handles of all known modules that pass the module filter.
   */
   public void iprobe_private_request_modules() throws Exception {
     // Refuses with -14 once the session is defunct. With a module filter set, a module counts
     // only when its name occurs somewhere in the filter string; for example, the filter "Foo,Bar"
     // admits Foo and Bar, and also Fo. The count is found in a first pass so that it can be
     // written before the handles.
     debugIO.debug("request_modules called");

     master_module_list_node n;
     Enumeration e = null;
     Enumeration all;

     int trueCount = 0;

     if (defunct) {
         ob.writeInt(-14);
         return;
     }
     int count;

     // The count and both enumerations are taken together under the list's lock.
     synchronized(mml) {
         count = mml.size();
         debugIO.debug("count = "+Integer.toString(count));

         // Set up enumerations.
         all = mml.elements();
         if (mml.module_filter != null) {
             e = mml.elements();
         }
     }
     if (mml.module_filter != null) {
          for (int i=0; i<count; i++) {
             n = (master_module_list_node ) e.nextElement();
             if (mml.module_filter.indexOf(n.name) != -1) {
                 trueCount++;
             }
         }
     } else {
        trueCount = count;
     }

     ob.writeInt(0);
     ob.writeInt(trueCount);
     debugIO.debug("true count = "+Integer.toString(trueCount));

     for (int i=0; i<count; i++) {
         n = (master_module_list_node ) all.nextElement();

            // check if module is excluded from display
         if ((mml.module_filter != null) && (mml.module_filter.indexOf(n.name) == -1)) {
              debugIO.debug("skipped handle "+Integer.toString(n.handle));
              continue;  //not found in options
         }
        ob.writeInt(n.handle);
        debugIO.debug("wrote handle "+Integer.toString(n.handle));
     }
     return;
   }


   public void iprobe_private_request_passthrough() throws Exception {
       // Reads a length-prefixed command string. "set CAT_MODULE_LIST=" (20 characters) stores the
       // rest as the module filter. Expression requests go to the evaluator. "CONSOLE:" (8
       // characters) writes the rest to the target's standard input. The reply is 0 followed by
       // the evaluator's result, or OK.
       int arg_len = ib.readInt();
       byte[] arg_array = new byte[arg_len];

       ib.readFully(arg_array);
       String instr = new String(arg_array);
       debugIO.debug("request_passthrough "+instr);
       String result = null;
       if (instr.startsWith("set CAT_MODULE_LIST=")) {
           mml.module_filter = instr.substring(20);
       } else if (ee.is_expression_request(instr)) {
           result = ee.handle_request(instr);
       } else if (instr.startsWith("CONSOLE:"))  {
           consolePut(instr.substring(8));
       }
       if (result==null) {
           result = "OK";
       }
       ob.writeInt(0);
       ob.writeBytes(result);
   }


   public void iprobe_private_request_threads() throws Exception {
       // Adds every thread of group main to the list. It then replies 0, the list size and one
       // handle per node, negated for frozen nodes, so a frozen handle 3 is sent as -3. Threads of
       // other groups are only reported if they are already in the list.
       debugIO.debug("request_threads called");

     if (defunct) {
         ob.writeInt(-14);
         debugIO.debug("request_threads returning with nothing available");
         return;
     }
     try {
         for (Iterator iter = vm.allThreads().iterator(); iter.hasNext();)  {
             ThreadReference rf = (ThreadReference) iter.next();
             if ( ! (rf.threadGroup().name().equals("main")) )
               continue;

             mtl.find_thread_and_add(rf);
         }

        int count;
        Enumeration e;
        synchronized(mtl) {
           count = mtl.size();
           e = mtl.elements();
        }
        ob.writeInt(0);
        ob.writeInt(count);
        debugIO.debug("thread count = "+Integer.toString(count));

        for (int i=0; i<count; i++) {
            master_thread_list_node n = (master_thread_list_node) e.nextElement();
            if (n.frozen) {
                if (n.rthread == null)
                    debugIO.debug("rthread null");
                ob.writeInt(-n.handle);
            } else {
                if (n.rthread == null)
                    debugIO.debug("rthread null");
                ob.writeInt(n.handle);

            }
        }
        return;
     }
     catch (Exception e) {
         debugIO.debug("Internal exception: request_threads\n");
         debugIO.debug(e.getMessage());
         ob.writeInt(-13);
     }
   }

   public void iprobe_private_resume() throws Exception {
       // Replies -6 once defunct, and otherwise 0 then 26. When connected, and no module info was
       // asked for since the last resume, all step requests are deleted before the target runs.
       // Coming from a stop, the module list is always cleared, and the thread list too unless
       // resume_type is RESUME_RESUME.
       debugIO.debug("resume called");

       if (defunct) {
           ob.writeInt(-6);
           return;
       }

       EventRequestManager mgr = vm.eventRequestManager();

       java.util.List bp_requests = mgr.breakpointRequests();
       int number_of_bp_requests = bp_requests.size();
       debugIO.debug("number of bp requests: "+Integer.toString(number_of_bp_requests));
       // This loop only traces the existing breakpoints.
       for (Iterator iter =  bp_requests.iterator(); iter.hasNext();) {
           BreakpointRequest bp_req = (BreakpointRequest) iter.next();
           Location l = bp_req.location();
           String source_name = l.sourceName();
           debugIO.debug("bp in "+source_name+" at line "+Integer.toString(l.lineNumber()));
           if (bp_req.isEnabled())
             debugIO.debug("breakpoint is enabled");
       }

       if (vm_connected && !want_to_step) {
           java.util.List events = mgr.stepRequests();
           for (int i=0; i < events.size(); i++) {
               mgr.deleteEventRequest((StepRequest)(events.get(i)));
            }
       }
       want_to_step = false;

       if (!running) {
           running = true;
           debugIO.debug("running set to true");

           mml.clear();

           if (resume_type == RESUME_RUN)   {
               mtl.clear();
               debugIO.debug("resume type RUN");
               debugIO.debug("resuming the JVM");
           } else if (resume_type == RESUME_CONT) {
               mtl.clear();
               debugIO.debug("resume type CONT");
               debugIO.debug("resuming the JVM");
           } else if (resume_type ==  RESUME_RESUME) {
               debugIO.debug("resume type RESUME");
               debugIO.debug("resuming the JVM");
           }
       } else {
           debugIO.debug("resuming the JVM");
       }

       resumeJVM();
       // The target runs again, so a later halt_task may set RESUME_RESUME.
       alreadyHalted = false;

       ob.writeInt(0);
       ob.writeInt(26);
   }
   public void iprobe_private_set_breakpoints() throws Exception {
       // Reads a module handle and a line; an unknown module answers -5. When the module's class
       // name does not resolve to exactly one loaded type, the pair is stored in def_bp_handle and
       // def_bp_line and 0 is replied without a breakpoint. Otherwise the first location on the
       // line gets a SUSPEND_ALL breakpoint. A line without code answers -5, and any JDI failure
       // answers -13.
       int handle = ib.readInt();
       int line = ib.readInt();

       master_module_list_node n = mml.find_module_by_handle(handle);
       debugIO.debug("set_breakpoints called module "+Integer.toString(handle)+" line "+Integer.toString(line));
       if (n == null) {
          debugIO.debug("set bp - null node");
           ob.writeInt(-5);
           return;
       }   else {
          try
          {
              EventRequestManager mgr = vm.eventRequestManager();
              java.util.List refTypes = vm.classesByName(n.name);
              debugIO.debug("refTypes list contains "+Integer.toString(refTypes.size()));
              if (refTypes.size() != 1) {
                  // The arrays start with one slot. For example, the second deferred breakpoint
                  // finds def_bp_index 1 equal to length 1 and grows both arrays to 2.
                  if (def_bp_index == def_bp_handle.length) {
                      def_bp_handle = java.util.Arrays.copyOf(def_bp_handle, def_bp_index + 1);
                      def_bp_line = java.util.Arrays.copyOf(def_bp_line, def_bp_index + 1);
                  }
                  def_bp_handle[def_bp_index] = handle;
                  def_bp_line[def_bp_index] = line;
                  def_bp_index++;
                  debugIO.debug("not one item in refTypes list");
                  ob.writeInt(0);
                  return;
              }

              debugIO.debug("preparing to call get");
              ReferenceType refType = (ReferenceType)refTypes.get(0);
              debugIO.debug("preparing to call locationsOfLine");
              java.util.List lines = refType.locationsOfLine(line);
              if (lines.size() == 0) {
                debugIO.debug("line not found");
                 ob.writeInt(-5);
                 return;
              } else {
                debugIO.debug("preparing to create breakpoint request");
                 Location loc = (Location) lines.get(0);
                 BreakpointRequest bp  = mgr.createBreakpointRequest(loc);
                 bp.setSuspendPolicy(EventRequest.SUSPEND_ALL);
                 debugIO.debug("preparing to enable breakpoint");
                 bp.enable();

                 ob.writeInt(0);
                 return;
              }
          }
          catch (Exception e)
          {
             debugIO.debug("Internal exception: set_breakpoints\n");
             debugIO.debug(e.getMessage());
             ob.writeInt(-13);
          }


      }
   }

    public void iprobe_private_step_thread() throws Exception {
        // Reads a thread handle, steps that thread by the smallest unit, into calls, and resumes
        // the VM. Every reply is a status followed by 29. It answers -5 when defunct, -13 for an
        // unknown handle or a JDI failure, -4 for a frozen thread, and 0 otherwise. inStep is set,
        // so the end of the step is reported with code 4.
        int handle = ib.readInt();

        debugIO.debug("step_thread " + Integer.toString(handle) + " called");
        if (defunct) {
            ob.writeInt(-5);
            ob.writeInt(29);
            debugIO.debug("st: defunct");
            return;
        }
        try
        {

            debugIO.debug("st: preparing to call find_thread_by_id");
            master_thread_list_node n = mtl.find_thread_by_handle(handle);
            debugIO.debug("st: back from find_thread");
            if (n == null) {
                debugIO.debug("st: node is null");
                ob.writeInt(-13);
                ob.writeInt(29);
                return;
            } else if (n.frozen) {
                    debugIO.debug("st: node is frozen");
                  ob.writeInt(-4);
                    ob.writeInt(29);
              return;
            } else {
         ThreadReference rt = n.rthread;

         mml.clear();
         mtl.clear();

         ee.prepare_for_execution();

                inStep = true;
                debugIO.debug("set inStep to true");
         running = true;
                 debugIO.debug("running set to true");

        EventRequestManager mgr = vm.eventRequestManager();
        java.util.List stepRequests = mgr.stepRequests();
        for (Iterator iter = stepRequests.iterator();iter.hasNext();){
            StepRequest step = (StepRequest) iter.next();
            if (step.thread().equals(rt)) {
                mgr.deleteEventRequest(step);
                break;
            }
        }


        // STEP_MIN reports the smallest possible step instead of a whole line. Unlike sub-function
        // 14, no class exclusions are added.
        StepRequest req = mgr.createStepRequest(rt, StepRequest.STEP_MIN, StepRequest.STEP_INTO);
         req.addCountFilter(1); // next step only
         req.enable();

         resumeJVM();
            }
        }
        catch (Exception e) {
           debugIO.debug("Internal exception: step_thread");
           debugIO.debug(e.getMessage());
           System.out.flush();
           e.printStackTrace();
           ob.writeInt(-13);
           ob.writeInt(29);
           return;
        }

        alreadyHalted = false;

       ob.writeInt(0);
       ob.writeInt(29);
       return;
   }

   public void iprobe_private_thaw_thread() throws Exception {
      // Reverse of freeze_thread with the same checks, except that a node that is not frozen
      // answers -3.
      int handle = ib.readInt();
      debugIO.debug("thaw_thread called thread "+Integer.toString(handle));
      if (running) {
          ob.writeInt(-1);
          return;
      }
      master_thread_list_node n = mtl.find_thread_by_handle(handle);
      if (n == null)    {
          ob.writeInt(-5);
      } else if (n.rthread == null) {
          ob.writeInt(-13);
      } else if (!n.frozen) {
          ob.writeInt(-3);
      } else {
          n.frozen = false;
          ob.writeInt(0);
      }

   }

    public void resumeJVM() {
        // vm.resume() lowers every thread's suspend count by one, so the VM is resumed as many
        // times as the first listed thread's count. For example, after a SUSPEND_ALL event and no
        // other suspension the count is 1, and one resume lets all threads run. With no threads
        // the count stays 0 and nothing happens. Threads suspended more often than the first one
        // stay suspended.
        debugIO.debug("resumeJVM called");
        int count = 0;
        // resume the vm as often as the first thread is suspended
        for (Iterator iter = vm.allThreads().iterator(); iter.hasNext();) {
            ThreadReference ref = (ThreadReference)iter.next();
            count = ref.suspendCount();
            debugIO.debug("thread suspend count is "+Integer.toString(count));
            break;
         }

         for ( int i = 0; i < count; i++) {
            vm.resume();
         }
    }

   public void displayErrorOutput(final InputStream err) {

        // Reads the target's error stream on its own thread, in chunks of at most 100 bytes, until
        // read returns -1 or 0. The deprecated String(byte[], int, int, int) constructor turns
        // each byte into one char with a zero high byte. An I/O error ends the thread.
        Thread thr = new Thread("Error reader") {
            public void run()   {
              final byte buf[] = new byte[100]; // make it 100 characters at a time
              int nread;

              try   {
              while ((nread = err.read(buf)) > 0)    {

                 String in_msg = new String (buf, 0, 0, nread);
                 debugIO.debug ("Error Output: " + in_msg);
                 printToConsole(in_msg);
                }
              }
              catch (Exception e)  {
                debugIO.debug ("Client connection closed");
                return;
              }
           }
        };

        thr.setPriority(Thread.MAX_PRIORITY-1);
        thr.start();
    }     /* end of displayErrorOutput */

    public void displayConsoleOutput(final InputStream in) {

        // Same as displayErrorOutput, but for standard output. At end of stream it also passes
        // null to printToConsole, which ignores it.
        Thread thr = new Thread("output reader") {
            public void run()   {
                final byte buf[] = new byte[100]; // make it 100 characters at a time
                int nread;

                try   {
                   while ((nread = in.read(buf)) > 0)    {
                      String in_msg = new String (buf, 0, 0, nread);
                      debugIO.debug ("Console Output: " + in_msg);
                      printToConsole(in_msg);
                   }
                }
                catch (Exception e)  {
                    debugIO.debug ("Client connection closed");
                    return;
                }

                printToConsole(null);
            }
        };

        thr.setPriority(Thread.MAX_PRIORITY-1);
        thr.start();
    }   /* end of displayConsoleOutput() */

    public void getEvents() {
        // Starts the thread that handles target events after launch, one event set at a time,
        // dispatching each event by its type. Exceptions from a handler are traced and the loop
        // goes on; only a disconnect ends it, through the finally block. It never resumes the VM
        // itself. classPrepareEvent does that, while stops by breakpoint, step or exception wait
        // for a resume request.
        new Thread("event reader") {
            public void run() {
                boolean stop = false;

                while (true) {
                    try {
                        com.sun.jdi.event.EventSet eventSet = vm.eventQueue().remove();

                        com.sun.jdi.event.EventIterator ei = eventSet.eventIterator();
                        while (ei.hasNext()) {
                            Event event = ei.nextEvent();
                            debugIO.debug("event: "+event.toString());
                            if (event instanceof ExceptionEvent) {
                                exceptionEvent((ExceptionEvent)event);
                            } else if (event instanceof BreakpointEvent) {
                                breakpointEvent((BreakpointEvent)event);
                            } else if (event instanceof WatchpointEvent) {
                                fieldWatchEvent((WatchpointEvent)event);
                            } else if (event instanceof StepEvent) {
                                stepEvent((StepEvent)event);
                            } else if (event instanceof MethodEntryEvent) {
                                methodEntryEvent((MethodEntryEvent)event);
                            } else if (event instanceof MethodExitEvent) {
                                methodExitEvent((MethodExitEvent)event);
                            } else if (event instanceof VMDeathEvent) {
                                deathEvent((VMDeathEvent)event);
                            } else if (event instanceof ThreadDeathEvent) {
                                threadDeathEvent((ThreadDeathEvent)event);
                                // A thread death while the target process is still alive is traced
                                // as such.
                                if (vm.process().isAlive())
                                    debugIO.debug("dead event and vm is alive!");
                            } else if (event instanceof ClassPrepareEvent) {
                                classPrepareEvent((ClassPrepareEvent)event);
                            } else if (event instanceof VMStartEvent) {
                                vmStartEvent((VMStartEvent)event);
                            } else if (event instanceof VMDisconnectEvent) {
                                disconnectEvent((VMDisconnectEvent)event);
                                vm_connected = false;
                                stop = true;
                            } else {
                                otherEvent(event);
                            }

                        }
                    } catch (InterruptedException exc) {
                    } catch (Exception exc) {
                         debugIO.debug("Exception in event loop");

                    } finally {
                        if (stop) {
                            break;
                        }
                    }
                }       /* while (true) */
            }
        }.start();
    }

    /**
     * Reads requests and dispatches them until a terminate request
     * arrives or the task has ended.
     */
    public void dispatchLoop() throws Exception {
        // A receive failure is rethrown, so main deals with the end of the connection. Requests 2,
        // 21 and 30 end the loop, and an unknown request answers -6. Each request runs under
        // inCall, so the handlers that take that lock wait until the reply is ready.
        boolean quit = false;
        do {
            try {
                ib = cl.receiveBlock();
            } catch (Exception e) {
                debugIO.debug("receiveBlock exception "+e.toString()+" occurred");
                debugIO.debug("exception message '"+e.getMessage()+"'");
                throw e;
            }
            synchronized (inCall) {
                switch (ib.readInt()) {
                    case 2:
                        quit = true;
                        break;
                    case 4:
                        iprobe_private_launch_then_attach();
                        break;
                    case 5:
                        iprobe_private_read_all_gprs();
                        break;
                    case 7:
                        iprobe_private_read_data();
                        break;
                    case 13:
                        iprobe_private_request_threads();
                        break;
                    case 19:
                        iprobe_private_clear_breakpoints();
                        break;
                    case 21:
                        debugIO.debug("dscrd & terminate called");
                        quit = true;
                        break;
                    case 22:
                        iprobe_private_freeze_thread();
                        break;
                    case 23:
                        iprobe_private_halt_task();
                        break;
                    case 25:
                        iprobe_private_query_all_events();
                        break;
                    case 26:
                        iprobe_private_resume();
                        break;
                    case 27:
                        iprobe_private_set_breakpoints();
                        break;
                    case 29:
                        iprobe_private_step_thread();
                        break;
                    case 30:
                        debugIO.debug("terminate called");
                        quit = true;
                        break;
                    case 32:
                        iprobe_private_thaw_thread();
                        break;
                    case 34:
                        iprobe_private_request_module_info();
                        break;
                    case 35:
                        iprobe_private_request_modules();
                        break;
                    case 38:
                        iprobe_private_call_function();
                        break;
                    case 40:
                        iprobe_private_request_passthrough();
                        break;
                    default:
                        ob.writeInt(-6);
                        break;
                }
                // A terminate exits the target VM unless it has already died, then adds 0 to the
                // reply.
                if (quit) {
                    if (!defunct)
                        vm.exit(0);
                    ob.writeInt(0);
                }
                // launch_failed is checked after every request. It replaces the reply with -14,
                // disposes of the VM and ends the loop without sending ob.
                if (launch_failed) {
                    debugIO.debug("getting ready to send nothing available");
                    outputBuffer a = new outputBuffer();
                    a.writeInt(-14);
                    cl.sendBlock(a);
                    if (vm != null)
                        vm.dispose();
                    return;
                }
                // A request that wrote nothing gets no reply block.
                if (ob.size() > 0) {
                    debugIO.debug("call returning");
                    cl.sendBlock(ob);
                }
            }
        } while (!(quit | done));
    }

    /**
     * Adds a class exclusion filter for each entry of the "excludes"
     * system property; entries are separated by blanks, commas or semicolons.
     */
    public void excludeClasses(StepRequest request) {
        // tokenLength counts the characters of the current entry. A separator emits the text
        // before it, and the last character of the string emits the final entry. For example,
        // "java.*,sun.*" adds java.* at the comma and sun.* at its end. Without the property, no
        // filter is added.
        String excludes = System.getProperty("excludes");
        int tokenLength = 1;
        if (excludes != null) {
            int length = excludes.length();
            for (int i = 0; i < length; i++) {
                char c = excludes.charAt(i);
                if (c != ' ' && c != ',' && c != ';') {
                    if (i == length - 1) {
                        request.addClassExclusionFilter(excludes.substring(i - tokenLength + 1, i + 1));
                    }
                } else {
                    request.addClassExclusionFilter(excludes.substring(i - tokenLength + 1, i));
                    tokenLength = 0;
                }
                tokenLength++;
            }
            return;
        }
    }

    public void consolePut(String s) throws IOException
    {
        // Writes the text to the target's standard input in the platform default charset and
        // flushes it. No newline is added, and the writer is left open, so the stream stays usable
        // for later lines.
        OutputStream stream = vm.process().getOutputStream();
        Writer writer = new BufferedWriter(new OutputStreamWriter(stream));
        writer.write(s);
        writer.flush();
    }

    public void consoleGet(String s) throws IOException
    {
        // Target output is only kept once the first breakpoint sets vm_connected; earlier output
        // is dropped. Each chunk goes into cmq and a code 13 event is enqueued, and sub-function
        // 51 reads the text back.
        if (vm_connected) {
            cmq.enqueue_message(s);
            eq.enqueue_event(new event(13, 0, 0, 0, 0, 0));
        }
    }

    public static void main(String[] args) {
           // args[0] and args[1] must exist, and from the third argument on, -help and -version
           // are replaced by dummy_arg. If construction fails, a short status of -1 is sent over a
           // new commLink, which is then closed; the status is -2 for modes -e, -o and -v.
           // Otherwise status 0 goes out over the object's own link and dispatchLoop runs. The
           // link is closed however dispatchLoop ends.
           dalretec_2 jp = null;
           int rc = 0;

           for (int i = 2; i < args.length; i++) {
               if (args[i].compareTo("-help") == 0 || args[i].compareTo("-version") == 0)  {
                  args[i]="dummy_arg";
               }
           }

           try   {
               jp = new dalretec_2(args);
           }
           catch (Exception e)    {
               System.out.println("dalretec could not instantiate jp");
               rc = -1;
           }

           if ( jp == null &&
                (args[1].compareTo("-e") == 0 || args[1].compareTo("-o") == 0 || args[1].compareTo("-v") == 0 ) )
           {
               rc = -2;
               System.out.println("jp null");
               System.out.println("dalretec rc = -2");
           }

           // Send JP initial status

           try {
               if (jp == null) {
                   commLink cl = new commLink(args[0], false, true);
                   outputBuffer ob = new outputBuffer();
                   ob.writeShort(rc);
                   cl.sendBlock(ob);
                   cl.close();
                   return;
               }
               // rc is 0 here, since a failed construction has already returned above.
               jp.ob.writeShort(rc);
               jp.cl.sendBlock (jp.ob);
           }
           catch (Exception e)  {
               System.out.println ("dalretec could not send rc to jdaemon");
               return;
           }

           if (rc == -1) return;

          System.out.println("dalretec instantiated");

          try        {
               jp.dispatchLoop();
               System.out.println("dispatchLoop returned");
           }
          catch (EOFException e)
          {
          System.out.println("dalretec connection to main thread closed");
          jp.cl.close();
          return;
          }
          catch (Exception e)
          {
          System.out.println("dalretec exception "+e.toString()+" occurred");
          System.out.println("dalretec exception message '"+e.getMessage()+"'");
              e.printStackTrace(System.out);

          jp.cl.close();
          return;
        }

         System.out.println("dalretec exiting");

       jp.cl.close();
  }

  /*
   * **********************************************************************
   * View all resources and subresources for debugging. NOT FOR REQUEST USE!
   * **********************************************************************
   */


 public static void DEBUG_STACK(ThreadReference thd) {
    // Traces the code index, line, class and method of every frame of a suspended thread. A frame
    // that cannot be read gets an error line, and the rest are still traced.
    String indent = "  ";

    try   {
      List frames = thd.frames();
      debugIO.debug(indent + "Stack count for thread "+thd.name()+" : " + frames.size());
      for (int i = 0; i < frames.size(); i++ ) {

        try {
          StackFrame stkFrm = (StackFrame) frames.get(i);
          debugIO.debug(indent+"  "+i+": ci("+stkFrm.location().codeIndex()+")"+
                 ", line("+stkFrm.location().lineNumber()+")"+
                 ", class("+stkFrm.location().declaringType().name()+")"+
                 ", mthd("+stkFrm.location().method().name()+")");
        }  catch (Exception e2)   {
          debugIO.debug(indent+"  "+i+": Error getting stack frame information for debug output");
        }
      }
    } catch (Exception e)   {
      debugIO.debug("Error getting stack information for debug output");
    }
 }


 public static void DEBUG_THREADS(VirtualMachine virtmc, boolean DEBUG_STACK_TRACE) {
    // Traces the name, group, status and suspend count of every thread, plus each stack when the
    // flag is set. Errors are traced instead of thrown.
    String indent = "";

    try   {
      List threads = virtmc.allThreads();
      debugIO.debug(indent + "Thread count : " + threads.size());
      for (int i = 0; i < threads.size(); i++ ) {

        try {
          ThreadReference thd = (ThreadReference) threads.get(i);
          debugIO.debug(indent + "  Thread " + ": name(" +thd.name()+")"+
                        ", grp("+thd.threadGroup().name()+")"+
                        ", stat("+thread_status(thd.status())+")"+
                        ", susp("+thd.suspendCount()+")");
          if (DEBUG_STACK_TRACE) DEBUG_STACK(thd);
        } catch (Exception e)   {
          debugIO.debug("Error getting thread information for debug output");
        }
      }
    } catch (Exception e)   {
      debugIO.debug("Error getting threads for debug output");
    }
 }

  /** mapping for thread.status() return value */
    private static String thread_status(int status) {
        // Status values without a name are shown as their number.
        switch (status) {
            case ThreadReference.THREAD_STATUS_UNKNOWN: return "unknown";
            case ThreadReference.THREAD_STATUS_ZOMBIE: return "zombie";
            case ThreadReference.THREAD_STATUS_RUNNING: return "running";
            case ThreadReference.THREAD_STATUS_SLEEPING: return "sleeping";
            case ThreadReference.THREAD_STATUS_MONITOR: return "monitor";
            case ThreadReference.THREAD_STATUS_WAIT: return "wait";
            case ThreadReference.THREAD_STATUS_NOT_STARTED: return "not started";
            default: return Integer.toString(status);
        }
    }
}           /*   end of   class dalretec_2   */
