/*
 * Common parent of the position imports numbered by rule: positions are imported through the
 * history-model batch import.
 */
package kd.hrmp.hbpm.formplugin.web.impt;

import kd.hr.hbp.formplugin.web.newhismodel.impt.HisBatchImportPlugin;

/**
 * 岗位信息导入基类
 */
public class PositionBaseImportPlugin extends HisBatchImportPlugin {
}
