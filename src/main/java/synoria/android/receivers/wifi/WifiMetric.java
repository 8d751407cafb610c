/*
 * Immutable pairing of a Wi-Fi reading with the time it was taken; the one-argument constructor
 * stamps the current time. equals compares only the values and ignores dates, and a null value
 * equals nothing except the same instance.
 */
package synoria.android.receivers.wifi;

import java.util.Date;

public class WifiMetric<T> {

	final Date date;
	final T value;

	public WifiMetric(final T value) {
		date = new Date();
		this.value = value;
	}

	public WifiMetric(final Date date, final T value) {
		this.date = date;
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof WifiMetric)) {
			return false;
		}
		final WifiMetric<?> metricObj = (WifiMetric<?>) obj;
		return this.value != null && this.value.equals(metricObj.getValue());
	}

	public Date getDate() {
		return date;
	}

	public T getValue() {
		return value;
	}


}
