package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.onramp.ui.Form;
import com.brinovex.freeway.onramp.ui.FrameRegistry;
import com.brinovex.freeway.onramp.ui.OkCancelDialog;
import com.brinovex.freeway.onramp.widgets.joblist.JobListController;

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
public class MapServerNameDialog extends OkCancelDialog {

	private final Map<DashboardDockable, JCheckBox> boxes = new LinkedHashMap<DashboardDockable, JCheckBox>();
	private final JComboBox<String> fieldFrom = new JComboBox<String>(JobListController.getSingleton().getServers());
	private final JComboBox<String> fieldTo = new JComboBox<String>(JobListController.getSingleton().getServers());
	private boolean isOK;

	public MapServerNameDialog(Set<DashboardDockable> dockables) {
		super("Map Server Name", true);
		fieldFrom.setEditable(true);
		fieldFrom.setSelectedItem("");
		fieldFrom.setPrototypeDisplayValue("a server's name, long");
		fieldTo.setEditable(true);
		fieldTo.setPrototypeDisplayValue("a server's name, long");

		Form form = new Form();
		for (DashboardDockable dd : dockables) {
			JCheckBox box = new JCheckBox(dd.config.title, true);
			boxes.put(dd, box);
			form.addToForm(box);
		}
		form.addToForm("From Server", fieldFrom);
		form.addToForm("To Server", fieldTo);
		setContentPane(form);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(FrameRegistry.getActiveWindow());
	}

	@Override
	protected boolean allowOk() {
		return !fromName().isEmpty() && !toName().isEmpty();
	}

	@Override
	protected void onOK() {
		isOK = true;
		dispose();
	}

	/**
	 * True when the dialog was closed with OK.
	 */
	public boolean isOK() {
		return isOK;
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
		return name(fieldFrom);
	}

	public String toName() {
		return name(fieldTo);
	}

	private static String name(JComboBox<String> field) {
		Object name = field.getSelectedItem();
		return name == null ? "" : name.toString().trim();
	}
}
