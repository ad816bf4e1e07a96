package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.interfaces.SpecParameter;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPNumberType;
import com.zebra.LTK.org.llrp.ltk.types.SignedShort;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

import java.util.Objects;

/**
 * Class representing a Zebra ROTriggerSpec TLV parameter.
 */
public class ZebraROTriggerSpec extends Custom implements SpecParameter {
    
    /**
     * Subtype written after the vendor identifier, and checked for on decode, to tell this
     * parameter apart from other custom parameters.
     */
    public static final int PARAMETER_SUBTYPE = 801;
    private static final a.a_2 LOGGER
    = new a.a_2(ZebraROTriggerSpec.class);
    
    /*
     * Parameters
     */

    /**
     * Parameter ZebraROTriggerSpec -> ZebraROSpecStartTrigger.
     */
    private ZebraROSpecStartTrigger zebraROSpecStartTrigger;

    /**
     * Parameter ZebraROTriggerSpec -> ZebraROSpecStopTrigger.
     */
    private ZebraROSpecStopTrigger zebraROSpecStopTrigger;

    /**
     * Default constructor.
     */
    public ZebraROTriggerSpec() {
        super();
        
        // The vendor identifier and subtype are set here so that a freshly built instance encodes
        // a complete header without any setter call.
        this.vendorIdentifier = new UnsignedInteger(161);
        this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
    }
    
    /**
     * Returns the length of the Parameter.
     *
     * @return length of ZebraROTriggerSpec
     */
    public static Integer length() {
    	// Always zero here, so the decoder below cannot size a sub-parameter from this value and
    	// must read the length field instead.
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
        // Offsets here are counted in bits: the 32-bit vendor identifier and 32-bit subtype put
        // the first sub-parameter at bit 64.
        nextOffset += this.parameterSubtype.length();

        LLRPNumberType paramTypeNumber;

        // Both trigger sub-parameters are optional. When the data ends after the header, decoding
        // stops with both fields left null.
        if (nextOffset < binaryParameterData.length()) {
            // Get TypeID to determine Subparam
            paramTypeNumber = binaryParameterData.get(nextOffset)
            ? new SignedShort(
                binaryParameterData.subList(
                    new Integer(nextOffset + 1),
	                        new Integer(15 - 8)
	                    )
	                )
	                : new SignedShort(binaryParameterData.subList(new Integer(
	                    nextOffset + 6
	                ), new Integer(18 - 8)));
            int paramTypeLength;
            
            // Both triggers are custom parameters (Custom.TYPENUM), so only one with the start
            // trigger's subtype, after its 32-bit TLV header and 32-bit vendor identifier, is taken
            // as the start trigger. Any other leaves the field null and the offset unchanged, so
            // the stop trigger check below reads from the same position.
            if (paramTypeNumber.equals(Custom.TYPENUM) && new UnsignedInteger(UnsignedIntegerReader.read(
                    binaryParameterData, nextOffset + 64)).equals(new UnsignedInteger(ZebraROSpecStartTrigger.PARAMETER_SUBTYPE))) {
                // Set ParamLength long or short TypeID
                paramTypeLength
                = binaryParameterData.get(nextOffset)
                ? ZebraROSpecStartTrigger.length()
                : (new UnsignedShort(
                	com.zebra.LTK.org.llrp.ltk.generated.custom.messages.a_2.a(
                		binaryParameterData,
		                new Integer(nextOffset + 2 * 8)))
                ).toShort() * 8;
                
                // create and configure the Parameter
                this.zebraROSpecStartTrigger =
                new ZebraROSpecStartTrigger(
                binaryParameterData.subList(
                new Integer(nextOffset),
                new Integer(paramTypeLength))
                );
                // Moving past the start trigger by its full bit length lines the offset up on the
                // header of the next sub-parameter.
                nextOffset += paramTypeLength;
            } else {
            	a.a_2 log = LOGGER;
            	
            	Objects.toString(
                    this.zebraROSpecStartTrigger
                );
            	
            	log.getClass();
            }
        }

        // The start trigger must come before the stop trigger in the data. A stop trigger found
        // first is tested here only after the start trigger check has failed.
        if (nextOffset < binaryParameterData.length()) {
            // Get TypeID to determine Subparam
            paramTypeNumber = binaryParameterData.get(nextOffset)
            ? new SignedShort(
                binaryParameterData.subList(
                    new Integer(nextOffset + 1),
	                        new Integer(15 - 8)
	                    )
	                )
	                : new SignedShort(binaryParameterData.subList(new Integer(
	                    nextOffset + 6
	                ), new Integer(18 - 8)));
            int paramTypeLength;
            
            // In the short-header case the 16-bit length field at bit offset 16 holds a length in
            // bytes, so a value of 12 gives 96 bits.
            if (paramTypeNumber.equals(Custom.TYPENUM) && new UnsignedInteger(UnsignedIntegerReader.read(
                    binaryParameterData, nextOffset + 64)).equals(new UnsignedInteger(ZebraROSpecStopTrigger.PARAMETER_SUBTYPE))) {
                // Set ParamLength long or short TypeID
                paramTypeLength
                = binaryParameterData.get(nextOffset)
                ? ZebraROSpecStopTrigger.length()
                : (new UnsignedShort(
                	com.zebra.LTK.org.llrp.ltk.generated.custom.messages.a_2.a(
                		binaryParameterData,
		                new Integer(nextOffset + 2 * 8)))
                ).toShort() * 8;
                
                // create and configure the Parameter
                this.zebraROSpecStopTrigger =
                new ZebraROSpecStopTrigger(
                binaryParameterData.subList(
                new Integer(nextOffset),
                new Integer(paramTypeLength))
                );
                nextOffset += paramTypeLength;
            } else {
            	a.a_2 log = LOGGER;
            	
            	Objects.toString(
                    this.zebraROSpecStopTrigger
                );
            	
            	log.getClass();
            }
        }
    }

    /**
     * The encode order of vendor identifier, subtype, start trigger, then stop trigger must match
     * the order decodeBinarySpecific reads in.
     */
    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList resultBitList = new LLRPBitList();

        /* encode the vendorId */
        if (null == this.vendorIdentifier) {
            // This only logs. The append below still dereferences the field, so a null value
            // throws there.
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

        // A null trigger is left out of the output, which matches the optional handling on decode.
        if (this.zebraROSpecStartTrigger != null) {
            LOGGER.getClass();
            
            resultBitList.append(
                this.zebraROSpecStartTrigger.encodeBinary()
            );
        }
        if (this.zebraROSpecStopTrigger != null) {
            LOGGER.getClass();
            
            resultBitList.append(
                this.zebraROSpecStopTrigger.encodeBinary()
            );
        }
        return resultBitList;
    }

    @Override
    public String getName() {
        return "$parameter.Name";
    }

    /**
     * Accessor for ZebraROSpecStartTrigger.
     *
     * @return Object of type ZebraROSpecStartTrigger
     */
    public ZebraROSpecStartTrigger getZebraROSpecStartTrigger() {
        return this.zebraROSpecStartTrigger;
    }
    /**
     * Accessor for ZebraROSpecStopTrigger.
     *
     * @return Object of type ZebraROSpecStopTrigger
     */
    public ZebraROSpecStopTrigger getZebraROSpecStopTrigger() {
        return this.zebraROSpecStopTrigger;
    }

    /**
     * Setter for ZebraROSpecStartTrigger.
     *
     * @param zebraROSpecStartTrigger
     *      Object of type ZebraROSpecStartTrigger
     */
    public void setZebraROSpecStartTrigger(
        ZebraROSpecStartTrigger zebraROSpecStartTrigger
    ) {
        this.zebraROSpecStartTrigger = zebraROSpecStartTrigger;
    }
    /**
     * Setter for ZebraROSpecStopTrigger.
     *
     * @param zebraROSpecStopTrigger
     *      Object of type ZebraROSpecStopTrigger
     */
    public void setZebraROSpecStopTrigger(
        ZebraROSpecStopTrigger zebraROSpecStopTrigger
    ) {
        this.zebraROSpecStopTrigger = zebraROSpecStopTrigger;
    }

    /**
     * Constructor based on LLRPBitList.
     *
     * @param list
     *      LLRPBitList representing the parameter
     */
    public ZebraROTriggerSpec(LLRPBitList list) {
        this.decodeBinary(list);
    }

    /**
     * Constructor based on a generic Custom parameter.
     *
     * @param obj
     *             Generic object of class Custom
     */
    public ZebraROTriggerSpec(Custom obj) {
        // Re-encodes the generic parameter and decodes the bits again, so this instance shares no
        // field objects with obj.
        this.decodeBinary(obj.encodeBinary());
    }
}
