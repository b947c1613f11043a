/*
 * Decodes a USB event logger's raw memory image into per-channel samples and timestamped events.
 * parseSensorData walks the image bit by bit from the start of data. An entry whose leading flag
 * bits are all ones is an event: a 4-bit type code follows, then a length field and an optional
 * payload counted in 4-bit units. Any other entry is one packed sample holding every used channel.
 * Two calendars carry time: one for the next sample and one for the latest sample or event; a
 * logging-rate-change event shifts the interval mid-stream. parsePreProcess runs before the loop
 * and parsePostProcess after it, before the event channel arrays are copied and emptied.
 * getCurrentEvents turns the bit words of an EVENTST response into lists of channel descriptions.
 */
package RalreVan;

import Milebex.OSwingUtilities;

import Graphing.ULGHelp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;

/**
 * This is the base class for all Event loggers.
 *
 */
public abstract class OLoggerUSBEvt extends OLoggerUSB
{

    /**
     * Only getStateName and setStateName use this field in this class; parsing never reads it.
     */
    private String stateName;

    /**
     * Builds the logger without passing system or device references to the superclass.
     */
    public OLoggerUSBEvt()
    {
    }

    public OLoggerUSBEvt(OnsetSystem sysRef, ODevice usbRef)
    {
        // Hands the system and device references to OLoggerUSB unchanged.
        super(sysRef, usbRef);
    }

    /**
     * Parses the data taken from a logger for this device and loads the ODataSet
     * with channels and within those channels data array will be loaded.
     *
     * @param odsParse - the dataset to load with the parsed data
     * @param iStopAtThisEntry - a parameter that indicates to the read process to continue if the value is zero or greater only read up to and including
     * the stopAtEntry and stop reading data from the device image.
     * @param worker - an object to report information back to the GUI
     * @throws OException - an exception containing a corresponding error number
     * and a string explaining the error is thrown if anything goes wrong during
     * the process of reading the data
     */
    @Override
    public int parseSensorData(ODataSet odsParse, int iStopAtThisEntry, OMessenger worker) throws OException
    {
        // iHeaderSize becomes the event-flag width, iSizeCurValue its copy used for bit reads, and
        // iCurValue the all-ones flag pattern; all three are fixed before the main loop starts.
        int iHeaderSize = 0, iSizeCurValue = 0, iCurValue = 0;
        int iBits = 0, iSampleCount = 0, iCurEventNum = 0, iSampleSpaceToAllocate = 0, iBufferSize = 0;
        int iCurrentSODLocation = 0, iCurrentLoggingInterval = 0;
        int iExpectedSamples = 0;
        int iValue = 0;
        boolean bDone = false;
        // curBit is the event header length in bits (flag plus type code); iMemoryCapacity is the
        // memory size in bits, used to check that a whole sample still fits.
        int curBit = 0, iMemoryCapacity = 0;

        // byLoc holds the 4-bit event type, or 0xFF when the entry is a sample; byEvent and
        // noOfBytes hold the payload length counted in 4-bit units.
        byte byLoc = 0, byEvent = 0, noOfBytes = 0;

        // Raw payload of the current event, read as an offset in seconds or, for type 14, as a
        // sub-code plus a value.
        long eventTemporalOffset = 0;

        OEvent event;

        // Local copy of the channel list, so later loops and secondary channel indices can index
        // it directly.
        OChannel[] aOChannelLocal = new OChannel[odsParse.getChannels().size()];

        for (int iLoop = 0; iLoop < odsParse.getChannels().size(); iLoop++)
        {
            OChannel chan = (OChannel) odsParse.getChannels().get(iLoop);

            aOChannelLocal[iLoop] = chan;

            // Channels 9 and 10 are event channels filled through their own arrays, so only the
            // other enabled channels take part in sample decoding.
            if (aOChannelLocal[iLoop].isEnabled() && aOChannelLocal[iLoop].getChanIdentifier() != 9 && aOChannelLocal[iLoop].getChanIdentifier() != 10)
            {
                aOChannelLocal[iLoop].setUsedInCalculation(true);

            }

        }

        for (int iCurrentChannelNum = 0; iCurrentChannelNum < aOChannelLocal.length; iCurrentChannelNum++)
        {

            OChannel chan = aOChannelLocal[iCurrentChannelNum];
            if (chan.isReal())
            {

                if (chan.isUsedInCalculation())
                {
                    // iBits totals the bit widths of every used real channel, giving the width of
                    // one packed sample; e.g. channels of 12 and 8 bits give 20.
                    iBits += chan.getBitSize();
                }
            }
        }

        // Converts the byte capacity to bits so it can be compared directly with the bit cursor.
        iMemoryCapacity = getMemorySize() * 8;

        if (iBits > 0)
        {
            iBufferSize = odsParse.getLoggerImage().getResponseLength();
            // Example: a 1024-byte response, data starting at byte 64 and a 32-bit sample size
            // give (1024 - 64) / 4 = 240 expected samples; event entries share the same space.
            iExpectedSamples = (iBufferSize - getStartOfData()) / (getSampleSize() / 8); // set value of variable to a heuristic estimate unless a more accurate number is present
        }
        else
        {
            // With no used channel bits there is no sample to size, so nothing is preallocated.
            iExpectedSamples = 0;
        }

        // Log various pieces of configuration info from the logger header
        getOnsetSystem().writeLoggingMessage("Buffer size=" + iBufferSize + ", Samples expected=" + iExpectedSamples);

        getOnsetSystem().writeLoggingMessage("Start of data=" + getStartOfData() + ", Memory size=" + super.getMemorySize());

        getOnsetSystem().writeLoggingMessage("Bits per sample=" + iBits + ",  Initial Logging interval=" + getLoggingInterval());

        if (iExpectedSamples > 0)
        {
            // Adds 10% headroom; e.g. 240 expected gives 264, while 20 expected gives 22, which
            // the next line raises to 25.
            iSampleSpaceToAllocate = (int) (iExpectedSamples + (iExpectedSamples * 0.1));
            // make sure that the sample to allocate is greater that at least 5 beyond what is expected, in case expected number is very small
            iSampleSpaceToAllocate = Math.max(iSampleSpaceToAllocate, iExpectedSamples + 5);
        }
        else
        {
            iSampleSpaceToAllocate = 0;
        }

        for (int iLoop = 0; iLoop < aOChannelLocal.length; iLoop++)
        {
            OChannel chan = aOChannelLocal[iLoop];

            switch (chan.getChanIdentifier())
            {
                case 9:
                case 10:
                    // Event channels get separate value and time OArrays instead of a sized data
                    // array, because their entries are added per event rather than per sample.
                    chan.setDataOArray(new OArray(100, 100));
                    chan.setEventTimeOArray(new OArray(100, 100));
                    break;
                default:
                    if (chan.isUsedInCalculation())
                    {
                        // Only used channels get a data array, sized to the allocation computed
                        // above.
                        chan.createDataArray(iSampleSpaceToAllocate);
                    }
                    break;
            }
        }

        // getStartOfData is a byte offset; from here on the cursor counts bits.
        iCurrentSODLocation = (getStartOfData() * 8); // starting bit location is the start of data

        for (int iLoop = 0; iLoop < aOChannelLocal.length; iLoop++)
        {
            if (aOChannelLocal[iLoop].isUsedInCalculation())
            {
                // The flag width equals the bit size of the first used channel; if no channel is
                // used it stays 0 and the flag pattern below is empty.
                iHeaderSize = aOChannelLocal[iLoop].getBitSize();
                break;
            }
        }

        iSizeCurValue = iHeaderSize; // size of the current value

        iCurValue = 0;

        //////////////////////////////////////////////////////////
        // find value for iCurValue so finds last bit of flag
        for (int iCount = 0; iCount < iSizeCurValue; iCount++)
        {
            // Builds a run of iSizeCurValue one bits; e.g. an 8-bit first channel gives 0xFF, the
            // value an entry's leading bits must match to count as an event.
            iCurValue = iCurValue << 1;
            iCurValue = iCurValue | 1;
        }

        Calendar calStartTime;
        Calendar calCurrentTime;

        // calStartTime tracks when the next sample is due; calCurrentTime holds the time of the
        // latest sample or event and is what event and EOF times are stamped with.
        calStartTime = Calendar.getInstance();
        calCurrentTime = Calendar.getInstance();
        calStartTime.setTimeZone(odsParse.getFirstSampleTime().getTimeZone());
        calStartTime.setTime(odsParse.getFirstSampleTime().getTime());
        calStartTime.set(Calendar.MILLISECOND, odsParse.getFirstSampleTime().get(Calendar.MILLISECOND));
        calCurrentTime.setTimeZone(odsParse.getFirstSampleTime().getTimeZone());
        calCurrentTime.setTime(odsParse.getFirstSampleTime().getTime());
        calCurrentTime.set(Calendar.MILLISECOND, odsParse.getFirstSampleTime().get(Calendar.MILLISECOND));

        // Formatter used only for log messages, set to the dataset's time zone so logged times
        // match the stored calendars.
        DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);

        fmt.setTimeZone(calStartTime.getTimeZone());

        getOnsetSystem().writeLoggingMessage("First sample time in parser= " + ULGHelp.formatSpecial((SimpleDateFormat) fmt, calStartTime.getTime()));

        getOnsetSystem().writeLoggingMessage("Current EOH= " + getEndOfHeader() + ", Current SOD= " + getStartOfData());
        getOnsetSystem().writeLoggingMessage("Current EOF=" + getDatafilePtr() + ", Initial Interval=" + getLoggingInterval());
        getOnsetSystem().writeLoggingMessage("Current bit=" + iCurrentSODLocation + ", Bits per sample=" + iBits);
        getOnsetSystem().writeLoggingMessage("Number of expected samples=" + iExpectedSamples + ", Sample space allocation=" + iSampleSpaceToAllocate);
        getOnsetSystem().writeLoggingMessage("First Channel bit size=" + iHeaderSize + ", Event flag=" + Integer.toHexString(iCurValue));

        // calBaseTime feeds only the log message below and does not affect the parse.
        Calendar calBaseTime = Calendar.getInstance();

        calBaseTime.setTimeZone(odsParse.getFirstSampleTime().getTimeZone());
        calBaseTime.setTime(odsParse.getFirstSampleTime().getTime());
        calBaseTime.set(Calendar.MILLISECOND, odsParse.getFirstSampleTime().get(Calendar.MILLISECOND));
        getOnsetSystem().writeLoggingMessage("Baseline first sample time in parser= " + ULGHelp.formatSpecial((SimpleDateFormat) fmt, calBaseTime.getTime()));

        boolean bMultiInterval = false;

        // More than one interval item means the rate can change mid-log, so a per-sample interval
        // array is filled; both branches start from item 0's interval in seconds.
        if (this.getLaunchParameters().getIntervalCount() > 1)
        {

            bMultiInterval = true;
            iCurrentLoggingInterval = (int) getLaunchParameters().getIntervalItem(0).getLogIntervalSeconds();
            // Sized to the same allocation as the channel data arrays, since one interval is
            // stored per sample at the sample's index.
            createTimeArray(iSampleSpaceToAllocate);
            getOnsetSystem().writeLoggingMessage("Set up for multi-interval logging, current interval is " + iCurrentLoggingInterval + ", and time array size is " + iSampleSpaceToAllocate);
        }
        else
        {
            bMultiInterval = false;
            iCurrentLoggingInterval = (int) getLaunchParameters().getIntervalItem(0).getLogIntervalSeconds();
            getOnsetSystem().writeLoggingMessage("Set up for single-interval logging, current interval is " + iCurrentLoggingInterval);
        }

        // Hook run after the arrays are allocated and before any entry is read.
        parsePreProcess(odsParse);

        // Starts one interval below zero so the first sample, which adds the interval, sits at
        // offset 0; after that it holds the latest sample's offset in seconds.
        long lgCurrentOffset = 0 - iCurrentLoggingInterval;
        // Running offset in seconds of the latest event-channel entry, kept so event-channel times
        // never fall behind the latest sample.
        long lgCurrentEventOffset = 0;

        // Main parsing loop: each entry is either an event (flag bits all set) or a sample.

        while (!bDone) // loop until the final event is found
        {

            // Cancellation from the worker stops at once with -1, leaving the channels partly
            // filled and no EOF event added.
            if ((worker != null) && (worker.getWorkerQuit()))
            {
                worker.setPercentComplete(0);
                worker.setTaskComplete();
                return -1;
            }

            try
            {
                // Reads the flag plus the 4-bit type code in one read; for an 8-bit flag that is
                // 12 bits.
                iValue = OSample.intGetXBits(odsParse.getLoggerImage().getLoggerData(), iCurrentSODLocation, (byte) (iSizeCurValue + 4));
            }
            catch (Exception ex)
            {
                // A failed read at the cursor is treated as the end of data: an EOF (type 15)
                // event stamped at the latest time is added, which also keeps the check after the
                // loop from adding a second one.
                getOnsetSystem().writeLoggingMessage("Error when checking for EOF data, message = " + ex.getMessage());
                OEvent oeEndOfFile = new OEvent(0);
                oeEndOfFile.setDescription(getEventEntry((byte) 15).getDescription());
                oeEndOfFile.setEventType((byte) 15);
                oeEndOfFile.setTemporalOffset(0);
                oeEndOfFile.setDateTime(calCurrentTime);
                odsParse.addEvent(oeEndOfFile);
                getOnsetSystem().writeLoggingMessage("EOF Event time = " + ULGHelp.formatSpecial((SimpleDateFormat) fmt, calCurrentTime.getTime()));
                break;
            }

            getOnsetSystem().writeLoggingMessage(Level.FINER, "EndCheck data = " + Integer.toHexString(iValue));

            // Drops the 4-bit type code to leave the flag bits; e.g. 0xFF3 gives 0xFF, which with
            // an 8-bit flag means an event of type 3.
            int curFlag = iValue >>> 4;

            boolean curIsEvent = (curFlag == iCurValue);

            if (curIsEvent)
            {

                int curVal = iValue >>> 0;
                byLoc = (byte) (curVal & 0x0F);
            }
            else
            {
                // 0xFF marks a sample and is never matched by a 4-bit event type.
                byLoc = (byte) 0xFF;
            }

            // Ends the parse when the cursor's byte position passes the memory size or the stop
            // entry, or when the value read equals 0xFFFFFFFF; the stop entry is compared as a
            // byte position.
            if ((iCurrentSODLocation / 8) > super.getMemorySize() || (iCurrentSODLocation / 8) > (iStopAtThisEntry) || iValue == 0xFFFFFFFF)
            {
                bDone = true;
            }
            else if (curIsEvent)
            {
                // Counts every event, including those routed to event channels; the total appears
                // only in the final log line.
                iCurEventNum++;

                try
                {
                    // byEvent also becomes the OEvent constructor argument; a failed read breaks
                    // out of the loop, and the check after the loop then supplies the EOF event.
                    byEvent = (byte) OSample.intGetXBits(odsParse.getLoggerImage().getLoggerData(), (iCurrentSODLocation + iSizeCurValue + 4), 4); // read the next four bits as the length of the event interval in nibbles
                }
                catch (Exception ex)
                {
                    getOnsetSystem().writeLoggingMessage(Level.FINER, "Error when extracting event code, message = " + ex.getMessage());
                    break;
                }

                event = new OEvent(byEvent);

                event.setDescription(getEventEntry(byLoc).getDescription());

                event.setEventType(byLoc);

                // Event header length is the flag bits plus the 4-bit type code; the length field
                // adds 4 more bits on top.
                curBit = 4 + iSizeCurValue;

                noOfBytes = byEvent;

                if (byLoc == 15)
                {
                    // Type 15 ends the data and is parsed with no payload, whatever its length
                    // field holds.
                    noOfBytes = 0;
                }

                if (noOfBytes > 0)
                {
                    try
                    {
                        // The payload starts after the flag, type and length fields; e.g. a length
                        // of 3 reads 12 bits as the offset.
                        eventTemporalOffset = OSample.longGetXBits(odsParse.getLoggerImage().getLoggerData(),
                                                                   (iCurrentSODLocation + curBit + 4), (byte) (noOfBytes * 4)); // read in the event interval
                    }
                    catch (Exception ex)
                    {
                        getOnsetSystem().writeLoggingMessage(Level.FINER, "Error when extracting event interval, message = " + ex.getMessage());

                        // Only the log message tells a payload cut off by the end of physical
                        // memory apart from other read failures; either way parsing stops with
                        // what was read so far.
                        if ((iCurrentSODLocation + curBit + 4) + (noOfBytes * 4) > this.getMemorySize() * 8)
                        {
                            getOnsetSystem().writeLoggingMessage(Level.FINER, "Last event is in-complete, end of physical file encountered");
                        }

                        break;
                    }
                    // An offset longer than the current interval is accepted for type 2; type 14
                    // carries a sub-code rather than an offset. Any other type makes the parse
                    // fail with error 2078, so a single bad entry
                    // aborts the whole dataset.
                    if (iBits > 0 && eventTemporalOffset > iCurrentLoggingInterval)
                    {
                        switch (event.getEventType())
                        {
                            case 2:

                                event.setTemporalOffset(eventTemporalOffset);

                                break;
                            case 14:
                            case 15:
                                event.setTemporalOffset(0);
                                break;
                            default:
                                getOnsetSystem().writeLoggingMessage(Level.FINER, "Event " + event.getDescription() + " interval offset = " + eventTemporalOffset + " is invalid");
                                throw new OException(2,
                                                     2078,
                                                     OMessageLibrary.getMessage(2078));
                        }
                    }
                    else
                    {
                        // The payload is added as seconds to the latest sample or event time
                        // below.
                        event.setTemporalOffset(eventTemporalOffset);
                    }
                }
                else
                {
                    // No payload means the event shares the latest time.
                    event.setTemporalOffset(0);
                }

                // Applies only to the very first entry, before any sample, and only when the flag
                // width is 0.
                if (iSampleCount == 0 && iCurEventNum == 1 && iHeaderSize == 0)
                {
                    // set offset value to start of logging if at very beginning of file:
                    switch (byLoc)
                    {
                        case 2:
                            break;
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            event.setTemporalOffset(0);
                            break;
                        default:
                            int iDelayStart = 0;
                            iDelayStart = odsParse.getLogger().getLaunchParameters().getDelay();
                            // A delay of 0 or 1 leaves the offset as read; a longer launch delay
                            // is taken off the offset.
                            if (iDelayStart > 1)
                            {
                                event.setTemporalOffset(event.getTemporalOffset() - iDelayStart);
                            }
                            break;
                    }
                }

                // Event time is the latest sample or event time plus the offset in seconds;
                // calCurrentTime is reset to each sample's time, so offsets of events between two
                // samples add up.
                calCurrentTime.add(Calendar.SECOND, (int) event.getTemporalOffset());
                event.setDateTime(calCurrentTime);

                getOnsetSystem().writeLoggingMessage(Level.FINER, "Event " + event.getDescription() + " time  " + ULGHelp.formatSpecial((SimpleDateFormat) fmt, calCurrentTime.getTime()));

                // Handle events that are not samples here
                switch (byLoc)
                {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        // Example: latest sample at 60 s, previous event-channel entry at 30 s and
                        // offset 5 give max(60, 30) + 5 = 65 s, passed on as 65000 ms.
                        lgCurrentEventOffset = Math.max(lgCurrentOffset, lgCurrentEventOffset) + event.getTemporalOffset();
                        processEventChannelData(odsParse, byLoc, lgCurrentEventOffset * 1000);
                        break;
                    case 14:  // custom event

                        // Takes the top byte of the payload; e.g. a length of 6 gives a 24-bit
                        // payload shifted right by 16, so 0x02003C yields sub-code 2.
                        byte byCustomEventSubCode = (byte) (eventTemporalOffset >> ((noOfBytes * 4) - 8) & 0xFF); // 2 = logging rate change

                        event.setEventSubcode(byCustomEventSubCode);
                        event.setTemporalOffset(0);

                        switch (byCustomEventSubCode)
                        {
                            case 2:

                                event.setDescription(getEventEntryCustom((byte) 2).getDescription());

                                // The low 16 bits give the new interval in seconds; for 0x02003C
                                // that is 60.
                                int iNewInterval = (int) (eventTemporalOffset & 0xFFFF); // get the new interval
                                // calStartTime already stands one old interval past the last
                                // sample, so adding the difference puts the next sample one new
                                // interval after it; e.g. going from 30 s to 60 s adds 30 s.
                                calStartTime.add(Calendar.SECOND, (iNewInterval - iCurrentLoggingInterval));

                                getOnsetSystem().writeLoggingMessage(Level.FINER, "Next sample timestamp will be " + ULGHelp.formatSpecial((SimpleDateFormat) fmt, calStartTime.getTime()));
                                iCurrentLoggingInterval = iNewInterval;

                                getOnsetSystem().writeLoggingMessage(Level.FINER, "New multi-interval logging interval is " + iCurrentLoggingInterval + ", samples processed so far = " + iSampleCount);

                                break;
                            default:
                                getOnsetSystem().writeLoggingMessage("Unknown custom event sub-code encountered, = " + byCustomEventSubCode);
                                break;
                        }
                        // Sub-code events carry offset 0 here, so this only brings the event
                        // offset up to the latest sample.
                        lgCurrentEventOffset = Math.max(lgCurrentOffset, lgCurrentEventOffset) + event.getTemporalOffset();
                        break;

                    case 15:

                        // EOF is stamped at the latest time and ends the loop once it has been
                        // added to the list below.
                        event.setTemporalOffset(0);
                        event.setDateTime(calCurrentTime);
                        getOnsetSystem().writeLoggingMessage("EOF Event time = " + ULGHelp.formatSpecial((SimpleDateFormat) fmt, calCurrentTime.getTime()));
                        bDone = true;
                        break;

                    case 2:  // start of logging: reset the start time

                        // Samples are timed from the start-of-logging event onward; the dataset's
                        // first sample time and every channel's move to the event time.
                        calStartTime.setTime(calCurrentTime.getTime());
                        getOnsetSystem().writeLoggingMessage("New starting time = " + fmt.format(calStartTime.getTime()));

                        odsParse.getFirstSampleTime().setTime(calCurrentTime.getTime());

                        for (int iCurrentChannelNum = 0; iCurrentChannelNum < aOChannelLocal.length; iCurrentChannelNum++)
                        {
                            aOChannelLocal[iCurrentChannelNum].getFirstSampleTime().setTime(calCurrentTime.getTime());
                        }
                        // The offset read for this event is stored as the launch delay.
                        this.getLaunchParameters().setDelay((int) event.getTemporalOffset());
                        break;

                    default:
                        lgCurrentEventOffset = Math.max(lgCurrentOffset, lgCurrentEventOffset) + event.getTemporalOffset();
                        break;

                }

                switch (byLoc)
                {
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        // Don't add this event to the list, this is dealt with at a more granular level!
                        break;
                    default:
                        // Types 7 through 13 already went to processEventChannelData; every other
                        // event, EOF included, joins the dataset's event list.
                        odsParse.addEvent(event);
                }

                // Skips the flag, type, length field and payload; e.g. an 8-bit flag with a length
                // of 3 moves 8 + 4 + 4 + 12 = 28 bits.
                iCurrentSODLocation = iCurrentSODLocation + curBit + 4 + (noOfBytes * 4);
            } // end event
            else
            {

                // A sample is decoded only if all iBits bits fit within memory; otherwise parsing
                // ends.
                if (iMemoryCapacity >= (iCurrentSODLocation + iBits) && iBits > 0)
                {

                    if (bMultiInterval == true)
                    {
                        // Stores the interval in effect for this sample at its index before the
                        // count moves on.
                        this.setTimeValue(iSampleCount, iCurrentLoggingInterval);
                    }

                    iSampleCount++; // Counts the number of samples made so far

                    lgCurrentOffset += iCurrentLoggingInterval;

                    // This sample's time becomes the base for any events that follow it.
                    calCurrentTime.setTime(calStartTime.getTime());

                    getOnsetSystem().writeLoggingMessage(Level.FINER, "Sample " + iSampleCount + " time = " + ULGHelp.formatSpecial((SimpleDateFormat) fmt, calStartTime.getTime()));

                    long lgValue;

                    try
                    {
                        // Reads the whole packed sample as one value; channel fields are then
                        // taken from its low end.
                        lgValue = OSample.longGetXBits(odsParse.getLoggerImage().getLoggerData(),
                                                       iCurrentSODLocation,
                                                       (byte) iBits);
                    }
                    catch (Exception ex)
                    {
                        getOnsetSystem().writeLoggingMessage(Level.FINER, "Error when extracting sample data, message = " + ex.getMessage());
                        break;
                    }

                    int offset;
                    int test;

                    // Raw values of the channels, used to calculate the values of channels that depend on secondary channels.
                    int[] iChannelValueUsedToCalculate = {0, 0, 0};

                    // Runs from the last channel to the first because the last channel's bits are
                    // the lowest in the value; e.g. two 8-bit channels in 0x1234 give the last
                    // channel 0x34 and the first 0x12.
                    for (int iCurrentChannelNum = aOChannelLocal.length; iCurrentChannelNum > 0; iCurrentChannelNum--)
                    {
                        OChannel chan = aOChannelLocal[iCurrentChannelNum - 1];

                        if (chan.isReal())
                        {

                            if (chan.isUsedInCalculation())
                            {
                                int iChanBitSize = chan.getBitSize();

                                char chMask = 0;

                                for (offset = 0; offset < iChanBitSize; offset++)
                                {
                                    chMask = (char) ((chMask << 1) | 1);       // mask of iChanBitSize ones, limited to 16 bits
                                }

                                test = (int) (lgValue & chMask); // the current channel's raw value

                                // Only slot 0 is set here; slots 1 and 2 stay 0 for a channel with
                                // no secondaries.
                                iChannelValueUsedToCalculate[0] = test;

                                // Kept so that a derived channel in the second pass can use this
                                // raw value.
                                chan.setTempRawValue(iChannelValueUsedToCalculate[0]);

                                // Channels with secondary channels are converted in the second
                                // pass once every raw value of this sample is known; here their
                                // bits are only skipped.
                                if (chan.getSecondaryChannelCount() > 0)
                                {
                                    lgValue = (lgValue >>> (iChanBitSize)); // shift to the next channel's bits

                                }
                                else
                                {
                                    OMeasurement objMeasurement = chan.getObjMeasurement();
                                    // The channel's measurement turns the raw count into the
                                    // stored value.
                                    double dblFinalValue = objMeasurement.Xfer(iChannelValueUsedToCalculate);

                                    try
                                    {
                                        chan.addSensorDataValue(dblFinalValue);
                                    }
                                    catch (Exception ex)
                                    {
                                        // A failed add is printed and skipped, so this channel's
                                        // array gets no value for this sample while decoding goes
                                        // on.
                                        System.out.println("Exception caught on adding data to array");
                                    }

                                    lgValue = (lgValue >>> (iChanBitSize)); // shift to the next channel's bits

                                }

                            }
                        }
                    }

                    // Second pass: derived channels are computed from the raw values stored during
                    // the first pass for this same sample.
                    for (int iCurrentChannelNum = 0; iCurrentChannelNum < aOChannelLocal.length; iCurrentChannelNum++)
                    {
                        OChannel chan = aOChannelLocal[iCurrentChannelNum];

                        if (chan.getSecondaryChannelCount() > 0)
                        {
                            if (chan.isUsedInCalculation())
                            {

                                boolean blnInvalidData = false;

                                // Check to make sure both channels are enabled to allow the calculated value to proceed.
                                // Otherwise, the calculated channel value is filled with invalid data
                                if (chan.getSecondaryChannelCount() > 0)
                                {
                                    for (int j = 0; j < chan.getSecondaryChannelCount(); j++)
                                    {

                                        // Secondary indices point into the local channel array,
                                        // which keeps the dataset's order.
                                        OChannel myOlCurOLChannel = aOChannelLocal[chan.getSecondaryChannelIndex(j)];

                                        // A secondary that is disabled and not marked for single
                                        // use makes the derived value invalid; each other
                                        // secondary fills slot j with its raw value.
                                        if (!myOlCurOLChannel.isEnabled() && !myOlCurOLChannel.isUseAsSingle())
                                        {
                                            blnInvalidData = true;
                                        }
                                        else
                                        {
                                            iChannelValueUsedToCalculate[j] = myOlCurOLChannel.getTempRawValue();
                                        }
                                    }


                                    double dblFinalValue;

                                    if (blnInvalidData)
                                    {
                                        // Written in place of a computed value so the derived
                                        // channel still gets one entry per sample.
                                        dblFinalValue = -888.888;
                                    }
                                    else
                                    {
                                        OMeasurement objMeasurement = chan.getObjMeasurement();
                                        dblFinalValue = objMeasurement.Xfer(iChannelValueUsedToCalculate);
                                    }

                                    try
                                    {
                                        chan.addSensorDataValue(dblFinalValue);
                                    }
                                    catch (Exception ex)
                                    {
                                        System.out.println("Exception caught on adding data to array");
                                    }
                                }

                            }
                        }
                    }

                    if (iBits > 0)
                    {
                        // Moves the cursor past this sample's bits to the next entry.
                        iCurrentSODLocation = iCurrentSODLocation + iBits;
                    }

                    // The next sample is due one current interval later.
                    calStartTime.add(Calendar.SECOND, iCurrentLoggingInterval);

                }
                else
                {
                    // Leftover bits too few for a sample end the parse.
                    bDone = true;
                }
            }

        }

        OEvent eventTemp;

        // The dataset has to end with an EOF event: one is added here when the list is empty, or
        // below when the last event has another type.
        if (odsParse.getEvents().size() > 0)
        {
            eventTemp = (OEvent) odsParse.getEvents().get(odsParse.getEvents().size() - 1);
        }
        else
        {
            eventTemp = new OEvent();
            eventTemp.setEventType((byte) 15);
            eventTemp.setDescription(getEventEntry((byte) 15).getDescription());
            eventTemp.setDateTime(calCurrentTime);
            odsParse.addEvent(eventTemp);

        }

        if (eventTemp.getEventType() != 15)
        {
            eventTemp = new OEvent();
            eventTemp.setEventType((byte) 15);
            eventTemp.setDescription(getEventEntry((byte) 15).getDescription());
            eventTemp.setDateTime(calCurrentTime);
            odsParse.addEvent(eventTemp);
        }

        // run the post processing for any child loggers implementing this base class.
        parsePostProcess(odsParse, (OEvent) odsParse.getEvents().get(odsParse.getEvents().size() - 1));

        // Statistics cover only the first getSampleCount values, since the arrays were sized with
        // headroom.
        for (int iCurrentChannelNum = 0; iCurrentChannelNum < aOChannelLocal.length; iCurrentChannelNum++)
        {

            OChannel chan = aOChannelLocal[iCurrentChannelNum];

            // If Usedincalculation flag is false, no values have been assigned to the array.
            if (chan.isUsedInCalculation())
            {
                if (chan.getChanIdentifier() != 10 && chan.getChanIdentifier() != 9)
                {
                    // getStatistics returns minimum, maximum, average and standard deviation at
                    // indices 0 to 3.
                    double arrayPreStats[] = OSwingUtilities.getStatistics(chan.getSensorData(), chan.getSampleCount());

                    chan.setChannelMin(arrayPreStats[0]);
                    chan.setChannelMax(arrayPreStats[1]);
                    chan.setAverage(arrayPreStats[2]);
                    chan.setStdDev(arrayPreStats[3]);
                }

            }

        } // for loop

        if (bMultiInterval == true)
        {

            for (int iCurrentChannelNum = 0; iCurrentChannelNum < aOChannelLocal.length; iCurrentChannelNum++)
            {
                OChannel chan = aOChannelLocal[iCurrentChannelNum];
                // Every channel gets the same time array reference, holding one interval per
                // decoded sample.
                chan.setTimeArray(this.getTimeArrayReference());
            }

        }

        // Switch the arrays used for event only channels
        for (int iCurrentChannelNum = 0; iCurrentChannelNum < aOChannelLocal.length; iCurrentChannelNum++)
        {

            OChannel chan = aOChannelLocal[iCurrentChannelNum];

            if (chan.getChanIdentifier() == 10 || chan.getChanIdentifier() == 9)
            {
                // Copies the collected values and times into the channel's event arrays and
                // empties the OArrays; parsePostProcess has to run before this because it reads
                // their top items.
                chan.createEventDataArray(chan.getDataOArray());
                chan.createEventTimeArray(chan.getEventTimeOArray());

                chan.getDataOArray().emptyCollection();
                chan.getEventTimeOArray().emptyCollection();
            }

        }

        // calStartTime was moved on after the last sample, so one interval is taken back to log
        // the last sample's time.
        calStartTime.add(Calendar.SECOND, -(iCurrentLoggingInterval)); // undo the last interval added

        getOnsetSystem().writeLoggingMessage("Parsing complete - Ending sample time = " + ULGHelp.formatSpecial((SimpleDateFormat) fmt, calStartTime.getTime()));

        getOnsetSystem().writeLoggingMessage("Final sample count=" + iSampleCount + ", final event count=" + iCurEventNum);

        // Returns the number of decoded samples only; events are not counted.
        return iSampleCount;
    }

    /**
     * This function is used as a hook to allow child classes to handle any "Clean-up" of their
     * data from the parsePreProcessing method.
     */
    protected int parsePostProcess(ODataSet odsParse, OEvent lastEvent)
    {

        // Offset in whole seconds from the first sample time to the last event.
        long lastEventTimeOffset;
        double topEventTimeOffset;
        OChannel currentChannel;
        double lastData;


        // Example: a last event 3600500 ms after the first sample gives 3600 s after integer
        // division.
        lastEventTimeOffset = (lastEvent.getDateTime().getTimeInMillis() - odsParse.getFirstSampleTime().getTimeInMillis())/1000;

        for (int chanPosition = 0; chanPosition<odsParse.getChannels().size(); chanPosition++)
        {
            currentChannel = (OChannel) odsParse.getChannels().get(chanPosition);

            if (currentChannel != null)
            {
                // only deal with event channels
                if (currentChannel.getChanIdentifier() == 9 ||
                    currentChannel.getChanIdentifier() == 10)
                {
                    // Latest value stored for this event channel, repeated so the channel keeps
                    // its last state up to the last event.
                    lastData = currentChannel.getDataOArray().getTopItem();

                    topEventTimeOffset = currentChannel.getEventTimeOArray().getTopItem();

                    // Adds a closing point at the last event time in ms unless the top entry
                    // already sits there; e.g. a top at 1800000 and a last event at 3600 s append
                    // 3600000 with the last value.
                    if (topEventTimeOffset != lastEventTimeOffset * 1000.0)
                    {
                        currentChannel.getEventTimeOArray().addItem(lastEventTimeOffset*1000.0);
                        currentChannel.getDataOArray().addItem(lastData);

                    }

                }
            }

        }

       // Returns 0 on every path.
       return 0;
    }

    /**
     * Queries EVENTST and receives a response from which a dout and event word are obtained
     * from the logger and contain all the events recorded in the deviceImage.
     *
     * @return - an array containing the descriptions of the dout and event word channels
     *
     * @throws OException
     */
    public String[] getCurrentEvents() throws OException
    {
        boolean bExecuted;
        int curWord;
        int dout;
        int counter;
        int eword;
        boolean first;
        String[] astrDoutEwords;
        String strDout;
        String strEvents;

        first = false;
        astrDoutEwords = new String[2];
        strDout = "";
        strEvents = "";

        try
        {

            // Sends EVENTST; when it reports failure both returned strings stay empty.
            bExecuted = executeEVENTSTCommand();

            if (bExecuted)
            {
                // dout and eword are two 16-bit values read from response offsets 2 and 6.
                dout = this.convertToInteger(m_byResponse, 2, 2);
                eword = this.convertToInteger(m_byResponse, 6, 2);

                for (counter = 0; counter < 16; counter++)
                {

                    // Tests bit counter of dout, lowest bit first.
                    curWord = (dout >> counter) & 1;

                    // Only bits 0 to 6 and 14 to 15 are reported; bits 7 to 13 are skipped.
                    if (counter <= 6 || counter >= 14)
                    {
                        if (curWord == 1)
                        {
                            // first avoids a leading comma; e.g. with bits 0 and 2 set the result
                            // is the description of channel 0, a comma, then that of channel 2,
                            // taken from the launch parameters' event channels.
                            if (first)
                            {
                                strDout += ", " + getLaunchParameters().getEventChannels().getChannelDescription(counter);
                            }
                            else
                            {
                                strDout += getLaunchParameters().getEventChannels().getChannelDescription(counter);
                                first = true;
                            }
                        }
                    }
                }

                // Reset so the event-word list also starts without a comma.
                first = false;
                for (counter = 0; counter < 16; counter++)
                {
                    curWord = ((eword >> counter) & 1);
                    if ((counter <= 6 || counter >= 14))
                    {
                        if (curWord == 1)
                        {
                            if (first)
                            {
                                strEvents += ", " + getLaunchParameters().getEventChannels().getChannelDescription(counter);
                            }
                            else
                            {
                                strEvents += getLaunchParameters().getEventChannels().getChannelDescription(counter);
                                first = true;
                            }
                        }
                    }
                }

            }

        }
        catch (OException e)
        {
            // An OException is rewrapped; any other exception becomes error 2014.
            throw new OException(e);

        }
        catch (Exception e)
        {
            throw new OException(2, 2014, OMessageLibrary.getMessage(2014));
        }

        // Index 0 holds the dout list and index 1 the event-word list.
        astrDoutEwords[0] = strDout;
        astrDoutEwords[1] = strEvents;

        return astrDoutEwords;
    }

    /**
     * This method is used to grab the state as stored in the variable
     * <i>stateName</i>
     *
     * @return a string representing the state of the logger
     */
    public String getStateName()
    {
        return stateName;
    }

    /**
     * Sets the state name
     *
     * @param stateName
     */
    public void setStateName(String stateName)
    {
        this.stateName = stateName;
    }

} // end of class
