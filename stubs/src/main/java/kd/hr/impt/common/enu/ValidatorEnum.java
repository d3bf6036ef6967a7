/*
 * Stand-in for the HR import framework's ValidatorEnum.
 */
package kd.hr.impt.common.enu;

public enum ValidatorEnum {
    CUSTOM_VALIDATOR
}
