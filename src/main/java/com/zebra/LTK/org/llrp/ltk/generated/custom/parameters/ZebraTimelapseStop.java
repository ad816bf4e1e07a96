package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;

/**
 * Class representing a Zebra ZebraTimelapseStop TLV parameter.
 */
public class ZebraTimelapseStop extends Custom {
    
    /**
     * Subtype value that identifies this parameter inside a custom TLV.
     */
    public static final int PARAMETER_SUBTYPE = 806;
    private static final a.a_2 LOGGER = new a.a_2(ZebraTimelapseStop.class);

	/*
	 * Fields
	 */
    /**
     * Field ZebraTimelapseStop -> totalDuration.
     */
    protected UnsignedInteger totalDuration;
    /**
     * Field ZebraTimelapseStop -> periodicDuration.
     */
    protected UnsignedInteger periodicDuration;
    
    /**
     * Default constructor.
     */
    public ZebraTimelapseStop() {
        // The vendor identifier and subtype are preset so that a new instance encodes a valid
        // header.
        super();
        
        this.vendorIdentifier = new UnsignedInteger(161);
        this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
    }
    
    /**
     * Returns the length of the Parameter.
     *
     * @return length of ZebraTimelapseStop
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
        // The layout is fixed: after the 64 header bits come two 32-bit values, at bits 64 and 96,
        // for 128 bits in all.
        nextOffset += this.parameterSubtype.length();

        /*
         * totalDuration Parameter fields.
         */
        this.totalDuration = new UnsignedInteger(
		    UnsignedIntegerReader.read(
		        binaryParameterData,
		        nextOffset
		    )
		);
                // Each field advances the offset by the field's own encoded length, so the order
                // of the reads matters.
                nextOffset += this.totalDuration.length();

        /*
         * periodicDuration Parameter fields.
         */
        this.periodicDuration = new UnsignedInteger(
		    UnsignedIntegerReader.read(
		        binaryParameterData,
		        nextOffset
		    )
		);
                nextOffset += this.periodicDuration.length();
    }

    /**
     * Encoding must follow the decode order, totalDuration before periodicDuration, or the two
     * values swap places on a round trip.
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
        if (null == this.totalDuration) {
            // This is only logged. The following append dereferences the field, so an unset
            // duration throws.
            LOGGER.b(" totalDuration not set");
        }
        resultBitList.append(
            this.totalDuration.encodeBinary()
        );
        if (null == this.periodicDuration) {
            LOGGER.b(" periodicDuration not set");
        }
        resultBitList.append(
            this.periodicDuration.encodeBinary()
        );
        return resultBitList;
    }

    @Override
    public String getName() {
        return "$parameter.Name";
    }

    /**
     * Accessor for totalDuration.
     *
     * @return Object of type UnsignedInteger
     */
    public UnsignedInteger getTotalDuration() {
        return this.totalDuration;
    }

    /**
     * Accessor for periodicDuration.
     *
     * @return Object of type UnsignedInteger
     */
    public UnsignedInteger getPeriodicDuration() {
        return this.periodicDuration;
    }

    /**
     * Setter for totalDuration.
     *
     * @param totalDuration Object of type UnsignedInteger
     */
    public void setTotalDuration(UnsignedInteger totalDuration) {
        this.totalDuration = totalDuration;
    }

    /**
     * Setter for periodicDuration.
     *
     * @param periodicDuration Object of type UnsignedInteger
     */
    public void setPeriodicDuration(UnsignedInteger periodicDuration) {
        this.periodicDuration = periodicDuration;
    }

    /**
     * Constructor based on LLRPBitList.
     *
     * @param list
     *            LLRPBitList representing the parameter
     */
    public ZebraTimelapseStop(LLRPBitList list) {
        this.decodeBinary(list);
    }

    /**
     * Constructor based on a generic Custom parameter.
     *
     * @param obj
     *             Generic object of class Custom
     */
    public ZebraTimelapseStop(Custom obj) {
        this.decodeBinary(obj.encodeBinary());
    }
}
