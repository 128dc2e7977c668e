// Stand-in of the host platform (kd.bos): what a plug-in sees of an open form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/**
 * Declares only a small subset of the members of the platform's IFormView, which has many more.
 */
public interface IFormView {
    void close();

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IFormView getParentView();

    IPageCache getPageCache();

    void invokeOperation(String operateKey);

    void returnDataToParent(Object data);

    void setEnable(Boolean enable, String... keys);

    void setVisible(Boolean visible, String... keys);

    void setMustInput(String key, boolean mustInput);

    void showErrorNotification(String text);

    void showForm(FormShowParameter parameter);

    void showMessage(String text);

    void showTipNotification(String text);

    void updateView();

    void updateView(String key);
}
