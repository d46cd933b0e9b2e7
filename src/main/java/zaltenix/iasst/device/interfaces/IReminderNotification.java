/*
 * Callback interface whose one method, Show, takes a single id string.
 */
package zaltenix.iasst.device.interfaces;

public interface IReminderNotification {
	public void Show(String id);
}
