/*
 * Stand-in for the platform's ImportDataSaveNew: reports the save outcome of each bill that the
 * host part hands in. A bill that failed with no error gets the platform's generic error.
 */
package kd.bos.form.impt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;

public class ImportDataSaveNew extends AbstractOperateWebApi {
    private final List<Map<String, Object>> bills = new ArrayList<>();
    private String operationKey;

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    /** One bill's save outcome, handed in by the host part. */
    public void addBill(boolean success, List<OperateErrorInfo> errors, Object convertResult) {
        List<OperateErrorInfo> errorList = new ArrayList<>(errors);
        if (!success && errorList.isEmpty()) {
            errorList.add(new OperateErrorInfo("数据未保存成功，并且没有返回错误信息，请联系管理员排查业务插件。",
                    "ErrorOpFailInfos", ErrorLevel.Error));
        }
        Map<String, Object> bill = new HashMap<>();
        bill.put("data", errorList);
        bill.put("success", success);
        bill.put("convertResult", convertResult);
        bills.add(bill);
    }

    @Override
    public ApiResult execute() {
        ApiResult result = new ApiResult();
        result.setData(bills);
        boolean success = bills.stream().allMatch(bill -> Boolean.TRUE.equals(bill.get("success")));
        result.setSuccess(success);
        result.setErrorCode(success ? "success" : "ErrorOpFailInfos");
        return result;
    }
}
