/*
 * Checks that the template repository returns only enabled templates, by name and by number. It
 * stores one enabled and one disabled template of the same org through HRBaseServiceHelper, reads
 * them back through the shared repository instance and compares the numbers of the returned
 * records.
 */
package kd.hrmp.hbpm.business.domain.repository.position;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class PositionTplRepositoryTest {
    @Test
    void findsOnlyEnabledTemplatesByNameAndByNumber() {
        new HRBaseServiceHelper("hbpm_positiontpl").save(new DynamicObject[]{
                new DynamicObject(JSON.parseObject("{number:'R1',name:'仓储经理',org:{number:'ORG1'},enable:'1'}")),
                new DynamicObject(JSON.parseObject("{number:'R2',name:'仓储专员',org:{number:'ORG1'},enable:'0'}"))});
        PositionTplRepository repository = PositionTplRepository.getInstance();

        // The list holds both names, a null and a repeat; only R1 is enabled, so R1 alone is
        // expected.
        assertEquals(List.of("R1"), numbers(repository.queryEnablePositionTplByName(Arrays.asList("仓储经理", "仓储专员", null, "仓储经理"))));
        assertEquals(List.of("R1"), numbers(repository.queryEnablePositionTplByNumber(List.of("R1", "R2"))));
        // An empty number list is expected to give an empty array rather than an error.
        assertEquals(List.of(), numbers(repository.queryEnablePositionTplByNumber(Collections.emptyList())));
    }

    private static List<String> numbers(DynamicObject[] tpls) {
        return Arrays.stream(tpls).map(tpl -> tpl.getString("number")).collect(Collectors.toList());
    }
}
