// Stand-in for the platform's TabSelectEvent.
package kd.bos.form.control.events;

public class TabSelectEvent {
}
