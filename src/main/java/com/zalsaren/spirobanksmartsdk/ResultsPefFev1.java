/*
 * Holds one PEF/FEV1 test's five results as ints set once by the constructor and only read back by
 * the getters.
 */
package com.zalsaren.spirobanksmartsdk;

/**
 * The results of a PEF/FEV1 test, as the device sends them at its end.
 */
public class ResultsPefFev1 {

    private int _eVol_mL;
    private int _fev1_cL;
    private int _pef_cLs;
    private int _qualityCode;
    private int _pefTime_msec;

    /**
     * The order starts with eVol_mL, unlike ResultsFvc; since all are ints, a misordered call
     * compiles and mixes up the values.
     */
    public ResultsPefFev1(int eVol_mL, int fev1_cL, int pef_cLs, int qualityCode, int pefTime_msec) {
        _eVol_mL = eVol_mL;
        _fev1_cL = fev1_cL;
        _pef_cLs = pef_cLs;
        _qualityCode = qualityCode;
        _pefTime_msec = pefTime_msec;
    }

    public int geteVol_mL() {
        return _eVol_mL;
    }

    public int getFev1_cL() {
        return _fev1_cL;
    }

    public int getPef_cLs() {
        return _pef_cLs;
    }

    public int getQualityCode() {
        return _qualityCode;
    }

    public int getPefTime_msec() {
        return _pefTime_msec;
    }
}
