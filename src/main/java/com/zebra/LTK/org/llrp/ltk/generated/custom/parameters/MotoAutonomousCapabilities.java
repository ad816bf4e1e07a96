/*
 * Reports a version number and one capability bit, padded by 7 reserved bits, as a vendor Custom
 * parameter with subtype 100. decodeBinarySpecific reads the header, the 32-bit version and the
 * capability bit, then steps over the reserved bits. encodeBinarySpecific appends the same
 * sequence, writing reserved0 as stored. Both version and the capability bit must be set before
 * encoding.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.custom.messages.BitCoder;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.Bit;
import com.zebra.LTK.org.llrp.ltk.types.BitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;

public class MotoAutonomousCapabilities
extends
Custom
{
	public static final int PARAMETER_SUBTYPE = 100;
	private static final Logger LOGGER = new Logger(MotoAutonomousCapabilities.class);

	
	protected Bit canSupportAutonomousMode;
	/**
	 * On the wire, version precedes the capability bit, the reverse of the declaration order.
	 */
	protected UnsignedInteger version;
	/**
	 * Seven reserved bits after the flag fill out a byte; decoding skips them and never overwrites
	 * this list.
	 */
	private BitList reserved0 = new BitList(7);
	
	

	// Constructor
	public MotoAutonomousCapabilities()
	{
		this.vendorIdentifier = new UnsignedInteger(161);
		this.parameterSubtype = new UnsignedInteger(100);
	}

	public static Integer length()
	{
		int length = 0;
		return length;
	}

	@Override
	public void decodeBinarySpecific(LLRPBitList msgBuffer)
	{
		// Bit offsets: header at 0 and 32, version at 64, canSupportAutonomousMode at 96, and the
		// reserved bits from 97 through 103, ending at 104.
		int offset_ = 0;
		this.vendorIdentifier = new UnsignedInteger(UnsignedIntegerCoder
				.decode(msgBuffer, offset_));
		offset_ += UnsignedInteger.length();

		this.parameterSubtype = new UnsignedInteger(UnsignedIntegerCoder
				.decode(msgBuffer, offset_));
		offset_ += UnsignedInteger.length();

		// Decode version
		this.version = new UnsignedInteger(UnsignedIntegerCoder
				.decode(msgBuffer, offset_));
		offset_ += UnsignedInteger.length();
		
		// Decode canSupportAutonomousMode
		this.canSupportAutonomousMode = new Bit(BitCoder.decode(msgBuffer,
				offset_));
		offset_ += Bit.length();
		
		// Skip reserved0
		offset_ += this.reserved0.length();
	}

	@Override
	public LLRPBitList encodeBinarySpecific()
	{
		LLRPBitList resultBuffer = new LLRPBitList();
		LLRPBitList buffer;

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
		
		// version must be non-null; like the other checks, this one only logs before encodeBinary
		// is called.
		if (null == this.version) 
			{
				LOGGER.log(" version not set");
			}
		buffer = this.version.encodeBinary();
		resultBuffer.append(buffer);

		// Encode canSupportAutonomousMode
		if (null == this.canSupportAutonomousMode)
		{
			LOGGER.log(" canSupportAutonomousMode not set");
		}
		buffer = this.canSupportAutonomousMode.encodeBinary();
		resultBuffer.append(buffer);
		
		// Encode reserved0
		buffer = this.reserved0.encodeBinary();
		// The reserved bits come last, so the encoded length equals the 104 bits decoding
		// consumes.
		resultBuffer.append(buffer);
		return resultBuffer;
	}
	
	public Bit getCanSupportAutonomousMode() {
		return canSupportAutonomousMode;
	}

	@Override
	public String getName()
	{
		return "$parameter.Name";
	}

	public UnsignedInteger getVersion() {
		return version;
	}
	
	public void setCanSupportAutonomousMode(Bit canSupportAutonomousMode) {
		this.canSupportAutonomousMode = canSupportAutonomousMode;
	}
	public void setVersion(UnsignedInteger version) {
		this.version = version;
	}
	public MotoAutonomousCapabilities(LLRPBitList msgBuffer)
	{
		decodeBinary(msgBuffer);
	}
	
	/**
	 * Converts a generic Custom by re-encoding it and decoding version and the capability bit from
	 * those bits.
	 */
	public MotoAutonomousCapabilities(Custom parameter)
	{
		decodeBinary(parameter.encodeBinary());
	}
	
}
