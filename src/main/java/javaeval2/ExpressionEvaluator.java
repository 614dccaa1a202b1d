package javaeval2;

import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.Field;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.Location;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.StackFrame;
import com.sun.jdi.StringReference;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;

import java.util.Vector;

import dalretec.debugIO;
import dalretec.master_module_list;
import dalretec.master_thread_list;
import dalretec.master_thread_list_node;

/**
 *   Evaluates "EVAL <thread handle> <expression>" requests in the stack
 *   frame of a stopped thread that request 5 reports: the top one, or its
 *   caller when the top one is native.  An expression is a name (a local
 *   variable, this, a field of this, a static field of the frame's class
 *   or $n) followed by any number of .field, [index] and, on an array,
 *   .length.  Each value is kept as $n until the program runs again.
 */
public class ExpressionEvaluator
{
   private VirtualMachine vm;
   private master_thread_list mtl;
   private Vector values = new Vector();   // $1, $2, ... of this stop

   private String expr;   // the expression being evaluated
   private int pos;       // where in it

   public ExpressionEvaluator(VirtualMachine vm, master_thread_list mtl, master_module_list mml) {
       this.vm = vm;
       this.mtl = mtl;
   }

   public boolean is_expression_request(String request) {
       return request.startsWith("EVAL ");
   }

   /** Forgets the kept values: the program is about to run. */
   public synchronized void prepare_for_execution() {
       // After this every $n is unknown until new values are kept.
       values.removeAllElements();
   }

   public synchronized String handle_request(String request) {
       debugIO.debug("evaluating " + request);
       try {
           // The five characters of "EVAL " are dropped unread; a shorter request throws into the
           // catch below.
           String rest = request.substring(5).trim();
           int blank = rest.indexOf(' ');
           if (blank < 0)
               return "error: no expression";
           // A handle that is not a number throws NumberFormatException, answered as an error
           // reply.
           master_thread_list_node n = mtl.find_thread_by_handle(Integer.parseInt(rest.substring(0, blank)));
           // rthread is null after the program ran until the thread is found again.
           if (n == null || n.rthread == null)
               return "error: no such thread";
           expr = rest.substring(blank + 1).trim();
           pos = 0;
           // frame(0) throws when the thread is not suspended; the catch below turns that into an
           // error reply.
           StackFrame frame = n.rthread.frame(0);
           Location l = frame.location();   // a native top frame, as request 5 sees it
           if ((l.codeIndex() == -1 || l.codeIndex() == 0) && l.lineNumber() == -1)
               frame = n.rthread.frame(1);
           // The first part must be a name; what follows is any chain of .name and [index].
           Value v = lookup(frame, name());
           while (pos < expr.length()) {
               char c = expr.charAt(pos++);
               if (c == '.') {
                   v = member(v, name());
               } else if (c == '[') {
                   int close = expr.indexOf(']', pos);
                   if (close < 0)
                       return "error: missing ]";
                   if (!(v instanceof ArrayReference))
                       return "error: not an array";
                   // An index past the end throws, so "values[3]" on three elements is an error
                   // reply.
                   v = ((ArrayReference) v).getValue(Integer.parseInt(expr.substring(pos, close).trim()));
                   pos = close + 1;
               } else {
                   return "error: unexpected '" + c + "'";
               }
           }
           // Failed requests keep nothing; the third successful one is stored at index 2 and
           // answers "$3 = ...".
           values.addElement(v);
           return "$" + values.size() + " = " + show(v);
       }
       catch (Exception e) {
           // Falls back to the class name so the reply never reads "error: null".
           return "error: " + (e.getMessage() != null ? e.getMessage() : e.getClass().getName());
       }
   }

   /** The name at pos: an identifier or $n. */
   private String name() throws Exception {
       int start = pos;
       // Stops at the first character that cannot be in a name, such as '.', '[' or a blank.
       while (pos < expr.length()
               && (Character.isJavaIdentifierPart(expr.charAt(pos)) || expr.charAt(pos) == '$'))
           pos++;
       if (pos == start)
           throw new Exception("name expected at " + start);
       return expr.substring(start, pos);
   }

   private Value lookup(StackFrame frame, String name) throws Exception {
       // Only "$" followed by digits alone; "$x" goes on to the other lookups.
       if (name.matches("\\$[0-9]+")) {
           int i = Integer.parseInt(name.substring(1));
           // With two kept values, $0 and $3 are both errors.
           if (i < 1 || i > values.size())
               throw new Exception("no value " + name);
           return (Value) values.elementAt(i - 1);
       }
       // Null in a static method; then only locals and static fields can match.
       ObjectReference self = frame.thisObject();
       if (name.equals("this")) {
           if (self == null)
               throw new Exception("no this in a static method");
           return self;
       }
       // Order sets shadowing: a local hides a field of this, which hides a static field of the
       // frame's class.
       try {
           LocalVariable lv = frame.visibleVariableByName(name);
           if (lv != null)
               return frame.getValue(lv);
       }
       catch (AbsentInformationException e) {
           // Without local variable information no local can be found, so the lookup goes on to
           // the fields.
           debugIO.debug("no local variable information");
       }
       if (self != null) {
           Field f = self.referenceType().fieldByName(name);
           if (f != null)
               return self.getValue(f);
       }
       ReferenceType rt = frame.location().declaringType();
       Field f = rt.fieldByName(name);
       // Only static fields here: with no this there is no object to read an instance field from.
       if (f != null && f.isStatic())
           return rt.getValue(f);
       throw new Exception("unknown name " + name);
   }

   private Value member(Value v, String name) throws Exception {
       // The length becomes an int mirror so it is shown and kept like any other value.
       if (v instanceof ArrayReference && name.equals("length"))
           return vm.mirrorOf(((ArrayReference) v).length());
       // A null or primitive value has no fields; show prints null as "null".
       if (!(v instanceof ObjectReference))
           throw new Exception("no field " + name + " in " + show(v));
       ObjectReference o = (ObjectReference) v;
       Field f = o.referenceType().fieldByName(name);
       if (f == null)
           throw new Exception("no field " + name);
       return o.getValue(f);
   }

   private static String show(Value v) {
       if (v == null)
           return "null";
       // Strings are shown quoted; every other value by its JDI toString.
       if (v instanceof StringReference)
           return "\"" + ((StringReference) v).value() + "\"";
       return v.toString();
   }
}
