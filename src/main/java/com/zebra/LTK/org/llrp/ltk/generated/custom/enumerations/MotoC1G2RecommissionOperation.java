/*
 * Holds an operation selector as one unsigned byte, limited to the seven codes 1 through 7, and
 * maps each code to and from its name. Construction from an int, a name or an LLRPBitList, and
 * both set methods, validate before the value is accepted and throw IllegalArgumentException on an
 * unlisted code or name. toString and set(String) rely on getName and getValue, so the four name
 * tables below must list the same seven entries.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations;

import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPEnumeration;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedByte;

import java.math.BigInteger;

import a.Logger;


public class MotoC1G2RecommissionOperation extends UnsignedByte implements LLRPEnumeration {

	public MotoC1G2RecommissionOperation(int initValue)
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
	 * No constant is 0, so new MotoC1G2RecommissionOperation(0) throws and getName(0) returns "".
	 */
	public static final int  Undo_And_Disable_Block_Permalock = 1; // 0000_0001
	public static final int  Disable_User_Memory = 2; // 0000_0010
	public static final int  Disable_User_Memory_2ndOption = 3; // 0000_0011
	public static final int  Undo_Lock_And_Make_Passwords_Unreadable = 4; // 0000_0100
	/**
	 * The combined constants equal the bitwise OR of their parts: 5 = 1|4, 6 = 2|4 and 7 = 3|4.
	 * The class never combines or splits flags itself, so each byte is matched as a whole number,
	 * and 3 is its own constant, not 1|2.
	 */
	public static final int  Undo_And_Disable_Block_Permalock_And_Undo_Lock_And_Make_Passwords_Unreadable = 5; // 0000_0101
	public static final int  Disable_User_Memory_And_Undo_Lock_And_Make_Passwords_Unreadable = 6; // 0000_0110
	public static final int  Disable_User_Memory_And_Undo_Lock_And_Make_Passwords_Unreadable_2ndOption = 7; // 0000_0111


	Logger logger = new Logger(MotoC1G2RecommissionOperation.class);

	public final String getName(int enumValue)
	{
		if (enumValue==Undo_And_Disable_Block_Permalock)
			return "Undo_And_Disable_Block_Permalock";
		if (enumValue==Disable_User_Memory)
			return "Disable_User_Memory";
		if (enumValue==Disable_User_Memory_2ndOption)
			return "Disable_User_Memory_2ndOption";
		if (enumValue==Undo_Lock_And_Make_Passwords_Unreadable)
			return "Undo_Lock_And_Make_Passwords_Unreadable";
		if (enumValue==Undo_And_Disable_Block_Permalock_And_Undo_Lock_And_Make_Passwords_Unreadable)
			return "Undo_And_Disable_Block_Permalock_And_Undo_Lock_And_Make_Passwords_Unreadable";
		if (enumValue==Disable_User_Memory_And_Undo_Lock_And_Make_Passwords_Unreadable)
			return "Disable_User_Memory_And_Undo_Lock_And_Make_Passwords_Unreadable";
		if (enumValue==Disable_User_Memory_And_Undo_Lock_And_Make_Passwords_Unreadable_2ndOption)
			return "Disable_User_Memory_And_Undo_Lock_And_Make_Passwords_Unreadable_2ndOption";
		// not found
		return "";
	}
	/**
	 * Case-insensitive, so "disable_user_memory" yields 2. An unknown name gives -1, which
	 * isValidValue would reject.
	 */
	public final int getValue(String enumName)
	{
		if (enumName.equalsIgnoreCase("Undo_And_Disable_Block_Permalock"))
			return Undo_And_Disable_Block_Permalock;
		if (enumName.equalsIgnoreCase("Disable_User_Memory"))
			return Disable_User_Memory;
		if (enumName.equalsIgnoreCase("Disable_User_Memory_2ndOption"))
			return Disable_User_Memory_2ndOption;
		if (enumName.equalsIgnoreCase("Undo_Lock_And_Make_Passwords_Unreadable"))
			return Undo_Lock_And_Make_Passwords_Unreadable;
		if (enumName.equalsIgnoreCase("Undo_And_Disable_Block_Permalock_And_Undo_Lock_And_Make_Passwords_Unreadable"))
			return Undo_And_Disable_Block_Permalock_And_Undo_Lock_And_Make_Passwords_Unreadable;
		if (enumName.equalsIgnoreCase("Disable_User_Memory_And_Undo_Lock_And_Make_Passwords_Unreadable"))
			return Disable_User_Memory_And_Undo_Lock_And_Make_Passwords_Unreadable;
		if (enumName.equalsIgnoreCase("Disable_User_Memory_And_Undo_Lock_And_Make_Passwords_Unreadable_2ndOption"))
			return Disable_User_Memory_And_Undo_Lock_And_Make_Passwords_Unreadable_2ndOption;
		// not found
		return -1;
	}

	public boolean isValidValue(int enumValue)
	{
		if (enumValue==Undo_And_Disable_Block_Permalock)
			return true;
		if (enumValue==Disable_User_Memory)
			return true;
		if (enumValue==Disable_User_Memory_2ndOption)
			return true;
		if (enumValue==Undo_Lock_And_Make_Passwords_Unreadable)
			return true;
		if (enumValue==Undo_And_Disable_Block_Permalock_And_Undo_Lock_And_Make_Passwords_Unreadable)
			return true;
		if (enumValue==Disable_User_Memory_And_Undo_Lock_And_Make_Passwords_Unreadable)
			return true;
		if (enumValue==Disable_User_Memory_And_Undo_Lock_And_Make_Passwords_Unreadable_2ndOption)
			return true;
		// not found
		return false;
	}

	/**
	 * Requires exact case and throws NullPointerException on null. It guards set(String) and the
	 * String constructor before getValue runs.
	 */
	public boolean isValidName(String enumName)
	{
		if (enumName.equals("Undo_And_Disable_Block_Permalock"))
			return true;
		if (enumName.equals("Disable_User_Memory"))
			return true;
		if (enumName.equals("Disable_User_Memory_2ndOption"))
			return true;
		if (enumName.equals("Undo_Lock_And_Make_Passwords_Unreadable"))
			return true;
		if (enumName.equals("Undo_And_Disable_Block_Permalock_And_Undo_Lock_And_Make_Passwords_Unreadable"))
			return true;
		if (enumName.equals("Disable_User_Memory_And_Undo_Lock_And_Make_Passwords_Unreadable"))
			return true;
		if (enumName.equals("Disable_User_Memory_And_Undo_Lock_And_Make_Passwords_Unreadable_2ndOption"))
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
		// Looks up the name of the stored byte, so a stored 5 prints the longest combined name.
		return getName(this.toInteger().intValue());
	}
	private final boolean isValidValue(BigInteger value)
	{
		// intValue truncates to the low 32 bits, so a BigInteger of 2^32 + 4 is validated as 4.
		// The log line shows the original and the truncated value.
		logger.log(Logger.buildMessage("MotoC1G2RecommissionOperation must convert BigInteger ",value, " to Integer value ").append(value.intValue()).toString());
		return isValidValue(value.intValue());
	}
	public final void set(int new_value)
	{
		if (isValidValue(new_value))
		{
			// Assigned only after validation, so a failed call leaves the object unchanged.
			value = new_value;
		}
		else
		{
			throw new IllegalArgumentException("value not allowed");
		}
	}
	public MotoC1G2RecommissionOperation(String name)
	{
		if (!isValidName(name))
		{
			throw new IllegalArgumentException("Name not allowed");
		}
		// getValue cannot return -1 here, because isValidName has already accepted the exact name.
		// signed is cleared because this constructor passes nothing to the superclass.
		this.value = getValue(name);
		this.signed = false;
	}
	private final String getName(BigInteger index)
	{
		logger.log(Logger.buildMessage("MotoC1G2RecommissionOperation must convert BigInteger ",index, " to Integer value ").append(index.intValue()).toString());
		return getName(index.intValue());
	}
	public MotoC1G2RecommissionOperation(LLRPBitList value) {
		this.decodeBinary(value);
		// After decoding, a byte of 0 or 8 through 255 fails this check, and construction aborts.
		if (!isValidValue(new Integer(this.toInteger().intValue()).intValue()))throw new IllegalArgumentException("Value not allowed");
	}

}
