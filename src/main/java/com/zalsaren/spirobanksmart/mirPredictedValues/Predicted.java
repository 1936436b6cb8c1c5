package com.zalsaren.spirobanksmart.mirPredictedValues;

import com.zalsaren.spirobanksmartsdk.Patient;
import com.zalsaren.spirobanksmartsdk.SpiroParameter;

/**
 * Predicted spirometry values by the NHANES III reference equations (Hankinson, Odencrantz,
 * Fedan 1999, Am J Respir Crit Care Med 159:179-187; Table 4 Caucasian, Table 5
 * African-American): b0 + b1·age + b2·age² + b3·height², age in years, height in cm. Males under
 * 20 and females under 18 have their own b0, b1, b2; b3 is shared. The paper has no equations
 * for North-East Asian, South-East Asian or Other: those use the Caucasian set (the Mexican-American
 * set of Table 6 has no ethnicity code here). Valid for the survey's ages, 8 to 80 years (8.0 up
 * to 81), and heights 110 to 210 cm: the paper gives no height bounds, this spans its 8- to
 * 80-year-olds, and below about 110 cm girls' FEV1 would exceed their FVC.
 */
public class Predicted {

    /** Parameter codes, in the order of the rows: FVC L, FEV1 L, FEV6 L, FEV1/FVC %, FEF25-75 L/s, PEF L/s. */
    private static final int[] CODES = {1, 2, 11, 10, 5, 3};

    /** Per set, gender (GENDER_MALE 0, GENDER_FEMALE 1) and code: young b0, b1, b2, adult b0, b1, b2, b3. */
    private static final double[][][][] COEF = {
        { // Caucasian, Table 4
            { // male, young under 20
                {-0.2584, -0.20415, 0.010133, -0.1933, 0.00064, -0.000269, 0.00018642},
                {-0.7453, -0.04106, 0.004477, 0.5536, -0.01303, -0.000172, 0.00014098},
                {-0.3119, -0.18612, 0.009717, 0.1102, -0.00842, -0.000223, 0.00018188},
                {88.066, -0.2066, 0, 88.066, -0.2066, 0, 0},
                {-1.0863, 0.13939, 0, 2.7006, -0.04995, 0, 0.00010345},
                {-0.5962, -0.12357, 0.013135, 1.0523, 0.08272, -0.001301, 0.00024962}},
            { // female, young under 18
                {-1.2082, 0.05916, 0, -0.3560, 0.01870, -0.000382, 0.00014815},
                {-0.8710, 0.06537, 0, 0.4333, -0.00361, -0.000194, 0.00011496},
                {-1.1925, 0.06544, 0, -0.1373, 0.01317, -0.000352, 0.00014395},
                {90.809, -0.2125, 0, 90.809, -0.2125, 0, 0},
                {-2.5284, 0.52490, -0.015309, 2.3670, -0.01904, -0.000200, 0.00006982},
                {-3.6181, 0.60644, -0.016846, 0.9267, 0.06929, -0.001031, 0.00018623}}},
        { // African-American, Table 5
            { // male, young under 20
                {-0.4971, -0.15497, 0.007701, -0.1517, -0.01821, 0, 0.00016643},
                {-0.7048, -0.05711, 0.004316, 0.3411, -0.02309, 0, 0.00013194},
                {-0.5525, -0.14107, 0.007241, -0.0547, -0.02114, 0, 0.00016429},
                {89.239, -0.1828, 0, 89.239, -0.1828, 0, 0},
                {-1.1627, 0.12314, 0, 2.1477, -0.04238, 0, 0.00010461},
                {-0.2684, -0.28016, 0.018202, 2.2257, -0.04082, 0, 0.00027333}},
            { // female, young under 18
                {-0.6166, -0.04687, 0.003602, -0.3039, 0.00536, -0.000265, 0.00013606},
                {-0.9630, 0.05799, 0, 0.3433, -0.01283, -0.000097, 0.00010846},
                {-0.6370, -0.04243, 0.003508, -0.1981, 0.00047, -0.000227, 0.00013355},
                {91.655, -0.2039, 0, 91.655, -0.2039, 0, 0},
                {-2.5379, 0.43755, -0.012154, 2.0828, -0.03793, 0, 0.00008572},
                {-1.2398, 0.16375, 0, 1.3597, 0.03458, -0.000847, 0.00019746}}}};

    /**
     * Sets param's predicted value for its code. Throws IllegalArgumentException for an unknown
     * code or an age or height out of range, and leaves param as it was.
     */
    public static void getValue(int ethnicity, Patient patient, SpiroParameter param) {
        double age = patient.getAge();
        double height = patient.getHeigth();
        int row = 0;
        while (row < CODES.length && CODES[row] != param.getCODE()) row++;
        if (row == CODES.length || age < 8 || age >= 81 || height < 110 || height > 210)
            throw new IllegalArgumentException("no NHANES III value for code " + param.getCODE()
                    + ", age " + age + ", height " + height);

        int gender = patient.getGender();
        double[] c = COEF[ethnicity == Patient.ETHNICITY_ARICAN_AMERICAN ? 1 : 0][gender][row];
        int i = age < (gender == Patient.GENDER_FEMALE ? 18 : 20) ? 0 : 3;
        param.setPredictedValue(c[i] + c[i + 1] * age + c[i + 2] * age * age + c[6] * height * height);
    }
}
