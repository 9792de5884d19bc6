// Stand-in for the platform's CreateUIElemntListener, registered on designer controls.
package kd.bos.form.control.events;

public interface CreateUIElemntListener {
}
