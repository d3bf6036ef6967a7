/*
 * Checks position template import rows before they are saved and removes each row that fails,
 * logging the joined errors at the row's start index. One pass groups rows by number, collects
 * numbers and current-language names, and rewrites grade and level fields in place. Enabled
 * templates are then looked up by those names and numbers. A second pass applies different rules
 * for new imports and for updates. Whether the import is new comes from the "importtype" option.
 */
package kd.hrmp.hbpm.formplugin.web.impt;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.domain.repository.position.PositionTplRepository;

import org.apache.commons.collections4.MapUtils;

/**
 * <p>岗位模板录入</p>
 */
public class PositionTplImportPlugin extends BatchImportPlugin {
    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        // Base processing runs first; validation then prunes the list.
        super.beforeSave(billdatas, logger);

        boolean isNewType = isNewType();

        beforeCheck(isNewType, billdatas, logger);
    }

    /**
     * @Description 检查岗位模板数据
     */
    private void beforeCheck(boolean isNewType, List<ImportBillData> billdatas, ImportLogger logger) {
        // Capacities are sized at twice the row count.
        Map<String, List<ImportBillData>> groupByNumberMap = new HashMap<>(billdatas.size() << 1);
        // Names are compared only in the session language, using that entry of each row's
        // multilingual name map.
        String langTag = RequestContext.get().getLang().toString();
        List<String> numberList = new ArrayList<>(billdatas.size() << 1);
        List<String> nameList = new ArrayList<>(billdatas.size() << 1);
        billdatas.forEach(temp -> {
            JSONObject itemData = temp.getData();
            // Rows are grouped by number so that duplicates within the file can be detected later.
            // A null number is grouped under a null key.
            List<ImportBillData> groupByList = groupByNumberMap.get(itemData.getString("number"));
            if (groupByList == null) {
                groupByList = new ArrayList<>(16);
            }
            groupByList.add(temp);
            groupByNumberMap.put(itemData.getString("number"), groupByList);
            numberList.add(itemData.getString("number"));
            Map<String, String> langNameMap = (Map<String, String>) itemData.get("name");
            nameList.add(langNameMap.get(langTag));
            // The grade and level fields are converted before any lookup, and the changes are
            // written into the row data that will be saved.
            handleGradeAndLevelField(itemData, "lowjobgrade");
            handleGradeAndLevelField(itemData, "highjobgrade");
            handleGradeAndLevelField(itemData, "lowjoblevel");
            handleGradeAndLevelField(itemData, "highjoblevel");
        });
        DynamicObject[] queryByNameTplList = PositionTplRepository.getInstance().queryEnablePositionTplByName(nameList);
        DynamicObject[] queryByNumberTplList = PositionTplRepository.getInstance().queryEnablePositionTplByNumber(numberList);
        // Matches are grouped by name and by number so that each row can look up every enabled
        // template that clashes with it.
        Map<String, List<DynamicObject>> repeatNameInDb = Arrays.asList(queryByNameTplList).stream().collect(Collectors.groupingBy(temp -> temp.getString("name")));
        Map<String, List<DynamicObject>> repeatNumberInDb = Arrays.asList(queryByNumberTplList).stream().collect(Collectors.groupingBy(temp -> temp.getString("number")));
        Iterator<ImportBillData> it = billdatas.iterator();
        while (it.hasNext()) {
            ImportBillData billdata = it.next();
            // 数据校验
            JSONObject data = billdata.getData();
            String tempNumber = data.getString("number");
            JSONObject orgJsonObj = data.getJSONObject("org");
            String orgNunmber = orgJsonObj.getString("number");
            List<ImportBillData> groupByList = groupByNumberMap.get(tempNumber);
            StringBuilder errorMsg = new StringBuilder();
            boolean validateResult = true;
            if (isNewType) {
                // In a new import, a number appearing twice in the file rejects both rows, as does
                // a number already used by an enabled template. For example, two rows numbered "A"
                // form a group of size 2, so both fail.
                if (groupByList.size() > 1 || repeatNumberInDb.get(tempNumber) != null) {
                    errorMsg.append(ResManager.loadKDString("编码不能重复;", "PositionTplImportPlugin_0",
                            "hrmp-hbpm-formplugin", new Object[0]));
                    validateResult = false;
                }
            }
            Map<String, String> tempNameMap = (Map<String, String>) data.get("name");
            String tempName = tempNameMap.get(langTag);
            // A new import rejects any name that an enabled template already uses.
            if (isNewType && repeatNameInDb.get(tempName) != null) {
                errorMsg.append(ResManager.loadKDString("已存在名称相同且可用的岗位类型。", "PositionTplImportPlugin_1",
                        "hrmp-hbpm-formplugin", new Object[0]));
                validateResult = false;
            }
            if (!isNewType && repeatNameInDb.get(tempName) != null) {
                List<DynamicObject> dynamicObjects = repeatNameInDb.get(tempName);
                // An update fails on its name only when the name belongs to a template with a
                // different number. Keeping its own name therefore passes.
                boolean present = dynamicObjects.stream().filter(temp -> !HRStringUtils.equals(tempNumber, temp.getString("number"))).findFirst().isPresent();
                if (present) {
                    errorMsg.append(ResManager.loadKDString("名称不能与已启用数据重复;", "PositionTplImportPlugin_2",
                            "hrmp-hbpm-formplugin", new Object[0]));
                    validateResult = false;
                }
            }
            // 名称不能有特殊的分隔符"!_/\"
            if (!validateSepecialString(tempName)) {
                errorMsg.append(ResManager.loadKDString("名称不允许有特殊的分隔符“%s”。", "PositionTplImportPlugin_3",
                        "hrmp-hbpm-formplugin", new Object[]{"!_/\\"}));
                validateResult = false;
            }
            if (!isNewType) {
                // 不能修改创建组织
                List<DynamicObject> dynamicObjects = repeatNumberInDb.get(tempNumber);
                // For an update, every enabled template with this number must have the same
                // creating org number as the row.
                if (dynamicObjects != null) {
                    boolean present = dynamicObjects.stream().filter(temp -> !temp.getString("org.number").equals(orgNunmber)).findFirst().isPresent();
                    if (present) {
                        errorMsg.append(ResManager.loadKDString("创建组织不允许修改", "PositionTplImportPlugin_4", "hrmp-hbpm-formplugin",
                                new Object[0]));
                        validateResult = false;
                    }
                }
            }
            // All of a row's errors are appended into one message, so one log entry carries them
            // all.
            if (!validateResult) {
                logger.log(billdata.getStartIndex(), errorMsg.toString());
                logger.fail();
                it.remove();
            }
        }
    }

    /**
     * @Description 处理任职资格字段
     */
    private void handleGradeAndLevelField(JSONObject data, String field) {
        // An absent field is left as it is.
        if (!data.containsKey(field)) {
            return;
        }
        JSONObject importField = data.getJSONObject(field);
        // An explicit null removes the reference and sets the "<field>text" key to null.
        if (importField == null) {
            data.remove(field);
            data.put(field + "text", null);
            return;
        }
        String importprop = importField.getString("importprop");
        // Only values imported by name are converted; any other import property keeps the
        // reference field.
        if (!HRStringUtils.equals(importprop, "name")) {
            return;
        }
        // For example, {"importprop":"name","name":"G3"} under lowjobgrade becomes lowjobgradetext
        // = "G3", and lowjobgrade is removed.
        String value = importField.getString(importprop);
        data.remove(field);
        data.put(field + "text", value);
    }

    /**
     * @Description 名称是否不含特殊分隔符
     */
    private boolean validateSepecialString(String name) {
        // A null name counts as valid.
        if (name == null) {
            return true;
        }
        if (!name.contains("!") && !name.contains("_") && !name.contains("\\") && !name.contains("/")) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the option value is exactly "new". An empty option map or a blank
     * value gives false, and the import is then validated as an update.
     */
    private boolean isNewType() {
        Map<String, Object> option = this.ctx.getOption();
        if (MapUtils.isEmpty(option)) {
            return false;
        } else {
            Object importtype = option.get("importtype");
            return StringUtils.isBlank(importtype) ? false : StringUtils.equals("new", importtype.toString());
        }
    }
}
