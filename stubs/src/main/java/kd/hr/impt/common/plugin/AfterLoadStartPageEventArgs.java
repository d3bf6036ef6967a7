/*
 * Stand-in for the HR import framework's AfterLoadStartPageEventArgs.
 */
package kd.hr.impt.common.plugin;

public class AfterLoadStartPageEventArgs {
}
