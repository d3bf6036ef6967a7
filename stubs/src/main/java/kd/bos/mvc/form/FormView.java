/*
 * Stand-in for the platform's FormView: keeps each control's visible and enabled state.
 */
package kd.bos.mvc.form;

import java.util.Map;
import java.util.TreeMap;

import kd.bos.form.IFormView;

public class FormView implements IFormView {
    private final Map<String, Boolean> visible = new TreeMap<>();
    private final Map<String, Boolean> enable = new TreeMap<>();

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enable.put(key, value);
        }
    }

    public Map<String, Boolean> getVisible() {
        return visible;
    }

    public Map<String, Boolean> getEnable() {
        return enable;
    }
}
