/*
 * Holds a result code as one unsigned byte, limited to the five codes 0 through 4, and converts
 * between each code and its name. Every constructor and both set methods validate first and throw
 * IllegalArgumentException on an unlisted code or name. getName backs toString, and getValue backs
 * set(String) and the String constructor, so their name lists and isValidName's must match.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations;

import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPEnumeration;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedByte;

import java.math.BigInteger;

import a.Logger;


public class MotoC1G2UntraceableOpSpecResultType extends UnsignedByte implements LLRPEnumeration {

	public MotoC1G2UntraceableOpSpecResultType(int initValue)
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
	 * Several names are shared with MotoC1G2RecommissionOpSpecResultType but carry other numbers,
	 * e.g. Insufficient_Power is 1 here and 2 there. A raw code cannot be moved between the two
	 * classes unchanged.
	 */
	public static final int Success = 0;
	public static final int Insufficient_Power = 1;
	public static final int Nonspecific_Tag_Error = 2;
	public static final int No_Response_From_Tag = 3;
	public static final int Nonspecific_Reader_Error = 4;


	Logger logger = new Logger(MotoC1G2UntraceableOpSpecResultType.class);

	public final String getName(int enumValue)
	{
		if (enumValue==Success)
			return "Success";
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
	 * Case-insensitive, so "SUCCESS" yields 0. An unknown name returns -1, which is not a valid
	 * code.
	 */
	public final int getValue(String enumName)
	{
		if (enumName.equalsIgnoreCase("Success"))
			return Success;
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
	 * Exact-case only, and a null name throws NullPointerException, so set("success") fails here.
	 */
	public boolean isValidName(String enumName)
	{
		if (enumName.equals("Success"))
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
	private final boolean isValidValue(BigInteger value)
	{
		// BigInteger.intValue keeps the low 32 bits, so 2^32 + 2 is checked as 2. The message logs
		// both numbers.
		logger.log(Logger.buildMessage("MotoC1G2UntraceableOpSpecResultType must convert BigInteger ",value, " to Integer value ").append(value.intValue()).toString());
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
	public MotoC1G2UntraceableOpSpecResultType(String name)
	{
		if (!isValidName(name))
		{
			throw new IllegalArgumentException("Name not allowed");
		}
		this.value = getValue(name);
		// The value is set from getValue only after the exact-name check. signed is cleared
		// explicitly because no superclass constructor receives a value.
		this.signed = false;
	}
	private final String getName(BigInteger index)
	{
		logger.log(Logger.buildMessage("MotoC1G2UntraceableOpSpecResultType must convert BigInteger ",index, " to Integer value ").append(index.intValue()).toString());
		return getName(index.intValue());
	}
	public MotoC1G2UntraceableOpSpecResultType(LLRPBitList value) {
		this.decodeBinary(value);
		// Rejects any decoded byte above 4 after decodeBinary has already filled the value.
		if (!isValidValue(new Integer(this.toInteger().intValue()).intValue()))throw new IllegalArgumentException("Value not allowed");
	}

}
