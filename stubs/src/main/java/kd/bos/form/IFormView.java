/*
 * Stand-in for the platform's IFormView.
 */
package kd.bos.form;

public interface IFormView {
    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);
}
