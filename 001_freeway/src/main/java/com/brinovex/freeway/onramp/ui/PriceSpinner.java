/*
 * Provides a spinner for prices whose model holds values in tick display units. It converts to and
 * from decimal prices with CityFrontMath for a given tick size. init builds a TickSpinnerModel
 * from a decimal price, limits and increment, and getPrice converts the current model value back.
 * Stepping goes through CityFrontMath.addTickDisplayValues on Decimal values instead of plain
 * double addition.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.citylibrary.Decimal;
import com.brinovex.citylibrary.instruments.PriceType;
import com.brinovex.citylibrary.utilities.CityFrontMath;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class PriceSpinner extends JSpinner {

    /**
     * Kept so that getPrice converts back with the same tick size init used to build the model.
     */
    private double tickSize = 100;


    public PriceSpinner(double price, double lowLimit, double highLimit, double priceIncrement, double tickSize) {
        init(price, lowLimit, highLimit, priceIncrement, tickSize);
        NumberEditor editor = new NumberEditor(this);
        JTextField tf = editor.getTextField();
        // Enlarges the editor text 1.5 times; for example, a 12 point font becomes 18 point.
        tf.setFont(tf.getFont().deriveFont((float) (tf.getFont().getSize() * 1.5)));
        setEditor(editor);
    }

    public PriceSpinner(double price, double priceIncrement, double tickSize) {
        // Equal low and high limits of 0 make init leave the price unbounded.
        this(price, 0, 0, priceIncrement, tickSize);
    }

    public PriceSpinner() {
        this(0, 0, 0, 0.01, 100);
    }

    public double getPrice() {
        return fromTicks((Double) this.getValue(), tickSize);
    }

    public double getTickPrice() {
        return (Double) this.getValue();
    }

    private static class TickSpinnerModel extends SpinnerNumberModel {

        private double displayTickSize;

        public TickSpinnerModel(double priceInTicks,
                                double minPriceInTicks,
                                double maxPriceInTicks,
                                double priceIncrement,
                                double displayTickSize) {
            super(priceInTicks, minPriceInTicks, maxPriceInTicks, priceIncrement);
            this.displayTickSize = displayTickSize;
        }

        @Override
        public Double getNextValue() {
            return applyIncrement(getStepSize().doubleValue());
        }

        @Override
        public Double getPreviousValue() {
            return applyIncrement(-getStepSize().doubleValue());
        }

        public void increment(double amount) {
            setValue(applyIncrement(amount));
        }

        /**
         * Adds the step to the current value, read through its string form, via CityFrontMath with
         * this model's tick size; the previous value uses a negated step.
         */
        private Double applyIncrement(double stepSize) {
            return CityFrontMath.addTickDisplayValues(
                    new Decimal(getValue().toString()),
                    new Decimal(stepSize),
                    new Decimal(displayTickSize),
                    Decimal.ONE,
                    PriceType.TRADE_PRICE);
        }
    }

    private static double toTicks(double price, double tickSize) {
        return CityFrontMath.toTradeTickDisplay(new Decimal(price), new Decimal(tickSize), Decimal.ONE).doubleValue();
    }

    private static double fromTicks(double price, double tickSize) {
        return CityFrontMath.fromTradeTickDisplay(new Decimal(price), new Decimal(tickSize), Decimal.ONE).doubleValue();
    }

    public void init(double priceInDecimal, double lowLimit, double highLimit, double priceIncrement, double tickSize) {
        this.tickSize = tickSize;
        // Equal limits, such as 0 and 0, mean no limit and are replaced by plus or minus
        // 9999999.0. Otherwise each limit is converted to ticks like the price and the increment.
        setModel(new TickSpinnerModel(toTicks(priceInDecimal, tickSize),
                lowLimit == highLimit ? -9999999.0 : toTicks(lowLimit, tickSize),
                lowLimit == highLimit ? 9999999.0 : toTicks(highLimit, tickSize),
                toTicks(priceIncrement, tickSize),
                tickSize));
    }

    public void init(double priceInDecimal, double tickSize) {
        // The increment is 1 / tickSize; for example, tick size 100 gives 0.01. The equal zero
        // limits leave the price unbounded.
        init(priceInDecimal, 0, 0, 1 / tickSize, tickSize);
    }
}
