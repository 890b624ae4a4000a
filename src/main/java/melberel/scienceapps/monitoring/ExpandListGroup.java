package melberel.scienceapps.monitoring;

import java.util.ArrayList;

/**
 * Eine aufklappbare Gruppe der Checkliste mit ihren Eintraegen.
 */
public class ExpandListGroup {

	private ArrayList<ExpandListChild> _items = new ArrayList<ExpandListChild>();

	public ExpandListGroup() {
	}

	public ArrayList<ExpandListChild> getItems() {
		return _items;
	}

	public void setItems(ArrayList<ExpandListChild> items) {
		_items = items;
	}
}
