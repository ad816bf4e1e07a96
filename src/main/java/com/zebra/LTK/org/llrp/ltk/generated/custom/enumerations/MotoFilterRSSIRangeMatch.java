/*
 * Holds a range-match mode as one unsigned byte limited to the codes 0 through 3, and converts
 * between each code and its name. Each constructor and both set methods check the input and throw
 * IllegalArgumentException for anything outside the list. getName drives toString, and getValue
 * drives set(String) and the String constructor, so the name tables must list the same four
 * entries.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations;

import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPEnumeration;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedByte;

import java.math.BigInteger;

import a.Logger;


public class MotoFilterRSSIRangeMatch extends UnsignedByte implements LLRPEnumeration {

	public MotoFilterRSSIRangeMatch(int initValue)
	{
		super(initValue);
		if (!isValidValue(initValue))
		{
			throw new IllegalArgumentException("Value not allowed");
		}	
	}
	public static int length()
	{
		return UnsignedByte.length();
	}

	/**
	 * Codes run 0 to 3 with no gaps, so isValidValue accepts exactly 0 <= v <= 3.
	 */
	public static final int Within_Range = 0;
	public static final int Outside_Range = 1;
	public static final int Greater_Than_Lower_Limit = 2;
	public static final int Lower_Than_Upper_Limit = 3;


	Logger logger = new Logger(MotoFilterRSSIRangeMatch.class);

	public final String getName(int enumValue)
	{
		if (enumValue==Within_Range)
			return "Within_Range";
		if (enumValue==Outside_Range)
			return "Outside_Range";
		if (enumValue==Greater_Than_Lower_Limit)
			return "Greater_Than_Lower_Limit";
		if (enumValue==Lower_Than_Upper_Limit)
			return "Lower_Than_Upper_Limit";
		// not found
		return "";
	}
	public final int getValue(String enumName)
	{
		// Case-insensitive, so "outside_range" yields 1. An unknown name returns -1.
		if (enumName.equalsIgnoreCase("Within_Range"))
			return Within_Range;
		if (enumName.equalsIgnoreCase("Outside_Range"))
			return Outside_Range;
		if (enumName.equalsIgnoreCase("Greater_Than_Lower_Limit"))
			return Greater_Than_Lower_Limit;
		if (enumName.equalsIgnoreCase("Lower_Than_Upper_Limit"))
			return Lower_Than_Upper_Limit;
		// not found
		return -1;
	}

	public boolean isValidValue(int enumValue)
	{
		if (enumValue==Within_Range)
			return true;
		if (enumValue==Outside_Range)
			return true;
		if (enumValue==Greater_Than_Lower_Limit)
			return true;
		if (enumValue==Lower_Than_Upper_Limit)
			return true;
		// not found
		return false;
	}

	/**
	 * Case-sensitive, unlike getValue, and a null name throws NullPointerException.
	 */
	public boolean isValidName(String enumName)
	{
		if (enumName.equals("Within_Range"))
			return true;
		if (enumName.equals("Outside_Range"))
			return true;
		if (enumName.equals("Greater_Than_Lower_Limit"))
			return true;
		if (enumName.equals("Lower_Than_Upper_Limit"))
			return true;
		// not found
		return false;
	}
	public final void set(String enumName)
	{
		if (isValidName(enumName))
		{
			value = getValue(enumName);
		}
		else
		{
			throw new IllegalArgumentException("name not allowed");
		}
	}
	public String toString()
	{
		// Maps the stored byte back to its name, e.g. 2 prints as Greater_Than_Lower_Limit.
		return getName(this.toInteger().intValue());
	}
	private final boolean isValidValue(BigInteger value)
	{
		logger.log(Logger.buildMessage("MotoFilterRSSIRangeMatch must convert BigInteger ",value, " to Integer value ").append(value.intValue()).toString());
		return isValidValue(value.intValue());
	}
	public final void set(int new_value)
	{
		if (isValidValue(new_value))
		{
			value = new_value;
		}
		else
		{
			throw new IllegalArgumentException("value not allowed");
		}
	}
	private final String getName(BigInteger index)
	{
		// index.intValue drops all but the low 32 bits, so 2^32 + 3 is looked up as 3 and named
		// Lower_Than_Upper_Limit.
		logger.log(Logger.buildMessage("MotoFilterRSSIRangeMatch must convert BigInteger ",index, " to Integer value ").append(index.intValue()).toString());
		return getName(index.intValue());
	}
	public MotoFilterRSSIRangeMatch(String name)
	{
		if (!isValidName(name))
		{
			throw new IllegalArgumentException("Name not allowed");
		}
		// Reached only for an exact listed name, so getValue never returns -1 here. signed is
		// cleared because no superclass constructor was given a value.
		this.value = getValue(name);
		this.signed = false;
	}
	public MotoFilterRSSIRangeMatch(LLRPBitList value) {
		this.decodeBinary(value);
		if (!isValidValue(new Integer(this.toInteger().intValue()).intValue()))throw new IllegalArgumentException("Value not allowed");
	}

}
