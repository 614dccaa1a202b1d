/*
 * Declares one callback per kind of JDI event, each taking that event's own interface so an
 * implementation can read its thread, location or value directly; only the disconnect and
 * catch-all callbacks get a plain Event.
 */
package dalretec;

import com.sun.jdi.event.BreakpointEvent;
import com.sun.jdi.event.ClassPrepareEvent;
import com.sun.jdi.event.Event;
import com.sun.jdi.event.ExceptionEvent;
import com.sun.jdi.event.MethodEntryEvent;
import com.sun.jdi.event.MethodExitEvent;
import com.sun.jdi.event.StepEvent;
import com.sun.jdi.event.ThreadDeathEvent;
import com.sun.jdi.event.VMDeathEvent;
import com.sun.jdi.event.VMStartEvent;
import com.sun.jdi.event.WatchpointEvent;

/**
 *   The handlers of the events that the event reader thread takes
 *   from the debugged virtual machine.
 */
public interface EventNotifier
{
   void vmStartEvent(VMStartEvent e);
   void breakpointEvent(BreakpointEvent e);
   void exceptionEvent(ExceptionEvent e);
   /**
    * WatchpointEvent covers both field access and field modification watchpoints, so this one
    * callback serves both kinds.
    */
   void fieldWatchEvent(WatchpointEvent e);
   void stepEvent(StepEvent e);
   void methodEntryEvent(MethodEntryEvent e);
   void methodExitEvent(MethodExitEvent e);
   void classPrepareEvent(ClassPrepareEvent e);
   void threadDeathEvent(ThreadDeathEvent e);
   void deathEvent(VMDeathEvent e);
   void disconnectEvent(Event e);
   void otherEvent(Event e);
}
