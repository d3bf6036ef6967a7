/*
 * Wraps the platform import save. After super.execute, one generic error is stripped from every
 * result entry; it is matched by its message text, error code and level together. Entries left
 * with no errors and no convert result are marked successful. If no checked entry is still marked
 * failed, the whole ApiResult is marked successful with the success error code.
 */
package kd.hrmp.hbpm.formplugin.web.impt;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.impt.ImportDataSaveNew;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 岗位信息导入-修改新导入模式的ImportDataSaveNew
 */

public class PositionImportDataSaveNew extends ImportDataSaveNew {

    private static final String ERROR_CODE = "ErrorOpFailInfos";

    private static final String SUCCESS_FLAG = "success";
    /**
     * 转换操作返回结果
     */
    private static final String CONVERT_RESULT = "convertResult";

    @Override
    public ApiResult execute() {
        // Removal compares whole strings, so this text must equal the platform message exactly.
        String errMsg = ResManager.loadKDString("数据未保存成功，并且没有返回错误信息，请联系管理员排查业务插件。", "SaveDataEntityProcess_3", "bos-import");
        ApiResult apiResult = super.execute();
        // Each entry of the result data is a map holding its error list under data, along with
        // success and convertResult.
        List<Map<String, Object>> apiResultData = (List)apiResult.getData();
        boolean isSuccess = true;

        for(Map<String, Object> data : apiResultData) {
            List<OperateErrorInfo> operateErrorInfoDataList = (List)data.get("data");
            // Entries with no errors are skipped, so their success flag is neither changed nor
            // able to clear isSuccess.
            if (!CollectionUtils.isEmpty(operateErrorInfoDataList)) {
                operateErrorInfoDataList.removeIf((operateErrorInfo) -> {
                    String message = operateErrorInfo.getMessage();
                    String errorCode = operateErrorInfo.getErrorCode();
                    ErrorLevel level = operateErrorInfo.getLevel();
                    return HRStringUtils.equals(message, errMsg) &&
                            HRStringUtils.equals(errorCode, ERROR_CODE) &&
                            level == ErrorLevel.Error;
                });
                Object result = data.get(CONVERT_RESULT);

                // For example, an entry whose only error was the generic one now has an empty list
                // and no convert result, so it becomes successful.
                if (operateErrorInfoDataList.isEmpty() && Objects.isNull(result)) {
                    data.put(SUCCESS_FLAG, Boolean.TRUE);
                }
                if (Objects.equals(data.get(SUCCESS_FLAG), Boolean.FALSE)) {
                    isSuccess = false;
                }
            }
        }
        // The flag stays true unless some entry with errors still has success set to false.
        if (isSuccess) {
            apiResult.setSuccess(true);
            apiResult.setErrorCode(SUCCESS_FLAG);
        }
        return apiResult;
    }
}
