/*
 * Drives the probe over the loopback link as the daemon would, one test per area: exception masks,
 * class listing and loading, memory figures, expression evaluation and console text. Requests are
 * int codes, often 38 followed by a function number, and replies start with a return code of 0 on
 * success.
 */
package dalretec;

import static dalretec.dalretec_2.C_EXCPS;
import static dalretec.dalretec_2.ICAT_BIAS;
import static dalretec.dalretec_2.USER_DEF_EXCP;
import static dalretec.dalretec_2.exceptionNames;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Exceptions, classes, memory, expressions and console text, driven as the daemon does. */
public class InspectionTest {
    /**
     * Position of the exception in the probe's exception list, used both to switch its mask on and
     * to predict the reported code ICAT_BIAS + 11.
     */
    static final int EMPTY_STACK = 11;
    static final int ECHO = 49;   // line of src/test/java/demo/Main.java

    /** The code of the exception event among the events of the next stop. */
    static int exception_at_next_stop(DaemonSide d) throws Exception {
        List<int[]> events = new ArrayList<>();
        events.add(d.run(26));
        events.addAll(d.events());
        // Here 11 is the event code of an exception stop, not the EMPTY_STACK index that happens
        // to match; index 5 is the event's last int, which holds the exception's code.
        int[] e = DaemonSide.find(events, 11);
        assertNotNull(e);
        return e[5];
    }

    /** Answer of a call function 48 (load or notify) on a class name. */
    static int load(DaemonSide d, String name) throws Exception {
        // Index 0 is the return code; the tests expect -16 when demo.Main is loaded a second time
        // and -13 for a class that does not exist.
        return d.ints(38, 48, name.length(), name)[0];
    }

    @Test
    public void exceptionsStopTheProgram() throws Exception {
        try (DaemonSide d = new DaemonSide()) {
            d.launch("throw");
            Object[] masks = new Object[3 + C_EXCPS + exceptionNames.length];
            masks[0] = 38;
            masks[1] = 46;
            for (int i = 2; i < masks.length; i++)
                masks[i] = i == 3 + C_EXCPS + EMPTY_STACK ? 1 : 0;
            assertArrayEquals(new int[] {0}, d.ints(masks));
            // caught, but its mask is set
            assertEquals(ICAT_BIAS + EMPTY_STACK, exception_at_next_stop(d));
            // uncaught, of a type not in the list
            assertEquals(ICAT_BIAS + USER_DEF_EXCP, exception_at_next_stop(d));
        }
    }

    @Test
    public void classesListAndLoad() throws Exception {
        try (DaemonSide d = new DaemonSide()) {
            int main = d.launch("throw");
            d.send(38, 47, 0);
            DataInputStream all = DaemonSide.reply(d.block());
            assertEquals(0, all.readInt());
            boolean listed = false;
            // The reply is a return code, a count, then that many strings read with readUTF, each
            // with a two-byte length first.
            for (int i = all.readInt(); i > 0; i--)
                listed |= all.readUTF().contains("demo.Main");
            assertTrue(listed);

            assertEquals(0, load(d, "demo.Main"));
            assertEquals(-16, load(d, "demo.Main"));
            // Loading demo.Main queued a code-8 event whose index 4 holds the module handle that
            // launch returned.
            assertEquals(main, DaemonSide.find(d.events(), 8)[4]);
            assertEquals(0, load(d, "demo.Extra"));
            d.module("demo.Extra");
            assertEquals(-13, load(d, "demo.NoSuchClass"));
            // exceptions are still reported after a load that failed
            assertEquals(ICAT_BIAS + USER_DEF_EXCP, exception_at_next_stop(d));
        }
    }

    @Test
    public void memoryFigures() throws Exception {
        try (DaemonSide d = new DaemonSide()) {
            int[] total = d.ints(38, 16, 0);
            int[] free = d.ints(38, 17, 0);
            assertEquals(0, total[0]);
            assertEquals(0, free[0]);
            assertTrue(0 < free[1] && free[1] < total[1]);
        }
    }

    @Test
    public void expressionsAtAStop() throws Exception {
        try (DaemonSide d = new DaemonSide()) {
            // Index 2 of the stop event holds the stopped thread's handle, which every EVAL names.
            int thread = RunControlTest.stop_at(d, d.launch("loop"), RunControlTest.LOOP)[2];
            String eval = "EVAL " + thread + " ";
            assertEquals("$1 = 0", d.pass(eval + "total"));
            assertEquals("$2 = \"probe\"", d.pass(eval + "this.label"));
            assertEquals("$3 = 5", d.pass(eval + "values[1]"));
            assertEquals("$4 = 3", d.pass(eval + "values.length"));
            assertEquals("$5 = 0", d.pass(eval + "calls"));
            assertTrue(d.pass(eval + "this").startsWith("$6 = instance of demo.Main"));
            assertEquals("$7 = 7", d.pass(eval + "$6.values[2]"));
            // Failed evaluations take no $n: three errors follow $7, and the next value is still
            // $8.
            assertTrue(d.pass(eval + "nothing").startsWith("error: "));
            assertTrue(d.pass(eval + "values[3]").startsWith("error: "));
            // calls is the primitive 0, so it has no members; length is allowed only on arrays.
            assertTrue(d.pass(eval + "calls.size").startsWith("error: "));
            assertEquals("$8 = 5", d.pass(eval + "$3"));
            // Running the thread again with request 29 drops the kept values, so $1 no longer
            // resolves.
            d.run(29, thread);
            assertTrue(d.pass(eval + "$1").startsWith("error: "));
        }
    }

    @Test
    public void consoleInAndOut() throws Exception {
        try (DaemonSide d = new DaemonSide()) {
            RunControlTest.stop_at(d, d.launch("echo"), ECHO);
            assertEquals("OK", d.pass("CONSOLE:hello\n"));
            List<int[]> events = d.resume_until(10);
            // The console event, code 13, may come after the thread ends, so the queue is polled
            // up to 100 times, 100 ms apart.
            for (int tries = 0; DaemonSide.find(events, 13) == null && tries < 100; tries++) {
                Thread.sleep(100);
                events.addAll(d.events());
            }
            assertNotNull(DaemonSide.find(events, 13));
            assertEquals("echo hello\n", d.text(38, 51, 0));
        }
    }
}
