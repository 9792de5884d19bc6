// Stand-in for the platform's FormViewPluginProxy.
package kd.bos.form.plugin;

public class FormViewPluginProxy {
}
