/*
 * Holds two one-bit flags, enableSLAll and enableABFlip, padded by 14 reserved bits, as a vendor
 * Custom parameter with subtype 710. decodeBinarySpecific reads the header, enableSLAll, then
 * enableABFlip, and steps over the reserved bits; encodeBinarySpecific appends the same sequence,
 * writing reserved0 as it is stored. Both flags must be set before encoding.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.custom.messages.BitCoder;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.Bit;
import com.zebra.LTK.org.llrp.ltk.types.BitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;

public class MotoAntennaQueryConfig
extends
Custom
{
	public static final int PARAMETER_SUBTYPE = 710;
	private static final Logger LOGGER = new Logger(MotoAntennaQueryConfig.class);

	
	protected Bit enableABFlip;
	protected Bit enableSLAll;
	/**
	 * Never filled from decoded bits, so encoding always writes the content it had when the object
	 * was built; its 14 bits bring the two flags up to 16.
	 */
	private BitList reserved0 = new BitList(14);	

	// Constructor
	public MotoAntennaQueryConfig()
	{
		this.vendorIdentifier = new UnsignedInteger(161);
		this.parameterSubtype = new UnsignedInteger(710);
	}

	public static Integer length()
	{
		int length = 0;
		return length;
	}

	@Override
	public void decodeBinarySpecific(LLRPBitList msgBuffer)
	{
		// Bit offsets: header at 0 and 32, enableSLAll at 64, enableABFlip at 65, and the reserved
		// bits from 66 through 79.
		int offset_ = 0;
		this.vendorIdentifier = new UnsignedInteger(UnsignedIntegerCoder
				.decode(msgBuffer, offset_));
		offset_ += UnsignedInteger.length();

		this.parameterSubtype = new UnsignedInteger(UnsignedIntegerCoder
				.decode(msgBuffer, offset_));
		offset_ += UnsignedInteger.length();

		// Decode enableSLAll
		this.enableSLAll = new Bit(BitCoder.decode(msgBuffer,
				offset_));
		offset_ += Bit.length();

		// Decode enableABFlip
		this.enableABFlip = new Bit(BitCoder.decode(msgBuffer,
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
		
		
		// Encode enableSLAll
		if (null == this.enableSLAll)
		{
			LOGGER.log(" enableSLAll not set");
		}
		buffer = this.enableSLAll.encodeBinary();
		resultBuffer.append(buffer);

		// Encode enableABFlip
		if (null == this.enableABFlip)
		{
			LOGGER.log(" enableABFlip not set");
		}
		buffer = this.enableABFlip.encodeBinary();
		resultBuffer.append(buffer);

		// Encode reserved0
		buffer = this.reserved0.encodeBinary();
		// Appending the reserved bits keeps the encoded length equal to what decodeBinarySpecific
		// consumes: 80 bits in all.
		resultBuffer.append(buffer);

		return resultBuffer;
	}
	
	
	public Bit getEnableABFlip() {
		return enableABFlip;
	}
	public Bit getEnableSLAll() {
		return enableSLAll;
	}
	@Override
	public String getName()
	{
		return "$parameter.Name";
	}
	public void setEnableABFlip(Bit enableABFlip) {
		this.enableABFlip = enableABFlip;
	}
	public void setEnableSLAll(Bit enableSLAll) {
		this.enableSLAll = enableSLAll;
	}
	public MotoAntennaQueryConfig(LLRPBitList msgBuffer)
	{
		decodeBinary(msgBuffer);
	}
	
	/**
	 * Converts a generic Custom by re-encoding it and decoding the bits into the two flags.
	 */
	public MotoAntennaQueryConfig(Custom parameter)
	{
		decodeBinary(parameter.encodeBinary());
	}
	
}
