// Stand-in for the Zebra RFID API3 SDK class Actions: the operations of a reader connection
// (inventory, tag access, pre-filters) and the buffer of tags it has read.
package com.zebra.rfid.api3;

import java.util.ArrayDeque;

public class Actions {
    public class Inventory {
        int m_hReaderHandle;

        public void perform() throws InvalidUsageException, OperationFailureException {
            SimulatedReader.get().startInventory();
        }

        public void stop() throws InvalidUsageException, OperationFailureException {
            SimulatedReader.get().stopInventory();
        }
    }

    public class TagLocationing {
        int m_hReaderHandle;
    }

    int m_hReaderHandle;
    public final Inventory Inventory = new Inventory();
    public final TagAccess TagAccess = new TagAccess();
    public final TagLocationing TagLocationing = new TagLocationing();
    public final PreFilters PreFilters = new PreFilters();
    private final ArrayDeque<TagData> readTags = new ArrayDeque<>();

    void init(NativeLibParams nativeLibParams, boolean utcClockSupported) {
        TagAccess.m_IsUTCClockSupported = utcClockSupported;
    }

    void Dispose() {
        synchronized (readTags) {
            readTags.clear();
        }
    }

    void addReadTag(TagData tagData) {
        synchronized (readTags) {
            readTags.add(tagData);
        }
    }

    /**
     * Takes up to maxTags tags from the read buffer, oldest first; null when it is empty.
     */
    public TagData[] getReadTags(int maxTags) {
        synchronized (readTags) {
            if (readTags.isEmpty()) {
                return null;
            }

            TagData[] tags = new TagData[Math.min(maxTags, readTags.size())];
            for (int index = 0; index < tags.length; index++) {
                tags[index] = readTags.poll();
            }
            return tags;
        }
    }
}
