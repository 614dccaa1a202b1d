package demo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Stack;

/** The program the tests debug; its first argument picks what it does. */
public class Main {
    static int calls = 0;
    String label = "probe";
    int[] values = {3, 5, 7};

    int twice(int n) {
        calls++;
        return n * 2;
    }

    void loop() {
        int total = 0;
        for (int i = 0; i < 3; i++) {
            total += twice(i);
        }
        System.out.println("total " + total);
    }

    public static void main(String[] args) throws Exception {
        String mode = args.length > 0 ? args[0] : "loop";
        if (mode.equals("loaders")) {   // demo.Extra from two class loaders, then the loop
            URL here = Main.class.getProtectionDomain().getCodeSource().getLocation();
            // With a null parent, this loader defines its own demo.Extra. The new Extra() below
            // loads a second one through Main's loader.
            Class.forName("demo.Extra", true, new URLClassLoader(new URL[] {here}, null));
            new Extra();
            mode = "loop";
        }
        if (mode.equals("loop")) {
            new Main().loop();
        } else if (mode.equals("sleep")) {
            // 300 naps of 100 ms keep the program alive about 30 seconds, long enough to halt it
            // while it runs.
            for (int i = 0; i < 300; i++)
                Thread.sleep(100);
        } else if (mode.equals("throw")) {
            try {
                // Popping an empty Stack throws EmptyStackException. It is caught here, before the
                // uncaught exception below.
                new Stack<String>().pop();
            } catch (RuntimeException e) {
                System.out.println("caught " + e);
            }
            throw new IllegalStateException("uncaught");
        } else if (mode.equals("echo")) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            System.out.println("echo " + in.readLine());
        }
    }
}

/** A class of the program that the loaders mode or a load request loads. */
class Extra {
}
