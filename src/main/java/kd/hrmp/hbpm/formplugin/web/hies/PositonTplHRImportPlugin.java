/*
 * Import hooks for position templates. After reference base data is looked up during an import,
 * job grade and job level candidates are cut down to one per name. Before the validators start,
 * the custom validator is registered with the import type and the template number is added to the
 * custom parameters. The other hooks do nothing or keep the default behaviour.
 */
package kd.hrmp.hbpm.formplugin.web.hies;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.impt.common.dto.ImptPluginContext;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

import org.apache.commons.lang.ArrayUtils;

public class PositonTplHRImportPlugin implements HRImportPlugin {
    @Override
    public void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
    }

    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        HRImportPlugin.super.beforeQueryRefBd(args);
    }

    @Override
    public void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
        HRImportPlugin.super.afterQueryRefBd(args);

        // De-duplication happens only when the lookup is made by the import itself.
        if (args.isImportInvoke()) {
            // 职等、职级按名称去掉重复的
            DynamicObject[] datas = args.getDatas();
            if (ArrayUtils.isEmpty(datas)) {
                return;
            }
            List<DynamicObject> resultList = new ArrayList<>(8);
            Set<String> checkSet = new HashSet<>(8);
            String baseDataName = args.getBaseDataName();
            // Only the job grade and job level base data are filtered; other base data keep the
            // list as looked up.
            if ("hbjm_jobgradehr".equals(baseDataName) || "hbjm_joblevelhr".equals(baseDataName)) {
                for (DynamicObject data : datas) {
                    String key = data.getString("name");
                    // The first record with each name is kept and later ones are dropped, in the
                    // original order; two grades named G5 leave only the first.
                    if (checkSet.add(key)) {
                        resultList.add(data);
                    }
                }
                args.setDatas(resultList.toArray(new DynamicObject[0]));
            }
        }
    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        ImptPluginContext context = args.getContext();
        String importtype = context.getImporttype();
        // This is where PositionTplValidatorHandler is plugged into the import as the custom
        // validator.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new PositionTplValidatorHandler(importtype));
        ConcurrentHashMap<String, Object> customParams = args.getCustomParams();
        // The params map is read, extended with tplNumber and set back on the event.
        customParams.put("tplNumber", context.getTplNumber());
        args.setCustomParams(customParams);
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
    }

}
