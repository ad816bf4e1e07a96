package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedByte;

/**
 * Helper class to read UnsignedByte from the bitList.
 */
public abstract class UnsignedByteReader {
    
    /**
     * Reads UnsignedByte from the bit list.
     *
     * @param binaryParameterData Bits to be read from.
     * @param offset Reading offset, inclusive.
     * @return The UnsignedByte data.
     */
    public static LLRPBitList read(final LLRPBitList binaryParameterData,
                final Integer offset) {
        // Takes exactly UnsignedByte.length() bits starting at offset, with no bounds check; the
        // caller is responsible for advancing its offset.
        return binaryParameterData.subList(offset, UnsignedByte.length());
    }
}
