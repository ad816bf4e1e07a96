package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;

/**
 * Helper class to read UnsignedInteger from the bitList.
 */
public abstract class UnsignedIntegerReader {
    
    /**
     * Reads UnsignedInteger from the bit list.
     *
     * @param binaryParameterData Bits to be read from.
     * @param offset Reading offset, inclusive.
     * @return The UnsignedInteger data.
     */
    public static LLRPBitList read(final LLRPBitList binaryParameterData,
                final Integer offset) {
        // Takes exactly UnsignedInteger.length() bits starting at offset, with no check against
        // the end of the list; the caller moves past the value itself.
        return binaryParameterData.subList(offset, UnsignedInteger.length());
    }
}
