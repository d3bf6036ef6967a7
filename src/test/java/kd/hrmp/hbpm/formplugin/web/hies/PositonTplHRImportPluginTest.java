/*
 * Tests the template import plug-in run by the HR import framework: the validator it registers in
 * beforeInitValidator, and how it filters job grades in afterQueryRefBd. Three templates are
 * stored once for all tests, two enabled and one disabled, all in ORG1. Each validation test
 * builds rows keyed by the entity name, runs the custom validator on them and compares the
 * messages logged per row index with the expected ones.
 */
package kd.hrmp.hbpm.formplugin.web.hies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImptPluginContext;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;

class PositonTplHRImportPluginTest {
    private static final String ENTITY = "hbpm_positiontpl";
    private final PositonTplHRImportPlugin plugin = new PositonTplHRImportPlugin();

    @BeforeAll
    static void storeTemplates() {
        // zh_CN is the key of the multilingual name maps used in the rows below.
        RequestContext.set(new RequestContext("zh_CN", "trace-hies"));
        new HRBaseServiceHelper(ENTITY).save(new DynamicObject[]{
                record("{number:'H100',name:'人事经理',org:{number:'ORG1'},enable:'1'}"),
                record("{number:'H200',name:'人事专员',org:{number:'ORG1'},enable:'1'}"),
                record("{number:'H300',name:'人事助理',org:{number:'ORG1'},enable:'0'}")});
    }

    @Test
    void registeredValidatorLogsRowProblemsAndRewritesGradeFields() {
        BeforeInitValidatorEventArgs args = new BeforeInitValidatorEventArgs(new ImptPluginContext("new", "tpl01"));
        plugin.beforeInitValidator(args);
        // The template number from the plug-in context is expected to reach the validator as the
        // tplNumber parameter.
        assertEquals("tpl01", args.getCustomParams().get("tplNumber"));

        // Row 2 keeps H100's own name but changes its org; row 3 is new but takes H200's enabled
        // name; row 4 has an underscore in its name and shares HN2 with row 5; row 5 takes the
        // disabled template's name, which raises no name error.
        List<ImportBillData> rows = List.of(
                row(2, "{number:'H100',name:{zh_CN:'人事经理'},org:{number:'ORG2'}}"),
                row(3, "{number:'HN1',name:{zh_CN:'人事专员'},org:{number:'ORG1'}}"),
                row(4, "{number:'HN2',name:{zh_CN:'人事_招聘'},org:{number:'ORG1'},lowjobgrade:{name:'G5'},highjoblevel:null}"),
                row(5, "{number:'HN2',name:{zh_CN:'人事助理'},org:{number:'ORG1'}}"));
        ImportLog log = new ImportLog();
        args.getValidator(ValidatorEnum.CUSTOM_VALIDATOR).validate(rows, log);

        // A repeated number is reported on every row that carries it, rows 4 and 5 alike, not only
        // on the later one.
        assertEquals(Map.of(2, List.of("创建组织不允许修改"),
                3, List.of("名称不能与已启用数据重复;"),
                4, List.of("编码不能重复;", "名称不允许有特殊的分隔符（!_/\\），请修改。"),
                5, List.of("编码不能重复;")), log.getRowLogs());
        // rows.get(2) is the row with index 4; its grade and level references are expected to
        // become text fields holding the name, a null reference giving a null text field.
        JSONObject rewritten = (JSONObject) rows.get(2).getData().get(ENTITY);
        assertEquals("G5", rewritten.get("lowjobgradetext"));
        assertFalse(rewritten.containsKey("lowjobgrade") || rewritten.containsKey("highjoblevel"));
        assertTrue(rewritten.containsKey("highjobleveltext") && rewritten.get("highjobleveltext") == null);
    }

    @Test
    void updateMayKeepItsOwnNameButNotTakeAnother() {
        BeforeInitValidatorEventArgs args = new BeforeInitValidatorEventArgs(new ImptPluginContext("override", "tpl01"));
        plugin.beforeInitValidator(args);
        ImportLog log = new ImportLog();
        // Under override, row 2 keeps H100's own name and passes, while row 3 gives H200 the name
        // of H100 and is rejected.
        args.getValidator(ValidatorEnum.CUSTOM_VALIDATOR).validate(List.of(
                row(2, "{number:'H100',name:{zh_CN:'人事经理'},org:{number:'ORG1'}}"),
                row(3, "{number:'H200',name:{zh_CN:'人事经理'},org:{number:'ORG1'}}")), log);

        assertEquals(Map.of(3, List.of("名称不能与已启用数据重复;")), log.getRowLogs());
    }

    @Test
    void keepsFirstGradeOfEachNameForGradeAndLevelOnly() {
        // Two grades share the name G5; for hbjm_jobgradehr only the first of each name is
        // expected to remain, in order, while bos_adminorg data is left whole.
        DynamicObject[] grades = {record("{number:'1',name:'G5'}"), record("{number:'2',name:'G5'}"), record("{number:'3',name:'G6'}")};
        AfterQueryRefBdEventArgs gradeArgs = new AfterQueryRefBdEventArgs("hbjm_jobgradehr", true, grades);
        plugin.afterQueryRefBd(gradeArgs);
        assertEquals(List.of("1", "3"), numbers(gradeArgs.getDatas()));

        AfterQueryRefBdEventArgs otherArgs = new AfterQueryRefBdEventArgs("bos_adminorg", true, grades);
        plugin.afterQueryRefBd(otherArgs);
        assertEquals(List.of("1", "2", "3"), numbers(otherArgs.getDatas()));
    }

    private static DynamicObject record(String json) {
        return new DynamicObject(JSON.parseObject(json));
    }

    /**
     * The same index is given for both row positions, so logged messages are keyed by it either
     * way.
     */
    private static ImportBillData row(int index, String json) {
        return new ImportBillData(ENTITY, "Sheet1", index, index, JSON.parseObject(json));
    }

    private static List<String> numbers(DynamicObject[] datas) {
        return Arrays.stream(datas).map(data -> data.getString("number")).collect(Collectors.toList());
    }
}
