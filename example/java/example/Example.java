package example;

import android.app.Application;

import com.zalsaren.spirobanksmartsdk.Patient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The host app's part, once through each SDK, printing what comes back. Robolectric is the Android
 * host here; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        platform();
        framework();
        patient();
        spirobank();
        peers();
    }

    private void platform() throws Exception {
    }

    private void framework() throws Exception {
    }

    private void patient() {
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -40);
        Patient p = new Patient(born.getTime(), 175, 75, Patient.GENDER_MALE, Patient.ETHNICITY_CAUCASIAN);
        System.out.println(String.format("Patient 40 y, 175 cm, male, Caucasian: FVC %.2f L, FEV1 %.2f L, FEV6 %.2f L,"
                + " FEV1/FVC %.1f %%, FEF25-75 %.2f L/s, PEF %.2f L/s = %.0f L/min", p.getFvcPredicted_L(),
                p.getFev1Predicted_L(), p.getFev6Predicted_L(), p.getFev1_FvcPredicted_perc(),
                p.getFef2575Predicted_Ls(), p.getPefPredicted_Ls(), p.getPefPredicted_Lm()));
    }

    private void spirobank() throws Exception {
    }

    private void peers() {
    }
}
