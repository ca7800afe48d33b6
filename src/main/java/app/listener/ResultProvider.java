package app.listener;

import com.google.android.gms.tasks.Task;

public interface ResultProvider {

	public Task<String> loadItems();
	public void subscribe(Observer2 observer);
	public interface Observer2 {

	}
	public String getTitle();
}
