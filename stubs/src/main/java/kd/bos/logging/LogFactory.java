// Stand-in for the host platform's API: loggers; they write to standard error.
package kd.bos.logging;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        String name = clazz.getSimpleName();
        return new Log() {
            @Override
            public void info(String message) {
                System.err.println("INFO " + name + " " + message);
            }

            @Override
            public void error(String message) {
                System.err.println("ERROR " + name + " " + message);
            }

            @Override
            public void error(String message, Throwable throwable) {
                // Prints only the throwable's string form, not the stack trace the platform logs.
                System.err.println("ERROR " + name + " " + message + ": " + throwable);
            }
        };
    }
}
