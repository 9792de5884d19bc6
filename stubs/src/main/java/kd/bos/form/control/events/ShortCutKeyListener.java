// Stand-in for the platform's ShortCutKeyListener.
package kd.bos.form.control.events;

public interface ShortCutKeyListener {

    void keyDown(KeyPressArgs keys);
}
