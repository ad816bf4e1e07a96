// Stand-in for the Zebra RFID API3 SDK class TagAccess: read, write and lock operations on tags,
// and their parameters. The simulated reader picks the tag among those the pre-filters let through.
package com.zebra.rfid.api3;

import java.util.EnumMap;

public class TagAccess {
    public class ReadAccessParams {
        MEMORY_BANK memoryBank = MEMORY_BANK.MEMORY_BANK_EPC;
        int offset;
        int count;

        public void setMemoryBank(MEMORY_BANK memoryBank) {
            this.memoryBank = memoryBank;
        }

        /**
         * @param offset first word to read
         */
        public void setOffset(int offset) {
            this.offset = offset;
        }

        /**
         * @param count words to read; 0 reads to the end of the bank
         */
        public void setCount(int count) {
            this.count = count;
        }
    }

    public class WriteAccessParams {
        long accessPassword;
        MEMORY_BANK memoryBank = MEMORY_BANK.MEMORY_BANK_EPC;
        int offset;
        int writeDataLength;
        String writeData = "";

        public void setAccessPassword(long accessPassword) {
            this.accessPassword = accessPassword;
        }

        public void setMemoryBank(MEMORY_BANK memoryBank) {
            this.memoryBank = memoryBank;
        }

        /**
         * @param offset first word to write
         */
        public void setOffset(int offset) {
            this.offset = offset;
        }

        /**
         * @param writeDataLength words to write
         */
        public void setWriteDataLength(int writeDataLength) {
            this.writeDataLength = writeDataLength;
        }

        /**
         * @param writeData the data, in hex
         */
        public void setWriteData(String writeData) {
            this.writeData = writeData;
        }
    }

    public class LockAccessParams {
        long accessPassword;
        final EnumMap<LOCK_DATA_FIELD, LOCK_PRIVILEGE> privileges = new EnumMap<>(LOCK_DATA_FIELD.class);

        public void setAccessPassword(long accessPassword) {
            this.accessPassword = accessPassword;
        }

        public void setLockPrivilege(LOCK_DATA_FIELD field, LOCK_PRIVILEGE privilege) {
            privileges.put(field, privilege);
        }
    }

    class OperationSequence {
        int m_hReaderHandle;

        void init() {
        }
    }

    class NXP {
        int m_hReaderHandle;
    }

    class Impinj {
        int m_hReaderHandle;
    }

    int m_hReaderHandle;
    boolean m_IsUTCClockSupported;
    final OperationSequence OperationSequence = new OperationSequence();
    final NXP NXP = new NXP();
    final Impinj Impinj = new Impinj();

    void init(NativeLibParams nativeLibParams) throws OperationFailureException {
    }

    /**
     * Makes the inventories that follow also read the given bank of each tag they report. The
     * simulated reader selects tags through the pre-filters only, so the access filter and
     * antenna arguments are not used.
     */
    public void readEvent(ReadAccessParams params, Object accessFilter, Object antennaInfo)
            throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().setReadAccess(params);
    }

    /**
     * Writes into the tag with the given EPC, or, with a null EPC, into the first tag the
     * pre-filters let through. Fails when no such tag is in the field or its bank is locked. The
     * access filter, antenna and result arguments are not used.
     */
    public void writeWait(String tagId, WriteAccessParams params, Object antennaInfo, TagData tagData)
            throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().write(tagId, params);
    }

    /**
     * Permalocks the given areas of the tag chosen as for writeWait. The antenna argument is not
     * used.
     */
    public void lockWait(String tagId, LockAccessParams params, Object antennaInfo)
            throws InvalidUsageException, OperationFailureException {
        SimulatedReader.get().lock(tagId, params);
    }
}
