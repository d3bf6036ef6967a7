/*
 * Stand-in for the HR import framework's AfterQueryRefBdEventArgs: the base data records looked up.
 */
package kd.hr.impt.common.plugin;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterQueryRefBdEventArgs {
    private final String baseDataName;
    private final boolean importInvoke;
    private DynamicObject[] datas;

    public AfterQueryRefBdEventArgs(String baseDataName, boolean importInvoke, DynamicObject[] datas) {
        this.baseDataName = baseDataName;
        this.importInvoke = importInvoke;
        this.datas = datas;
    }

    public boolean isImportInvoke() {
        return importInvoke;
    }

    public String getBaseDataName() {
        return baseDataName;
    }

    public DynamicObject[] getDatas() {
        return datas;
    }

    public void setDatas(DynamicObject[] datas) {
        this.datas = datas;
    }
}
