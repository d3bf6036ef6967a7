/*
 * Stand-in for the HR import framework's ImptPluginContext.
 */
package kd.hr.impt.common.dto;

public class ImptPluginContext {
    private final String importtype;
    private final String tplNumber;

    public ImptPluginContext(String importtype, String tplNumber) {
        this.importtype = importtype;
        this.tplNumber = tplNumber;
    }

    public String getImporttype() {
        return importtype;
    }

    public String getTplNumber() {
        return tplNumber;
    }
}
