/*
 * Pairs an antenna stop trigger type with an unsigned 16-bit condition value, as a vendor Custom
 * parameter with subtype 704. decodeBinarySpecific reads the header, decodes the trigger from a
 * sublist whose width is MotAntennaStopTriggerType.length(), then reads the value from the bits
 * that follow. encodeBinarySpecific appends header, trigger and value in that same order. Both
 * fields must be set before encoding.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations.MotAntennaStopTriggerType;
import com.zebra.LTK.org.llrp.ltk.generated.custom.messages.UnsignedShortCoder;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

public class MotoAntennaStopCondition
extends
Custom
{
	public static final int PARAMETER_SUBTYPE = 704;
	private static final Logger LOGGER = new Logger(MotoAntennaStopCondition.class);


	/**
	 * Declared value first, but on the wire the trigger precedes the value.
	 */
	protected UnsignedShort antennaStopConditionValue;
	protected MotAntennaStopTriggerType antennaStopTrigger;

	// Constructor
	public MotoAntennaStopCondition()
	{
		// Presets vendor identifier 161 and subtype 704 for instances built through setters.
		this.vendorIdentifier = new UnsignedInteger(161);
		this.parameterSubtype = new UnsignedInteger(704);
	}

	public static Integer length()
	{
		int length = 0;
		return length;
	}

	@Override
	public void decodeBinarySpecific(LLRPBitList msgBuffer)
	{
		// Bit offsets: vendor identifier at 0, subtype at 32, trigger at 64; the value starts at
		// 64 plus MotAntennaStopTriggerType.length().
		int offset_ = 0;
		this.vendorIdentifier = new UnsignedInteger(UnsignedIntegerCoder
				.decode(msgBuffer, offset_));
		offset_ += UnsignedInteger.length();

		this.parameterSubtype = new UnsignedInteger(UnsignedIntegerCoder
				.decode(msgBuffer, offset_));
		offset_ += UnsignedInteger.length();

		// Decode antennaStopTrigger
		this.antennaStopTrigger = new MotAntennaStopTriggerType(
				msgBuffer.subList(offset_, 
						MotAntennaStopTriggerType.length()));
		// Advancing by the enumeration's own length keeps the value aligned, whatever width that
		// type uses.
		offset_ +=  MotAntennaStopTriggerType.length();

		// Decode antennaStopConditionValue
		this.antennaStopConditionValue = new UnsignedShort(UnsignedShortCoder.decode(msgBuffer,
				offset_));
		offset_ += UnsignedShort.length();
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


		// Encode antennaStopTrigger
		if (null == this.antennaStopTrigger)
		{
			LOGGER.log(" antennaStopTrigger not set");
		}
		// The trigger's encoded width must equal MotAntennaStopTriggerType.length(), or the value
		// written next would not sit where decodeBinarySpecific reads it.
		buffer = this.antennaStopTrigger.encodeBinary();
		resultBuffer.append(buffer);

		// Encode antennaStopConditionValue
		if (null == this.antennaStopConditionValue)
		{
			LOGGER.log(" antennaStopConditionValue not set");
		}
		// The value must be non-null; the check above only logs before this call.
		buffer = this.antennaStopConditionValue.encodeBinary();
		resultBuffer.append(buffer);

		return resultBuffer;
	}


	public UnsignedShort getAntennaStopConditionValue() {
		return antennaStopConditionValue;
	}

	public MotAntennaStopTriggerType getAntennaStopTrigger() {
		return antennaStopTrigger;
	}

	@Override
	public String getName()
	{
		return "$parameter.Name";
	}

	public void setAntennaStopConditionValue(
			UnsignedShort antennaStopConditionValue) {
		this.antennaStopConditionValue = antennaStopConditionValue;
	}

	public void setAntennaStopTrigger(MotAntennaStopTriggerType antennaStopTrigger) {
		this.antennaStopTrigger = antennaStopTrigger;
	}
	
	public MotoAntennaStopCondition(LLRPBitList msgBuffer)
	{
		decodeBinary(msgBuffer);
	}
	
	/**
	 * Builds this type from a generic Custom by encoding it and decoding the resulting bits.
	 */
	public MotoAntennaStopCondition(Custom parameter)
	{
		decodeBinary(parameter.encodeBinary());
	}
	
}
