// Stand-in for the platform's NoCodeFilterConfigEvent: a form id and the client's parameters, as the designer's common event carries them.
package kd.bos.nocode.ext.defvalue;

import java.util.Map;

import kd.bos.nocode.ext.wf.control.events.WfDesignerCommonEvent;

public class NoCodeFilterConfigEvent extends WfDesignerCommonEvent {

    public NoCodeFilterConfigEvent(Object source, String formId, Map<String, Object> param) {
        super(source, formId, param);
    }
}
