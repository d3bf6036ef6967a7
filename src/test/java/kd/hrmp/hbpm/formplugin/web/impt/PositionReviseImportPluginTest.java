/*
 * Tests the revision import plug-in: it allows only update imports, hides the import-type controls
 * as the relation import does, and in beforeSave keeps rows whose effective date bsed parses and
 * is not after today. Rejected rows are logged by row index, counted as failed and removed from
 * the list.
 */
package kd.hrmp.hbpm.formplugin.web.impt;

import static kd.hrmp.hbpm.formplugin.web.impt.ImportRows.numbers;
import static kd.hrmp.hbpm.formplugin.web.impt.ImportRows.rows;
import static kd.hrmp.hbpm.formplugin.web.impt.ImportRows.started;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.impt.ImportDataSaveNew;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.mvc.form.FormView;

class PositionReviseImportPluginTest {
    @Test
    void overrideKeepsRowsEffectiveByTodayAndRejectsBadOrLaterDates() {
        FormView view = new FormView();
        PositionReviseImportPlugin plugin = started(new PositionReviseImportPlugin(), "override", "trace-rev", view);
        assertEquals(Map.of("radiofield", false, "radiofield2", false), view.getVisible());
        assertEquals(Map.of("radiofield", false, "radiofield2", false, "keyfields", false), view.getEnable());

        // P1 is dated today and kept; P2 is tomorrow and fails the date rule at row 3; P3 uses
        // slashes and fails parsing at row 4, while LocalDate prints the dashed form that is
        // accepted.
        List<ImportBillData> rows = rows(List.of("number", "bsed"),
                "{number:'P1',bsed:'" + LocalDate.now() + "'}",
                "{number:'P2',bsed:'" + LocalDate.now().plusDays(1) + "'}",
                "{number:'P3',bsed:'2020/01/01'}");
        ImportLogger logger = new ImportLogger();
        plugin.beforeSave(rows, logger);

        assertEquals(Map.of(3, List.of("生效日期应早于或等于当前日期，请修改。"), 4, List.of("“生效日期”格式错误。")),
                logger.getMessages());
        assertEquals(2, logger.getFailed());
        assertEquals(List.of("P1"), numbers(rows));
        // Saves are expected to run the reviseimportsave operation.
        assertEquals("reviseimportsave", ((ImportDataSaveNew) plugin.getSaveWebApi()).getOperationKey());
    }

    @Test
    void newImportOrTemplateFieldRejectsEveryRow() {
        List<ImportBillData> rows = rows(List.of("number"), "{number:'P1',bsed:'2020-01-01',positiontpl:{number:'T1'}}");
        ImportLogger logger = new ImportLogger();
        started(new PositionReviseImportPlugin(), "new", "trace-rev-new", new FormView()).beforeSave(rows, logger);

        // A new import with a template field gets both messages on its one row, joined by a
        // full-width semicolon, and no row survives.
        assertEquals(Map.of(2, List.of("只能选择“更新已有数据”。；修订导入时不可维护岗位模板字段。")), logger.getMessages());
        assertTrue(rows.isEmpty());
    }
}
