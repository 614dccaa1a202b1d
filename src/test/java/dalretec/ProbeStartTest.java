/*
 * Starts the probe through DaemonSide with each tracing flag and checks the status short it sends
 * first, that -w writes a trace file into the working folder while -o writes nothing, and that
 * closing the link ends the probe. It then checks that request 34 on the launched program's handle
 * answers that handle and its name.
 */
package dalretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProbeStartTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void startSendsStatusAndTracesByFlag() throws Exception {
        File traced = dir.newFolder();
        try (DaemonSide d = new DaemonSide("-w", traced)) {
            assertEquals(0, d.status);
            assertTrue(Files.readString(new File(traced, "javaprob.001").toPath()).contains("connector found"));
        }
        File quiet = dir.newFolder();
        try (DaemonSide d = new DaemonSide("-o", quiet)) {
            assertEquals(0, d.status);
            assertEquals(0, quiet.list().length);
            // the daemon going away ends the probe
            d.link.close();
            assertTrue(d.probe.waitFor(20, TimeUnit.SECONDS));
        }
    }

    @Test
    public void launchMakesTheProgramAModule() throws Exception {
        try (DaemonSide d = new DaemonSide()) {
            int main = d.launch("loop");
            d.send(34, main);
            byte[] b = d.block();
            DataInputStream r = DaemonSide.reply(b);
            assertEquals(0, r.readInt());
            assertEquals(main, r.readInt());
            // The name starts at byte 8, after the return code and the handle, and ends with a NUL
            // byte.
            assertEquals("demo.Main\0", new String(b, 8, b.length - 8));
        }
    }
}
