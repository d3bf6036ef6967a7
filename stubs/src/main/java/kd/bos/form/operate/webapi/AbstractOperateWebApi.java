/*
 * Stand-in for the platform's AbstractOperateWebApi.
 */
package kd.bos.form.operate.webapi;

import kd.bos.entity.api.ApiResult;

public abstract class AbstractOperateWebApi {
    public abstract ApiResult execute();
}
