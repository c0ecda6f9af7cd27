/*
 * Shows each row of a subscribed grid as a tree-map leaf. A leaf's area is the absolute value of a
 * weight column, and its colour comes from a value column, either as the raw value or as the
 * percent change since the previous refresh. buildUI subscribes to the configured grid through the
 * shared GridsModel, lays out optional group toggle buttons and a Refresh button, then calls
 * update. update rebuilds the whole JTreeMap from the weight, previous and current maps that
 * updateValues fills from the grid's rows. Grid events and button clicks go through updateAsync,
 * which sets the changed flag and runs update later on the Swing event thread.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.api.IWidgetContainer;
import com.brinovex.freeway.onramp.ui.ObjectLModel;
import com.brinovex.freeway.onramp.widgets.grids.AbstractGridModelListener;
import com.brinovex.freeway.onramp.widgets.grids.GridsController;
import com.brinovex.freeway.onramp.widgets.grids.GridsModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import net.sf.jtreemap.swing.DefaultValue;
import net.sf.jtreemap.swing.JTreeMap;
import net.sf.jtreemap.swing.TreeMapNode;
import net.sf.jtreemap.swing.TreeMapNodeBuilder;
import net.sf.jtreemap.swing.ValuePercent;
import net.sf.jtreemap.swing.provider.HSBTreeMapColorProvider;

public class DashboardTreeMapGrid extends SystemWidget {

	/**
	 * Keyed by row key; holds each row's last parsed weight, and its key set is the set of leaves
	 * drawn.
	 */
	Map<String,Number> weight = new HashMap<String,Number>();
	/**
	 * previous holds each row's value before the latest refresh and current holds its value at it,
	 * so percent change compares two consecutive refreshes.
	 */
	Map<String,Number> previous = new HashMap<String,Number>();
	Map<String,Number> current = new HashMap<String,Number>();
	/**
	 * Row key to the branch node of the selected group, cleared and refilled on every update.
	 */
	Map<String,TreeMapNode> rowGroup=new HashMap<String,TreeMapNode>();
	/**
	 * update returns at once unless this is set; buildUI and updateAsync set it, and update clears
	 * it when done.
	 */
	private boolean changed=true;
	/**
	 * When true, updateValues only regroups rows and leaves the three value maps untouched, so
	 * toggling a group keeps the percent changes shown.
	 */
	private boolean rebuildGroupsOnly=false;
	private String lastGrid="";
	/**
	 * Group value to branch node for the current build; update also uses it to find the previous
	 * zoomed branch by label.
	 */
	final Map<String,TreeMapNode> branchMap = new HashMap<String,TreeMapNode>();

	final JPanel treeMapPanel=new JPanel(new BorderLayout());
	final JPanel lower=new JPanel(new BorderLayout());
	final Box groupButtonPanel=Box.createHorizontalBox();
	private JTreeMap jtreeMap=null;
	private GridsModel.GridModel gmodel=new GridsModel.GridModel("");
	
	final GridsModel gridsModel=GridsController.getSingleton().getModel();
	/**
	 * A structure change rebuilds the whole UI, while a data change only refreshes values, and
	 * only when auto-refresh is on.
	 */
	final GridsModel.GridModelListener listener=new AbstractGridModelListener() {
		
		public void structureChanged(String gridName) {
			buildUI();
		}
		
		@Override
		public void gridChanged(String gridName) {
			if(config().autoRefresh) {
				rebuildGroupsOnly=false;
				updateAsync();
			}
		}
	};
	
	public DashboardTreeMapGrid() {
		super(new TreeMapGridConfiguration());
	}
	
	@Override
	public JComponent begin(IWidgetContainer container, IWidgetConfiguration config) {
		super.begin(container, config);
		
		buildUI();
		return this;
	}
	
	private void buildUI() {
		getContentPane().setLayout(new BorderLayout());
		
		changed=true;
		// The old grid is unsubscribed first so its events stop reaching this listener once the
		// configured grid changes.
		if(lastGrid!=null && !lastGrid.equals(config().grid) ){
			gridsModel.unsubscribe(lastGrid, listener);
		}
		
		if(!config().grid.equals(lastGrid)){
			// The returned model is what findColumn resolves column names against.
			gmodel=gridsModel.subscribe(config().grid,listener);
			lastGrid=config().grid;
		}
		getContentPane().removeAll();
		getContentPane().add(treeMapPanel,BorderLayout.CENTER);
		
		// Clearing lower keeps buttons from piling up when buildUI runs again.
		lower.removeAll();
		buildGroupButtons();
		if(!config().autoRefresh) {
			JButton refresh=new JButton("Refresh");
			refresh.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					rebuildGroupsOnly=false;
					updateAsync();
				}
			});
			lower.add(refresh,BorderLayout.EAST);
			
		}
		// The south panel is added only if it holds group buttons or a Refresh button.
		if(lower.getComponentCount()>0) {
			getContentPane().add(lower, BorderLayout.SOUTH);
		}
		
		// changed was set above, so this update always rebuilds the map.
		update();
		getContentPane().validate();
		getContentPane().repaint();
	}

	private void buildGroupButtons() {
		groupButtonPanel.removeAll();
		// Group names that are not columns of the grid get no button.
		for(String group : StringUtils.toList(config().groups)) {
			if(gmodel.findColumn(group)==-1) {
				continue;
			}
			final JToggleButton b=new JToggleButton(group);
			b.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Selecting one button deselects the others; deselecting the selected one
					// leaves none selected, which means no grouping.
					if(b.isSelected()) {
						for(Component c : groupButtonPanel.getComponents()) {
							if(c instanceof AbstractButton && c!=b) {
								((AbstractButton)c).setSelected(false);
							}
						}
					}
					rebuildGroupsOnly=true;
					updateAsync();
				}
			});
			groupButtonPanel.add(b);
			groupButtonPanel.add(Box.createHorizontalStrut(5));
		}
		if(groupButtonPanel.getComponentCount()>0) {
			lower.add(groupButtonPanel,BorderLayout.WEST);
		}
		
	}

	private void updateAsync() {
		changed=true;
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				update();
			}
		});
	}
	
	public void cleanup() {
		gridsModel.unsubscribe(lastGrid, listener);
	}
	
	private void updateValues(TreeMapNodeBuilder builder,TreeMapNode root) {
		ObjectLModel<GridsModel.GridRow> lModel = gridsModel.getModel(lastGrid);
		// A missing or empty grid clears all state, so update draws an empty map.
		if(lModel==null || lModel.getSize()==0) {
			branchMap.clear();
			rowGroup.clear();
			weight.clear();
			current.clear();
			previous.clear();
			return;
		}

		int weightIndex=gmodel.findColumn(config().weight);
		int valueIndex=gmodel.findColumn(config().value);
		String selectedGroup=null;
		for(Component c : groupButtonPanel.getComponents()) {
			if(c instanceof AbstractButton) {
				AbstractButton b=(AbstractButton)c;
				if(b.isSelected()) {
					selectedGroup=b.getText();
				}
			}
		}
		
		// With no selected group or an unknown column this is expected to be -1, so no row gets a
		// branch and every leaf goes under the root.
		int groupIndex=gmodel.findColumn(selectedGroup);
		rowGroup.clear();
		// If the weight or value column is missing, the value maps and branchMap are left as they
		// were.
		if(weightIndex!=-1 && valueIndex!=-1) {
			branchMap.clear();
			
			// Starts with every known row key; each row still present is removed, and the rest are
			// dropped below.
			Set<String> staleRows = new HashSet<String>(weight.keySet());
			
			for(GridsModel.GridRow row : lModel.getAll()) {
				staleRows.remove(row.row);
				if(groupIndex!=-1) {
					String branchName=(String)row.columns[groupIndex];
					// Rows with no value in the group column are drawn directly under the root.
					TreeMapNode branch=branchName==null ? root : branchMap.get(branchName);
					if(branch==null) {
						branch=builder.buildBranch(branchName, root);
						branchMap.put(branchName, branch);
					}
					rowGroup.put(row.row,branch);
				}
				
				if(rebuildGroupsOnly) {
					continue;
				}
				
				// Cells are parsed from their text, so a non-numeric cell throws
				// NumberFormatException; an empty cell counts as 0.
				double w=row.columns[weightIndex]==null ? 0.0 : Double.parseDouble(row.columns[weightIndex].toString());
				double v=row.columns[valueIndex]==null ? 0.0 : Double.parseDouble(row.columns[valueIndex].toString());
				weight.put(row.row, w);
				Number value=v;
				// put returns the value from the last refresh; on a row's first sighting the new
				// value doubles as previous, so its change is 0. Example: current 50, new 55 gives
				// previous 50 and current 55, a change of 10 percent.
				Number prev = current.put(row.row, value);
				if(prev==null) {
					prev=value;
				}
				previous.put(row.row, prev);
			}
			
			// garbage collect old rows
			for(String row : staleRows) {
				weight.remove(row);
				current.remove(row);
				previous.remove(row);
			}
		}
	}
	
	
	private void update() {
		if(!changed) {
			return;
		}
		
		TreeMapNodeBuilder builder = new TreeMapNodeBuilder();
		TreeMapNode root = builder.buildBranch("root", null);
		updateValues(builder,root);
		
		// Rows with no branch in rowGroup are placed under the root.
		for(Map.Entry<String,Number> e : weight.entrySet()) {
			TreeMapNode branch=rowGroup.get(e.getKey());
			if(branch==null) {
				branch=root;
			}
			
			Number weight=e.getValue();
			if(weight==null) {
				continue;
			}
			Number prev = previous.get(e.getKey());
			if(prev==null) {
				prev=new Long(0);
			}
			Number curr = current.get(e.getKey());
			if(curr==null) {
				curr=prev;
			}
			String key=e.getKey();
			if(config().percentChange) {
				// Tree-map area needs a non-negative size, so the weight's sign is dropped. Only
				// the value carries direction and colour. A change from zero shows as no change.
				builder.buildLeaf(key, Math.abs(weight.doubleValue()), new ValuePercent(prev.doubleValue()==0 ? 0 : (curr.doubleValue()-prev.doubleValue())*100/prev.doubleValue()),branch);
			} else {
				builder.buildLeaf(key,Math.abs(weight.doubleValue()),new DefaultValue(curr.doubleValue()),branch);
			}
		}
		
		// A new JTreeMap is built on every update and then given the builder's root.
		JTreeMap map=new JTreeMap(new TreeMapNode("root"));
		map.setRoot(builder.getRoot());
		
		// Colours run from green to red on a logarithmic scale.
		HSBTreeMapColorProvider provider = new HSBTreeMapColorProvider(map, HSBTreeMapColorProvider.ColorDistributionTypes.LOG, Color.GREEN , Color.RED);
		map.setColorProvider( provider );
		if(config().largeFonts) {
			map.setFont(Font.decode("dialog").deriveFont(36f));
		}
		treeMapPanel.removeAll();
		treeMapPanel.add(map,BorderLayout.CENTER);
		// keep the zoomed-in branch of the previous map, if it still exists
		TreeMapNode zoomTo = null;
		// jtreeMap still refers to the previous map here, because the new map is assigned only
		// below.
		if(this.jtreeMap != null)  {
			TreeMapNode displayedRoot = jtreeMap.getDisplayedRoot();
			zoomTo = branchMap.get(displayedRoot.getLabel());
		}
		map.revalidate();
		jtreeMap=map;
		if(zoomTo!=null) {
			jtreeMap.setDisplayedRoot(zoomTo);
		}
		// Both flags are reset, so the next update needs a new trigger.
		changed=false;
		rebuildGroupsOnly=false;
	}

	TreeMapGridConfiguration config() {
		return ((TreeMapGridConfiguration)config);
	}

	@Override
	public void configure() {
		ConfigureTreeMapGridDialog dialog = new ConfigureTreeMapGridDialog(this);
		dialog.setVisible(true);
		// The configuration is applied only when the dialog is closed with OK.
		if(dialog.isOK()) {
			configurationChanged();
		}
	}

	public void configurationChanged() {
		// Values are cleared so percent change starts fresh under the new settings.
		previous.clear();
		current.clear();
		weight.clear();
		buildUI();
		
	}

	
	/**
	 * Widget settings: grid, weight, value and groups are names of the grid's columns; groups is a
	 * list string split by StringUtils.toList.
	 */
	static class TreeMapGridConfiguration extends DashboardDockableConfiguration {
		private static final long serialVersionUID = "DashboardTreeMapGrid".hashCode();

		String grid="";
		String weight="";
		String value="";
		String groups="";
		boolean percentChange;
		boolean largeFonts;
		boolean autoRefresh=true;

		public TreeMapGridConfiguration() {
			super("TreeMapGrid", DashboardTreeMapGrid.class.getName());
		}
	}
}
