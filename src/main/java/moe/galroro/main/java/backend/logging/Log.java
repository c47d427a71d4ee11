package moe.galroro.main.java.backend.logging;

/**
 * Log lines go to standard output; errors, with their stack trace, to standard error.
 */
public final class Log {

    private Log() {
    }

    public static void info(String message) {
        System.out.println(message);
    }

    public static void error(String message, Throwable throwable) {
        System.err.println(message);
        throwable.printStackTrace();
    }
}
