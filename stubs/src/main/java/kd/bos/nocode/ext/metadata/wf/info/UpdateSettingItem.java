// Stand-in for the platform's UpdateSettingItem.
package kd.bos.nocode.ext.metadata.wf.info;

public class UpdateSettingItem extends SettingItem {
}
