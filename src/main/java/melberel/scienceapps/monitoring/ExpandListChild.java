package melberel.scienceapps.monitoring;

/**
 * Ein Eintrag der Checkliste: Text und ob der Schritt erledigt ist.
 */
public class ExpandListChild {

	private String _name;
	private String _tag;
	private boolean _checked = false;

	public ExpandListChild() {
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getTag() {
		return _tag;
	}

	public void setTag(String tag) {
		_tag = tag;
	}

	public boolean isChecked() {
		return _checked;
	}

	public void setChecked(boolean checked) {
		_checked = checked;
	}
}
