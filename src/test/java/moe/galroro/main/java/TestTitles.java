package moe.galroro.main.java;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.h2.tools.RunScript;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Loads the sample titles in stubs/ into the tests' own database (Surefire runs under target/),
 * before the first use of H2Manager and the parsers, which read the titles once.
 */
public final class TestTitles {

    private TestTitles() {
    }

    public static void load() throws SQLException {
        RunScript.execute("jdbc:h2:./database/zenbu", "sa", "", System.getProperty("basedir") + "/stubs/titles.sql", StandardCharsets.UTF_8, false);
    }

    /**
     * Waits until the thread has handed every name of its batch to the pool and waits on the
     * latch, or has ended.
     */
    public static void waitForLatch(Thread batch) {
        while (batch.isAlive() && Arrays.stream(batch.getStackTrace()).noneMatch(frame ->
                frame.getClassName().equals(CountDownLatch.class.getName()) && frame.getMethodName().equals("await"))) {
            Thread.onSpinWait();
        }
    }

    /**
     * Runs the batch on its own thread, checks that isScanning holds while the batch waits on its
     * latch, and returns the batch's result.
     */
    public static <T> T runWhileScanning(Supplier<T> batch, BooleanSupplier isScanning) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        Thread thread = new Thread(() -> result.set(batch.get()));
        thread.start();
        waitForLatch(thread);
        boolean scanning = isScanning.getAsBoolean();
        thread.join();
        assertTrue(scanning);
        return result.get();
    }
}
