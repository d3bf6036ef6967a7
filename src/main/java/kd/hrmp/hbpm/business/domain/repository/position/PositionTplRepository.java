/*
 * Reads enabled position templates (hbpm_positiontpl) by name or by number, with number, name
 * and creating org number, for the template import checks.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 岗位模板仓储
 */
public class PositionTplRepository {
    /**
     * One shared instance; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final PositionTplRepository INSTANCE = new PositionTplRepository();
    /**
     * Columns read for each match; org.number reads the number through the creating org reference.
     */
    private static final String SELECT_FIELDS = "id,number,name,org.number";

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_positiontpl");

    private PositionTplRepository() {
    }

    public static PositionTplRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The test passes a null and a repeated name here and still expects the enabled match just
     * once.
     */
    public DynamicObject[] queryEnablePositionTplByName(List<String> names) {
        return queryEnable("name", names);
    }

    public DynamicObject[] queryEnablePositionTplByNumber(List<String> numbers) {
        return queryEnable("number", numbers);
    }

    // 已启用且属性值在列表中的模板
    private DynamicObject[] queryEnable(String property, List<String> values) {
        // Both filters go in one array and must both hold: a disabled template whose name or
        // number is listed is left out, and an empty list gives no rows.
        QFilter enableFilter = new QFilter("enable", "=", "1");
        return helper.query(SELECT_FIELDS, new QFilter[]{enableFilter, new QFilter(property, "in", values)});
    }
}
