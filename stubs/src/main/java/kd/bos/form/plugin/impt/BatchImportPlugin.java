/*
 * Stand-in for the platform's BatchImportPlugin: keeps the import context and saves through
 * ImportDataSaveNew.
 */
package kd.bos.form.plugin.impt;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.impt.ImportDataSaveNew;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;

public class BatchImportPlugin {
    protected ImportContext ctx;

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }

    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        this.ctx = ctx;
        return this;
    }

    public AbstractOperateWebApi getSaveWebApi() {
        return new ImportDataSaveNew();
    }
}
