// Stand-in for the Zebra RFID API3 SDK class PreFilters: the Select filters a reader applies before
// its inventories and tag accesses.
package com.zebra.rfid.api3;

public class PreFilters {
    public class PreFilter {
        public class StateAwareAction {
            TARGET target = TARGET.TARGET_SL;
            STATE_AWARE_ACTION stateAwareAction = STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_A_NOT_INV_B;

            public void setTarget(TARGET target) {
                this.target = target;
            }

            public void setStateAwareAction(STATE_AWARE_ACTION stateAwareAction) {
                this.stateAwareAction = stateAwareAction;
            }
        }

        String tagPattern = "";
        int bitOffset;
        int bitCount;
        MEMORY_BANK memoryBank = MEMORY_BANK.MEMORY_BANK_EPC;
        FILTER_ACTION filterAction = FILTER_ACTION.FILTER_ACTION_STATE_AWARE;
        public final StateAwareAction StateAwareAction = new StateAwareAction();

        /**
         * @param tagPattern the pattern, in hex
         */
        public void setTagPattern(String tagPattern) {
            this.tagPattern = tagPattern;
        }

        /**
         * @param bitOffset the bank bit the pattern is compared from
         */
        public void setBitOffset(int bitOffset) {
            this.bitOffset = bitOffset;
        }

        /**
         * @param bitCount how many of the pattern's bits are compared
         */
        public void setTagPatternBitCount(int bitCount) {
            this.bitCount = bitCount;
        }

        public void setMemoryBank(MEMORY_BANK memoryBank) {
            this.memoryBank = memoryBank;
        }

        public void setFilterAction(FILTER_ACTION filterAction) {
            this.filterAction = filterAction;
        }
    }

    int m_hReaderHandle;

    public void add(PreFilter preFilter) throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().addPreFilter(preFilter);
    }

    public void deleteAll() throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().deletePreFilters();
    }
}
