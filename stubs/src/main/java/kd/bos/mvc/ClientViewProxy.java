// Stand-in for the platform's client view proxy: records, in order, what a page sends its client.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.IClientViewProxy;

public class ClientViewProxy implements IClientViewProxy {

    /** One thing sent to the client: a name ("key.method" for a control method) and its arguments. */
    public static class Action {

        public final String name;

        public final List<Object> args;

        Action(String name, Object... args) {
            this.name = name;
            this.args = args == null ? new ArrayList<>() : Arrays.asList(args);
        }

        @Override
        public String toString() {
            return name + " " + args;
        }
    }

    private final List<Action> actions = new ArrayList<>();

    public List<Action> getActions() {
        return actions;
    }

    /** The last action of this name, or null. */
    public Action last(String name) {
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (actions.get(i).name.equals(name)) {
                return actions.get(i);
            }
        }
        return null;
    }

    public void record(String name, Object... args) {
        actions.add(new Action(name, args));
    }

    @Override
    public void addAction(String actionName, Object param) {
        record(actionName, param);
    }

    @Override
    public void removeAction(String actionName) {
        record("removeAction", actionName);
    }

    @Override
    public void invokeControlMethod(String key, String methodName, Object... args) {
        record(key + "." + methodName, args);
    }
}
