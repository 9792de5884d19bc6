/*
 * Loads the state file named by the first argument, opens one page in the current session with no
 * parent and prints the client actions that page recorded. The second argument picks the page and
 * how the third is passed: wf sends it as "id" when it contains a dash and as "wfmodelId"
 * otherwise, form sends it as "id", and bill sends it as "targetFormId" with an optional fourth
 * argument as "pkId".
 */
import java.nio.file.Path;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.ClientViewProxy;
import kd.bos.mvc.FormView;
import kd.bos.mvc.SessionManager;
import kd.bos.standin.State;

/**
 * The host's part: loads a state file, opens one page through the stand-in runtime and prints what
 * the page sent its client.
 * Usage: Start STATE.json wf MODEL_ID | wf PROC_INST_ID-PK_ID | form FORM_ID | bill FORM_ID [PK_ID]
 */
public class Start {

    public static void main(String[] args) throws Exception {
        State.loadFile(Path.of(args[0]));
        FormShowParameter parameter = new FormShowParameter();
        switch (args[1]) {
            case "wf":
                parameter.setFormId("nocode_wfdesigner");
                parameter.setCustomParam(args[2].contains("-") ? "id" : "wfmodelId", args[2]);
                break;
            case "form":
                parameter.setFormId("nocode_formdesigner");
                parameter.setCustomParam("id", args[2]);
                break;
            case "bill":
                parameter.setFormId("nocode_billcontainer");
                parameter.setCustomParam("targetFormId", args[2]);
                if (args.length > 3) {
                    parameter.setCustomParam("pkId", args[3]);
                }
                break;
            default:
                throw new IllegalArgumentException("page: wf, form or bill");
        }
        print(SessionManager.getCurrent().open(parameter, null));
    }

    private static void print(FormView view) {
        System.out.println("page " + view.getFormShowParameter().getFormId() + " (" + view.getPageId() + ")");
        for (ClientViewProxy.Action action : view.getClientProxy().getActions()) {
            System.out.println("  " + action);
            if (action.name.equals("showForm")) {
                // Each showForm action carries the shown page's id as its third argument, so a
                // nested page prints right after the action that opened it.
                print((FormView) SessionManager.getCurrent().getView(action.args.get(2).toString()));
            }
        }
    }
}
