// Stand-in for the platform's bill data model: one record of a form of the state, and the form's operations on it.
package kd.bos.mvc;

import java.util.Collections;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.nocode.NoCodeBillShowParameter;
import kd.bos.standin.State;

public class BillModel implements IBillModel {

    private final JSONObject form;

    private JSONObject data;

    private Object pkValue;

    private boolean dataLoaded;

    BillModel(JSONObject form) {
        this.form = form;
    }

    void open(FormShowParameter parameter) {
        Object pk = parameter instanceof NoCodeBillShowParameter ? ((NoCodeBillShowParameter) parameter).getPkId() : null;
        if (pk == null) {
            createNewData();
        } else {
            load(pk);
            if (parameter.getStatus() == OperationStatus.ADDNEW) {
                data.remove("id");
                pkValue = null;
            }
        }
    }

    public Object getValue(String key) {
        return data.get(key);
    }

    public void setValue(String key, Object value) {
        data.put(key, value);
    }

    public Object getPKValue() {
        return pkValue;
    }

    @Override
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    // The model keeps its data in memory and fires no change events: no cache to update, no init to suspend them.
    @Override
    public void updateCache() {
    }

    @Override
    public void beginInit() {
    }

    @Override
    public void endInit() {
    }

    @Override
    public void setPKValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    /** Reads the record with this id from the state; an unknown id loads nothing. */
    @Override
    public void load(Object pkValue) {
        JSONObject record = State.record(form, pkValue);
        dataLoaded = record != null;
        this.pkValue = dataLoaded ? pkValue : null;
        data = dataLoaded ? record.clone() : new JSONObject();
    }

    private void createNewData() {
        data = new JSONObject();
        pkValue = null;
        dataLoaded = true;
    }

    /** Runs one of the form's operations (its "operations" in the state) on the record. */
    OperationResult invokeOperation(String key, FormView view) {
        OperationResult result = new OperationResult();
        String type = State.obj(form, "operations").getString(key);
        if (type == null) {
            view.showErrorNotification(String.format("%s 业务对象未配置 %s 操作", form.getString("number"), key));
            return result;
        }
        switch (type) {
            case "save":
            case "submit":
                save(result);
                break;
            case "saveandnew":
                save(result);
                createNewData();
                view.setStatus(OperationStatus.ADDNEW);
                break;
            case "new":
                createNewData();
                view.setStatus(OperationStatus.ADDNEW);
                result.setSuccess(true);
                break;
            case "copy":
                data.remove("id");
                pkValue = null;
                view.setStatus(OperationStatus.ADDNEW);
                result.setSuccess(true);
                break;
            case "delete":
                if (State.record(form, pkValue) != null) {
                    State.deleteRecord(form, String.valueOf(pkValue));
                    result.setSuccessPkIds(Collections.singletonList(pkValue));
                    result.setSuccess(true);
                }
                break;
            default:
                // Any other operation type throws in this stub; the platform runs many more kinds
                // of operation, such as audit.
                throw new UnsupportedOperationException("BillModel operation " + type);
        }
        return result;
    }

    private void save(OperationResult result) {
        if (pkValue == null) {
            pkValue = State.nextId();
        }
        data.put("id", pkValue);
        State.saveRecord(form, data.clone());
        result.setSuccessPkIds(Collections.singletonList(pkValue));
        result.setSuccess(true);
    }
}
