// Stand-in for the platform's IClientViewProxy.
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String actionName, Object param);

    void removeAction(String actionName);

    void invokeControlMethod(String key, String methodName, Object... args);
}
