/*
 * Titled source contract: loads items as a string Task and registers observers.
 */
package app.listener;

import com.google.android.gms.tasks.Task;

public interface ResultProvider {

	public Task<String> loadItems();
	public void subscribe(Observer observer);
	public interface Observer {

	}
	public String getTitle();
}
