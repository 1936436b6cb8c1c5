/*
 * Holds a subject's measurements and computes predicted lung values at construction through
 * Predicted.getValue, then derives target areas from them. During a test, the two percentage
 * methods accumulate running totals across calls; passing byPassValidation as true clears those
 * totals first. actualPercentage also reads the current test type from DeviceManager. The
 * getQualityMessage overloads map a result's quality code to one of the message constants, and the
 * PefFev1 overload also updates remembered best values.
 */
package com.zalsaren.spirobanksmartsdk;

import android.util.Log;

import com.zalsaren.spirobanksmart.mirPredictedValues.Predicted;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Patient {

    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;

    public static final int ETHNICITY_CAUCASIAN = 18;
    public static final int ETHNICITY_ARICAN_AMERICAN = 19;
    public static final int ETHNICITY_NORTH_EAST_ASIAN = 20;
    public static final int ETHNICITY_SOUTH_EAST_ASIAN = 21;
    public static final int ETHNICITY_OTHER = 22;
    public static final int ETHNICITY_NOT_DEFINED = 23;

    /**
     * Divisor applied to every timeStep before it scales an area or advances the target volume.
     */
    private float STEPVALUE_NORMALIZER = 10f;

    private String _firstName;
    private String _lastName;

    private double _age;
    private Date _birthdate;
    private int _gender;
    private double _height;
    private double _weight;
    private int _ethnicity;
    /**
     * Previous flow sample, used as the left edge of each trapezoid in
     * actualPercentageOfTargetWithFlow.
     */
    private float _lastFlow;
    private float _totalArea;
    private float _totalVolumeTarget;
    private float _totalAreaTarget;

    private double fvcPredicted;
    private double fev1predicted;
    private double fev6predicted;
    private double fev1_fvcpredicted;
    private double fef2575Predicted;
    private double pefpredicted;
    /**
     * Predicted values scaled by 100 feed these; they are the denominators of the percentage
     * methods.
     */
    private float predictedAreaPefFev1;
    private float predictedAreaFvc;
    /**
     * Volume at which the target curve peaks. For example, a predicted PEF of 8 gives 0.48, which
     * is 48 after the ×100 scaling used in predictedPercentageOfTargetWithFlow.
     */
    private float xPEF;

    /**
     * A percentage scaling of the target area, clamped on each use by validateDifficultyValue.
     */
    public int difficultyLevel;

    /**
     * Best PEF and FEV1 from good PefFev1 blows. Both start at 0 and are replaced only inside
     * getQualityMessage(ResultsPefFev1).
     */
    private int bestQualityPef;
    private int bestQualityFev1;

    public double getFvcPredicted_L() {
        return fvcPredicted;
    }

    public double getFev1Predicted_L() {
        return fev1predicted;
    }

    public double getFev6Predicted_L() {
        return fev6predicted;
    }

    public double getFev1_FvcPredicted_perc() {
        return fev1_fvcpredicted;
    }

    public double getFef2575Predicted_Ls() {
        return fef2575Predicted;
    }

    /**
     * Converts per second to per minute, rounded to a whole number; for example, 7.5 L/s gives
     * 450.
     */
    public double getPefPredicted_Lm() {
        return (int)Math.round(pefpredicted * 60);
    }

    public double getPefPredicted_Ls() {
        return pefpredicted;
    }

    /**
     * Age is measured against the current clock. Each lookup reuses speParam with a new code. A
     * failed lookup stores 0, not the value of the lookup before it.
     */
    public Patient(Date birthdate,
                   float height,
                   float weight,
                   int gender,
                   int ethnicityCode) {

        this._age = GetSubjectAge_Double(birthdate, Calendar.getInstance().getTime());
        this._height = height;
        this._weight = weight;
        this._gender = gender;
        this._birthdate = birthdate;


        // An undefined ethnicity is replaced before any lookup, so getEthnicCode also reports the
        // Caucasian code.
        if (ethnicityCode == ETHNICITY_NOT_DEFINED)
            ethnicityCode = ETHNICITY_CAUCASIAN;

        this._ethnicity = ethnicityCode;

        // One parameter object serves all six lookups; each result is read straight after its
        // lookup and before the code is changed.
        SpiroParameter speParam = new SpiroParameter();
        speParam.setCODE(1);
        try {
            Predicted. getValue(this._ethnicity, this,  speParam );
        } catch (Exception e) {
            speParam.setPredictedValue(0);
        }

        fvcPredicted = speParam.getPredictedValue();
        speParam.setCODE(2);
        try {
            Predicted. getValue(this._ethnicity, this,  speParam );
        } catch (Exception e) {
            speParam.setPredictedValue(0);
        }
        fev1predicted = speParam.getPredictedValue();
        speParam.setCODE(11);
        try {
            Predicted. getValue(this._ethnicity, this,  speParam );
        } catch (Exception e) {
            speParam.setPredictedValue(0);
        }
        fev6predicted = speParam.getPredictedValue();
        speParam.setCODE(10);
        try {
            Predicted. getValue(this._ethnicity, this,  speParam );
        } catch (Exception e) {
            speParam.setPredictedValue(0);
        }
        fev1_fvcpredicted = speParam.getPredictedValue();
        speParam.setCODE(5);
        try {
            Predicted. getValue(this._ethnicity, this,  speParam );
        } catch (Exception e) {
            speParam.setPredictedValue(0);
        }
        fef2575Predicted = speParam.getPredictedValue();
        speParam.setCODE(3);
        try {
            Predicted. getValue(this._ethnicity, this,  speParam );
        } catch (Exception e) {
            speParam.setPredictedValue(0);
        }
        pefpredicted = speParam.getPredictedValue();

        // Predictions are scaled by 100 and truncated to int before the area formulas; for
        // example, 3.456 becomes 345.
        predictedAreaPefFev1 = getPredictedAreaPefFev1((int) (pefpredicted * 100), (int) (fev1predicted * 100), (int) (fvcPredicted * 100));
        predictedAreaFvc = getPredictedAreaFvc((int) (pefpredicted * 100), (int) (fvcPredicted * 100));

        xPEF = (float)(pefpredicted * 0.12 / 2);
    }

    private String getFirstName() {
        return this._firstName;
    }

    private void setFirstName(String firstName) {
        this._firstName = firstName;
    }

    public Date getBirthdate() { return this._birthdate; }

    private String getLastName() {
        return this._lastName;
    }

    private void setLastName(String lastName) {
        this._lastName = lastName;
    }

    public int getEthnicCode() {

        return this._ethnicity;
    }

    public int getGender() {

        return this._gender;
    }

    public double getHeigth() {

        return this._height;
    }

    public double getWeigth() {

        return this._weight;
    }

    public double getAge() {
        return _age;
    }

    private void setAge(double age) {
        _age = age;
    }

    /**
     * Returns 0 when no test type is set. Each call adds a trapezoid of the previous and current
     * flow times timeStep/10, then gives the total as a percent of the predicted area for the
     * current test type scaled by difficulty. For example, a previous flow of 0, a flow of 100 and
     * a timeStep of 10 add 50. At difficulty 200 the target doubles, so the percentage halves.
     */
    public float actualPercentageOfTargetWithFlow(float flow,
                                                  int timeStep,
                                                  boolean byPassValidation)
    {
        Device.TestType testType = DeviceManager.getCurrentTestType();

        if (testType == null)
            return 0;

        if (byPassValidation)
            this.reset();

        float area = (_lastFlow + flow)/2;
        _lastFlow = flow;

        area = area * (timeStep / STEPVALUE_NORMALIZER);
        _totalArea += area;

        // The clamped value is written back to the public field.
        difficultyLevel = this.validateDifficultyValue(difficultyLevel);

        switch (DeviceManager.getCurrentTestType()) {
            case PefFev1:
                return (_totalArea * 100) / (predictedAreaPefFev1 * difficultyLevel / 100);
            case Fvc:
                return (_totalArea * 100) / (predictedAreaFvc * difficultyLevel / 100);
        }

        return 0;
    }

    private void reset() {

        // Clears only when some total is nonzero; if all three totals are already zero, _lastFlow
        // keeps its value.
        if ((_totalArea != 0) || (_totalVolumeTarget != 0) || (_totalAreaTarget != 0)) {

            _totalAreaTarget = 0;
            _totalVolumeTarget = 0;
            _totalArea = 0;
            _lastFlow = 0;
        }
    }

    /**
     * Each call advances the target volume by timeStep/10. The target flow rises linearly to
     * predicted PEF at xPEFAux and then falls linearly to zero at predicted FVC. That flow is
     * accumulated as area and returned as a percentage capped at 100. For example, with xPEFAux 48
     * and PEF scaled to 800, a volume of 24 gives a target flow of 400.
     */
    public float predictedPercentageOfTargetWithFlow(float flow,
                                                     int timeStep,
                                                     boolean byPassValidation) {

        if (byPassValidation) this.reset();

        float flowVolumeTargetTotal = _totalVolumeTarget + (timeStep / STEPVALUE_NORMALIZER);
        _totalVolumeTarget = flowVolumeTargetTotal;

        int xPEFAux = (int) (xPEF * 100);
        double targetFlow = 0;

        //ascending I slope
        if ((flowVolumeTargetTotal > 0) && (flowVolumeTargetTotal <= xPEFAux)) {
            targetFlow = flowVolumeTargetTotal * (pefpredicted * 100 / xPEFAux);
        }
        //descending II slope
        else if ((flowVolumeTargetTotal > xPEFAux) && (xPEFAux <= fev1predicted * 100)) {

            double pefCalc = pefpredicted * 100;
            double fvcCalc = fvcPredicted * 100;

            targetFlow = pefCalc * ((fvcCalc - flowVolumeTargetTotal) / (fvcCalc - xPEFAux));

        }

        // Past the predicted FVC the falling line goes negative, so it is held at 0.
        if (targetFlow < 0) {
            targetFlow = 0;
        }

        float percentage = areaPercentageForTargetFlow(targetFlow, timeStep);

        if (percentage > 100) percentage = 100;

        return percentage;
    }

    /**
     * Accumulates flow × timeStep / 10 and divides by predictedAreaPefFev1 for either test type.
     */
    private float areaPercentageForTargetFlow(double flow, int timeStep) {
        _totalAreaTarget += ((flow * timeStep) / STEPVALUE_NORMALIZER);

        return (_totalAreaTarget * 100) / (predictedAreaPefFev1);
    }

    /**
     * Age is whole years plus days since the last birthday divided by 365, or by 366 when the
     * current year is a leap year and the month is March or later. For example, 30 full years and
     * 184 days give 30 + 184/365, about 30.50.
     */
    private float GetSubjectAge_Double(Date _dateOfBirth, Date _date) {
        float age_double = 0;
        int m_Day = 0, m_Month = 0, m_Year = 0;
        int m_NextDay = 0, m_NextMonth = 0, m_NextYear = 0;

        Calendar cal = Calendar.getInstance();
        cal.setTime(_dateOfBirth);

        // Extract the dob year, month, and day values
        m_Day = cal.get(Calendar.DAY_OF_MONTH);
        m_Month = cal.get(Calendar.MONTH);
        m_Year = cal.get(Calendar.YEAR);


        cal.setTime(_date);
        m_NextDay = cal.get(Calendar.DAY_OF_MONTH);
        m_NextMonth = cal.get(Calendar.MONTH);
        m_NextYear = cal.get(Calendar.YEAR);




        // Calculate difference between the two dates
        int age_years = m_NextYear - m_Year;
        // -1 when this year's birthday has not been reached yet
        int yearOffset = 0;

        // Calendar.MONTH is zero-based on both sides, so the comparison holds; the text below adds
        // 1 for the format.
        if (m_Month > m_NextMonth) {
            --age_years;
            yearOffset = -1;
        }

        if ((m_Month == m_NextMonth) && (m_Day > m_NextDay)) {
            --age_years;
            yearOffset = -1;
        }



        // date of the last birthday
        Date lastBirthday=null;
        // The rebuilt date is parsed as midnight in the default time zone. A parse failure
        // substitutes _date, which makes the fraction 0. Dividing by 86400000 truncates to whole
        // days.
        String lastBirthdayText= (m_Month+1)+"-"+m_Day+ "-"+ (m_NextYear+yearOffset);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        try {

            lastBirthday = dateFormat.parse(lastBirthdayText);

        } catch (ParseException e1) {
            e1.printStackTrace();
            lastBirthday=_date;
        }

        long timestampA = _date.getTime();
        long timestampB = lastBirthday.getTime();
        long difference = timestampA - timestampB;
        long days = difference / 86400000;


        boolean isLeapYear=false;


        if (((m_NextYear%4 == 0) && (m_NextYear % 100)!=0) || (m_NextYear%400 == 0))
        {
            isLeapYear=true;
        }

        if ((isLeapYear)&&(m_NextMonth>1))
        {
            age_double=(float) (age_years+(days/366.0));
        }
        else {
            age_double=(float) (age_years+(days/365.0));
        }
        return age_double;
    }

    /**
     * FEV1 × PEF × (1 − FEV1/FVC/2). For example, PEF 800, FEV1 350 and FVC 400 give 280000 ×
     * 0.5625 = 157500.
     */
    float getPredictedAreaPefFev1(int PEFp_cls, int FEV1p_cL, int FVCp_cL) {

        float result = FEV1p_cL * PEFp_cls * (1 - ((float)FEV1p_cL / FVCp_cL / 2));

        Log.d("PredictedAreaPefFev1", Float.toString(result));

        return result;
    }

    float getPredictedAreaFvc(int PEFp_cls, int FVCp_cL) {

        // Integer multiplication and division happen before the conversion to float, so an odd
        // product loses its half; for example, 400 × 800 / 2 = 160000.
        float result = FVCp_cL * PEFp_cls/2;

        Log.d("PredictedAreaFvc", Float.toString(result));

        return result;
    }

    public static final int QualityMessageDontEsitate =0;
    public static final int QualityMessageBlowOutFaster =1;
    public static final int QualityMessageBlowOutLonger =2;
    public static final int QualityMessageAbruptEnd =3;
    public static final int QualityMessageGoodBlow =4;
    public static final int QualityMessageDontStartTooEarly =5;
    public static final int QualityMessageAvoidCoughing =6;

    /**
     * Bits are tested in a fixed order, and the message for the first missing bit is returned, so
     * a set bit means that check passed. The volume-extrapolation bit used depends on age above 6.
     * The end-of-test checks accept FET3 for ages under 10 and FET6 otherwise, either one
     * alternatively satisfied by a plateau bit. A code of 0 gives DontEsitate, and a code with
     * every tested bit set gives GoodBlow.
     */
    public int getQualityMessage(ResultsFvc results) {


        int mm_PEFrip  =     1;
        int mm_FVCrip	=	 2;
        int mm_FEV1rip =	 4;
        int mm_FLOW	=		8;
        int mm_FET6 =		16;
        int mm_DROP50	=	32;
        int mm_PEFT =		64;
        int mm_VEXT		=    128;
        int mm_PEFT_EARLY	=256;
        int mm_VEXT_BABY	=512;
        int mm_PLATEAU40	=1024;
        int mm_PLATEAU100	=2048;
        int mm_FET1	=		8192;
        int mm_FET2	=		16384;
        int mm_FET3	=		32768;

        int quality = results.getQualityCode();

        if (_age > 6.0) {

            if ((quality & mm_VEXT) == 0) {
                return  QualityMessageDontEsitate;
            }
        }
        else {

            if ((quality & mm_VEXT_BABY) == 0)
            {
                return   QualityMessageDontEsitate;
            }
        }

        if ((quality & mm_PEFT) == 0) {
            return   QualityMessageBlowOutFaster;
        }

        if  ((quality & mm_FET2)==0)
        {
            return QualityMessageBlowOutLonger;
        }

        // The plateau-100 bit can stand in for the duration bit.
        if (_age<10.0)
        {
            if (((quality & mm_FET3) ==0) && ((quality & mm_PLATEAU100) ==0))
            {
                return QualityMessageBlowOutLonger;
            }
        }
        else
        {
            if  ( ((quality & mm_FET6) ==0 )&&((quality & mm_PLATEAU100) ==0))
            {
                return QualityMessageBlowOutLonger;
            }
        }

        if  ((quality & mm_FET2)==0)
        {
            return QualityMessageAbruptEnd ;
        }
        else if (_age<10.0)
        {
            if (((quality & mm_FET3)==0) && ((quality & mm_PLATEAU40)==0))
            {
                return   QualityMessageAbruptEnd;
            }
        }
        else
        {
            if (((quality & mm_FET6)==0 )&& ((quality & mm_PLATEAU40)==0))
            {
                return QualityMessageAbruptEnd ;
            }

        }

        if ((quality & mm_PEFT_EARLY)==0)
        {
            return QualityMessageDontStartTooEarly;
        }
        else if ((quality&mm_DROP50)==0)
        {
            return QualityMessageAvoidCoughing;
        }
        else
        {
            return  QualityMessageGoodBlow;
        }
    }

    /**
     * Uses measured values as well as quality bits. The checks run in this order: extrapolated
     * volume, PEF time over 160 ms, the FET1 bit, PEF time under 10 ms, and the DROP50 bit. Only a
     * blow passing all of them is good, and it may update the stored best values.
     */
    public int getQualityMessage(ResultsPefFev1 results) {

        int mm_PEFrip   =    0x0001;
        int mm_FVCrip   =	 0x0002;
        int mm_FEV1rip   =	 0x0004;
        int mm_FLOW		=    0x0008;
        int mm_FET6 	=	 0x0010;
        int mm_DROP50	=	 0x0020;
        int mm_PEFT  	=    0x0040;
        int mm_VEXT_Peak =   0x0080;
        int mm_PEFT_EARLY = 	0x0100;
        int mm_FET1	=		0x2000;

        int quality = results.getQualityCode();
        int fev1_cL=results.getFev1_cL();
        int pef_cl=results.getPef_cLs();

        int vext = results.geteVol_mL();
        int pefTime = results.getPefTime_msec();

        // Warning PEF if PEF_ms > 160.

        //Adult > 6yrs, Baby <= 6yrs
        final int epoch = 6;
        // Minimum FEV1 change, in cL, that replaces the stored best: 100 at age 6 or under, 150
        // above.
        int minDiffEpoch = 100;

        if (_age > epoch)
        {
            minDiffEpoch=150;
        }

        int fev1DiffFromBest = bestQualityFev1 - fev1_cL;
        int pefDiffFromBest = bestQualityPef - pef_cl;

        if (fev1DiffFromBest<0)
        {
            fev1DiffFromBest*= (-1); //ABS
        }
        if (pefDiffFromBest <0)
        {
            pefDiffFromBest*= (-1); // ABS
        }

        // Extrapolated volume is compared with a fraction of FEV1 converted to mL. For example, an
        // adult with FEV1 300 cL has a limit of 180 mL, so a value of 200 mL returns DontEsitate.
        if ((((_age > epoch) && (vext >= 150) && (vext >= (fev1_cL * 10 * 0.06))) || ((_age <= epoch) && (vext > 80) && (vext > (fev1_cL * 10 * 0.15)) )))
        {
            return QualityMessageDontEsitate;

        }

        if (pefTime > 160)
        {
            return QualityMessageBlowOutFaster;
        }

        if((quality & mm_FET1)==0 )
        {
            return QualityMessageBlowOutLonger;
        }

        else
        {
            if (pefTime < 10)
            {
                return  QualityMessageDontStartTooEarly;
            }
            else if ((quality & mm_DROP50)==0)
            {
                return QualityMessageAvoidCoughing;
            }

            else
            {

                // The stored best is replaced when the sentinel is -1, when the absolute FEV1
                // difference reaches minDiffEpoch, or when the absolute PEF difference reaches 60
                // cL/s.
                if ((bestQualityPef == -1) || (fev1DiffFromBest >= minDiffEpoch) || (pefDiffFromBest >= 60))
                {
                    bestQualityPef = pef_cl;
                    bestQualityFev1 = fev1_cL;
                }

                return QualityMessageGoodBlow;
            }
        }

    }

    private static String reverseIt(String source) {
        int i, len = source.length();
        StringBuilder dest = new StringBuilder(len);

        for (i = (len - 1); i >= 0; i--)
            dest.append(source.charAt(i));

        return dest.toString();
    }

    /**
     * Values of 0 or below become 100, values above 200 become 200, and others pass unchanged; for
     * example, 0 gives 100, 250 gives 200 and 150 stays 150.
     */
    int validateDifficultyValue(int difficultyLevel) {

        int uDifficulty = difficultyLevel;
        //***************** validate difficulty Level Value
        if (uDifficulty <= 0) uDifficulty = 100;  //make 100 the default
        if (uDifficulty > 200) uDifficulty = 200;

        return  uDifficulty;
    }
}
