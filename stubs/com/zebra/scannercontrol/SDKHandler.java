// Stand-in for the Zebra scanner control SDK's SDKHandler. Its scanners are the simulated sleds
// (com.zebra.ASCII_SDK.SimulatedSled), numbered from 1; a session delivers the sled's barcode scans to
// the delegate on the main thread.
package com.zebra.scannercontrol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zebra.ASCII_SDK.SimulatedSled;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SDKHandler {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Integer> sessions = new HashSet<>();
    private IDcsSdkApiDelegate delegate;
    private int eventMask;

    public SDKHandler(Context context) {
    }

    public void dcssdkSetDelegate(IDcsSdkApiDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The mode is ignored and success is returned, unlike the SDK, which switches the operational
     * mode.
     */
    public DCSSDKDefs.DCSSDK_RESULT dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE mode) {
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    /**
     * The flag is ignored, so no appearance or disappearance events are ever sent, unlike the SDK.
     */
    public DCSSDKDefs.DCSSDK_RESULT dcssdkEnableAvailableScannersDetection(boolean enable) {
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkSubsribeForEvents(int mask) {
        eventMask |= mask;
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkGetAvailableScannersList(ArrayList<DCSScannerInfo> scanners) {
        addScanners(scanners, false);
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkGetActiveScannersList(ArrayList<DCSScannerInfo> scanners) {
        addScanners(scanners, true);
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkEstablishCommunicationSession(int scannerID) {
        List<SimulatedSled> sleds = SimulatedSled.all();
        if (scannerID < 1 || scannerID > sleds.size()) {
            return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
        }
        if (!sessions.add(scannerID)) {
            return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SCANNER_ALREADY_ACTIVE;
        }

        SimulatedSled sled = sleds.get(scannerID - 1);
        sled.setScannerSession((data, type) -> {
            if ((eventMask & DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_BARCODE.value) != 0) {
                mainHandler.post(() -> delegate.dcssdkEventBarcode(data.getBytes(), type, scannerID));
            }
        });
        if ((eventMask & DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_ESTABLISHMENT.value) != 0) {
            DCSScannerInfo scanner = new DCSScannerInfo(scannerID, sled.name);
            mainHandler.post(() -> delegate.dcssdkEventCommunicationSessionEstablished(scanner));
        }
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    /** Only attribute settings are known; they succeed on a scanner in session */
    public DCSSDKDefs.DCSSDK_RESULT dcssdkExecuteCommandOpCodeInXMLForScanner(DCSSDKDefs.DCSSDK_COMMAND_OPCODE opCode, String inXML,
                                                                           StringBuilder outXML, int scannerID) {
        // inXML is never read and outXML stays untouched, unlike the SDK, which sends the XML
        // command to the scanner and can fill outXML with its reply.
        return opCode == DCSSDKDefs.DCSSDK_COMMAND_OPCODE.DCSSDK_RSM_ATTR_SET && sessions.contains(scannerID)
                ? DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS : DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
    }

    private void addScanners(ArrayList<DCSScannerInfo> scanners, boolean active) {
        List<SimulatedSled> sleds = SimulatedSled.all();
        for (int i = 0; i < sleds.size(); i++) {
            if (sessions.contains(i + 1) == active) {
                scanners.add(new DCSScannerInfo(i + 1, sleds.get(i).name));
            }
        }
    }
}
