package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.onramp.ui.Form;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Asks which of a dashboard's widgets should have a server name replaced, and by which name; for
 * instance after a template made on another server was loaded. Every widget is checked at first.
 */
@SuppressWarnings("serial")
public class MapServerNameDialog extends DashboardDialog {

	private final Map<DashboardDockable, JCheckBox> boxes = new LinkedHashMap<DashboardDockable, JCheckBox>();
	private final JComboBox<String> fieldFrom = serverField();
	private final JComboBox<String> fieldTo = serverField();

	public MapServerNameDialog(Set<DashboardDockable> dockables) {
		super("Map Server Name");
		fieldFrom.setSelectedItem("");

		Form form = new Form();
		for (DashboardDockable dd : dockables) {
			JCheckBox box = new JCheckBox(dd.config.title, true);
			boxes.put(dd, box);
			form.addToForm(box);
		}
		form.addToForm("From Server", fieldFrom);
		form.addToForm("To Server", fieldTo);
		layOut(form);
	}

	@Override
	protected boolean allowOk() {
		return !fromName().isEmpty() && !toName().isEmpty();
	}

	public Collection<DashboardDockable> selected() {
		Collection<DashboardDockable> selected = new LinkedList<DashboardDockable>();
		for (Map.Entry<DashboardDockable, JCheckBox> e : boxes.entrySet()) {
			if (e.getValue().isSelected())
				selected.add(e.getKey());
		}
		return selected;
	}

	public String fromName() {
		return serverName(fieldFrom);
	}

	public String toName() {
		return serverName(fieldTo);
	}
}
