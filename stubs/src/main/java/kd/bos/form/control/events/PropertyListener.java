// Stand-in for the platform's PropertyListener.
package kd.bos.form.control.events;

public interface PropertyListener {

    void click(PropertyEvent e);

    void getPropertyAlias(PropertyEvent e);
}
