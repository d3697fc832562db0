/*
 * Stand-in for the host platform's logger: prints each line with its level and logger name,
 * info to standard output, warnings and errors to standard error.
 */
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String msg) {
        System.out.println("INFO  " + name + " - " + msg);
    }

    /**
     * Each "{}" in msg takes the next argument.
     */
    public void warn(String msg, Object... args) {
        for (Object arg : args) {
            msg = msg.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        System.err.println("WARN  " + name + " - " + msg);
    }

    public void error(Throwable e) {
        error(String.valueOf(e), e);
    }

    public void error(String msg, Throwable e) {
        System.err.println("ERROR " + name + " - " + msg);
        e.printStackTrace();
    }
}
