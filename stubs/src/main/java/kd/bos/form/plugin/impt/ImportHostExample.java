/*
 * The start: a stand-in for the host platform's part of an import, no more. It loads the plug-in
 * named in the input file by its class name, hands it the file's templates, rows and options,
 * calls its hooks in the platform's order and prints what came back.
 * Usage: ImportHostExample <input.json>
 */
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.impt.ImportDataSaveNew;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImptPluginContext;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

/**
 * Runs one import from a JSON input file. It sets the request context and stores the file's
 * templates in the in-memory store so that plug-in lookups can find them. It then creates the
 * named plug-in class by reflection and takes one of two paths. An HRImportPlugin gets its hooks
 * in turn, and the custom validator it registers checks the rows into an ImportLog. Any other
 * class is cast to BatchImportPlugin, given the options and a FormView, run through beforeSave,
 * and its save API replays the file's saveResults. Each step's outcome is printed as JSON, with
 * null values kept.
 */
public class ImportHostExample {
    public static void main(String[] args) throws Exception {
        JSONObject in = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        RequestContext.set(new RequestContext(in.getString("lang"), in.getString("traceId")));
        // the templates the database already holds
        new HRBaseServiceHelper("hbpm_positiontpl").save(records(in.getJSONArray("templates")));
        Object plugin = Class.forName(in.getString("plugin")).getDeclaredConstructor().newInstance();
        if (plugin instanceof HRImportPlugin) {
            runHRImport((HRImportPlugin) plugin, in);
        } else {
            runBatchImport((BatchImportPlugin) plugin, in);
        }
    }

    private static void runHRImport(HRImportPlugin plugin, JSONObject in) {
        plugin.afterLoadStartPage(new AfterLoadStartPageEventArgs());
        plugin.beforeQueryRefBd(new BeforeQueryRefBdEventArgs());
        AfterQueryRefBdEventArgs refArgs = new AfterQueryRefBdEventArgs(in.getString("baseDataName"), true,
                records(in.getJSONArray("baseDatas")));
        plugin.afterQueryRefBd(refArgs);
        print("base data kept", Arrays.stream(refArgs.getDatas())
                .map(data -> data.getString("number") + " " + data.getString("name")).collect(Collectors.toList()));

        BeforeInitValidatorEventArgs validatorArgs = new BeforeInitValidatorEventArgs(
                new ImptPluginContext(in.getString("importtype"), in.getString("tplNumber")));
        plugin.beforeInitValidator(validatorArgs);
        String entityId = in.getString("entityId");
        List<kd.hr.impt.common.dto.ImportBillData> rows = new ArrayList<>();
        for (Object item : in.getJSONArray("rows")) {
            JSONObject row = (JSONObject) item;
            int index = row.getIntValue("startIndex");
            rows.add(new kd.hr.impt.common.dto.ImportBillData(entityId, "Sheet1", index, index, row.getJSONObject("data")));
        }
        ImportLog importLog = new ImportLog();
        validatorArgs.getValidator(ValidatorEnum.CUSTOM_VALIDATOR).validate(rows, importLog);
        plugin.beforeCallOperation(new BeforeCallOperationEventArgs());
        print("row messages", importLog.getRowLogs());
        print("rows", rows.stream().map(row -> row.getData().get(entityId)).collect(Collectors.toList()));
        print("custom params", validatorArgs.getCustomParams());
    }

    private static void runBatchImport(BatchImportPlugin plugin, JSONObject in) {
        FormView view = new FormView();
        plugin.setContext(RequestContext.get(), new ImportContext(in.getJSONObject("options"), view), new ArrayList<>());
        print("controls visible", view.getVisible());
        print("controls enabled", view.getEnable());

        Map<String, ImportBillData.Column> cols = new LinkedHashMap<>();
        in.getJSONObject("cols").forEach((key, name) -> cols.put(key, new ImportBillData.Column((String) name)));
        ImportBillData.EntityMapping mapping = new ImportBillData.EntityMapping(cols);
        List<ImportBillData> rows = new ArrayList<>();
        for (Object item : in.getJSONArray("rows")) {
            JSONObject row = (JSONObject) item;
            rows.add(new ImportBillData(row.getJSONObject("data"), row.getIntValue("startIndex"), mapping));
        }
        ImportLogger logger = new ImportLogger();
        plugin.beforeSave(rows, logger);
        print("row messages", logger.getMessages());
        print("failed", logger.getFailed());
        print("rows left", rows.stream().map(ImportBillData::getData).collect(Collectors.toList()));
        String traceId = RequestContext.get().getTraceId();
        print("hbpm app cache", HRAppCache.get("hbpm").entries().entrySet().stream()
                .filter(entry -> entry.getKey().endsWith(traceId))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));

        ImportDataSaveNew saveApi = (ImportDataSaveNew) plugin.getSaveWebApi();
        if (saveApi.getOperationKey() != null) {
            print("save operation", saveApi.getOperationKey());
        }
        JSONArray outcomes = in.getJSONArray("saveResults");
        for (Object item : outcomes == null ? new JSONArray() : outcomes) {
            JSONObject outcome = (JSONObject) item;
            List<OperateErrorInfo> errors = new ArrayList<>();
            for (Object error : outcome.getJSONArray("errors")) {
                JSONObject info = (JSONObject) error;
                errors.add(new OperateErrorInfo(info.getString("message"), info.getString("errorCode"),
                        ErrorLevel.valueOf(info.getString("level"))));
            }
            saveApi.addBill(outcome.getBooleanValue("success"), errors, outcome.get("convertResult"));
        }
        ApiResult result = saveApi.execute();
        print("save success", result.getSuccess());
        print("save error code", result.getErrorCode());
        print("save entries", result.getData());
    }

    private static DynamicObject[] records(JSONArray array) {
        return array == null ? new DynamicObject[0]
                : array.stream().map(item -> new DynamicObject((JSONObject) item)).toArray(DynamicObject[]::new);
    }

    private static void print(String label, Object value) {
        System.out.println(label + ": " + JSON.toJSONString(value, SerializerFeature.WriteMapNullValue));
    }
}
