package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations.DiagnosticsType;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;

/**
 * Custom parameter carrying the diagnostics type of a stop reader diagnostics request.
 */

public class MOTO_STOP_READER_DIAGNOSTICS extends Custom {

    /**
     * Subtype that identifies this parameter inside a vendor 161 Custom parameter; the default
     * constructor writes the same value, so change both together.
     */
    public static final int PARAMETER_SUBTYPE = 901;
    private static final Logger LOGGER = new Logger(MOTO_STOP_READER_DIAGNOSTICS.class);

    // There are 0 Message parameter(s)

    // There are 0 TV parameter(s)

    // There are 1 formatted parameter(s)
    protected DiagnosticsType diagnosticsTypeParam;

    /**
     * Default constructor.
     */
    public MOTO_STOP_READER_DIAGNOSTICS() {
        super();

        // Default values
        this.vendorIdentifier = new UnsignedInteger(161);
        // Vendor and subtype are encoded before any payload, so a decoder reads them first to
        // recognise this parameter.
        this.parameterSubtype = new UnsignedInteger(901);

    }

    /**
     * Get the static length of this parameter.
     * 
     * @return (Integer) always 0
     */
    public static Integer length() {
        // A return of 0 marks the length as not fixed; containers then take the length from the
        // parameter header and not from this value.
        return 0;
    }

    /**
     * Decode this parameter from a LLRPBitList.
     * 
     * @param binary
     *            (LLRPBitList)
     */
    public void decodeBinarySpecific(LLRPBitList binary) {

        // Offsets count bits from the start of the Custom body: vendor identifier at 0, subtype at
        // 32, payload at 64.
        Integer offset = 0;

        this.vendorIdentifier = new UnsignedInteger(UnsignedIntegerReader.read(binary, offset));
        offset += UnsignedInteger.length();

        this.parameterSubtype = new UnsignedInteger(UnsignedIntegerReader.read(binary, offset));
        offset += UnsignedInteger.length();

        // Now, decode mandatory formatted parameter 'diagnosticsTypeParam'

        this.diagnosticsTypeParam = new DiagnosticsType(binary.subList(offset, DiagnosticsType.length()));
        // The offset is advanced even though nothing is read after it, which keeps the pattern
        // uniform if fields are added.
        offset += DiagnosticsType.length();

        return;
    }

    /**
     * Encode this object into a LLRPBitList based on its internal state.
     * 
     * @return (LLRPBitList)
     */
    public LLRPBitList encodeBinarySpecific() {

        LLRPBitList binary = new LLRPBitList();

        if (this.vendorIdentifier == null)
            LOGGER.error(" vendorIdentifier not set");
        binary.append(this.vendorIdentifier.encodeBinary());

        if (this.parameterSubtype == null)
            LOGGER.error(" parameterSubtype not set");
        binary.append(this.parameterSubtype.encodeBinary());

        // There are 1 formatted parameter(s)
        if (this.diagnosticsTypeParam == null)
            LOGGER.error(" diagnosticsTypeParam not set");
        // A null field is only logged; the append that follows still dereferences it, so the type
        // must be set before encoding.
        binary.append(this.diagnosticsTypeParam.encodeBinary());

        return binary;

    }

    // Getter/Setter methods for each parameter/choice in this parameter

    public DiagnosticsType getDiagnosticsTypeParam() {
        return diagnosticsTypeParam;
    }

    public String getName() {
        return "$parameter.Name";
    }

    public void setDiagnosticsTypeParam(DiagnosticsType diagnosticsTypeParam) {
        this.diagnosticsTypeParam = diagnosticsTypeParam;
    }

    public MOTO_STOP_READER_DIAGNOSTICS(LLRPBitList binary) {
        // The whole body must be present in the list; decodeBinary parses the header and then
        // calls decodeBinarySpecific.
        decodeBinary(binary);
    }

    public MOTO_STOP_READER_DIAGNOSTICS(Custom original_custom) {
        // Any Custom with a matching vendor and subtype can be converted by encoding it and
        // decoding the bits again as this type.
        LLRPBitList binary_mess = original_custom.encodeBinary();
        decodeBinary(binary_mess);
    }
}
