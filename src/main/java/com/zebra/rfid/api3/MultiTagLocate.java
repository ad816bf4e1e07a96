/*
 * Watches a caller-supplied set of tag IDs during a reader inventory and queues a report each time
 * one of them is read, or once it has gone unseen for ten seconds. importItemList loads the watch
 * list of tag ID to RSSI limit strings, and addItem, deleteItem, clearItems and purgeItemList edit
 * it. perform saves the session, report fields and power index, switches to session S0, ensures
 * peak RSSI is reported, then starts the inventory and a checker thread. filterTagList fills the
 * report queue, getMultiTagLocateTagInfo drains it, and stop restores the saved settings.
 * readListsSemaphore guards the queue and the seen list, while multiTagSync serializes perform and
 * stop.
 */
package com.zebra.rfid.api3;

import android.os.SystemClock;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;

public class MultiTagLocate {

    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("API3");
    /**
     * Largest watch list importItemList accepts; a map of 201 entries makes it return -1.
     */
    static final long MAX_LIST_ITEM_NO = 200;
    /**
     * Milliseconds of uptime after a tracked tag's last report before filterTagList reports it
     * with RSSI 0 and stops tracking it.
     */
    static final long MAX_NO_SEEN_TIME = 10000;
    Actions m_Actions;
    /**
     * Reader handle passed to every API3Wrapper, API3ProtocolWrapper and Antennas call in perform
     * and stop.
     */
    int m_hReaderHandle;
    Events m_Events;
    /**
     * Watch list of tag ID to RSSI limit string, ordered by tag ID; null until importItemList and
     * again after purgeItemList, so most item methods return -1 while it is null.
     */
    private TreeMap<String, String> tagIDList = null;
    /**
     * Entries taken out by deleteItem, with their limits, so that addItem can put them back;
     * created together with tagIDList by importItemList.
     */
    private TreeMap<String, String> removedItemList = null;
    /**
     * Watched tags read during the current run, each with its last report time, scanned for the
     * not-seen timeout.
     */
    private ArrayList<ReadTagObjects> readTagList = null;
    /**
     * Reports waiting for getMultiTagLocateTagInfo, oldest first; filterTagList appends and the
     * getter removes from the front.
     */
    private LinkedList<TagData> multiTagLocateTagInfoList = null;
    private TagStorageSettings tagStorageSettings = null;
    private TAG_FIELD[] tagReportFields = null;
    /**
     * Report fields as they were before perform added PEAK_RSSI; stop writes them back only when
     * this is non-null.
     */
    private TAG_FIELD[] oldTagReportFields = null;
    /**
     * Set by perform and cleared by stop or a failed inventory start; it ends the checker thread's
     * loop and turns filterTagList into a no-op.
     */
    private boolean isMultiTagLocatePerformingFlag = false;
    private NotReadTagCheckThread m_noReadTagsEventThread = null;
    private boolean m_bnoReadTagsEventThread_Running = false;
    private boolean m_ToneThread_Running = false;
    private boolean isToneForTagEvent = false;
    private SESSION old_Session = SESSION.SESSION_S0;
    private int old_BeepVolume = 2;
    private int old_TransmitPowerIndex = 300;
    private boolean isMultiTagLocateTagReadBeepEnabled = true;
    /**
     * Holds 0 to 2 while read beeps are enabled and 3 when setBeeperVolume disabled them.
     */
    private short m_BeeperVolume = 1;
    private Object multiTagSync = new Object();
    /**
     * One permit, so filterTagList from either thread and getMultiTagLocateTagInfo never touch the
     * lists at the same time.
     */
    private Semaphore readListsSemaphore = new Semaphore(1);

    /**
     * Creates only the queue and the seen list; the watch list stays null until importItemList.
     */
    public MultiTagLocate(Actions actions)
    {
        //initialize tag info and read tag lists
        multiTagLocateTagInfoList = new LinkedList<TagData>();
        readTagList = new ArrayList<ReadTagObjects>();
        m_Actions = actions;
    }

    /**
     * Restores only an ID that deleteItem moved to removedItemList, storing it with the new
     * rssiValueLimit; an ID that was never deleted, or any call before an import, returns -1.
     */
    public int addItem(String tagID, String rssiValueLimit) throws InvalidUsageException, OperationFailureException {
        if ((tagIDList != null) && removedItemList.containsKey(tagID)) {
            removedItemList.remove(tagID);
            tagIDList.put(tagID, rssiValueLimit);
            return 0;
        }
        return -1;
    }

    /**
     * Empties the watch list but leaves it non-null, unlike purgeItemList, so importItemList still
     * returns -1 afterwards; removedItemList is untouched.
     */
    public int clearItems() throws InvalidUsageException, OperationFailureException {
        if (tagIDList != null) {
            tagIDList.clear();
            return 0;
        }
        return -1;
    }

    /**
     * Moves the entry and its limit into removedItemList so addItem can restore it; returns -1 if
     * the ID is absent or no list exists.
     */
    public int deleteItem(String tagID) throws InvalidUsageException, OperationFailureException {
        String values = null;
        if (tagIDList != null) {
            boolean isTagID = false;
            // check indexed tagID in list and remove
            if (tagIDList.containsKey(tagID)) {
                values = tagIDList.get(tagID);
                tagIDList.remove(tagID);
                isTagID = true;
            }
            if (isTagID == true) {
                //Put in removed list to add later
                removedItemList.put(tagID, values);
                return 0;
            }
        }
        return -1;
    }

    /**
     * Called with false to fetch new reads through preGetReadTags(100) and with true by the
     * checker thread to run only the timeout scan. Returns true when anything was queued. Any
     * exception ends the call with the result so far, and the permit is released only if it was
     * taken.
     */
    public boolean filterTagList(boolean isCheckNotRead) {
        boolean isTagUpdated = false;
        boolean isAcquired = false;
        try {
            readListsSemaphore.acquire();
            isAcquired = true;
            if (isMultiTagLocatePerformingFlag == false)
                return true;

            if (!isCheckNotRead) {
                TagData[] JCTagData = null;
                //Check read timeout
                JCTagData = m_Actions.preGetReadTags(100);
                if (JCTagData != null) {
                    for (int i = 0; i < JCTagData.length; i++) {
                        // Reads of IDs outside the watch list are dropped.
                        if (tagIDList.containsKey(JCTagData[i].getTagID())) {
                            boolean isFoundInList = false;

                            // The loop does not stop at the first match, so every seen-list entry
                            // with this ID gets the new time.
                            for (ReadTagObjects dataTagData : readTagList) {
                                if (dataTagData.m_Tag.getTagID().equals(JCTagData[i].getTagID())) {
                                    dataTagData.m_lastReportTime = SystemClock.uptimeMillis();
                                    isFoundInList = true;
                                }
                            }
                            if (isFoundInList == false) {
                                ReadTagObjects dataObjects = new ReadTagObjects(JCTagData[i], SystemClock.uptimeMillis());
                                readTagList.add(dataObjects);
                            }

                            // Add tag to tagLocate tag info list
                            JCTagData[i].m_bContainsMultiTagLocateInfo = true;
                            JCTagData[i].MultiTagLocateInfo.setRssiValueLimit(tagIDList.get(JCTagData[i].getTagID()));
                            multiTagLocateTagInfoList.add(JCTagData[i]);
                            isTagUpdated = true;
                        }
                    }
                }
            }
            // Expired entries are collected first and removed after the loop, because removing
            // inside the for-each would throw ConcurrentModificationException.
            ArrayList<ReadTagObjects> removeObjects = new ArrayList<ReadTagObjects>();
            for (ReadTagObjects dataTagData : readTagList) {
                // Example: a tag last reported at uptime 5000 ms stays tracked through 15000 ms;
                // on a check at 15001 ms it is queued once with peak RSSI 0 and dropped, so a
                // later read starts a new entry.
                if (SystemClock.uptimeMillis() > (dataTagData.m_lastReportTime + MAX_NO_SEEN_TIME)) {
                    // tag not seen for too long: report it with zero RSSI and drop it
                    dataTagData.m_Tag.m_PeakRSSI = 0;
                    multiTagLocateTagInfoList.add(dataTagData.m_Tag);
                    removeObjects.add(dataTagData);
                    isTagUpdated = true;
                }
            }
            if (removeObjects.size() > 0) {
                for (ReadTagObjects dataObj : removeObjects) {
                    readTagList.remove(dataObj);
                }
            }
            return isTagUpdated;
        } catch (Exception e) {
            return isTagUpdated;
        } finally {
            if (isAcquired)
                readListsSemaphore.release();
        }
    }

    /**
     * Returns the live map, so changes the caller makes to it change the watch list itself.
     */
    public TreeMap<String, String> getItemList() throws InvalidUsageException, OperationFailureException {
        if (tagIDList != null)
            return tagIDList;
        return null;
    }


    /**
     * Example: with 3 queued reports, asking for 10 returns all 3, while asking for 2 returns the
     * oldest 2 and leaves one queued. A negative count makes the array allocation throw, which is
     * caught, so null is returned.
     */
    public TagData[] getMultiTagLocateTagInfo(int noOfTagInfo){
        TagData[] listOfTagInfo = null;
        readListsSemaphore.acquireUninterruptibly();
        try {
            if (null != multiTagLocateTagInfoList) {
                if (multiTagLocateTagInfoList.size() <= noOfTagInfo)
                    noOfTagInfo = multiTagLocateTagInfoList.size();
                listOfTagInfo = new TagData[noOfTagInfo];
                for (int i = 0; i < noOfTagInfo; i++) {
                    listOfTagInfo[i] = multiTagLocateTagInfoList.removeFirst();
                }

            }
        }  catch (Exception ex) {
        } finally {
            readListsSemaphore.release();
        }
        return listOfTagInfo;
    }


    /**
     * Works only while no watch list exists. On success it returns the entry count and clears the
     * seen list; otherwise it returns -1.
     */
    public int importItemList(ArrayMap<String,String> listToImport) throws InvalidUsageException, OperationFailureException {

        if (tagIDList == null) {
            tagIDList = new TreeMap<String, String>(listToImport);
            removedItemList = new TreeMap<String, String>();
            if (tagIDList.size() <= MAX_LIST_ITEM_NO) {
                TreeMap<String, String> sortedMap = new TreeMap<String, String>(tagIDList);
                tagIDList.clear();
                Set keys = sortedMap.keySet();
                for (Object tagIDObject : keys) {
                    String tagIDString = (String)tagIDObject;
                    String tagValue = sortedMap.get(tagIDString);
                    tagIDList.put(tagIDString, tagValue);
                }
                int size = tagIDList.size();
                readTagList.clear();
                return size;
            }
        }

        return -1;
    }

    public boolean isMultiTagLocatePerforming() {
        return isMultiTagLocatePerformingFlag;
    }

    public void perform() throws InvalidUsageException, OperationFailureException {
        synchronized (multiTagSync) {
            Antennas antenna = new Antennas(m_hReaderHandle, (short) 1);

            Antennas.SingulationControl s1_singulationControl = antenna.getSingulationControl((short) 1);
            // Saved so stop can restore it after the run in session S0.
            old_Session = s1_singulationControl.getSession();

            s1_singulationControl.setSession(SESSION.SESSION_S0);
            antenna.setSingulationControl((short) 1, s1_singulationControl);
            tagStorageSettings = new TagStorageSettings();
            API3Wrapper.GetTagStorageSettings(m_hReaderHandle, tagStorageSettings);
            tagReportFields = tagStorageSettings.getTagFields();

            // PEAK_RSSI is appended only when the current fields lack it, so reads carry the value
            // that the timeout path overwrites with 0.
            boolean isNeedPeakRssi = true;
            ArrayList<TAG_FIELD> fieldArrayList = new ArrayList<TAG_FIELD>();
            for (int i = 0; i < tagReportFields.length; i++) {
                fieldArrayList.add(tagReportFields[i]);
                if (tagReportFields[i].toString().equals("PEAK_RSSI"))
                    isNeedPeakRssi = false;
            }

            TAG_FIELD tagReportArray[] = new TAG_FIELD[fieldArrayList.size()];
            // Saved before PEAK_RSSI is appended, so stop restores exactly the caller's fields.
            oldTagReportFields = tagReportFields;
            if (isNeedPeakRssi) {
                fieldArrayList.add(TAG_FIELD.PEAK_RSSI);
                tagStorageSettings.setTagFields(fieldArrayList.toArray(new TAG_FIELD[fieldArrayList.size()]));
                API3ProtocolWrapper.SetTagStorageSettings(m_hReaderHandle, tagStorageSettings);
            }

            //Get TX Power
            Antennas.AntennaRfConfig antennaRfConfig = antenna.getAntennaRfConfig(1);
            // Saved so stop can write this index back.
            old_TransmitPowerIndex = antennaRfConfig.getTransmitPowerIndex();

            antenna.setAntennaRfConfig(1, antennaRfConfig);

            // Drops reports left over from an earlier run before new ones arrive.
            multiTagLocateTagInfoList.clear();

            isMultiTagLocatePerformingFlag = true;
            // Starts the checker only if none is running; the thread clears this flag itself when
            // its loop ends.
            if (!m_bnoReadTagsEventThread_Running) {
                m_noReadTagsEventThread = new NotReadTagCheckThread();
                m_noReadTagsEventThread.start();
                m_bnoReadTagsEventThread_Running = true;
            }
            API3Wrapper.PurgeTags(m_hReaderHandle);
            RFIDResults result = API3Wrapper.PerformInventory(m_hReaderHandle, null, null, null);
            // On a failed start the flag is reset and the checker interrupted before the exception
            // is raised, so no checker outlives the failed run.
            if (RFIDResults.RFID_API_SUCCESS != result) {
                isMultiTagLocatePerformingFlag = false;
                if (m_bnoReadTagsEventThread_Running == true) {
                    m_noReadTagsEventThread.interrupt();
                    m_bnoReadTagsEventThread_Running = false;
                }
                ProcessErrorCode.ThrowException(m_hReaderHandle, "PerformMultiTagLocate", result, true);
            }
        }
    }

    /**
     * Setting the list to null is what lets importItemList load a new one; removedItemList is
     * kept.
     */
    public int purgeItemList() throws InvalidUsageException, OperationFailureException {

        if (tagIDList != null) {
            tagIDList.clear();
            tagIDList = null;
            return 0;
        }
        return -1;
    }

    /**
     * Example: 0, 1 or 2 enable read beeps at that volume, while 5 or -1 disable them and store 3.
     */
    public void setBeeperVolume(short volume) {
        if (volume < (short) 3 && volume >= (short) 0) {
            isMultiTagLocateTagReadBeepEnabled = true;
            m_BeeperVolume = volume;
        } else {
            isMultiTagLocateTagReadBeepEnabled = false;
            m_BeeperVolume = 3;
        }
    }

    public void setEventsObj(Events EventsObj) {
        m_Events = EventsObj;
    }

    /**
     * StopInventory runs before the monitor is taken, but its result is checked only at the end,
     * so the settings are restored even if stopping failed; no inventory in progress is not
     * treated as an error.
     */
    public void stop() throws InvalidUsageException, OperationFailureException {
        RFIDResults result = API3Wrapper.StopInventory(m_hReaderHandle);
        synchronized (multiTagSync) {
            isMultiTagLocatePerformingFlag = false;

            // Clearing the flag ends the checker loop, and the interrupt wakes it from its sleep
            // at once.
            if (m_noReadTagsEventThread != null)
                m_noReadTagsEventThread.interrupt();


            for (short i = 0; (m_bnoReadTagsEventThread_Running == true && m_ToneThread_Running == true) && i < 3; i++) ;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupted pause is only logged, and the restore continues.
                LOGGER.log(Level.INFO, e.getMessage());
            }
            Antennas antenna = new Antennas(m_hReaderHandle, (short) 1);
            //Restore old TX Power
            Antennas.AntennaRfConfig antennaRfConfig = antenna.getAntennaRfConfig(1);
            antennaRfConfig.setTransmitPowerIndex(old_TransmitPowerIndex);

            antenna.setAntennaRfConfig(1, antennaRfConfig);

            if (null != oldTagReportFields) {
                tagStorageSettings = new TagStorageSettings();
                API3Wrapper.GetTagStorageSettings(m_hReaderHandle, tagStorageSettings);
                tagStorageSettings.setTagFields(oldTagReportFields);
                API3ProtocolWrapper.SetTagStorageSettings(m_hReaderHandle, tagStorageSettings);
            }

            //set old session
            Antennas.SingulationControl s1_singulationControl = antenna.getSingulationControl((short) 1);
            s1_singulationControl.setSession(old_Session);
            antenna.setSingulationControl((short) 1, s1_singulationControl);

            if (RFIDResults.RFID_API_SUCCESS != result && (RFIDResults.RFID_NO_INVENTORY_IN_PROGRESS != result))
                ProcessErrorCode.ThrowException(m_hReaderHandle, "StopMultiTagLocate", result, true);
        }
    }

    /**
     * Wakes every 250 ms and on each 8th wake, about every 2 seconds, runs the timeout scan,
     * asking the Events object to schedule a read notification when anything was queued.
     */
    public class NotReadTagCheckThread extends Thread {

        static final short LOOP_TIME_OUT = 250;
        static final short EVENT_LOOP_COUNT = 8;

        short eventCheckLoop = 0;

        public void run() {
            {
                try {
                    while (isMultiTagLocatePerformingFlag) {
                        // Sleep a bit...
                        Thread.sleep(LOOP_TIME_OUT);
                        eventCheckLoop++;
                        if (eventCheckLoop >= EVENT_LOOP_COUNT) {
                            //Check for tag not seen if any raise event
                            if (filterTagList(true)) {
                                if (m_Events != null)
                                    m_Events.notifyReadEventSchedule();
                            }
                            eventCheckLoop = 0;
                        }
                    }
                } catch (InterruptedException e) {

                } finally {
                    // Clearing the running flag here lets the next perform start a new checker; an
                    // interrupt ends the loop quietly.
                    m_bnoReadTagsEventThread_Running = false;
                    eventCheckLoop = 0;
                }
            }
        }
    }
}
