/*
 * Carries one antenna number, an antenna group and three unsigned 32-bit pseudo coordinates as a
 * vendor Custom parameter with subtype 906. decodeBinarySpecific reads the vendor identifier, the
 * subtype and the five fields from consecutive bit offsets, and encodeBinarySpecific appends them
 * in that same order, so the two methods must be changed together. Getters and setters hold the
 * values between decoding and encoding. The two non-default constructors fill the fields by
 * decoding bits instead.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedByte;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;

public class MotoAntennaMapTable
extends
Custom
{
	public static final int PARAMETER_SUBTYPE = 906;
	private static final Logger LOGGER = new Logger(MotoAntennaMapTable.class);

	
	/**
	 * Fields are declared antenna, antennaGroup, then the coordinates, but on the wire
	 * antennaGroup comes last, after zpseudo; keep decode and encode in step with each other, not
	 * with this list.
	 */
	protected UnsignedByte antenna;
	protected UnsignedByte antennaGroup;
	protected UnsignedInteger xpseudo;
	protected UnsignedInteger ypseudo;
	protected UnsignedInteger zpseudo;
	

	// Constructor
	public MotoAntennaMapTable()
	{
		// Presets the header so that an instance built field by field encodes with vendor
		// identifier 161 and the subtype equal to PARAMETER_SUBTYPE.
		this.vendorIdentifier = new UnsignedInteger(161);
		this.parameterSubtype = new UnsignedInteger(906);
	}

	/**
	 * Returns 0 whatever the fields hold; the actual encoded size is the length of the list
	 * encodeBinarySpecific builds.
	 */
	public static Integer length()
	{
		int length = 0;
		return length;
	}

	@Override
	public void decodeBinarySpecific(LLRPBitList msgBuffer)
	{
		// The offset counts bits from the start of msgBuffer and advances by each type's length:
		// vendor identifier at 0, subtype at 32, antenna at 64, xpseudo at 72, ypseudo at 104,
		// zpseudo at 136 and antennaGroup at 168, ending at 176.
		int offset_ = 0;
		this.vendorIdentifier = new UnsignedInteger(UnsignedIntegerCoder
				.decode(msgBuffer, offset_));
		offset_ += UnsignedInteger.length();

		this.parameterSubtype = new UnsignedInteger(UnsignedIntegerCoder
				.decode(msgBuffer, offset_));
		offset_ += UnsignedInteger.length();

		// Decode antenna
		this.antenna = new UnsignedByte(UnsignedByteCoder.decode(msgBuffer,
				offset_));
		offset_ += UnsignedByte.length();

		// Decode xpseudo
		this.xpseudo = new UnsignedInteger(UnsignedIntegerCoder.decode(msgBuffer,
				offset_));
		offset_ += UnsignedInteger.length();

		// Decode ypseudo
		this.ypseudo = new UnsignedInteger(UnsignedIntegerCoder.decode(msgBuffer,
				offset_));
		offset_ += UnsignedInteger.length();

		// Decode zpseudo
		this.zpseudo = new UnsignedInteger(UnsignedIntegerCoder.decode(msgBuffer,
				offset_));
		offset_ += UnsignedInteger.length();
		
		// Decode antennaGroup
		this.antennaGroup = new UnsignedByte(UnsignedByteCoder.decode(msgBuffer,
				offset_));
		offset_ += UnsignedByte.length();
	}

	@Override
	public LLRPBitList encodeBinarySpecific()
	{
		LLRPBitList resultBuffer = new LLRPBitList();
		LLRPBitList buffer;

		// Every field must be non-null before encoding; each check only logs a message, and the
		// field's encodeBinary is called on the next line either way.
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
		
		
		// Encode antenna
		if (null == this.antenna)
		{
			LOGGER.log(" antenna not set");
		}
		buffer = this.antenna.encodeBinary();
		resultBuffer.append(buffer);

		// Encode xpseudo
		if (null == this.xpseudo)
		{
			LOGGER.log(" xpseudo not set");
		}
		buffer = this.xpseudo.encodeBinary();
		resultBuffer.append(buffer);

		// Encode ypseudo
		if (null == this.ypseudo)
		{
			LOGGER.log(" ypseudo not set");
		}
		buffer = this.ypseudo.encodeBinary();
		resultBuffer.append(buffer);

		// Encode zpseudo
		if (null == this.zpseudo)
		{
			LOGGER.log(" zpseudo not set");
		}
		buffer = this.zpseudo.encodeBinary();
		resultBuffer.append(buffer);
		
		// Encode antennaGroup
		if (null == this.antennaGroup)
		{
			LOGGER.log(" antennaGroup not set");
		}
		// antennaGroup is appended after the three coordinates so the output matches the order
		// decodeBinarySpecific reads.
		buffer = this.antennaGroup.encodeBinary();
		resultBuffer.append(buffer);
		
		return resultBuffer;
	}
	
	public UnsignedByte getAntenna() {
		return antenna;
	}

	public UnsignedByte getAntennaGroup() {
		return antennaGroup;
	}

	@Override
	public String getName()
	{
		return "$parameter.Name";
	}

	public UnsignedInteger getXpseudo() {
		return xpseudo;
	}

	public UnsignedInteger getYpseudo() {
		return ypseudo;
	}

	public UnsignedInteger getZpseudo() {
		return zpseudo;
	}

	
	public void setAntenna(UnsignedByte antenna) {
		this.antenna = antenna;
	}

	public void setAntennaGroup(UnsignedByte antennaGroup) {
		this.antennaGroup = antennaGroup;
	}

		
	public void setXpseudo(UnsignedInteger xpseudo) {
		this.xpseudo = xpseudo;
	}

	public void setYpseudo(UnsignedInteger ypseudo) {
		this.ypseudo = ypseudo;
	}

	public void setZpseudo(UnsignedInteger zpseudo) {
		this.zpseudo = zpseudo;
	}

	public MotoAntennaMapTable(LLRPBitList msgBuffer)
	{
		decodeBinary(msgBuffer);
	}
	
	/**
	 * Converts a generic Custom into this type by re-encoding it and decoding those bits; the
	 * vendor identifier and subtype come from the bits and are not compared with the constants
	 * here.
	 */
	public MotoAntennaMapTable(Custom parameter)
	{
		decodeBinary(parameter.encodeBinary());
	}
	
}
