/*
 * Holds a connection error code as one unsigned byte that may only be 0 or 1, and maps each code
 * to and from its name. Constructors and both set methods validate and throw
 * IllegalArgumentException on anything else. toString and set(String) go through getName and
 * getValue.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations;

import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPEnumeration;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedByte;

import java.math.BigInteger;

import a.Logger;


public class MotoConnectionErrorType extends UnsignedByte implements LLRPEnumeration {

	public MotoConnectionErrorType(int initValue)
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
	 * Only these two codes pass isValidValue, so a byte from 2 to 255 is rejected on construction
	 * or set.
	 */
	public static final int Unknown_error = 0;
	public static final int Region_Not_Configured_error = 1;


	Logger logger = new Logger(MotoConnectionErrorType.class);

	public final String getName(int enumValue)
	{
		if (enumValue==Unknown_error)
			return "Unknown_error";
		if (enumValue==Region_Not_Configured_error)
			return "Region_Not_Configured_error";
		// not found
		return "";
	}
	/**
	 * Case-insensitive, so "unknown_error" yields 0. An unmatched name returns -1.
	 */
	public final int getValue(String enumName)
	{
		if (enumName.equalsIgnoreCase("Unknown_error"))
			return Unknown_error;
		if (enumName.equalsIgnoreCase("Region_Not_Configured_error"))
			return Region_Not_Configured_error;
		// not found
		return -1;
	}

	public boolean isValidValue(int enumValue)
	{
		if (enumValue==Unknown_error)
			return true;
		if (enumValue==Region_Not_Configured_error)
			return true;
		// not found
		return false;
	}

	/**
	 * Exact-case match, so "unknown_error" fails here despite getValue accepting it. A null name
	 * throws NullPointerException.
	 */
	public boolean isValidName(String enumName)
	{
		if (enumName.equals("Unknown_error"))
			return true;
		if (enumName.equals("Region_Not_Configured_error"))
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
		// BigInteger.intValue keeps only the low 32 bits, so 2^32 + 1 is validated as 1 and
		// passes.
		logger.log(Logger.buildMessage("MotoConnectionErrorType must convert BigInteger ",value, " to Integer value ").append(value.intValue()).toString());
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
		logger.log(Logger.buildMessage("MotoConnectionErrorType must convert BigInteger ",index, " to Integer value ").append(index.intValue()).toString());
		return getName(index.intValue());
	}
	public MotoConnectionErrorType(String name)
	{
		if (!isValidName(name))
		{
			throw new IllegalArgumentException("Name not allowed");
		}
		this.value = getValue(name);
		this.signed = false;
	}
	public MotoConnectionErrorType(LLRPBitList value) {
		this.decodeBinary(value);
		// The decoded byte must be 0 or 1, or construction throws.
		if (!isValidValue(new Integer(this.toInteger().intValue()).intValue()))throw new IllegalArgumentException("Value not allowed");
	}

}
