/*
 * Tests the template batch import plug-in against one stored enabled template, B100 named 批量经理 in
 * ORG1. New imports are expected to drop rows that repeat a number among the rows or in storage,
 * or reuse an enabled name, and to turn name-imported grade references into text fields. Update
 * imports check that a name belongs to the row's own template, that the creating org is unchanged
 * and that names hold no separators; rejected rows are logged by row index and removed.
 */
package kd.hrmp.hbpm.formplugin.web.impt;

import static kd.hrmp.hbpm.formplugin.web.impt.ImportRows.numbers;
import static kd.hrmp.hbpm.formplugin.web.impt.ImportRows.rows;
import static kd.hrmp.hbpm.formplugin.web.impt.ImportRows.started;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class PositionTplImportPluginTest {
    /**
     * Every row here uses the same three template columns.
     */
    private static final List<String> COLS = List.of("number", "name", "org");

    @BeforeAll
    static void storeTemplates() {
        new HRBaseServiceHelper("hbpm_positiontpl").save(new DynamicObject[]{
                new DynamicObject(JSON.parseObject("{number:'B100',name:'批量经理',org:{number:'ORG1'},enable:'1'}"))});
    }

    @Test
    void newImportRemovesRepeatedNumbersAndUsedNamesAndRewritesGrades() {
        // Row 3 reuses B100's enabled name; rows 4 and 5 share B3; row 6 repeats the stored B100,
        // so only row 2 survives.
        List<ImportBillData> rows = rows(COLS,
                "{number:'B1',name:{zh_CN:'批量专员'},org:{number:'ORG1'},lowjobgrade:{importprop:'name',name:'G5'},highjobgrade:null}",
                "{number:'B2',name:{zh_CN:'批量经理'},org:{number:'ORG1'}}",
                "{number:'B3',name:{zh_CN:'批量助理'},org:{number:'ORG1'}}",
                "{number:'B3',name:{zh_CN:'批量主管'},org:{number:'ORG1'}}",
                "{number:'B100',name:{zh_CN:'批量顾问'},org:{number:'ORG1'}}");
        ImportLogger logger = new ImportLogger();
        started(new PositionTplImportPlugin(), "new", "trace-tpl-new", new FormView()).beforeSave(rows, logger);

        assertEquals(Map.of(3, List.of("已存在名称相同且可用的岗位类型。"), 4, List.of("编码不能重复;"),
                5, List.of("编码不能重复;"), 6, List.of("编码不能重复;")), logger.getMessages());
        assertEquals(4, logger.getFailed());
        assertEquals(List.of("B1"), numbers(rows));
        JSONObject kept = rows.get(0).getData();
        // lowjobgrade was imported by name, so it becomes lowjobgradetext holding G5; the null
        // highjobgrade still leaves a null text key, and both references are removed.
        assertEquals("G5", kept.get("lowjobgradetext"));
        assertTrue(kept.containsKey("highjobgradetext") && kept.get("highjobgradetext") == null);
        assertFalse(kept.containsKey("lowjobgrade") || kept.containsKey("highjobgrade"));
    }

    @Test
    void updateChecksNameOwnerCreatingOrgAndSeparators() {
        // Row 2 updates B100 with its own name and is kept; row 3 moves B100 to ORG2; row 4 gives
        // B5 B100's name; row 5 has a separator; row 6 has no number and gets the name error too.
        List<ImportBillData> rows = rows(COLS,
                "{number:'B100',name:{zh_CN:'批量经理'},org:{number:'ORG1'},lowjoblevel:{importprop:'number',number:'L1'}}",
                "{number:'B100',name:{zh_CN:'批量经理'},org:{number:'ORG2'}}",
                "{number:'B5',name:{zh_CN:'批量经理'},org:{number:'ORG1'}}",
                "{number:'B6',name:{zh_CN:'批量!专员'},org:{number:'ORG1'}}",
                "{name:{zh_CN:'批量经理'},org:{number:'ORG1'}}");
        ImportLogger logger = new ImportLogger();
        started(new PositionTplImportPlugin(), "override", "trace-tpl-upd", new FormView()).beforeSave(rows, logger);

        assertEquals(Map.of(3, List.of("创建组织不允许修改"), 4, List.of("名称不能与已启用数据重复;"),
                5, List.of("名称不允许有特殊的分隔符“!_/\\”。"), 6, List.of("名称不能与已启用数据重复;")),
                logger.getMessages());
        assertEquals(List.of("B100"), numbers(rows));
        // A level reference imported by number is left as it is, with no text field added.
        assertEquals("L1", rows.get(0).getData().getJSONObject("lowjoblevel").getString("number"));
        assertNull(rows.get(0).getData().get("lowjobleveltext"));
    }

    @Test
    void missingImportTypeValidatesAsUpdate() {
        List<ImportBillData> rows = rows(COLS,
                "{number:'B7',name:{zh_CN:'批量甲'},org:{number:'ORG1'}}",
                "{number:'B7',name:{zh_CN:'批量乙'},org:{number:'ORG1'}}");
        ImportLogger logger = new ImportLogger();
        // With no import type option, the repeated number B7 raises nothing, so the rows are
        // validated as updates, where repeats are allowed.
        started(new PositionTplImportPlugin(), null, "trace-tpl-none", new FormView()).beforeSave(rows, logger);

        assertEquals(0, logger.getFailed());
        assertEquals(2, rows.size());
    }
}
