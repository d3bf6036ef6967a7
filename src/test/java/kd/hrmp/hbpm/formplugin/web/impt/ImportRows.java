/*
 * Sets up batch import plug-ins as the host would: started puts a request context with the given
 * trace id and an import type option in place, and rows builds rows sharing one column mapping.
 * Tests read the kept rows back with numbers.
 */
package kd.hrmp.hbpm.formplugin.web.impt;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.mvc.form.FormView;

/**
 * Builds what the host hands a batch import plug-in: its context and the rows, starting at index 2.
 */
final class ImportRows {
    private ImportRows() {
    }

    static <T extends BatchImportPlugin> T started(T plugin, String importtype, String traceId, FormView view) {
        RequestContext.set(new RequestContext("zh_CN", traceId));
        Map<String, Object> option = new HashMap<>();
        // With a null import type the option is left out entirely, which the template test uses to
        // check the plug-in's default.
        if (importtype != null) {
            option.put("importtype", importtype);
        }
        // The context just set is passed on, so the plug-in sees the given trace id.
        plugin.setContext(RequestContext.get(), new ImportContext(option, view), new ArrayList<>());
        return plugin;
    }

    static List<ImportBillData> rows(List<String> colKeys, String... datas) {
        Map<String, ImportBillData.Column> cols = new HashMap<>();
        // Each display name is the key followed by 名, e.g. positiontpl gives positiontpl名, which
        // the cache assertions rely on.
        colKeys.forEach(key -> cols.put(key, new ImportBillData.Column(key + "名")));
        ImportBillData.EntityMapping mapping = new ImportBillData.EntityMapping(cols);
        List<ImportBillData> rows = new ArrayList<>();
        for (int i = 0; i < datas.length; i++) {
            // The third string thus logs as row 4.
            rows.add(new ImportBillData(JSON.parseObject(datas[i]), i + 2, mapping));
        }
        return rows;
    }

    static List<String> numbers(List<ImportBillData> rows) {
        List<String> numbers = new ArrayList<>();
        rows.forEach(row -> numbers.add(row.getData().getString("number")));
        return numbers;
    }
}
