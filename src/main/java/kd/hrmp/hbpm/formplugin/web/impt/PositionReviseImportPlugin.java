/*
 * Batch import for position revisions. Before save it checks the import options, the template and
 * each row. The import type must be override, and the template must not contain the relation
 * entries or the position template field. Each row's effective date must parse as yyyy-MM-dd and
 * must not be later than now. Template-level problems reject every row; row problems reject only
 * that row. A rejected row is logged, counted as failed and removed, and the rows left go to the
 * parent save unchanged. setContext hides and disables the same import controls as the relation
 * import, and saving uses reviseimportsave.
 */
package kd.hrmp.hbpm.formplugin.web.impt;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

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
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.newhismodel.impt.HisBatchImportPlugin;

/**
 * 岗位修订导入
 */
public class PositionReviseImportPlugin extends HisBatchImportPlugin {

    private static final Log LOG = LogFactory.getLog(PositionReviseImportPlugin.class);

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        // The import type comes from the context options and is compared with override below.
        String importType = (String) this.ctx.getOption().get("importtype");
        // Checks run before the parent save so rejected rows are removed first; an emptied batch
        // skips the parent.
        this.beforeCheck(importType, billdatas, logger);
        if (CollectionUtils.isEmpty(billdatas)) {
            return;
        }
        super.beforeSave(billdatas, logger);
    }


    private void beforeCheck(String importType, List<ImportBillData> billdatas, ImportLogger logger) {
        StringBuilder msg = new StringBuilder();
        //检查导入方式，修订导入只能使用导入已有数据
        if (!HRStringUtils.equals(importType, "override")) {
            appendMsg(msg, ResManager.loadKDString("只能选择“更新已有数据”。", "PositionReviseImportPlugin_0", "hrmp-hbpm-formplugin"));
        }
        //判断模板是否包含岗位协作关系分录
        if (billdatas.get(0).getData().containsKey("entryentity")) {
            appendMsg(msg, ResManager.loadKDString("检测到模板中含有协作关系分录，更新协作关系请使用“协作关系导入”功能。", "PositionReviseImportPlugin_1", "hrmp-hbpm-formplugin"));
        }
        //判断时候包含岗位模板字段
        if (billdatas.get(0).getData().containsKey("positiontpl")) {
            appendMsg(msg, ResManager.loadKDString("修订导入时不可维护岗位模板字段。", "PositionReviseImportPlugin_2", "hrmp-hbpm-formplugin"));
        }
        //校验生效日期不能晚于当前日期，否则提示
        Iterator<ImportBillData> it = billdatas.iterator();
        // The current time is read once, so all rows are compared against the same moment.
        Date now = HRDateTimeUtils.getNowDate();
        while (it.hasNext()) {
            ImportBillData billdata = it.next();
            JSONObject data = billdata.getData();
            // 每行在模板级提示之上单独累积本行提示
            StringBuilder rowMsg = new StringBuilder(msg);
            Date bsed = null;
            try{
                // A date that fails to parse adds a format message, and bsed stays null so the
                // later check is skipped.
                bsed = HRDateTimeUtils.parseDate(data.getString("bsed"), "yyyy-MM-dd");
            } catch (ParseException e) {
                appendMsg(rowMsg, ResManager.loadKDString("“生效日期”格式错误。", "PositionReviseImportPlugin_3", "hrmp-hbpm-formplugin"));
            }
            if (bsed != null) {
                // Only dates strictly after now are rejected; a date equal to now passes.
                if (bsed.after(now)) {
                    appendMsg(rowMsg, ResManager.loadKDString("生效日期应早于或等于当前日期，请修改。", "PositionReviseImportPlugin_4", "hrmp-hbpm-formplugin"));
                }
            }
            // Any message, template-level or from this row, removes the row through the iterator.
            if (rowMsg.toString().length() > 0) {
                logger.log(billdata.getStartIndex(), rowMsg.toString());
                logger.fail();
                it.remove();
            }
        }
    }

    private void appendMsg(StringBuilder msg, String appendMsg) {
        if (msg.toString().length() > 0) {
            msg.append("；");
        }
        msg.append(appendMsg);
    }

    @Override
    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        //隐藏“数据更新导入方式”以及“主键字段”选择栏
        try {
            // Reflection failures are only logged, and the parent setContext runs anyway.
            Field field = ctx.getClass().getDeclaredField("view");
            ReflectionUtils.makeAccessible(field);
            try {
                IFormView view =  (FormView) field.get(ctx);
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
        // Operation number that the parent import uses to save revised rows.
        return "reviseimportsave";
    }
}
