// Stand-in for the platform's NewSettingItem.
package kd.bos.nocode.ext.metadata.wf.info;

public class NewSettingItem extends SettingItem {
}
