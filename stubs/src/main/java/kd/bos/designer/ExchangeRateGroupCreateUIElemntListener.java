// Stand-in for the platform's ExchangeRateGroupCreateUIElemntListener.
package kd.bos.designer;

import kd.bos.form.control.events.CreateUIElemntListener;

public class ExchangeRateGroupCreateUIElemntListener implements CreateUIElemntListener {
}
