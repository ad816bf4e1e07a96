/*
 * Carries a single mode-state bit, padded by 7 reserved bits, as a vendor Custom parameter with
 * subtype 101. decodeBinarySpecific reads the header, then the state bit, and steps over the
 * reserved bits. encodeBinarySpecific appends the same sequence, writing reserved0 as stored. The
 * state bit must be set before encoding.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.custom.messages.BitCoder;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.Bit;
import com.zebra.LTK.org.llrp.ltk.types.BitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;

public class MotoAutonomousState
extends
Custom
{
	public static final int PARAMETER_SUBTYPE = 101;
	private static final Logger LOGGER = new Logger(MotoAutonomousState.class);

	
	protected Bit autonomousModeState;
	/**
	 * Pads the one state bit to a full byte; decoding skips these bits and never overwrites the
	 * list.
	 */
	private BitList reserved0 = new BitList(7);
	
	

	// Constructor
	public MotoAutonomousState()
	{
		this.vendorIdentifier = new UnsignedInteger(161);
		this.parameterSubtype = new UnsignedInteger(101);
	}

	public static Integer length()
	{
		int length = 0;
		return length;
	}

	@Override
	public void decodeBinarySpecific(LLRPBitList msgBuffer)
	{
		// Bit offsets: header at 0 and 32, autonomousModeState at 64, and the reserved bits from
		// 65 through 71, ending at 72.
		int offset_ = 0;
		this.vendorIdentifier = new UnsignedInteger(UnsignedIntegerCoder
				.decode(msgBuffer, offset_));
		offset_ += UnsignedInteger.length();

		this.parameterSubtype = new UnsignedInteger(UnsignedIntegerCoder
				.decode(msgBuffer, offset_));
		offset_ += UnsignedInteger.length();

		// Decode autonomousModeState
		this.autonomousModeState = new Bit(BitCoder.decode(msgBuffer,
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
		
		// Encode autonomousModeState
		if (null == this.autonomousModeState)
		{
			LOGGER.log(" autonomousModeState not set");
		}
		// The state bit must be non-null here; the check above only logs.
		buffer = this.autonomousModeState.encodeBinary();
		resultBuffer.append(buffer);
		
		// Encode reserved0
		buffer = this.reserved0.encodeBinary();
		// Appending the reserved bits keeps the output at 72 bits, matching what decoding
		// consumes.
		resultBuffer.append(buffer);
		return resultBuffer;
	}
	
	public Bit getAutonomousModeState() {
		return autonomousModeState;
	}
	
	@Override
	public String getName()
	{
		return "$parameter.Name";
	}

	public void setAutonomousModeState(Bit autonomousModeState) {
		this.autonomousModeState = autonomousModeState;
	}	
	public MotoAutonomousState(LLRPBitList msgBuffer)
	{
		decodeBinary(msgBuffer);
	}
	
	/**
	 * Builds this type from a generic Custom by encoding it and decoding the state bit from the
	 * result.
	 */
	public MotoAutonomousState(Custom parameter)
	{
		decodeBinary(parameter.encodeBinary());
	}
	

	
}
