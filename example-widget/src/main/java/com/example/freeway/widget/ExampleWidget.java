package com.example.freeway.widget;

import com.brinovex.freeway.api.InstrumentDetails;
import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.WidgetSignal;
import com.brinovex.freeway.api.messages.UserSignal;
import com.brinovex.freeway.onramp.api.AbstractWidget;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.api.IWidgetContainer;
import com.brinovex.freeway.onramp.api.helpers.SimplePersistence;
import com.brinovex.freeway.onramp.api.helpers.SubscriptionExpression;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * An example OnRamp widget. It shows the last trade of the ES futures, the last order reported
 * and what the example job says to the widgets; its button sends the text typed to the example job
 * as the user signal "say;text=...", which the job answers with a WidgetSignal. The text typed is
 * kept in the widget's configuration.
 * <p>
 * Widget classes must not be in a com.brinovex package: the widget class loader takes those from
 * OnRamp only.
 */
public class ExampleWidget extends AbstractWidget {

	private final JLabel market = new JLabel("no trade yet");
	private final JLabel order = new JLabel("no order yet");
	private final JLabel said = new JLabel("the job said nothing yet");
	private final JTextField text = new JTextField("hi", 12);

	@Override
	public String getDescription() {
		return "Example Widget";
	}

	@Override
	public JComponent begin(final IWidgetContainer container, IWidgetConfiguration configuration) {
		super.begin(container, configuration);
		SimplePersistence.load(new JComponent[] { text }, configuration);

		JButton say = new JButton("Say");
		say.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// ';' separates the signal's parameters, and a parameter needs a value
				String words = text.getText().replace(';', ',').trim();
				if (!words.isEmpty())
					container.signal(new UserSignal("say;text=" + words));
			}
		});
		JPanel input = new JPanel();
		input.add(text);
		input.add(say);

		JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.add(market);
		panel.add(order);
		panel.add(said);
		panel.add(input);

		// every ES future, and every order
		container.subscribeToMarketData(SubscriptionExpression.getByType("ES", InstrumentDetails.Type.FUTURE));
		container.subscribeToOrders(null);
		return panel;
	}

	@Override
	public IWidgetConfiguration configuration() {
		return SimplePersistence.save(new JComponent[] { text });
	}

	// The services call these on the Swing thread.

	@Override
	public void onMarketLast(String idSymbol, int quantity, double price, int volume) {
		market.setText(idSymbol + " traded " + quantity + " at " + price + ", volume " + volume);
	}

	@Override
	public void onOrder(Order o) {
		order.setText("order " + o.orderId + " " + o.side + " " + o.orderQuantity + " " + o.instrumentId + " " + o.status);
	}

	/**
	 * Widget signals arrive here: the example job's, and Logon and Logoff when the client connects
	 * or disconnects.
	 */
	@Override
	public void onSignal(WidgetSignal signal) {
		if (signal.message != null)
			said.setText(signal.message);
	}
}
