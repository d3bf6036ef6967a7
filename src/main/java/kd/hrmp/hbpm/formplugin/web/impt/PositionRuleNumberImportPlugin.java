/*
 * Runs before position import rows are saved. It first screens the batch by the "importtype"
 * option and drops rejected rows. For "override" imports it caches, under keys that include the
 * request trace id, each row's field names by number and each column's display name. After the
 * base class's own pre-save work, a "new" import gives every row lacking a number a freshly
 * generated id as its number and caches those ids under the same kind of key.
 */
package kd.hrmp.hbpm.formplugin.web.impt;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;

public class PositionRuleNumberImportPlugin extends PositionBaseImportPlugin{
    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        String importType = (String) this.ctx.getOption().get("importtype");
        beforeCheck(importType, billdatas, logger);
        // beforeCheck removes failing rows from the list itself, so the batch may now be empty and
        // the base pre-save step is skipped.
        if (CollectionUtils.isEmpty(billdatas)) {
            return;
        }
        super.beforeSave(billdatas, logger);
        // Numbers are filled only after super.beforeSave and only for new imports; updates keep
        // the numbers they were given.
        if (HRStringUtils.equals(importType, "new")) {
            handelRuleNumber(billdatas, logger);
        }
    }

    private void beforeCheck(String importType, List<ImportBillData> billdatas, ImportLogger logger) {
        // Only the first row's data is inspected for "entryentity", so the whole batch is taken to
        // share one template. When it matches, every row is logged, failed and removed.
        if (HRStringUtils.equals(importType, "override") && billdatas.get(0).getData().containsKey("entryentity")) {
            String msg = ResManager.loadKDString("检测到模板中含有协作关系分录，更新协作关系请使用“协作关系导入”功能。",
                    "PositionRuleNumberImportPlugin_0", "hrmp-hbpm-formplugin", new Object[0]);
            Iterator<ImportBillData> it = billdatas.iterator();
            while (it.hasNext()) {
                ImportBillData billdata = it.next();
                logger.log(billdata.getStartIndex(), msg);
                logger.fail();
                it.remove();
            }
            return;
        }
        if (CollectionUtils.isEmpty(billdatas)) {
            return;
        }
        // The column mapping is read from the first row and used to decide, for all rows, whether
        // the template field exists.
        boolean haveTplField = billdatas.get(0).getEntityMapping().getCols().containsKey("positiontpl");
        Map<String, List<String>> numberToFieldMap = new HashMap<>();
        String msg = ResManager.loadKDString("岗位“更新导入”时不可维护岗位模板字段，请修改。", "PositionRuleNumberImportPlugin_1",
                "hrmp-hbpm-formplugin", new Object[0]);
        Iterator<ImportBillData> it = billdatas.iterator();
        while (it.hasNext()) {
            ImportBillData billdata = it.next();
            JSONObject jsonObject = billdata.getData();
            // The template field is rejected only in update imports, where the row is logged,
            // failed and removed. Rows in other import types pass through untouched.
            if (haveTplField && jsonObject.containsKey("positiontpl") && HRStringUtils.equals(importType, "override")) {
                logger.log(billdata.getStartIndex(), msg);
                logger.fail();
                it.remove();
            } else if (HRStringUtils.equals(importType, "override")) {
                String number = jsonObject.getString("number");
                // If two rows share a number, the later row's field list replaces the earlier one
                // in the map.
                if (StringUtils.isNotBlank(number))
                    numberToFieldMap.put(number, new ArrayList<>(jsonObject.keySet()));
            }
        }
        if (CollectionUtils.isEmpty(billdatas))
            return;
        if (HRStringUtils.equals(importType, "override")) {
            HRAppCache.get("hbpm").put("IMPORT_UPD_NUMBER_FIELDS" + RequestContext.get().getTraceId(), numberToFieldMap);
            Map<String, String> fieldToDisplayNameMap = new HashMap<>();
            billdatas.get(0).getEntityMapping().getCols()
                    .forEach((key, value) -> fieldToDisplayNameMap.put(key, value.getDisplayName()));
            HRAppCache.get("hbpm").put("IMPORT_UPD_FIELDS_NAME" + RequestContext.get().getTraceId(), fieldToDisplayNameMap);
        }
    }

    private void handelRuleNumber(List<ImportBillData> billdatas, ImportLogger logger) {
        // One id is generated per row, even for rows that already have a number. Row i uses
        // ids[i], and ids for numbered rows go unused.
        long[] ids = ORM.create().genLongIds("hbpm_positionhr", billdatas.size());
        Map<String, Long> generateIds = Maps.newHashMapWithExpectedSize(billdatas.size());
        for (int index = 0; index < billdatas.size(); index++) {
            JSONObject data = billdatas.get(index).getData();
            if (!data.containsKey("number") || StringUtils.isEmpty(data.getString("number"))) {
                // For example, if the row at index 2 has an empty number and ids[2] is 5001, its
                // number becomes "5001" and the map gains "5001" -> 5001.
                data.put("number", String.valueOf(ids[index]));
                generateIds.put(String.valueOf(ids[index]), ids[index]);
            }
        }
        // The map is cached even when every row had a number and it is empty.
        HRAppCache.get("hbpm").put("IMPORT_NEW_GENERATE_NUMBERS" + RequestContext.get().getTraceId(), generateIds);
    }


    @Override
    public AbstractOperateWebApi getSaveWebApi() {
        // The parent's result is discarded; only its side effects are kept before returning the
        // new-position save API.
        super.getSaveWebApi();
        return new PositionImportDataSaveNew();
    }

}
