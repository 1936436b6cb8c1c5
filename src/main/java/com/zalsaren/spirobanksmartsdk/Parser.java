/*
 * Decodes one device packet of at least 18 bytes into calls on a Device. The checksum is verified
 * first, then byte 1 selects the event, and the payload bytes become flow samples or result
 * objects. It keeps no state between calls.
 */
package com.zalsaren.spirobanksmartsdk;

public class Parser {

    /**
     * A shorter array throws ArrayIndexOutOfBoundsException. A packet whose checksum does not
     * match is dropped without any call.
     */
    public static void parseData(Device device,
                                 byte[] data) {

        //checksum
        byte chksum = 0;
        // Compound addition on a byte wraps, so the sum of bytes 0 to 16 ends as that sum mod 256
        // in signed form. For example, a sum of 300 leaves 44, and byte 17 must equal 44. The %
        // 256 step leaves the signed byte unchanged.
        for (int i = 0; i <= 16; i++)
        {
            chksum += (data[i] & 0xFF);
        }
        chksum = (byte)(chksum % 256);

        if (chksum != data[17]) return;

        // Event codes not listed below are ignored.
        switch (data[1]) {

            case 5: //Start_test_ON (Blow_BT_ON_startEvent)
                device.testStarted();
                break;

            case 28: //rStart_test_ON (Blow_BT_ON_reStartEvent)
                device.testRestarted();
                break;

            case 9: //Blow_BT_ON_EVENT (PEF/FEV ON Event)
            case 11: //Blow_ON_ChartEvent  (FVC ON Event)

                // Both bytes 2 and 3 equal to 0xFF mark a stop instead of flow data.
                boolean isStopMessage = (data[2] == (byte)-1 & data[3] == (byte)-1);
                if (isStopMessage)
                {
                    device.testStopped();
                    break;
                }

                /*Start Point: Two point value */
                for (int i = 5; i < 17; i += 2)
                {
                    int value = ((data[i] & 0xFF) * 256) + (data[i + 1] & 0xFF);
                    if (value >= 32768) value = value - 65536;
                    device.flowUpdated(value);
                }
                break;

            case (byte)-46:  //blowSummaryView_pef_fev01 (PEF/FEV Final Event)
                // Summary fields are big-endian unsigned 16-bit values in the range 0 to 65535.
                int summaryFev1_cL = (data[9] & 0xFF) * 256 + (data[10] & 0xFF);
                int summaryEVol_mL = (data[7] & 0xFF) * 256 + (data[8] & 0xFF);
                int pef_cLs = (data[5] & 0xFF) * 256 + (data[6] & 0xFF);
                int qualityCode = (data[11] & 0xFF) * 256 + (data[12] & 0xFF);
                int pefTime_msec = (data[13] & 0xFF) * 256 + (data[14] & 0xFF);

                device.resultsUpdated(new ResultsPefFev1(summaryEVol_mL, summaryFev1_cL, pef_cLs, qualityCode, pefTime_msec));
                break;

            case (byte)-47: //Blow_FVC_Final Final Event (FVC)
                int pif_cLs = (data[5] & 0xFF) * 256 + (data[6] & 0xFF);
                int fvc_cL = (data[7] & 0xFF) * 256 + (data[8] & 0xFF);
                int fet_msec = (data[9] & 0xFF) * 256 + (data[10] & 0xFF);
                int qualityCodeA = (data[11] & 0xFF) * 256 + (data[12] & 0xFF);
                int fev1_cL = (data[13] & 0xFF) * 256 + (data[14] & 0xFF);
                int eVol_mL = (data[15] & 0xFF) * 256 + (data[16] & 0xFF);
                device.resultsUpdated(new ResultsFvc(fvc_cL, fet_msec, qualityCodeA, pif_cLs, fev1_cL, eVol_mL));
                break;

            case 27: //BT_Blow_Shutdown
                device.testStopped();
                break;
        }
    }

}
