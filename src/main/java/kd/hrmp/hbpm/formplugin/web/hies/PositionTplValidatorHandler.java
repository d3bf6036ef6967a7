/*
 * Checks imported position-template rows before they are saved. A first pass groups rows by
 * number, collects numbers and names, and rewrites the grade and level fields into text fields in
 * place. One query each then finds enabled templates by those names and by those numbers. A second
 * pass checks every row against the query results and the batch groups. A row whose number matches
 * no enabled template counts as new. Problems are written to the ImportLog as per-row messages,
 * and no row is removed here.
 */
package kd.hrmp.hbpm.formplugin.web.hies;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.hrmp.hbpm.business.domain.repository.position.PositionTplRepository;

/**
 * 岗位信息导入-自定义校验器
 */
public class PositionTplValidatorHandler extends AbstractValidateHandler {
    private static final Log LOGGER = LogFactory.getLog(PositionTplValidatorHandler.class);
    private String importType;
    /**
     * Keeps the import type passed in by the plugin when it registers this validator.
     */
    public PositionTplValidatorHandler(String importtype) {
        this.importType = importtype;
    }

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return null;
    }

    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        // A null or empty batch returns at once, with nothing queried and nothing logged.
        if (CollectionUtils.isEmpty(billDataList)) {
            return;
        }

        // 按编码分组
        Map<String, List<ImportBillData>> groupByNumberMap = new HashMap<>(billDataList.size()<<1);
        // The current request language is the key used to read the multilingual name object of
        // each row.
        String langTag = RequestContext.get().getLang().toString();
        List<String> numberList = new ArrayList<>(billDataList.size()<<1);
        List<String> nameList = new ArrayList<>(billDataList.size()<<1);
        // Every row is read through the main entity id of the first row, so all rows are expected
        // to share that entity.
        String entityId = billDataList.get(0).getMainEntityId();
        for (ImportBillData data : billDataList) {
            JSONObject sourceData = (JSONObject) data.getData().get(entityId);
            // Rows with the same number end up in one list, so the list size later shows
            // duplicates inside the batch.
            List<ImportBillData> groupByList = groupByNumberMap.get(sourceData.getString("number"));
            if (groupByList == null) {
                groupByList = new ArrayList<>(16);
            }
            groupByList.add(data);
            groupByNumberMap.put(sourceData.getString("number"), groupByList);
            // Numbers go into the list even when repeated; the list only feeds the database query.
            numberList.add(sourceData.getString("number"));
            JSONObject name = (JSONObject) sourceData.get("name");
            // Rows with a missing or empty name object add no name to the query and skip all name
            // checks later.
            if (name != null && !name.isEmpty()) {
                nameList.add(name.getString(langTag));
            }

            // These calls change the row's own JSON, so the text fields they write stay in the
            // imported data after validation.
            handleGradeAndLevelField(sourceData, "lowjobgrade");
            handleGradeAndLevelField(sourceData, "highjobgrade");
            handleGradeAndLevelField(sourceData, "lowjoblevel");
            handleGradeAndLevelField(sourceData, "highjoblevel");

        }

        // Names and numbers are each queried once for the whole batch rather than per row.
        DynamicObject[] queryByNameTplList = PositionTplRepository.getInstance().queryEnablePositionTplByName(nameList);
        DynamicObject[] queryByNumberTplList = PositionTplRepository.getInstance().queryEnablePositionTplByNumber(numberList);
        // Several enabled templates can share a name, so each name maps to a list.
        Map<String, List<DynamicObject>> repeatNameInDb = Arrays.stream(queryByNameTplList).collect(Collectors.groupingBy(temp -> temp.getString("name")));
        Map<String, List<DynamicObject>> repeatNumberInDb = Arrays.stream(queryByNumberTplList).collect(Collectors.groupingBy(temp -> temp.getString("number")));

        String numberRepeatErrMsg = ResManager.loadKDString("编码不能重复;", "", "");
        String nameRepeatErrMsg = ResManager.loadKDString("名称不能与已启用数据重复;", "", "");
        String nameErrMsg = ResManager.loadKDString("名称不允许有特殊的分隔符（!_/\\），请修改。", "", "");
        String nameEnableRepeatErrMsg = ResManager.loadKDString("名称不能与已启用数据重复;", "", "");
        String orgModifyErrMsg = ResManager.loadKDString("创建组织不允许修改", "", "");

        // The second pass can only run after both queries and the grouping map are complete.
        for (ImportBillData data : billDataList) {
            JSONObject sourceData = (JSONObject) data.getData().get(entityId);
            String tempNumber = sourceData.getString("number");
            JSONObject orgJsonObj = sourceData.getJSONObject("org");
            // Each row must carry an org object, because its number is read without a null check.
            String orgNumber = orgJsonObj.getString("number");

            // For example, if number P001 matches no enabled template, the row is new; if one
            // exists, the row updates it.
            boolean isNewType = (null == repeatNumberInDb.get(tempNumber));
            List<ImportBillData> groupByList = groupByNumberMap.get(tempNumber);

            // For a new row repeated in the batch, every copy is flagged: two rows numbered P001
            // both get the message.
            if (isNewType && (groupByList.size() > 1 || repeatNumberInDb.get(tempNumber) != null)) {
                importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), numberRepeatErrMsg);
            }

            JSONObject name = (JSONObject) sourceData.get("name");

            if (name != null && !name.isEmpty()) {
                String tempName = name.getString(langTag);
                    // A new row clashes with any enabled template of the same name.
                    if (isNewType && repeatNameInDb.get(tempName) != null) {
                        importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), nameRepeatErrMsg);
                    } else if (!isNewType && repeatNameInDb.get(tempName) != null) {
                        List<DynamicObject> dynamicObjects = repeatNameInDb.get(tempName);
                        // 名称查数据库了，看看数据库中是否存在
                        boolean present = dynamicObjects.stream().anyMatch(temp -> !tempNumber.equals(temp.getString("number")));
                        if (present) importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), nameEnableRepeatErrMsg);
                    }
                // 名称特殊的分隔符
                if (!validateSepecialString(tempName)) {
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), nameErrMsg);
                }
            }

            if (!isNewType) {
                // 创建组织不能修改
                List<DynamicObject> dynamicObjects = repeatNumberInDb.get(tempNumber);
                if (dynamicObjects == null) {
                    return;
                }
                // A row that updates a template must keep its org: any stored match whose org
                // number differs flags the row.
                boolean present = dynamicObjects.stream().anyMatch(temp -> !temp.getString("org.number").equals(orgNumber));
                if (present) {
                    importLog.writeRowLog(data.getSheetName(), data.getStartIndex(), data.getEndIndex(), orgModifyErrMsg);
                }
            }
        }

    }

    /**
     * A missing key is left alone. An explicit null removes the field and sets fieldtext to null.
     * An object whose name is empty is left as it is. Otherwise the field is replaced by its name,
     * so lowjobgrade {"name":"G5"} becomes lowjobgradetext "G5".
     */
    private void handleGradeAndLevelField(JSONObject data, String field) {
        if (!data.containsKey(field)) {
            return;
        }
        // 字段为空时，同时把对应的文本字段置为null
        JSONObject importField = data.getJSONObject(field);
        if (importField == null) {
            data.remove(field);
            data.put(field + "text", null);
            return;
        }
        // 字段非空时，用其名称写入对应的文本字段
        String value = importField.getString("name");
        if (HRStringUtils.isEmpty(value)) {
            return;
        }
        data.remove(field);
        data.put(field + "text", value);
    }

    /**
     * 验证特殊的分隔符
     */
    private boolean validateSepecialString(String name) {
        // A null name passes this check.
        if (name == null) {
            return true;
        }
        // A name passes only if it contains none of !, _, \ or /, so "A/B" fails and "A-B" passes.
        return !name.contains("!") && !name.contains("_") && !name.contains("\\") && !name.contains("/");
    }
}
