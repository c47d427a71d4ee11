/*
 * Checks FileManager's queued scan only through the lines it logs, by capturing System.out while
 * the scan runs and polling the captured text.
 */
package moe.galroro.main.java.backend.filesystem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import moe.galroro.main.java.TestTitles;

class FileManagerTest {

    @BeforeAll
    static void loadTitles() throws Exception {
        TestTitles.load();
    }

    @Test
    void scansQueuedFilesAndLogsWhatTheyMatched() throws Exception {
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Log.info prints through System.out, so swapping the stream captures the scan's lines,
        // and autoflush lets the poll see them at once.
        System.setOut(new PrintStream(logged, true, "UTF-8"));
        try {
            // One name is expected to match an episode and the other to match nothing.
            FileManager.INSTANCE.addFileToScan(new File("videos/Cowboy Bebop - 05.mkv"));
            FileManager.INSTANCE.addFileToScan(new File("videos/Cowboy Bebop - NCED.mkv"));
            FileManager.INSTANCE.startScan();
            // Polls every 50 ms for up to 20 seconds for the NCED line, then checks both lines
            // whether or not it arrived.
            long end = System.currentTimeMillis() + 20000;
            while (!logged.toString("UTF-8").contains("Cowboy Bebop - NCED.mkv - matched nothing") && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        } finally {
            // Restoring the stream in finally keeps later output visible even if the wait throws.
            System.setOut(out);
        }
        String lines = logged.toString("UTF-8");
        // The whole capture is the failure message, so a failure shows everything the scan wrote.
        assertTrue(lines.contains("Cowboy Bebop - 05.mkv - matched Cowboy Bebop episodes [5]"), lines);
        assertTrue(lines.contains("Cowboy Bebop - NCED.mkv - matched nothing"), lines);
    }
}
