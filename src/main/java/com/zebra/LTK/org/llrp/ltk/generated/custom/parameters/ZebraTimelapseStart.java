package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UTF8String_UTF_8;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

/**
 * Class representing a Zebra ZebraTimelapseStart TLV parameter.
 */
public class ZebraTimelapseStart extends Custom {
    
    public static final int PARAMETER_SUBTYPE = 803;
    /**
     * Subtype value that identifies this parameter inside a custom TLV.
     */
    private static final a.a_2 LOGGER = new a.a_2(ZebraTimelapseStart.class);

	/*
	 * Fields
	 */
    /**
     * Field ZebraTimelapseStart -> timeOfDay.
     */
    protected UTF8String_UTF_8 timeOfDay;
    /**
     * Field ZebraTimelapseStart -> period.
     */
    protected UnsignedInteger period;
    
    /**
     * Default constructor.
     */
    public ZebraTimelapseStart() {
        super();
        
        this.vendorIdentifier = new UnsignedInteger(161);
        this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
    }
    
    /**
     * Returns the length of the Parameter.
     *
     * @return length of ZebraTimelapseStart
     */
    public static Integer length() {
    	return 0;
    }
	
    @Override
    public void decodeBinarySpecific(LLRPBitList binaryParameterData) {
        /*
         * first bytes are the vendorId, identifying the vendor.
         */
        this.vendorIdentifier = new UnsignedInteger(
		    UnsignedIntegerReader.read(
		        binaryParameterData,
		        0
		    )
		);

        // retrieve parameter subtype, which identifies the parameter
                int nextOffset = this.vendorIdentifier.length();
        this.parameterSubtype = new UnsignedInteger(
		    UnsignedIntegerReader.read(
		        binaryParameterData,
		        nextOffset
		    )
		);
        // After the 64 header bits, the string's 16-bit character count sits at this offset.
        nextOffset += this.parameterSubtype.length();

        /*
         * timeOfDay Parameter fields.
         */
        // utf8-string header field tells about the length
        int utf8StringLength = (new UnsignedShort(
        		com.zebra.LTK.org.llrp.ltk.generated.custom.messages.a_2.a(
        		binaryParameterData,
        		new Integer(nextOffset)))).toShort();
        // calculate the length of the timeOfDay
        int fieldLength =
            (utf8StringLength * UTF8String_UTF_8.length()
            +
            UnsignedShort.length());
        // The string's own 16-bit count is kept inside the slice. With a count of 5 and 8 bits per
        // character, the slice is 5*8+16 = 56 bits.
        this.timeOfDay = new UTF8String_UTF_8(
		    binaryParameterData.subList(
		        new Integer(nextOffset),
		        new Integer(fieldLength)
		    )
		);
                nextOffset += fieldLength;
        // pad the offset to a multiple of 8 bits
        if (fieldLength % 8 > 0) {
        	// Skipping this rounding would misplace the period whenever the string slice does not
        	// end on a byte boundary. For a 56-bit slice no padding is added.
        	nextOffset += (8 - fieldLength % 8);
        }

        /*
         * period Parameter fields.
         */
        this.period = new UnsignedInteger(
		    UnsignedIntegerReader.read(
		        binaryParameterData,
		        nextOffset
		    )
		);
                nextOffset += this.period.length();
    }

    /**
     * Fields are appended in the same order decodeBinarySpecific reads them: header, timeOfDay,
     * then period.
     */
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList resultBitList = new LLRPBitList();

        /* encode the vendorId */
        if (null == this.vendorIdentifier) {
            LOGGER.b(
              " vendorIdentifier not set");
        }
        resultBitList.append(
          this.vendorIdentifier.encodeBinary());

        /* encode the parameter subtype */
        if (null == this.parameterSubtype) {
            LOGGER.b(" parameterSubtype not set");
        }
        resultBitList.append(
          this.parameterSubtype.encodeBinary());

        // Fields
        if (null == this.timeOfDay) {
            // Logging does not stop encoding, and the append below throws on a null field.
            LOGGER.b(" timeOfDay not set");
        }
        resultBitList.append(
            this.timeOfDay.encodeBinary()
        );
        if (null == this.period) {
            LOGGER.b(" period not set");
        }
        resultBitList.append(
            this.period.encodeBinary()
        );
        return resultBitList;
    }

    @Override
    public String getName() {
        return "$parameter.Name";
    }

    /**
     * Accessor for timeOfDay.
     *
     * @return Object of type UTF8String_UTF_8
     */
    public UTF8String_UTF_8 getTimeOfDay() {
        return this.timeOfDay;
    }

    /**
     * Accessor for period.
     *
     * @return Object of type UnsignedInteger
     */
    public UnsignedInteger getPeriod() {
        return this.period;
    }

    /**
     * Setter for timeOfDay.
     *
     * @param timeOfDay Object of type UTF8String_UTF_8
     */
    public void setTimeOfDay(UTF8String_UTF_8 timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    /**
     * Setter for period.
     *
     * @param period Object of type UnsignedInteger
     */
    public void setPeriod(UnsignedInteger period) {
        this.period = period;
    }

    /**
     * Constructor based on LLRPBitList.
     *
     * @param list
     *            LLRPBitList representing the parameter
     */
    public ZebraTimelapseStart(LLRPBitList list) {
        this.decodeBinary(list);
    }

    /**
     * Constructor based on a generic Custom parameter.
     *
     * @param obj
     *             Generic object of class Custom
     */
    public ZebraTimelapseStart(Custom obj) {
        this.decodeBinary(obj.encodeBinary());
    }
}
