// Stand-in for the platform's NameCombineCreateUIElemntListener.
package kd.bos.ext.form.control.events;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.CreateUIElemntListener;

public class NameCombineCreateUIElemntListener implements CreateUIElemntListener {

    public NameCombineCreateUIElemntListener(IFormView view) {
    }
}
