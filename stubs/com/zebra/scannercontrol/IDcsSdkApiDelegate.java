// Stand-in for the Zebra scanner control SDK's IDcsSdkApiDelegate: the events the SDK delivers.
package com.zebra.scannercontrol;

public interface IDcsSdkApiDelegate {
    void dcssdkEventScannerAppeared(DCSScannerInfo scanner);

    void dcssdkEventScannerDisappeared(int scannerId);

    void dcssdkEventCommunicationSessionEstablished(DCSScannerInfo scanner);

    void dcssdkEventCommunicationSessionTerminated(int scannerId);

    void dcssdkEventBarcode(byte[] barcodeData, int barcodeType, int fromScannerID);

    void dcssdkEventImage(byte[] imageData, int fromScannerID);

    void dcssdkEventVideo(byte[] videoFrame, int fromScannerID);

    void dcssdkEventBinaryData(byte[] binaryData, int fromScannerID);

    void dcssdkEventFirmwareUpdate(FirmwareUpdateEvent firmwareUpdateEvent);

    void dcssdkEventAuxScannerAppeared(DCSScannerInfo newTopology, DCSScannerInfo auxScanner);
}
