/*
 * Holds a result code as one unsigned byte, limited to the six codes 0 through 5, and translates
 * between each code and its name. The int, String and LLRPBitList constructors and both set
 * methods check their input with isValidValue or isValidName. They throw IllegalArgumentException
 * rather than keep an unlisted code. getName serves toString, while getValue serves set(String)
 * and the String constructor, so the name lists in getName, getValue and isValidName must change
 * together.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations;

import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPEnumeration;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedByte;

import java.math.BigInteger;

import a.Logger;


public class MotoC1G2RecommissionOpSpecResultType extends UnsignedByte implements LLRPEnumeration {

	public MotoC1G2RecommissionOpSpecResultType(int initValue)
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

	public static final int Success = 0;
	public static final int Zero_Kill_Password_Error = 1;
	public static final int Insufficient_Power = 2;
	public static final int Nonspecific_Tag_Error = 3;
	public static final int No_Response_From_Tag = 4;
	public static final int Nonspecific_Reader_Error = 5;


	Logger logger = new Logger(MotoC1G2RecommissionOpSpecResultType.class);

	/**
	 * Returns an empty string, not null, for an unlisted code, so getName(6) gives "".
	 */
	public final String getName(int enumValue)
	{
		if (enumValue==Success)
			return "Success";
		if (enumValue==Zero_Kill_Password_Error)
			return "Zero_Kill_Password_Error";
		if (enumValue==Insufficient_Power)
			return "Insufficient_Power";
		if (enumValue==Nonspecific_Tag_Error)
			return "Nonspecific_Tag_Error";
		if (enumValue==No_Response_From_Tag)
			return "No_Response_From_Tag";
		if (enumValue==Nonspecific_Reader_Error)
			return "Nonspecific_Reader_Error";
		// not found
		return "";
	}
	/**
	 * Matches without regard to case, so "success" yields 0, and returns -1 for an unknown name.
	 * Callers must test for -1, since it is not a valid code.
	 */
	public final int getValue(String enumName)
	{
		if (enumName.equalsIgnoreCase("Success"))
			return Success;
		if (enumName.equalsIgnoreCase("Zero_Kill_Password_Error"))
			return Zero_Kill_Password_Error;
		if (enumName.equalsIgnoreCase("Insufficient_Power"))
			return Insufficient_Power;
		if (enumName.equalsIgnoreCase("Nonspecific_Tag_Error"))
			return Nonspecific_Tag_Error;
		if (enumName.equalsIgnoreCase("No_Response_From_Tag"))
			return No_Response_From_Tag;
		if (enumName.equalsIgnoreCase("Nonspecific_Reader_Error"))
			return Nonspecific_Reader_Error;
		// not found
		return -1;
	}

	public boolean isValidValue(int enumValue)
	{
		if (enumValue==Success)
			return true;
		if (enumValue==Zero_Kill_Password_Error)
			return true;
		if (enumValue==Insufficient_Power)
			return true;
		if (enumValue==Nonspecific_Tag_Error)
			return true;
		if (enumValue==No_Response_From_Tag)
			return true;
		if (enumValue==Nonspecific_Reader_Error)
			return true;
		// not found
		return false;
	}

	/**
	 * Unlike getValue, this match is case-sensitive, so set("success") is rejected. A null name
	 * throws NullPointerException.
	 */
	public boolean isValidName(String enumName)
	{
		if (enumName.equals("Success"))
			return true;
		if (enumName.equals("Zero_Kill_Password_Error"))
			return true;
		if (enumName.equals("Insufficient_Power"))
			return true;
		if (enumName.equals("Nonspecific_Tag_Error"))
			return true;
		if (enumName.equals("No_Response_From_Tag"))
			return true;
		if (enumName.equals("Nonspecific_Reader_Error"))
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
		return getName(this.toInteger().intValue());
	}
	/**
	 * BigInteger.intValue keeps only the low 32 bits, so 4294967297 (2^32 + 1) is checked as 1 and
	 * passes. The log line records both forms first.
	 */
	private final boolean isValidValue(BigInteger value)
	{
		logger.log(Logger.buildMessage("MotoC1G2RecommissionOpSpecResultType must convert BigInteger ",value, " to Integer value ").append(value.intValue()).toString());
		return isValidValue(value.intValue());
	}
	public final void set(int new_value)
	{
		// The check comes before the write, so a rejected value leaves the previous code in place.
		if (isValidValue(new_value))
		{
			value = new_value;
		}
		else
		{
			throw new IllegalArgumentException("value not allowed");
		}
	}
	public MotoC1G2RecommissionOpSpecResultType(String name)
	{
		if (!isValidName(name))
		{
			throw new IllegalArgumentException("Name not allowed");
		}
		this.value = getValue(name);
		// No superclass constructor is called with a value here, so the code comes from getValue
		// and signed is cleared explicitly. The name must already have passed the exact-case
		// isValidName check.
		this.signed = false;
	}
	private final String getName(BigInteger index)
	{
		logger.log(Logger.buildMessage("MotoC1G2RecommissionOpSpecResultType must convert BigInteger ",index, " to Integer value ").append(index.intValue()).toString());
		return getName(index.intValue());
	}
	public MotoC1G2RecommissionOpSpecResultType(LLRPBitList value) {
		this.decodeBinary(value);
		// decodeBinary fills the value from the bit list first, and the check then rejects any
		// decoded byte above 5. Boxing and unboxing through Integer gives back the same int.
		if (!isValidValue(new Integer(this.toInteger().intValue()).intValue()))throw new IllegalArgumentException("Value not allowed");
	}

}
