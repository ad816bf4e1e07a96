/*
 * Holds a filter rule type as one unsigned byte limited to the codes 0, 1 and 2, and maps each
 * code to and from its name. Constructors and both set methods validate input and throw
 * IllegalArgumentException for any other code or name. toString uses getName, and set(String) and
 * the String constructor use getValue.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations;

import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPEnumeration;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedByte;

import java.math.BigInteger;

import a.Logger;


public class MotoFilterRuleRuleType extends UnsignedByte implements LLRPEnumeration {

	public MotoFilterRuleRuleType(int initValue)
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
	 * Exactly 0, 1 and 2 are accepted, so a byte of 3 or more is rejected.
	 */
	public static final int Inclusive = 0;
	public static final int Exclusive = 1;
	public static final int Continue = 2;


	Logger logger = new Logger(MotoFilterRuleRuleType.class);

	public final String getName(int enumValue)
	{
		if (enumValue==Inclusive)
			return "Inclusive";
		if (enumValue==Exclusive)
			return "Exclusive";
		if (enumValue==Continue)
			return "Continue";
		// not found
		return "";
	}
	/**
	 * Case-insensitive, so "CONTINUE" yields 2. An unknown name returns -1.
	 */
	public final int getValue(String enumName)
	{
		if (enumName.equalsIgnoreCase("Inclusive"))
			return Inclusive;
		if (enumName.equalsIgnoreCase("Exclusive"))
			return Exclusive;
		if (enumName.equalsIgnoreCase("Continue"))
			return Continue;
		// not found
		return -1;
	}

	public boolean isValidValue(int enumValue)
	{
		if (enumValue==Inclusive)
			return true;
		if (enumValue==Exclusive)
			return true;
		if (enumValue==Continue)
			return true;
		// not found
		return false;
	}

	/**
	 * Exact-case match, and a null name throws NullPointerException.
	 */
	public boolean isValidName(String enumName)
	{
		if (enumName.equals("Inclusive"))
			return true;
		if (enumName.equals("Exclusive"))
			return true;
		if (enumName.equals("Continue"))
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
		logger.log(Logger.buildMessage("MotoFilterRuleRuleType must convert BigInteger ",value, " to Integer value ").append(value.intValue()).toString());
		return isValidValue(value.intValue());
	}
	public final void set(int new_value)
	{
		if (isValidValue(new_value))
		{
			// Written only after the check, so a rejected value leaves the previous code.
			value = new_value;
		}
		else
		{
			throw new IllegalArgumentException("value not allowed");
		}
	}
	private final String getName(BigInteger index)
	{
		// BigInteger.intValue keeps the low 32 bits, so 2^32 + 1 is named Exclusive.
		logger.log(Logger.buildMessage("MotoFilterRuleRuleType must convert BigInteger ",index, " to Integer value ").append(index.intValue()).toString());
		return getName(index.intValue());
	}
	public MotoFilterRuleRuleType(String name)
	{
		if (!isValidName(name))
		{
			throw new IllegalArgumentException("Name not allowed");
		}
		this.value = getValue(name);
		this.signed = false;
	}
	public MotoFilterRuleRuleType(LLRPBitList value) {
		this.decodeBinary(value);
		// A decoded byte above 2 makes construction throw.
		if (!isValidValue(new Integer(this.toInteger().intValue()).intValue()))throw new IllegalArgumentException("Value not allowed");
	}

}
