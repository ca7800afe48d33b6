package app.listener;

import d3.i_2;

public interface ResultProvider {

	public i_2<String> loadItems();
	public void subscribe(Observer2 observer);
	public interface Observer2 {

	}
	public String getTitle();
}
