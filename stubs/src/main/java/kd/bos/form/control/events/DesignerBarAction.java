// Stand-in for the platform's DesignerBarAction.
package kd.bos.form.control.events;

public enum DesignerBarAction {
    Click
}
