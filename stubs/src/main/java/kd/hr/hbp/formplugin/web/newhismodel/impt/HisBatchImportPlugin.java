/*
 * Stand-in for the platform's history-model batch import: saves with the operation that
 * getImportSaveOpNum names.
 */
package kd.hr.hbp.formplugin.web.newhismodel.impt;

import kd.bos.form.impt.ImportDataSaveNew;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.form.plugin.impt.BatchImportPlugin;

public class HisBatchImportPlugin extends BatchImportPlugin {
    /** The save operation; null keeps the default save. */
    protected String getImportSaveOpNum() {
        return null;
    }

    @Override
    public AbstractOperateWebApi getSaveWebApi() {
        ImportDataSaveNew saveApi = (ImportDataSaveNew) super.getSaveWebApi();
        saveApi.setOperationKey(getImportSaveOpNum());
        return saveApi;
    }
}
