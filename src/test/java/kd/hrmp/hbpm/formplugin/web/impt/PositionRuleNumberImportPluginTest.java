/*
 * Tests the rule-numbered position import plug-in and its save web API. In update imports it
 * rejects rows with a template field or relation entries and caches, per trace id, the fields each
 * kept row sets and the column display names; in new imports it fills numbers into rows without
 * one and caches them. The save tests hand bill outcomes to the save API and check that only the
 * generic no-message error is removed and that bill counted as saved.
 */
package kd.hrmp.hbpm.formplugin.web.impt;

import static kd.hrmp.hbpm.formplugin.web.impt.ImportRows.numbers;
import static kd.hrmp.hbpm.formplugin.web.impt.ImportRows.rows;
import static kd.hrmp.hbpm.formplugin.web.impt.ImportRows.started;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.impt.ImportDataSaveNew;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.common.cache.HRAppCache;

class PositionRuleNumberImportPluginTest {
    private static final String GENERIC_MSG = "数据未保存成功，并且没有返回错误信息，请联系管理员排查业务插件。";

    /**
     * Each key is a fixed prefix plus the trace id given to started, so each test checks its own
     * keys.
     */
    private final Map<String, Object> cache = HRAppCache.get("hbpm").entries();

    @Test
    void overrideRejectsTemplateFieldRowsAndCachesFieldsOfTheRest() {
        List<ImportBillData> rows = rows(List.of("number", "name", "positiontpl"),
                "{number:'P1',name:{zh_CN:'岗位一'}}",
                "{number:'P2',name:{zh_CN:'岗位二'},positiontpl:{number:'T1'}}");
        ImportLogger logger = new ImportLogger();
        started(new PositionRuleNumberImportPlugin(), "override", "trace-rule-upd", new FormView()).beforeSave(rows, logger);

        assertEquals(Map.of(3, List.of("岗位“更新导入”时不可维护岗位模板字段，请修改。")), logger.getMessages());
        assertEquals(1, logger.getFailed());
        assertEquals(List.of("P1"), numbers(rows));
        // The field cache maps each kept row's number to the keys present in its data; the names
        // cache holds every template column, including positiontpl, whose row was dropped.
        assertEquals(Map.of("P1", List.of("number", "name")), cache.get("IMPORT_UPD_NUMBER_FIELDStrace-rule-upd"));
        assertEquals(Map.of("number", "number名", "name", "name名", "positiontpl", "positiontpl名"),
                cache.get("IMPORT_UPD_FIELDS_NAMEtrace-rule-upd"));
    }

    @Test
    void overrideWithRelationEntriesRejectsEveryRow() {
        // An entryentity key on any row, even an empty one, rejects the whole batch: P2 has none
        // yet fails too, and no field cache is written.
        List<ImportBillData> rows = rows(List.of("number"), "{number:'P1',entryentity:[]}", "{number:'P2'}");
        ImportLogger logger = new ImportLogger();
        started(new PositionRuleNumberImportPlugin(), "override", "trace-rule-entry", new FormView()).beforeSave(rows, logger);

        assertEquals(2, logger.getFailed());
        assertEquals(List.of("检测到模板中含有协作关系分录，更新协作关系请使用“协作关系导入”功能。"), logger.getMessages().get(3));
        assertTrue(rows.isEmpty());
        assertFalse(cache.containsKey("IMPORT_UPD_NUMBER_FIELDStrace-rule-entry"));
    }

    @Test
    void newImportNumbersOnlyRowsWithoutNumber() {
        List<ImportBillData> rows = rows(List.of("number", "positiontpl"),
                "{name:{zh_CN:'岗位一'},positiontpl:{number:'T1'}}", "{number:'',name:{zh_CN:'岗位二'}}", "{number:'P9'}");
        ImportLogger logger = new ImportLogger();
        started(new PositionRuleNumberImportPlugin(), "new", "trace-rule-new", new FormView()).beforeSave(rows, logger);

        List<String> numbers = numbers(rows);
        assertEquals(3, rows.size());
        assertEquals("P9", numbers.get(2));
        // Each generated number maps to the same value as a Long, so generated numbers are
        // expected to be numeric strings.
        Map<?, ?> generated = (Map<?, ?>) cache.get("IMPORT_NEW_GENERATE_NUMBERStrace-rule-new");
        assertEquals(2, generated.size());
        assertEquals(Long.valueOf(numbers.get(0)), generated.get(numbers.get(0)));
        assertEquals(Long.valueOf(numbers.get(1)), generated.get(numbers.get(1)));
    }

    @Test
    void saveStripsTheGenericErrorAndMarksTheResultSuccessful() {
        ImportDataSaveNew saveApi = (ImportDataSaveNew) new PositionRuleNumberImportPlugin().getSaveWebApi();
        // The failed bill with no errors gets the generic error added by addBill; the plug-in's
        // save API is expected to drop it and mark that bill and the whole result successful.
        saveApi.addBill(false, List.of(), null);
        saveApi.addBill(true, List.of(), null);
        ApiResult result = saveApi.execute();

        assertTrue(result.getSuccess());
        assertEquals("success", result.getErrorCode());
        Map<?, ?> entry = ((List<Map<?, ?>>) result.getData()).get(0);
        assertEquals(List.of(), entry.get("data"));
        assertEquals(Boolean.TRUE, entry.get("success"));
    }

    @Test
    void saveKeepsErrorsThatDifferInMessageCodeOrLevelAndBillsWithConvertResult() {
        ImportDataSaveNew saveApi = new PositionImportDataSaveNew();
        // Each of the first three bills differs from the generic error in exactly one of message,
        // code or level, so its error is kept; the fourth has no errors but a convert result, and
        // stays failed.
        saveApi.addBill(false, List.of(new OperateErrorInfo("其他错误", "ErrorOpFailInfos", ErrorLevel.Error)), null);
        saveApi.addBill(false, List.of(new OperateErrorInfo(GENERIC_MSG, "OtherCode", ErrorLevel.Error)), null);
        saveApi.addBill(false, List.of(new OperateErrorInfo(GENERIC_MSG, "ErrorOpFailInfos", null)), null);
        saveApi.addBill(false, List.of(), "converted");
        ApiResult result = saveApi.execute();

        assertFalse(result.getSuccess());
        List<Map<?, ?>> entries = (List<Map<?, ?>>) result.getData();
        // Only the first three bills are checked for their one kept error.
        for (int i = 0; i < 3; i++) {
            assertEquals(1, ((List<?>) entries.get(i).get("data")).size());
        }
        assertEquals(Boolean.FALSE, entries.get(3).get("success"));
    }
}
