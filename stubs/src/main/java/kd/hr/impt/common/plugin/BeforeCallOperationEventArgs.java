/*
 * Stand-in for the HR import framework's BeforeCallOperationEventArgs.
 */
package kd.hr.impt.common.plugin;

public class BeforeCallOperationEventArgs {
}
