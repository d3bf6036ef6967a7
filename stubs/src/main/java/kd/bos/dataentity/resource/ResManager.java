/*
 * Stand-in for the platform's ResManager: returns the given text, with %s filled from args.
 */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String id, String module) {
        return text;
    }

    public static String loadKDString(String text, String id, String module, Object[] args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
