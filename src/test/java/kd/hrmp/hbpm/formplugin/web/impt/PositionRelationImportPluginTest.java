/*
 * Tests the collaboration-relation import plug-in: once started as an update it hides and disables
 * the import-type controls, and beforeSave drops each row without relation entries, logging it and
 * counting a failure, and strips entry ids from the rows it keeps. A second test uses a template
 * without the entry column, where every row is rejected.
 */
package kd.hrmp.hbpm.formplugin.web.impt;

import static kd.hrmp.hbpm.formplugin.web.impt.ImportRows.numbers;
import static kd.hrmp.hbpm.formplugin.web.impt.ImportRows.rows;
import static kd.hrmp.hbpm.formplugin.web.impt.ImportRows.started;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.impt.ImportDataSaveNew;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.mvc.form.FormView;

class PositionRelationImportPluginTest {
    private static final String NO_ENTRY_ROWS = "未检测到分录行数据，请检查。";

    @Test
    void hidesUpdateControlsRejectsRowsWithoutEntriesAndStripsEntryIds() {
        FormView view = new FormView();
        PositionRelationImportPlugin plugin = started(new PositionRelationImportPlugin(), "override", "trace-rel", view);
        // Both radio fields are expected hidden, and with keyfields disabled, so they cannot be
        // changed on the form.
        assertEquals(Map.of("radiofield", false, "radiofield2", false), view.getVisible());
        assertEquals(Map.of("radiofield", false, "radiofield2", false, "keyfields", false), view.getEnable());

        // P1 has one entry, P2 an empty entry array and P3 no entryentity at all; both of the
        // latter count as having no entries, logged at rows 3 and 4.
        List<ImportBillData> rows = rows(List.of("number", "entryentity"),
                "{number:'P1',entryentity:[{id:11,relposition:{number:'P2'}}]}",
                "{number:'P2',entryentity:[]}",
                "{number:'P3'}");
        ImportLogger logger = new ImportLogger();
        plugin.beforeSave(rows, logger);

        assertEquals(Map.of(3, List.of(NO_ENTRY_ROWS), 4, List.of(NO_ENTRY_ROWS)), logger.getMessages());
        assertEquals(2, logger.getFailed());
        assertEquals(List.of("P1"), numbers(rows));
        // The kept entry loses its id and keeps only the related position reference.
        assertEquals("{\"relposition\":{\"number\":\"P2\"}}", rows.get(0).getData().getJSONArray("entryentity").getString(0));
        // Saves are expected to run the relationimportsave operation.
        assertEquals("relationimportsave", ((ImportDataSaveNew) plugin.getSaveWebApi()).getOperationKey());
    }

    @Test
    void templateWithoutEntriesRejectsEveryRow() {
        List<ImportBillData> rows = rows(List.of("number"), "{number:'P1'}", "{number:'P2',entryentity:[{id:1}]}");
        ImportLogger logger = new ImportLogger();
        started(new PositionRelationImportPlugin(), "override", "trace-rel-tpl", new FormView()).beforeSave(rows, logger);

        String tplMsg = "检测到模板中不包含协作关系分录，请使用“岗位协作关系更新导入模板”。";
        // Row 2 gets both messages joined by a full-width semicolon, since it also lacks entries;
        // row 3 has an entry but still fails the template check.
        assertEquals(Map.of(2, List.of(tplMsg + "；" + NO_ENTRY_ROWS), 3, List.of(tplMsg)), logger.getMessages());
        assertTrue(rows.isEmpty());
    }
}
