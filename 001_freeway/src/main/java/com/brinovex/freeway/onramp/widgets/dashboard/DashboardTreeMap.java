/*
 * Draws a tree map in which tile sizes come from one set of probes (weights) and tile colors from
 * another (values), updated from probe events. probeChanged files each matching value by key into
 * weight, current and previous, and sets changed; probesChanged then rebuilds the whole JTreeMap
 * once, but only if something changed. How keys are matched depends on whether the configured
 * probe names contain ":" or "!". Confirming the configure dialog clears the collected values and
 * requests a fresh probe snapshot.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.api.IWidgetContainer;
import com.brinovex.freeway.onramp.widgets.probes.ProbesController;
import com.brinovex.freeway.onramp.widgets.probes.ProbesModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import net.sf.jtreemap.swing.DefaultValue;
import net.sf.jtreemap.swing.JTreeMap;
import net.sf.jtreemap.swing.TreeMapNode;
import net.sf.jtreemap.swing.TreeMapNodeBuilder;
import net.sf.jtreemap.swing.ValuePercent;
import net.sf.jtreemap.swing.provider.HSBTreeMapColorProvider;

public class DashboardTreeMap extends SystemWidget implements ProbesModel.Listener  {

	/**
	 * Both configured names are renamed when they start with the old server name followed by "!".
	 */
	static class TreeMapConfiguration extends DashboardDockableConfiguration implements IWidgetConfiguration.Mappable
	{
		private static final long serialVersionUID = "DashboardTreeMap".hashCode();

		String weightProbes = "";
		String valueProbes = "";
		boolean percentChange;
		boolean largeFonts;

		public TreeMapConfiguration()
		{
			super("TreeMap", DashboardTreeMap.class.getName());
		}

		public void mapServerName(String from, String to)
		{
			if (weightProbes.startsWith(from + "!"))
				weightProbes = to + weightProbes.substring(from.length());
			if (valueProbes.startsWith(from + "!"))
				valueProbes = to + valueProbes.substring(from.length());
		}
	}

	/**
	 * All three maps share the same keys: the tile weight, the latest value, and the value before
	 * the latest update.
	 */
	Map<String, Number> weight = new HashMap<String, Number>();
	Map<String, Number> previous = new HashMap<String, Number>();
	Map<String, Number> current = new HashMap<String, Number>();
	/**
	 * update recomputes these from the configuration; probeChanged uses them to choose how names
	 * are matched and keyed.
	 */
	private boolean perJobProbes, perServerProbes;

	public DashboardTreeMap()
    {
	    super(new TreeMapConfiguration());
    }

	public JComponent begin(IWidgetContainer container, IWidgetConfiguration config) 
	{
	    super.begin(container, config);

	    buildUI();

	    ProbesController.getSingleton().getModel().addListener(this);

	    return this;
	}

	private void buildUI()
	{
		update();
    }

    public void cleanup()
    {
	    ProbesController.getSingleton().getModel().removeListener(this);

	    super.cleanup();
    }
        
    /**
     * Set by probeChanged and cleared here, so a burst of probe changes leads to one rebuild.
     */
    private boolean changed = false;

	public void probesChanged()
	{
		if (changed) {
			changed = false;

			update();
		}
    }

    private void update()
    {
		// Per-job mode applies when neither configured name contains ":", and per-server mode when
		// neither contains "!".
		perJobProbes = !config().weightProbes.contains(":") && !config().valueProbes.contains(":");
		perServerProbes = !config().weightProbes.contains("!") && !config().valueProbes.contains("!");

		TreeMapNodeBuilder builder = new TreeMapNodeBuilder();
		
		TreeMapNode branch = builder.buildBranch("branch", null);

		for (Map.Entry<String, Number> e : weight.entrySet()) {
			// Only keys that have a weight become tiles; a value without a weight is not shown.
			if (e.getValue() == null) continue;

			Number weight = e.getValue();
			Number prev = previous.get(e.getKey());
			// A key with a weight but no value yet shows 0; in percent mode a change from zero
			// shows as no change.
			if (prev == null) prev = new Long(0);  
			Number curr = current.get(e.getKey()); 
			if (curr == null) curr = prev;

			String key = e.getKey();
			if (perJobProbes) {
				key = StringUtils.stripTrail(key, ":");
			}

			if (config().percentChange) {
				// Example: a previous value of 50 and a current value of 60 give (60 - 50) * 100 /
				// 50 = 20 percent; the weight's absolute value sizes the tile, so a negative
				// weight still draws.
				builder.buildLeaf(key, Math.abs(weight.doubleValue()), new ValuePercent(prev.doubleValue() == 0 ? 0 : (curr.doubleValue() - prev.doubleValue()) * 100 / prev.doubleValue()), branch);
			}
			else {
				builder.buildLeaf(key, Math.abs(weight.doubleValue()), new DefaultValue(curr.doubleValue()), branch);
			}
		}

		// A new tree map is created on every update and replaces the old one in the content pane.
		JTreeMap map = new JTreeMap(new TreeMapNode("root"));
		map.setRoot(builder.getRoot());

		// Colors follow a logarithmic spread between green and red.
		HSBTreeMapColorProvider provider = new HSBTreeMapColorProvider(map, HSBTreeMapColorProvider.ColorDistributionTypes.LOG, Color.GREEN, Color.RED);
		map.setColorProvider(provider);
		
		if (config().largeFonts == true) {
			map.setFont(Font.decode("dialog").deriveFont(36.0f));
		}

		getContentPane().removeAll();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(map, BorderLayout.CENTER);

		map.revalidate();
	}

    TreeMapConfiguration config()
    {
    	return (TreeMapConfiguration)config;
    }

    @Override
    public void configure()
    {
        ConfigureTreeMapDialog dialog = new ConfigureTreeMapDialog(this);
        dialog.setVisible(true);
        if (dialog.isOK()) {
        	// The stored values were matched against the old probe names, so they are dropped
        	// before the rebuild.
        	previous.clear();
        	current.clear();
        	weight.clear();

        	update();

        	// request the current probe values again
        	ProbesController.getSingleton().getProbeSnapshot();
        }    	
    }

	@Override
    public void probeChanged(String name, Object value)
    {
		if (perJobProbes) {  // server!job:probe
			if (StringUtils.stripStart(name, ":").equals(config().weightProbes)) {
				weight.put(name, (Number)value);
				changed = true;
			}
			if (StringUtils.stripStart(name, ":").equals(config().valueProbes)) {
				// Map.put returns the value it replaced; the first value for a key serves as its
				// own previous value, so it starts with no change. Example: 10 and then 12 leave
				// previous at 10 and current at 12.
				Number prev = current.put(name, (Number)value);
				if (prev == null) prev = (Number)value;  
				previous.put(name, prev);
				changed = true;
			}
		}
		else {

			if (perServerProbes) {
				name = StringUtils.stripStart(name, "!");
			}

			if (name.startsWith(config().weightProbes)) {
				// The key is the rest of the name after the configured prefix: with the prefix
				// "cpu.", the name "cpu.web" gives the key "web".
				String key = name.substring(config().weightProbes.length());
				weight.put(key, (Number)value);
				changed = true;
			}
			if (name.startsWith(config().valueProbes)) {
				String key = name.substring(config().valueProbes.length());
				Number prev = current.put(key, (Number)value);
				if (prev == null) prev = (Number)value;  
				previous.put(key, prev);
				changed = true;
			}
		}
    }
	
}
