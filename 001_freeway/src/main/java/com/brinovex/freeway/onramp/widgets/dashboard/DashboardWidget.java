/*
 * Hosts one widget inside a dashboard panel. The constructor builds the widget through the
 * dashboard controller and wraps it in a filter that drops kinds of update that have no open
 * channel. It hands that filter to a container that opens messaging channels as the widget
 * subscribes, and the filter and container share the three channel maps. The widget's begin() runs
 * at once, or, if the widget asks to wait for the download and the on-ramp controller is not
 * ready, a one-second Swing timer polls until the controller is. Saving copies the widget's
 * configuration into serialized bytes, restart() saves, cleans up and reloads, and the licence
 * state can replace the content with a disabled notice.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.OnRampController;
import com.brinovex.freeway.onramp.api.IWidget;
import com.brinovex.freeway.onramp.services.InstrumentService;
import com.brinovex.freeway.onramp.widgets.custom.IWidgetController;
import com.brinovex.freeway.onramp.widgets.custom.MissingWidget;
import com.brinovex.freeway.onramp.widgets.custom.SignalWidgetFilter;
import com.brinovex.freeway.onramp.widgets.custom.WidgetContainer;
import com.brinovex.freeway.onramp.widgets.custom.WidgetFilter;
import com.brinovex.freeway.onramp.widgets.notifier.Notifier;
import com.brinovex.messaging.IChannel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Create a dashboard widget with the given configuration.
 */
public class DashboardWidget extends DashboardDockable {

	/**
	 * Holds the filtering wrapper, not the raw widget, from construction until cleanup() sets it
	 * to null.
	 */
	private IWidget widget;
	/**
	 * What begin() returned, or an error label if begin() threw; null while the widget waits for
	 * the download.
	 */
	private JComponent component;
	private WidgetContainer container;
	/**
	 * Non-null only while polling for the download; isWaiting() and beforeSave() depend on that.
	 */
	private Timer waiting;

	public DashboardWidget( String classname ) {
		this( new WidgetConfiguration( classname ) ); 
	}
	
	public DashboardWidget( DashboardDockableConfiguration config ) {

		super( config );

		WidgetConfiguration wc = (WidgetConfiguration)config;
		
		widget = DashboardController.getSingleton().createWidget( wc.classname );
		
		// Wrapped before the container is made, so both the container and begin() get the filter
		// rather than the raw widget.
		widget = new MyWidgetFilter( widget );
			
		container = new MyWidgetContainer( DashboardController.getSingleton(), widget );

		getContentPane().setLayout( new BorderLayout() );
		
		// Waits only when the widget asks for it and the on-ramp controller is not yet ready;
		// otherwise the widget begins now.
		if ( widget.waitUntilDownloadComplete() && !OnRampController.getController().isReady() ) {
			waitUntilDownloadComplete( wc );
		} else {
			installWidget( wc );
		}

	}
	
	private void installWidget( WidgetConfiguration wc ) {
		try {
			// Begins the widget with the container and the deserialized saved bytes; the returned
			// component is what the panel shows.
			component = widget.begin( container, DashboardController.getSingleton().deserialize( wc.config ) );
		} catch ( final Throwable t ) {
			Notifier.notifyAsError( "unable to begin widget", t );
			component = new JLabel( "unable to begin() widget" );
		}
		installComponent();
	}
	
	private void waitUntilDownloadComplete( final WidgetConfiguration wc ) {
		
		getContentPane().add( new JLabel( "Waiting for download..." ) );

		// Swing timers fire on the event thread, so the content pane can be changed here; the
		// timer repeats every 1000 ms until the controller is ready.
		waiting = new Timer( 1000, new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				if ( OnRampController.getController().isReady() ) {
					// Removes the waiting label first, so the installed component ends up as child
					// 0.
					getContentPane().removeAll();
					installWidget( wc );
					// Stopping and clearing the timer ends isWaiting(), which lets beforeSave()
					// persist this widget again.
					waiting.stop();
					waiting = null;
				}
			}
		} );
		
		waiting.start();

	}
	
	/**
	 * The widget itself, not the filter that wraps it.
	 */
	public IWidget getWidget() { return widget instanceof WidgetFilter ? ( (WidgetFilter)widget ).getWidget() : widget; }

	private void installComponent() {
		
		// Nothing to show while the widget waits for the download, or if begin() returned null.
		if ( component == null ) return;
		
		// A widget refused by the licence check stays disabled, also when it begins late or is reloaded.
		if ( !enabled ) {
			showDisabled();
			return;
		}
		
		// Skip if the component is already installed.
		if ( getContentPane().getComponentCount() > 0 && getContentPane().getComponent( 0 ) == component ) return;
		
		// Replaces whatever is there, such as the waiting label or the disabled notice.
		getContentPane().removeAll();			
		getContentPane().add( component );				
		component.invalidate();
		invalidate();
		getContentPane().revalidate();
		
		setDashboardTitle( widget.getDescription() );
		
	}
	
	@Override
	public boolean hasUI() {
		return component != null;
	}

	@Override
	protected boolean allowConfigure() {
		return widget.allowConfigure();
	}

	@Override
	protected void configure() {
		widget.configure();
	}

	@Override
	protected void beforeSave() {
		// getWidget() unwraps the filter, so the MissingWidget check sees the created widget's own
		// class.
		if ( widget != null && !isWaiting() && !( getWidget() instanceof MissingWidget ) ) {
			try {
				// Copies the widget's current configuration into the persisted bytes. If that
				// fails, or the widget has not begun or is missing, the previous bytes are kept.
				config().config = DashboardController.getSingleton().serialize( widget.configuration() );
			} catch ( Throwable t ) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * The constructor's cast already requires this type, so this cast matches it.
	 */
	WidgetConfiguration config() { return (WidgetConfiguration)super.config; }
	
	@Override
	public void cleanup() {
		// end() runs before the container's own cleanup, and the widget is then nulled so a later
		// beforeSave() skips it.
		if ( widget != null ) widget.end( container );
		getContentPane().removeAll();
		if ( container != null ) container.cleanup();
		widget = null;
		// Stops a pending poll so it cannot begin a widget in the cleaned-up panel.
		if ( waiting != null ) {
			waiting.stop();
			waiting = null;
		}
	}

	/**
	 * Rebuilds the widget as the constructor does but begins it immediately, without the download
	 * wait, reading the bytes that the last beforeSave() stored.
	 */
	void reload() {

		WidgetConfiguration wc = (WidgetConfiguration)config;

		widget = DashboardController.getSingleton().createWidget( wc.classname );
		
		widget = new MyWidgetFilter( widget );
			
		container = new MyWidgetContainer( DashboardController.getSingleton(), widget );

		getContentPane().setLayout( new BorderLayout() );
		
		installWidget( wc );

	}

	public void restart() {
		// Order matters: saving first puts the current settings into the bytes that reload()
		// deserializes, and cleanup() must end the old widget before it is replaced.
		beforeSave();
		cleanup();
		reload();
	}

	/**
	 * Whether the widget is still waiting for the download to complete.
	 */
	public boolean isWaiting() {
		return waiting != null;
	}
	
	/**
	 * True unless the licence check has refused this widget; installComponent() honours it.
	 */
	private boolean enabled = true;
	public void setLicenseState( boolean newEnabled ) {

		// Repeated calls with the same state change nothing.
		if ( newEnabled == enabled ) return;

		enabled = newEnabled;

		if ( enabled ) {
			// The disabled notice is child 0, so installComponent() swaps the widget's component
			// back in; if begin() has not run yet, the component is null and the notice stays.
			installComponent();
		} else {
			showDisabled();
		}

	}

	private void showDisabled() {
		JLabel label = new JLabel( "<html><h2>widget disabled, '" + config().classname + "' license exceeded!" );
		getContentPane().removeAll();
		getContentPane().add( label );
		getContentPane().revalidate();
	}

	public static class WidgetConfiguration extends DashboardDockableConfiguration {

		/**
		 * String.hashCode is specified by the Java library, so this id comes out the same on every
		 * JVM.
		 */
		private static final long serialVersionUID = "DashboardWidget".hashCode();
		
		public final String	classname;
		/**
		 * Serialized widget configuration.
		 */
		public byte[] config;

		public WidgetConfiguration( String classname ) {
			
			super( "Widget", DashboardWidget.class.getName() );
			
			this.classname = classname;
			// Null until beforeSave() first serializes the widget's configuration.
			this.config = null;
			
		}
		
		private WidgetConfiguration( String persistId, String classname ) {
			
			// Passes the given persist id to the base class, which the public constructor does not
			// do.
			super( persistId, "Widget", DashboardWidget.class.getName() );
			
			this.classname = classname;
			this.config = null;
			
		}
		
		/*
		 * Builds a configuration that keeps an existing persist id.
		 */
		public static WidgetConfiguration fromOld( String persistId, String classname, byte[] config ) {
			
			WidgetConfiguration wConfig = new WidgetConfiguration( persistId, classname );
			wConfig.config = config;
			
			return wConfig;
			
		}

	}

	/**
	 * One open channel per market-data expression, theo expression or book-depth instrument id;
	 * the container fills and empties these maps, and the filter checks whether they are empty.
	 */
	private final ConcurrentHashMap<String, IChannel> mdChannels = new ConcurrentHashMap<String, IChannel>();
	private final ConcurrentHashMap<String, IChannel> theoChannels = new ConcurrentHashMap<String, IChannel>();
	private final ConcurrentHashMap<String, IChannel> bookdepthChannels = new ConcurrentHashMap<String, IChannel>();

	class MyWidgetContainer extends WidgetContainer {

		public MyWidgetContainer( IWidgetController controller, IWidget widget ) {
			super( controller, widget );
		}

		@Override
		public void setDescription( String description ) {
			// A null description sets the title to an empty string.
			if ( description != null ) {
				setDashboardTitle( description );
			} else {
				setDashboardTitle( "" );
			}
		}

		@Override
		public void restart() {
			// Uses the same save, cleanup and reload order as the outer restart().
			DashboardWidget.this.beforeSave();
            DashboardWidget.this.cleanup();
            DashboardWidget.this.reload();
		}

		@Override
		public void clearSubscriptions() {

			// Closes every channel before clearing each map, then lets the base container drop its
			// own subscriptions.
			for ( IChannel channel : mdChannels.values() ) {
				channel.close();
			}
			mdChannels.clear();
			
			for ( IChannel channel : theoChannels.values() ) {
				channel.close();
			}
			theoChannels.clear();
			
			for ( IChannel channel : bookdepthChannels.values() ) {
				channel.close();
			}
			bookdepthChannels.clear();
			
			super.clearSubscriptions();
			
		}

		@Override
		public void subscribeToMarketData( String expression ) {

			if ( expression == null ) return;
			
			// Subscribing twice to the same expression reuses the first channel, so one close in
			// clearSubscriptions() is enough; the base container is still told each time.
			if ( !mdChannels.containsKey( expression ) ) {
				mdChannels.put( expression, ClientController.getController().listen( "md." + expression ) );
			}
			
			super.subscribeToMarketData( expression );
			
		}
		
		@Override
		public void subscribeToBookDepth( String instrumentId ) {
			
			if ( instrumentId == null ) return;

			if ( !bookdepthChannels.containsKey( instrumentId ) ) {

				// Book-depth topics use the numeric instrument id, so the string id is resolved
				// first.
				Long longId = InstrumentService.getSingleton().getInstrumentId( instrumentId );

				// If the id cannot be resolved no channel is opened, yet the base container still
				// records the subscription.
				if ( longId != null ) {
					bookdepthChannels.put( instrumentId, ClientController.getController().listen( "bd." + longId ) );
				}

			}
			
			super.subscribeToBookDepth( instrumentId );
			
		}
		
		@Override
		public void unsubscribeToBookDepth( String instrumentId ) {

			if ( instrumentId == null ) return;

			// Removes and closes the channel opened for this id; an id with no channel is ignored.
			IChannel channel = bookdepthChannels.remove( instrumentId );
			if ( channel != null ) {
				channel.close();
			}
			
		}

		@Override
		public void subscribeToTheos( String expression ) {
			
			if ( expression == null ) return;
			
			if ( !theoChannels.containsKey( expression ) ) {
				theoChannels.put( expression, ClientController.getController().listen( "theos." + expression ) );
			}
			
			super.subscribeToTheos( expression );

		}
		
	}

	/*
	 * Drops updates of a kind when there are no subscriptions of that kind.
	 */
	private class MyWidgetFilter extends SignalWidgetFilter {

		public MyWidgetFilter( IWidget widget ) {
			super( widget );
		}

		@Override
		public void onMarketData( String instrumentId ) {
			// The test is whether any market-data channel is open at all, not one for this
			// instrument: after one subscription, updates for every instrument pass.
			if ( mdChannels.isEmpty() ) return;
			super.onMarketData( instrumentId );
		}

		@Override
		public void onMarketLast( String instrumentId, int quantity, double price, int volume ) {
			if ( mdChannels.isEmpty() ) return;
			super.onMarketLast( instrumentId, quantity, price, volume );
		}

		@Override
		public void onTheo( String instrumentId ) {
			if ( theoChannels.isEmpty() ) return;
			super.onTheo( instrumentId );
		}
		
		@Override
		public void onBookDepth( String instrumentId ) {
			// An unresolved book-depth id opens no channel, so when only such ids are subscribed,
			// every book-depth update is dropped.
			if ( bookdepthChannels.isEmpty() ) return;
			super.onBookDepth( instrumentId );
		}
			
	}
	
}
