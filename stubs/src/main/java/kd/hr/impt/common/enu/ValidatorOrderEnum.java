/*
 * Stand-in for the HR import framework's ValidatorOrderEnum (no member is used here).
 */
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
}
