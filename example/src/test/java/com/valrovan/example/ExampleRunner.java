package com.valrovan.example;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
        StandInServer server = StandInServer.start(Integer.getInteger("standin.port", 18080));
        List<String> failed = new ArrayList<>();
        try {
            File screens = new File("target/screens");
            File[] old = screens.listFiles();
            for (File f : old == null ? new File[0] : old) f.delete();
            StartEngine engine = new StartEngine(server, screens);
            engine.start();
            for (String step : StartEngine.split(System.getProperty("steps"))) {
                try {
                    engine.run(step);
                } catch (Throwable e) {
                    failed.add(step);
                    System.out.println("  step failed: " + step + ": " + e);
                    e.printStackTrace(System.out);
                }
            }
        } finally {
            server.close();
        }
        assertEquals("failed steps", new ArrayList<String>(), failed);
    }
}
