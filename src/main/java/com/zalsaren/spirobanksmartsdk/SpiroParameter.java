package com.zalsaren.spirobanksmartsdk;

/**
 * One spirometry parameter, by code, and the predicted value that Predicted sets for it.
 */
public class SpiroParameter {

    private int _code;
    private double _predictedValue;

    public int getCODE() {
        return _code;
    }

    public void setCODE(int code) {
        _code = code;
    }

    public double getPredictedValue() {
        return _predictedValue;
    }

    public void setPredictedValue(double predictedValue) {
        _predictedValue = predictedValue;
    }
}
