/*
 * Checks run control of the probe against demo.Main through a DaemonSide. Each test launches one
 * mode of Main, sends numbered requests and checks the int replies, whose first element is 0 on
 * success and negative on refusal. Breakpoints and expected positions use the source-line
 * constants below, so those constants must follow any edit to Main.java. Most tests reach a
 * stopped thread through stop_at and take the thread id from element 2 of its breakpoint event.
 */
package dalretec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.List;

import org.junit.Test;

/** Breakpoints, threads, stack, stepping, halt and end, driven as the daemon does. */
public class RunControlTest {
    // lines of src/test/java/demo/Main.java
    static final int TWICE = 16, NO_CODE = 19, FOR = 22, LOOP = 23, MAIN_CALL = 37, SLEEP = 40;

    /** Sets a breakpoint, runs to it and answers the breakpoint event. */
    static int[] stop_at(DaemonSide d, int module, int line) throws Exception {
        assertEquals(0, d.ints(27, module, line)[0]);
        d.run(26);
        // Elements 1, 2 and 3 of the code-5 event are the module, thread and line, as the tests
        // read them.
        int[] bp = DaemonSide.find(d.events(), 5);
        assertNotNull(bp);
        return bp;
    }

    @Test
    public void breakpointStopsAndClears() throws Exception {
        try (DaemonSide d = new DaemonSide()) {
            int main = d.launch("loaders");
            // NO_CODE is the blank line between twice and loop, so no code sits there and the
            // breakpoint is refused with -5.
            assertEquals(-5, d.ints(27, main, NO_CODE)[0]);
            int[] bp = stop_at(d, main, LOOP);
            assertEquals(main, bp[1]);
            assertEquals(LOOP, bp[3]);
            // Element 1 of the thread list is the thread count, one here, and element 2 is that
            // thread's id, which must match the breakpoint event.
            assertEquals(1, d.ints(13)[1]);
            assertEquals(d.ints(13)[2], bp[2]);
            // demo.Extra of two class loaders: both breakpoints are deferred
            d.pass("set CAT_MODULE_LIST=demo.Extra");
            // Element 1 counts the modules found and elements 2 and 3 are their ids; the
            // parentless URLClassLoader in the loaders mode of Main gives the second copy.
            int[] twins = d.ints(35);
            assertEquals(2, twins[1]);
            assertEquals(0, d.ints(27, twins[2], 1)[0]);
            assertEquals(0, d.ints(27, twins[3], 1)[0]);

            // the loop comes back to the line while the breakpoint stands
            assertEquals(LOOP, DaemonSide.find(d.resume_until(5), 5)[3]);
            // a class in a package: the breakpoint is cleared, the program runs to its end
            assertEquals(0, d.ints(19, main, LOOP)[0]);
            // The loop body runs for i = 0, 1 and 2, and two passes have already stopped, so the
            // third runs through and only the end event 10 comes.
            assertNull(DaemonSide.find(d.resume_until(10), 5));
        }
    }

    @Test
    public void threadsFreezeAndThaw() throws Exception {
        try (DaemonSide d = new DaemonSide()) {
            int thread = stop_at(d, d.launch("loop"), LOOP)[2];
            assertArrayEquals(new int[] {0, 1, thread}, d.ints(13));
            assertEquals(0, d.ints(22, thread)[0]);
            // A frozen thread is listed with its id negated, so the sign carries the frozen state.
            assertArrayEquals(new int[] {0, 1, -thread}, d.ints(13));
            // A second freeze of the same thread is refused with -4, and a second thaw with -3.
            assertEquals(-4, d.ints(22, thread)[0]);
            assertEquals(0, d.ints(32, thread)[0]);
            assertEquals(-3, d.ints(32, thread)[0]);
            // Sent raw because this reply holds a UTF string between ints, which must be read from
            // a stream.
            d.send(38, 23, 1, thread);
            DataInputStream name = DaemonSide.reply(d.block());
            assertArrayEquals(new int[] {0, 1}, new int[] {name.readInt(), name.readInt()});
            assertEquals("main", name.readUTF());
            assertArrayEquals(new int[] {0, 1, 3}, d.ints(38, 50, 1, thread));
        }
    }

    @Test
    public void stackFrames() throws Exception {
        try (DaemonSide d = new DaemonSide()) {
            int main = d.launch("loop");
            int thread = stop_at(d, main, TWICE)[2];
            int[] top = d.ints(5, thread);
            assertEquals(5, top.length);
            assertEquals(main, top[1]);
            assertEquals(TWICE, top[2]);
            assertEquals(3, top[4]);
            // Depth 1 lands in main at MAIN_CALL, while depth 4 lies past this stack and gives -5.
            int[] oldest = d.ints(7, thread, 1);
            assertEquals(main, oldest[1]);
            assertEquals(MAIN_CALL, oldest[2]);
            assertEquals(-5, d.ints(7, thread, 4)[0]);
        }
    }

    @Test
    public void stepping() throws Exception {
        try (DaemonSide d = new DaemonSide()) {
            int[] bp = stop_at(d, d.launch("loop"), LOOP);
            int thread = bp[2];
            // The step answers with event code 4 still on LOOP; element 4 only has to exceed the
            // breakpoint's value.
            int[] step = d.run(29, thread);
            assertEquals(4, step[0]);
            assertEquals(LOOP, step[3]);
            assertTrue(step[4] > bp[4]);
            // stopped after the step: nothing to report, and the thread can be frozen
            assertEquals(-2, d.ints(25)[0]);
            assertEquals(0, d.ints(22, thread)[0]);
            assertEquals(0, d.ints(32, thread)[0]);
            // Each step starts where the one before stopped: mode 1 from LOOP enters twice, mode 2
            // returns to LOOP and mode 0 reaches the for header of the next pass.
            assertEquals(TWICE, d.run(38, 14, 2, 1, thread)[3]);
            assertEquals(LOOP, d.run(38, 14, 2, 2, thread)[3]);
            assertEquals(FOR, d.run(38, 14, 2, 0, thread)[3]);
        }
    }

    @Test
    public void haltWhileRunningThenQuit() throws Exception {
        try (DaemonSide d = new DaemonSide()) {
            int main = d.launch("sleep");
            // Element 1 echoes request 26, and the program goes on sleeping.
            assertArrayEquals(new int[] {0, 26}, d.ints(26));
            Thread.sleep(500);
            // While the program runs, the events request gives -1, unlike the -2 after a stop.
            assertEquals(-1, d.ints(25)[0]);
            assertEquals(0, d.ints(23)[0]);
            int thread = d.ints(13)[2];
            int[] where = d.ints(5, thread);
            assertEquals(main, where[1]);
            assertEquals(SLEEP, where[2]);
            // evaluated in the frame that request 5 reports, not in the native Thread.sleep
            assertTrue(d.pass("EVAL " + thread + " i").matches("\\$1 = [0-9]+"));
            // A resume after the halt answers the same way and lets the program run again.
            assertArrayEquals(new int[] {0, 26}, d.ints(26));
            assertEquals(-1, d.ints(25)[0]);
            // 30 in the middle of a run ends the probe and the program
            assertArrayEquals(new int[] {0}, d.ints(30));
            assertTrue(d.ended());
        }
    }

    @Test
    public void programRunsToItsEnd() throws Exception {
        try (DaemonSide d = new DaemonSide()) {
            d.launch("loop");
            // With no breakpoint set, loop mode runs to its end, so event 10 must be among the
            // events.
            List<int[]> events = d.resume_until(0);
            assertNotNull(DaemonSide.find(events, 10));
            assertArrayEquals(new int[] {0}, d.ints(30));
            assertTrue(d.ended());
        }
    }
}
