package dalretec;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays the daemon in the tests: listens on a loopback port, starts the
 * probe with its main as users do, with CLASSPATH at the program to debug
 * (demo.Main), and talks to it in blocks.
 */
class DaemonSide implements AutoCloseable {
    final Process probe;
    final List<ProcessHandle> programs = new ArrayList<>();
    final int status;
    final Socket link;
    private final DataInputStream in;
    private final DataOutputStream out;

    DaemonSide(String flag, File dir) throws IOException {
        // Port 0 picks a free port; a backlog of 1 suits the single probe.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // accept gives up after 20 seconds if the probe never connects, instead of hanging.
            server.setSoTimeout(20000);
            ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-cp", new File("target/classes").getAbsolutePath(),
                    "dalretec.dalretec_2", Integer.toString(server.getLocalPort()), flag);
            // -cp carries the probe; CLASSPATH carries the program to debug.
            pb.environment().put("CLASSPATH", new File("target/test-classes").getAbsolutePath());
            // Output goes to a file so no pipe can fill and block the probe, and a failed run can
            // be read afterwards.
            pb.directory(dir).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/probe.log").getAbsoluteFile()));
            probe = pb.start();
            link = server.accept();
        }
        link.setSoTimeout(20000);
        in = new DataInputStream(link.getInputStream());
        out = new DataOutputStream(link.getOutputStream());
        // The first block the probe sends is its start status, a short.
        status = reply(block()).readShort();
    }

    DaemonSide() throws IOException {
        this("-o", new File("target"));
    }

    /** Launches demo.Main with the given arguments; answers the module handle of demo.Main. */
    int launch(String args) throws IOException {
        // Request 4 carries both lengths before both names; "demo.Main" gives 9.
        assertEquals(0, ints(4, "demo.Main".length(), args.length(), "demo.Main", args)[0]);
        // Taken just after the launch, so these programs can be waited for and killed later.
        programs.addAll(probe.descendants().toList());
        return module("demo.Main");
    }

    /** The handle of the one module that the filter set to name lets through. */
    int module(String name) throws IOException {
        // With the filter set, request 35 must list exactly one module.
        pass("set CAT_MODULE_LIST=" + name);
        int[] r = ints(35);
        // Exactly three ints; the last is the handle of that one module.
        assertEquals(2 + 1, r.length);
        return r[2];
    }

    /** Sends a request of ints and strings. */
    void send(Object... parts) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (Object p : parts) {
            // Ints go out as 4 big-endian bytes; strings through writeBytes keep only each char's
            // low byte, so only ASCII comes through unchanged.
            if (p instanceof Integer)
                d.writeInt((Integer) p);
            else
                d.writeBytes((String) p);
        }
        // Length first, the framing commLink.receiveBlock expects.
        out.writeInt(b.size());
        b.writeTo(out);
        out.flush();
    }

    byte[] block() throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    static DataInputStream reply(byte[] b) {
        return new DataInputStream(new ByteArrayInputStream(b));
    }

    static int[] ints(byte[] b) throws IOException {
        // Trailing bytes short of a whole int are dropped.
        int[] r = new int[b.length / 4];
        DataInputStream d = reply(b);
        for (int i = 0; i < r.length; i++)
            r[i] = d.readInt();
        return r;
    }

    /** The reply to a request, as ints. */
    int[] ints(Object... parts) throws IOException {
        send(parts);
        return ints(block());
    }

    /** The text after return code 0 in the reply to a request. */
    String text(Object... parts) throws IOException {
        send(parts);
        byte[] b = block();
        assertEquals(0, reply(b).readInt());
        // The text is decoded with the platform's default charset.
        return new String(b, 4, b.length - 4);
    }

    String pass(String text) throws IOException {
        // Request 40 carries the text's length, then the text.
        return text(40, text.length(), text);
    }

    /** Sends a request that runs the program: checks the reply, answers the unasked event that stops it. */
    int[] run(Object... parts) throws IOException {
        send(parts);
        int[] a = ints(block());
        int[] b = ints(block());
        // The reply and the stop event can come in either order; the event block is 7 ints (code
        // and six values), so that size tells them apart.
        int[] reply = a.length == 7 ? b : a;
        int[] stop = a.length == 7 ? a : b;
        assertEquals(0, reply[0]);
        assertEquals(0, stop[0]);
        int[] event = new int[6];
        // Drops the leading return code and keeps the six event ints.
        System.arraycopy(stop, 1, event, 0, 6);
        return event;
    }

    /** The queued events, by request 25. */
    List<int[]> events() throws IOException {
        List<int[]> events = new ArrayList<>();
        int[] r = ints(25);
        for (int i = 0; r[0] == 0 && i < r[1]; i++) {
            int[] e = new int[6];
            // r[1] is the count; event i starts at 2 + 6i, so the second event is r[8] to r[13].
            System.arraycopy(r, 2 + 6 * i, e, 0, 6);
            events.add(e);
        }
        return events;
    }

    /** Resumes the program, with the stops' events, until an event of the code comes. */
    List<int[]> resume_until(int code) throws IOException {
        List<int[]> seen = new ArrayList<>();
        while (seen.stream().noneMatch(e -> e[0] == code)) {
            // One resume per pass, with the events queued at that stop collected before the next
            // one.
            seen.add(run(26));
            seen.addAll(events());
        }
        return seen;
    }

    static int[] find(List<int[]> events, int code) {
        return events.stream().filter(e -> e[0] == code).findFirst().orElse(null);
    }

    /** Waits for the probe and the program to exit; true when both did. */
    boolean ended() throws Exception {
        // False when launch never recorded a program, since then there is nothing to wait for.
        if (!probe.waitFor(20, TimeUnit.SECONDS) || programs.isEmpty())
            return false;
        for (ProcessHandle program : programs)
            program.onExit().get(20, TimeUnit.SECONDS);
        return true;
    }

    @Override
    public void close() throws IOException {
        link.close();
        // Children are killed before the probe, while they can still be found as its descendants.
        probe.descendants().forEach(ProcessHandle::destroyForcibly);
        programs.forEach(ProcessHandle::destroyForcibly);
        probe.destroyForcibly();
    }
}
