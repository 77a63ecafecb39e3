/*
 * Runs the scripted session as one Robolectric test. It starts the local StandInServer, clears old
 * screenshots, launches the game through StartEngine and runs each step from the steps property in
 * turn, stopping at the first one that throws. Afterwards it prints the counts from the server's
 * log endpoint and the event names of the kept "cls" items. The server is always closed, and the
 * test fails only if a step failed.
 */
package com.valrovan.example;

import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start (./start.sh): the stand-in server on 127.0.0.1:18080 and the example game under Robolectric, doing the
 * steps of -Dsteps (separated by ';'). Not named *Test: the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(18080); // the port the game's assets name
        String failed = null;
        try {
            File screens = new File("target/screens");
            File[] old = screens.listFiles();
            // listFiles returns null when the directory doesn't exist yet, so an empty array is
            // used instead.
            for (File f : old == null ? new File[0] : old) f.delete();
            StartEngine engine = new StartEngine(server, screens);
            engine.start();
            for (String step : StartEngine.split(System.getProperty("steps"))) {
                try {
                    engine.run(step);
                } catch (Throwable e) {
                    failed = step + ": " + e;
                    System.out.println("  step failed: " + failed + " (the steps after it are skipped)");
                    // StartEngine reports its own step errors as argument or state exceptions, so
                    // only their message is printed; any other throwable also gets a stack trace.
                    if (!(e instanceof IllegalStateException || e instanceof IllegalArgumentException)) e.printStackTrace(System.out);
                    break;
                }
            }
            // The \A delimiter makes next() return the whole response as one token.
            String log = new Scanner(new URL(server.baseUrl() + "/standin/log").openStream(), "UTF-8").useDelimiter("\\A").next();
            System.out.println("== the stand-in kept: " + new JSONObject(log).get("counts"));
            StringBuilder cls = new StringBuilder();
            for (JSONObject item : server.kept("cls")) cls.append(' ').append(item.getJSONObject("contents").optString("event"));
            System.out.println("   CLS events:" + cls);
        } finally {
            server.close();
        }
        // Step failures are caught rather than thrown so the summary above still prints; this
        // turns a recorded failure into the test's failure.
        assertNull("a step failed", failed);
    }
}
