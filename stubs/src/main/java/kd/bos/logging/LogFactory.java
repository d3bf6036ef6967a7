/*
 * Stand-in for the platform's LogFactory: logs to standard error.
 */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> cls) {
        return message -> System.err.println("ERROR " + cls.getName() + ": " + message);
    }
}
