/*
 * Carries a physical transmit port and a physical receive port, each an unsigned 16-bit value, as
 * a vendor Custom parameter with subtype 705. decodeBinarySpecific reads the header, then the
 * transmit port before the receive port, and encodeBinarySpecific appends them in the same order,
 * which differs from the order of the field declarations. Setters fill the ports before encoding;
 * the decoding constructors fill them from bits.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.custom.messages.UnsignedShortCoder;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

public class MotoAntennaPhysicalPortConfig
extends
Custom
{
	public static final int PARAMETER_SUBTYPE = 705;
	private static final Logger LOGGER = new Logger(MotoAntennaPhysicalPortConfig.class);

	
	/**
	 * Declared receive first, but the wire order is transmit then receive.
	 */
	protected UnsignedShort physicalReceivePort;
	protected UnsignedShort physicalTransmitPort;	

	// Constructor
	public MotoAntennaPhysicalPortConfig()
	{
		// Presets vendor identifier 161 and subtype 705 so a new instance needs only its two ports
		// set before encoding.
		this.vendorIdentifier = new UnsignedInteger(161);
		this.parameterSubtype = new UnsignedInteger(705);
	}

	public static Integer length()
	{
		int length = 0;
		return length;
	}

	@Override
	public void decodeBinarySpecific(LLRPBitList msgBuffer)
	{
		// Bit offsets: vendor identifier at 0, subtype at 32, physicalTransmitPort at 64 and
		// physicalReceivePort at 80, ending at 96.
		int offset_ = 0;
		this.vendorIdentifier = new UnsignedInteger(UnsignedIntegerCoder
				.decode(msgBuffer, offset_));
		offset_ += UnsignedInteger.length();

		this.parameterSubtype = new UnsignedInteger(UnsignedIntegerCoder
				.decode(msgBuffer, offset_));
		offset_ += UnsignedInteger.length();

		// Decode physicalTransmitPort
		this.physicalTransmitPort = new UnsignedShort(UnsignedShortCoder.decode(msgBuffer,
				offset_));
		offset_ += UnsignedShort.length();

		// Decode physicalReceivePort
		this.physicalReceivePort = new UnsignedShort(UnsignedShortCoder.decode(msgBuffer,
				offset_));
		offset_ += UnsignedShort.length();
	}

	@Override
	public LLRPBitList encodeBinarySpecific()
	{
		LLRPBitList resultBuffer = new LLRPBitList();
		LLRPBitList buffer;

		// The header and both ports must be non-null before encoding; the checks only log, and
		// encodeBinary is then called on the field regardless.
		if (null == this.vendorIdentifier) 
			{
				LOGGER.log(" vendorIdentifier not set");
			}
		buffer = this.vendorIdentifier.encodeBinary();
		resultBuffer.append(buffer);

		if (null == this.parameterSubtype) 
			{
				LOGGER.log(" parameterSubtype not set");
			}
		buffer = this.parameterSubtype.encodeBinary();
		resultBuffer.append(buffer);
		
		
		// Encode physicalTransmitPort
		if (null == this.physicalTransmitPort)
		{
			LOGGER.log(" physicalTransmitPort not set");
		}
		buffer = this.physicalTransmitPort.encodeBinary();
		resultBuffer.append(buffer);

		// Encode physicalReceivePort
		if (null == this.physicalReceivePort)
		{
			LOGGER.log(" physicalReceivePort not set");
		}
		// The receive port is appended second, matching the read order in decodeBinarySpecific.
		buffer = this.physicalReceivePort.encodeBinary();
		resultBuffer.append(buffer);

		return resultBuffer;
	}
	
	@Override
	public String getName()
	{
		return "$parameter.Name";
	}

	public UnsignedShort getPhysicalReceivePort() {
		return physicalReceivePort;
	}

	public UnsignedShort getPhysicalTransmitPort() {
		return physicalTransmitPort;
	}

	public void setPhysicalReceivePort(UnsignedShort physicalReceivePort) {
		this.physicalReceivePort = physicalReceivePort;
	}

	public void setPhysicalTransmitPort(UnsignedShort physicalTransmitPort) {
		this.physicalTransmitPort = physicalTransmitPort;
	}

	public MotoAntennaPhysicalPortConfig(LLRPBitList msgBuffer)
	{
		decodeBinary(msgBuffer);
	}
	
	/**
	 * Builds this type from a generic Custom by encoding it and decoding the resulting bits.
	 */
	public MotoAntennaPhysicalPortConfig(Custom parameter)
	{
		decodeBinary(parameter.encodeBinary());
	}
	
}
