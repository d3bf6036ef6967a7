/*
 * Stand-in for the HR import framework's BeforeQueryRefBdEventArgs.
 */
package kd.hr.impt.common.plugin;

public class BeforeQueryRefBdEventArgs {
}
