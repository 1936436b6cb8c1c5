/*
 * Tests Patient's predicted spirometry values against the hand-worked formulas in the comments,
 * the zero results outside the supported age and height range, and the quality message chosen for
 * FVC and PEF/FEV1 results. The patient helper puts the birth date exactly the given number of
 * years back from today, so the age is whole, and fixes weight at 70.
 */
package com.zalsaren.spirobanksmartsdk;

import static com.zalsaren.spirobanksmartsdk.Patient.*;
import static org.junit.Assert.*;

import com.zalsaren.spirobanksmart.mirPredictedValues.Predicted;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientTest {
    /** Born on this day, so the age is whole. */
    static Patient patient(int years, float cm, int gender, int ethnicity) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        return new Patient(c.getTime(), cm, 70, gender, ethnicity);
    }

    static double[] predicted(Patient p) {
        // The order here fixes the order of every expected array below.
        return new double[]{p.getFvcPredicted_L(), p.getFev1Predicted_L(), p.getFev6Predicted_L(),
                p.getFev1_FvcPredicted_perc(), p.getFef2575Predicted_Ls(), p.getPefPredicted_Ls(), p.getPefPredicted_Lm()};
    }

    @Test
    public void predictedValues() {
        // NHANES III, man 40 y 175 cm (H² 30625), African-American, adult set:
        // FVC -0.1517-0.01821·40+0.00016643·H²; FEV1 0.3411-0.02309·40+0.00013194·H²;
        // FEV6 -0.0547-0.02114·40+0.00016429·H²; FEV1/FVC 89.239-0.1828·40;
        // FEF25-75 2.1477-0.04238·40+0.00010461·H²; PEF 2.2257-0.04082·40+0.00027333·H², ×60 → 538
        assertArrayEquals(new double[]{4.2168, 3.4582, 4.1311, 81.927, 3.6562, 8.9636, 538},
                predicted(patient(40, 175, GENDER_MALE, ETHNICITY_ARICAN_AMERICAN)), 0.001);
        // Woman 50 y 160 cm (H² 25600), not defined → Caucasian, adult set:
        // FVC -0.3560+0.01870·50-0.000382·50²+0.00014815·H²; FEV1 0.4333-0.00361·50-0.000194·50²+0.00011496·H²;
        // FEV6 -0.1373+0.01317·50-0.000352·50²+0.00014395·H²; FEV1/FVC 90.809-0.2125·50;
        // FEF25-75 2.3670-0.01904·50-0.000200·50²+0.00006982·H²;
        // PEF 0.9267+0.06929·50-0.001031·50²+0.00018623·H², ×60 → 395
        assertArrayEquals(new double[]{3.4166, 2.7108, 3.3263, 80.184, 2.7024, 6.5812, 395},
                predicted(patient(50, 160, GENDER_FEMALE, ETHNICITY_NOT_DEFINED)), 0.001);
    }

    @Test
    public void outOfRangeGivesNoValue() {
        // ages 8 to 80, heights 110 to 210 cm
        for (Patient p : new Patient[]{patient(7, 120, 0, 18), patient(81, 175, 0, 18),
                patient(40, 109, 1, 18), patient(40, 211, 0, 18)})
            assertArrayEquals(new double[7], predicted(p), 0);
        SpiroParameter s = new SpiroParameter();
        s.setCODE(4);
        // Code 4 with these arguments makes Predicted.getValue throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Predicted.getValue(18, patient(40, 175, 0, 18), s));
    }

    @Test
    public void fvcQualityMessages() {
        // Bits needed for a good blow at any age; the age-dependent pair is added per call.
        int all = 64 | 16384 | 2048 | 1024 | 256 | 32;
        // adult uses VEXT 128 and FET6 16; a child of 6 or under VEXT_BABY 512 and FET3 32768
        fvc(patient(40, 175, 0, 18), all | 128 | 16, 128, 16);
        fvc(patient(5, 110, 1, 18), all | 512 | 32768, 512, 32768);
    }

    static void fvc(Patient p, int good, int vext, int fet) {
        // Entry 0 clears nothing and must give GoodBlow; every other entry clears one bit, or FET
        // with one other, and must give the message at the same index, for example clearing 64
        // gives BlowOutFaster.
        int[] cleared = {0, vext, 64, 16384, fet | 2048, fet | 1024, 256, 32};
        int[] message = {QualityMessageGoodBlow, QualityMessageDontEsitate, QualityMessageBlowOutFaster,
                QualityMessageBlowOutLonger, QualityMessageBlowOutLonger, QualityMessageAbruptEnd,
                QualityMessageDontStartTooEarly, QualityMessageAvoidCoughing};
        for (int i = 0; i < cleared.length; i++)
            assertEquals(message[i], p.getQualityMessage(new ResultsFvc(400, 6000, good & ~cleared[i], 500, 300, 0)));
    }

    @Test
    public void pefFev1QualityMessages() {
        Patient adult = patient(40, 175, 0, 18), child = patient(5, 110, 1, 18);
        // vext limit: adult ≥150 mL and ≥6% of FEV1 (300 cL → 180); child >80 mL and >15% (40 cL → 60)
        assertEquals(QualityMessageGoodBlow, pef(adult, 179, 300, 8192 | 32, 100));
        assertEquals(QualityMessageDontEsitate, pef(adult, 180, 300, 8192 | 32, 100));
        assertEquals(QualityMessageGoodBlow, pef(child, 80, 40, 8192 | 32, 100));
        assertEquals(QualityMessageDontEsitate, pef(child, 81, 40, 8192 | 32, 100));
        // pefTime 161 gives BlowOutFaster and 9 gives DontStartTooEarly, while 160 and 10 reach
        // the bit checks: clearing 8192 gives BlowOutLonger and clearing 32 AvoidCoughing.
        assertEquals(QualityMessageBlowOutFaster, pef(adult, 0, 300, 8192 | 32, 161));
        assertEquals(QualityMessageBlowOutLonger, pef(adult, 0, 300, 32, 160));
        assertEquals(QualityMessageDontStartTooEarly, pef(adult, 0, 300, 8192 | 32, 9));
        assertEquals(QualityMessageAvoidCoughing, pef(adult, 0, 300, 8192, 10));
    }

    static int pef(Patient p, int vext, int fev1, int quality, int pefTime) {
        // PEF is fixed at 500; the helper returns the chosen message constant.
        return p.getQualityMessage(new ResultsPefFev1(vext, fev1, 500, quality, pefTime));
    }
}
