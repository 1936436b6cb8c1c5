/*
 * Holds one FVC test's six results as ints that the constructor fixes and the getters only read;
 * nothing changes them afterwards.
 */
package com.zalsaren.spirobanksmartsdk;

/**
 * The results of an FVC test, as the device sends them at its end.
 */
public class ResultsFvc {

    private int _fvc_cL;
    private int _fet_msec;
    private int _qualityCode;
    private int _pif_cLs;
    private int _fev1_cL;
    private int _eVol_mL;

    /**
     * All six parameters are ints in this fixed order, so swapping two still compiles and silently
     * mislabels both values.
     */
    public ResultsFvc(int fvc_cL, int fet_msec, int qualityCode, int pif_cLs, int fev1_cL, int eVol_mL) {
        _fvc_cL = fvc_cL;
        _fet_msec = fet_msec;
        _qualityCode = qualityCode;
        _pif_cLs = pif_cLs;
        _fev1_cL = fev1_cL;
        _eVol_mL = eVol_mL;
    }

    public int getFvc_cL() {
        return _fvc_cL;
    }

    public int getFet_msec() {
        return _fet_msec;
    }

    public int getQualityCode() {
        return _qualityCode;
    }

    public int getPif_cLs() {
        return _pif_cLs;
    }

    public int getFev1_cL() {
        return _fev1_cL;
    }

    public int geteVol_mL() {
        return _eVol_mL;
    }
}
