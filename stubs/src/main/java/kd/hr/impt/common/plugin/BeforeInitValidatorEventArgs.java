/*
 * Stand-in for the HR import framework's BeforeInitValidatorEventArgs: the validators and custom
 * params that a plug-in registers.
 */
package kd.hr.impt.common.plugin;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.impt.common.dto.ImptPluginContext;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public class BeforeInitValidatorEventArgs {
    private final ImptPluginContext context;
    private final Map<ValidatorEnum, AbstractValidateHandler> validators = new EnumMap<>(ValidatorEnum.class);
    private ConcurrentHashMap<String, Object> customParams = new ConcurrentHashMap<>();

    public BeforeInitValidatorEventArgs(ImptPluginContext context) {
        this.context = context;
    }

    public ImptPluginContext getContext() {
        return context;
    }

    public void setValidator(ValidatorEnum type, AbstractValidateHandler validator) {
        validators.put(type, validator);
    }

    public AbstractValidateHandler getValidator(ValidatorEnum type) {
        return validators.get(type);
    }

    public ConcurrentHashMap<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(ConcurrentHashMap<String, Object> customParams) {
        this.customParams = customParams;
    }
}
