// Stand-in for the platform's IFormView.
package kd.bos.form;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    FormShowParameter getFormShowParameter();

    void cacheFormShowParameter();

    IPageCache getPageCache();

    IDataModel getModel();

    IFormView getParentView();

    <T> T getService(Class<T> serviceClass);

    <T extends Control> T getControl(String key);

    OperationResult invokeOperation(String operateKey);

    void setStatus(OperationStatus status);

    void setVisible(Boolean visible, String... keys);

    void updateView();

    void sendFormAction(IFormView view);

    void showForm(FormShowParameter parameter);

    void close();

    void openUrl(String url);

    void executeClientCommand(String command, Object... args);

    void showMessage(String msg);

    void showErrorNotification(String msg);

    void showTipNotification(String msg);

    void showSuccessNotification(String msg);
}
