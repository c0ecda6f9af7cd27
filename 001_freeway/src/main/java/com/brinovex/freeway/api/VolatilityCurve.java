/*
 * Holds the parameters of several volatility curve shapes as plain serializable objects with
 * public fields and no behaviour beyond toString. Each nested curve class is a subclass of
 * VolatilityCurve, so one reference can carry any shape and the concrete class tells them apart;
 * several subclasses add no fields at all. Nested toString methods build on their parent's text,
 * prefixing a word and, where fields are added, appending them, so the printed text spells out the
 * hierarchy. VolatilitySlide sits alongside and is Serializable on its own, not a curve.
 */
package com.brinovex.freeway.api;

import java.io.Serializable;

public class VolatilityCurve implements Serializable {
  public static class Assigned extends VolatilityCurve {
    public double[] strike;
    public double[] volatility;

    public String toString() {
      StringBuilder sb = new StringBuilder("Assigned:");
      // Pairs the arrays index by index up to the shorter length, dropping any extra entries;
      // strike {100, 110} with volatility {0.2, 0.25} prints "Assigned:100.0=0.2,110.0=0.25".
      for (int i=0; i<Math.min(strike.length, volatility.length); i++) {
        if (i > 0) {
          sb.append(',');
        }
        sb.append("" + strike[i] + "=" + volatility[i]);
      }
      return sb.toString();
    }
  }

  public static class TwoSided extends VolatilityCurve {
    public double callWingSlope;
    public double putWingSlope;
    public double callWingPoint;
    public double putWingPoint;
    public double callSlope;
    public double putSlope;
    public double callCurve;
    public double putCurve;
    public double centerPoint;
    public double atmVolatility;

    public String toString() {
      return "TwoSided: cws " + callWingSlope + ",pws " + putWingSlope + ",cwp " + callWingPoint + ",pwp " + putWingPoint + ",cs " + callSlope + ",ps " + putSlope + ",cc " + callCurve + ",pc " + putCurve + ",cp " + centerPoint + ",atmv " + atmVolatility;
    }
  }

  /**
   * Same fields as TwoSided; only the class and the "Smooth" prefix differ.
   */
  public static class SmoothTwoSided extends TwoSided {
    public String toString() {
      return "Smooth" + super.toString();
    }
  }

  public static class Ratio extends VolatilityCurve {
    public double curvature;
    public double skew;
    public double factor;
    public double atmVolatility;
    public double centerPoint;

    public String toString() {
      return "Ratio: c " + curvature + ",s " + skew + ",f " + factor + ",cp " + centerPoint + ",atmv " + atmVolatility;
    }
  }

  /**
   * Abstract, so only its subclasses are created; these fields are shared by both the bounded and
   * the fourth-order branches.
   */
  public static abstract class Spline extends VolatilityCurve {
    public double callWingSlope;
    public double putWingSlope;
    public double callFirstPoint;
    public double putFirstPoint;
    public double callFirstFactor;
    public double putFirstFactor;
    public double callSecondPoint;
    public double putSecondPoint;
    public double callSecondFactor;
    public double putSecondFactor;
    public double centerPoint;
    public double atmVolatility;

    public String toString() {
      return "Spline: cws " + callWingSlope + ",pws " + putWingSlope + ",cfp " + callFirstPoint + ",pfp " + putFirstPoint + ",cff " + callFirstFactor + ",pff " + putFirstFactor + ",csp " + callSecondPoint + ",psp " + putSecondPoint + ",csf " + callSecondFactor + ",psf " + putSecondFactor + ",cp " + centerPoint + ",atmv " + atmVolatility;
    }
  }

  public static class BoundedSpline extends Spline {
    public double callWingPoint;
    public double putWingPoint;
    public double callWingFactor;
    public double putWingFactor;

    public String toString() {
      return "Bounded" + super.toString() + ",cwp " + callWingPoint + ",pwp " + putWingPoint + ",cwf " + callWingFactor + ",pwf " + putWingFactor;
    }
  }

  public static class FlexibleSpline extends BoundedSpline {
    public String toString() {
      return "Flexible" + super.toString();
    }
  }

  /**
   * The prefixes stack through the chain, so this prints "WithOffsetFlexibleBoundedSpline: ..."
   * with the four wing fields appended after the spline fields.
   */
  public static class FlexibleSplineWithOffset extends FlexibleSpline {
    public String toString() {
      return "WithOffset" + super.toString();
    }
  }

  public static class FourthOrder extends Spline {
    public double callCutoffFactor;
    public double putCutoffFactor;

    public String toString() {
      // Appends the two cutoff factors after the spline fields, so LinkedFourthOrder and Quartic
      // print "LinkedFourthOrderSpline: ..." and "QuarticFourthOrderSpline: ...".
      return "FourthOrder" + super.toString() + ",ccf " + callCutoffFactor + ", pcf " + putCutoffFactor;
    }
  }

  public static class LinkedFourthOrder extends FourthOrder {
    public String toString() {
      return "Linked" + super.toString();
    }
  }

  public static class Quartic extends FourthOrder {
    public String toString() {
      return "Quartic" + super.toString();
    }
  }

  /**
   * Three strike and volatility points, printed as strike@volatility separated by commas; toString
   * ends with a fixed tilt=1.0 text.
   */
  public static class VolatilitySlide implements Serializable {
      public double leftStrike;
      public double leftVolatility;
      public double middleStrike;
      public double middleVolatility;
      public double rightStrike;
      public double rightVolatility;
      @Deprecated
      public double tilt = 1;

      @Override
      public String toString() {
        return "" +
          leftStrike + "@" + leftVolatility +
          "," +
          middleStrike + "@" + middleVolatility +
          "," +
          rightStrike + "@" + rightVolatility +
          ", tilt=1.0";
      }
    }
}
