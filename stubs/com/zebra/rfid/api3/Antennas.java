// Stand-in for the Zebra RFID API3 SDK class Antennas: the settings of the reader's antenna (only
// antenna 1): RF configuration and singulation. Each get returns a copy; a set applies it.
package com.zebra.rfid.api3;

public class Antennas {
    public static class SingulationControl {
        public static class Action {
            INVENTORY_STATE inventoryState;
            SL_FLAG slFlag;

            public void setInventoryState(INVENTORY_STATE inventoryState) {
                this.inventoryState = inventoryState;
            }

            public void setSLFlag(SL_FLAG slFlag) {
                this.slFlag = slFlag;
            }
        }

        SESSION session;
        short tagPopulation;
        public final Action Action = new Action();

        public void setSession(SESSION session) {
            this.session = session;
        }

        public short getTagPopulation() {
            return tagPopulation;
        }

        public void setTagPopulation(short tagPopulation) {
            this.tagPopulation = tagPopulation;
        }
    }

    public static class AntennaRfConfig {
        int transmitPowerIndex;
        int tari;
        int rfModeTableIndex;

        public int getTransmitPowerIndex() {
            return transmitPowerIndex;
        }

        /**
         * @param transmitPowerIndex from 0 to 300
         */
        public void setTransmitPowerIndex(int transmitPowerIndex) {
            this.transmitPowerIndex = transmitPowerIndex;
        }

        public int getTari() {
            return tari;
        }

        public void setTari(int tari) {
            this.tari = tari;
        }

        /**
         * @param rfModeTableIndex the link profile, as an index into the RF mode table
         */
        public void setrfModeTableIndex(int rfModeTableIndex) {
            this.rfModeTableIndex = rfModeTableIndex;
        }
    }

    public static class RFMode {
        int tableIndex;

        /**
         * The link profile, as an index into the RF mode table.
         */
        public int getTableIndex() {
            return tableIndex;
        }
    }

    public SingulationControl getSingulationControl(int antennaId) throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().checkAntenna("getSingulationControl", antennaId);
        return SimulatedReader.get().getSingulationControl();
    }

    public void setSingulationControl(int antennaId, SingulationControl singulationControl) throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().checkAntenna("setSingulationControl", antennaId);
        SimulatedReader.get().setSingulationControl(singulationControl);
    }

    public AntennaRfConfig getAntennaRfConfig(int antennaId) throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().checkAntenna("getAntennaRfConfig", antennaId);
        return SimulatedReader.get().getAntennaRfConfig();
    }

    public void setAntennaRfConfig(int antennaId, AntennaRfConfig antennaRfConfig) throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().checkAntenna("setAntennaRfConfig", antennaId);
        SimulatedReader.get().setAntennaRfConfig(antennaRfConfig);
    }

    /**
     * The antenna's whole configuration, which for the simulated reader is its RF configuration.
     */
    public AntennaRfConfig getAntennaConfig(int antennaId) throws InvalidUsageException, OperationFailureException {
        return getAntennaRfConfig(antennaId);
    }

    public RFMode getRFMode(int antennaId) throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().checkAntenna("getRFMode", antennaId);
        return SimulatedReader.get().getRFMode();
    }
}
