/*
 * Three suffixes whose toString adds a leading dollar sign, so superior prints as $superior.
 */
package kd.bos.nocode.wf.designer.pojo;

public enum HandlerFieldSuffixEnum {
    superior,
    org,
    org_manager;

    @Override
    public String toString() {
        return '$' + super.toString();
    }
}
