/*
 * Stand-in for the platform's ImportContext: the import options and the form view.
 */
package kd.bos.form.plugin.impt;

import java.util.Map;

import kd.bos.form.IFormView;

public class ImportContext {
    private final Map<String, Object> option;
    // read by reflection under this exact name
    private final IFormView view;

    public ImportContext(Map<String, Object> option, IFormView view) {
        this.option = option;
        this.view = view;
    }

    public Map<String, Object> getOption() {
        return option;
    }
}
