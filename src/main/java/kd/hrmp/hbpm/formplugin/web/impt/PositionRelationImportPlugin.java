/*
 * Batch import of position collaboration relations. Before save, the template must contain the
 * relation entries and every row must have at least one entry row. A rejected row gets a log
 * message, is counted as failed and is removed from the batch. Each kept entry loses its id before
 * the parent save runs. When the import context is set, the update-mode and key-field controls are
 * hidden or disabled through reflection, and saving uses the relationimportsave operation.
 */
package kd.hrmp.hbpm.formplugin.web.impt;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.ReflectionUtils;
import kd.hr.hbp.formplugin.web.newhismodel.impt.HisBatchImportPlugin;

/**
 * 岗位关系导入
 */
public class PositionRelationImportPlugin extends HisBatchImportPlugin {

    private static final Log LOG = LogFactory.getLog(PositionRelationImportPlugin.class);

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        // The check runs first so rejected rows never reach the parent save; if every row was
        // removed, the parent is not called.
        this.beforeCheck(billdatas, logger);
        if (CollectionUtils.isEmpty(billdatas)) {
            return;
        }
        super.beforeSave(billdatas, logger);
    }

    private void beforeCheck(List<ImportBillData> billdatas, ImportLogger logger) {
        StringBuilder msg = new StringBuilder();

        //判断模板是否包含岗位协作关系分录
        if (!billdatas.get(0).getData().containsKey("entryentity")) {
            appendMsg(msg, ResManager.loadKDString("检测到模板中不包含协作关系分录，请使用“岗位协作关系更新导入模板”。", "PositionRelationImportPlugin_0", "hrmp-hbpm-formplugin"));
        }
        // 检查分录数量为0的
        Iterator<ImportBillData> it = billdatas.iterator();
        while (it.hasNext()) {
            ImportBillData billdata = it.next();
            JSONObject data = billdata.getData();
            // 每行在模板级提示之上单独累积本行提示
            StringBuilder rowMsg = new StringBuilder(msg);
            // A missing entry array and an empty one are treated the same.
            if (data.getJSONArray("entryentity") == null || data.getJSONArray("entryentity").size() == 0) {
                appendMsg(rowMsg, ResManager.loadKDString("未检测到分录行数据，请检查。", "PositionRelationImportPlugin_1", "hrmp-hbpm-formplugin"));
            }
            if (rowMsg.toString().length() > 0) {
                logger.log(billdata.getStartIndex(), rowMsg.toString());
                logger.fail();
                // Removal goes through the iterator so the list can shrink during the loop, and
                // continue skips the id removal.
                it.remove();
                continue;
            }
            // Each entry row is handled as a Map, and its id key is removed before saving.
            for (Object entryData : data.getJSONArray("entryentity")) {
                ((Map)entryData).remove("id");
            }
        }
    }

    @Override
    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        //隐藏“数据更新导入方式”以及“主键字段”选择栏
        try {
            // The view is read from the field named view on the context class. Any failure is only
            // logged, and setContext still goes on to the parent.
            Field field = ctx.getClass().getDeclaredField("view");
            ReflectionUtils.makeAccessible(field);
            try {
                IFormView view =  (FormView) field.get(ctx);
                // The two radio fields are hidden, and they are disabled together with keyfields.
                view.setVisible(false, new String[]{"radiofield","radiofield2"});
                view.setEnable(false, new String[]{"radiofield","radiofield2","keyfields"});
            } catch (Exception e){
                LOG.error(e.getMessage());
            }
        } catch (Exception ee) {
            LOG.error(ee.getMessage());
        }
        return super.setContext(rc, ctx, startArgs);
    }

    @Override
    protected String getImportSaveOpNum() {
        return "relationimportsave";
    }

    private void appendMsg(StringBuilder msg, String appendMsg) {
        // Messages are joined with "；" only between them, so A then B gives "A；B".
        if (msg.toString().length() > 0) {
            msg.append("；");
        }
        msg.append(appendMsg);
    }
}
