/*
 * Wraps another widget and passes every IWidget call through to it unchanged, returning its
 * results. Because the wrapper itself declares onSignal, WidgetContainer unwraps it with getWidget
 * before checking whether the real widget handles signals.
 */
package com.brinovex.freeway.onramp.widgets.custom;

import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.Trade;
import com.brinovex.freeway.api.WidgetSignal;
import com.brinovex.freeway.onramp.api.IWidget;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.api.IWidgetContainer;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Widget that delegates all calls to a wrapped widget.
 */
public class WidgetFilter implements IWidget {

  /**
   * Wrapped widget, fixed at construction. Every call goes to it, so a null widget fails on the
   * first forwarded call, not in the constructor.
   */
  private final IWidget widget;

  public WidgetFilter(IWidget widget) {
    this.widget = widget;
  }

  @Override
  public boolean allowConfigure() {
    return widget.allowConfigure();
  }

  @Override
  public JComponent begin(IWidgetContainer container, IWidgetConfiguration config) {
    return widget.begin(container, config);
  }

  @Override
  public IWidgetConfiguration configuration() {
    return widget.configuration();
  }

  @Override
  public void configure() {
    widget.configure();
  }

  @Override
  public void end(IWidgetContainer container) {
    widget.end(container);
  }

  @Override
  public String getDescription() {
    return widget.getDescription();
  }

  @Override
  public Icon getIcon() {
    return widget.getIcon();
  }

  @Override
  public void onInstrument(String instrumentId) {
    widget.onInstrument(instrumentId);
  }

  @Override
  public void onOrder(Order order) {
    widget.onOrder(order);
  }

  @Override
  public void onTrade(Trade trade) {
    widget.onTrade(trade);
  }

  @Override
  public void onMarketData(String instrumentId) {
    widget.onMarketData(instrumentId);
  }

  @Override
  public void onMarketLast(String instrumentId, int quantity, double price,
          int volume) {
    widget.onMarketLast(instrumentId, quantity, price, volume);
  }

  @Override
  public void onBookDepth(String instrumentId) {
    widget.onBookDepth(instrumentId);
  }

  @Override
  public void onQuote(String instrumentId) {
    widget.onQuote(instrumentId);
  }

  @Override
  public void onSignal(WidgetSignal signal) {
    widget.onSignal(signal);
  }

  @Override
  public void onTheo(String instrumentId) {
    widget.onTheo(instrumentId);
  }

  @Override
  public boolean waitUntilDownloadComplete() {
    return widget.waitUntilDownloadComplete();
  }

  /**
   * Return the wrapped widget.
   * 
   * @return widget
   */
  public IWidget getWidget() {
    // WidgetContainer uses this to inspect the wrapped widget's class for an onSignal method.
    return widget;
  }
  
  @Override
  public String toString() {
    // Shows the wrapped class, so log lines such as the container's signal messages name the real
    // widget instead of only the wrapper.
    return "WidgetFilter: " + widget.getClass(); // help in error cases
  }
}
