/*
 * Handles an UnsignedByte-based filter value that accepts each number from 0 to 7, with eight
 * names running from All_Others through Reserved7. Values enter through decoded bits, an int or a
 * name, and each constructor and set method validates them before keeping them. getValue and
 * getName are the lookups in each direction, and toString uses getName to print the stored value.
 * The four tables in isValidName, isValidValue, getValue and getName must agree: a name that
 * passed isValidName but missed in getValue would be stored as -1.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations;

import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPEnumeration;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedByte;

import java.math.BigInteger;

public class MotoSgtinFilterValue extends UnsignedByte implements LLRPEnumeration
{
	a.a_2  logger = new a.a_2(MotoSgtinFilterValue.class );

    public MotoSgtinFilterValue(LLRPBitList list)
    {
        decodeBinary(list);
        // Only a decoded number of 8 or more, or a negative one, is refused here, since every
        // number from 0 to 7 is valid.
        if (!isValidValue((new Integer(toInteger().intValue())).intValue()))
            throw new IllegalArgumentException("Value not allowed");
    }

    public MotoSgtinFilterValue(int i) {
        super(i);
        if(!isValidValue(i))
            throw new IllegalArgumentException("Value not allowed");
        else
            return;
    }

    public MotoSgtinFilterValue(String s) {
        if(!isValidName(s)) {
            throw new IllegalArgumentException("Name not allowed");
        } else {
            value = getValue(s);
            // Assigns the fields directly, so signed is cleared here; "Reserved5", for example, is
            // stored as 5.
            signed = false;
            return;
        }
    }

    public static int length()
    {
        return UnsignedByte.length();
    }

    public boolean isValidName(String s)
    {
        // Matching is exact and case-sensitive; a lowercase "reserved4" fails here even though
        // getValue maps it to 4.
        if(s.equals("All_Others"))
            return true;
        if(s.equals("Retail_Consumer_Trade_Item"))
            return true;
        if(s.equals("Standard_Trade_Item_Grouping"))
            return true;
        if(s.equals("Single_Shipping_Or_Consumer_Trade_Item"))
            return true;
        if(s.equals("Reserved4"))
            return true;
        if(s.equals("Reserved5"))
            return true;
        if(s.equals("Reserved6"))
            return true;
        if(s.equals("Reserved7"))
            return true;
        else
            return false;
    }

    public boolean isValidValue(int i)
    {
        // The eight cases cover 0 through 7 with no gaps; negative numbers and anything from 8 up
        // fall through to false.
        switch(i) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            return true;
        }
        return false;
    }

    public final int getValue(String s)
    {
        if(s.equalsIgnoreCase("All_Others"))
            return 0;
        if(s.equalsIgnoreCase("Retail_Consumer_Trade_Item"))
            return 1;
        if(s.equalsIgnoreCase("Standard_Trade_Item_Grouping"))
            return 2;
        if(s.equalsIgnoreCase("Single_Shipping_Or_Consumer_Trade_Item"))
            return 3;
        if(s.equalsIgnoreCase("Reserved4"))
            return 4;
        if(s.equalsIgnoreCase("Reserved5"))
            return 5;
        if(s.equalsIgnoreCase("Reserved6"))
            return 6;
        if(s.equalsIgnoreCase("Reserved7"))
            return 7;
        else
            return -1;
    }

    /**
     * Numbers outside 0 to 7 return an empty string rather than throwing.
     */
    public final String getName(int i)
    {
        if (i == 0)
			return "All_Others";
		if (1 == i)
			return "Retail_Consumer_Trade_Item";
		if (2 == i)
			return "Standard_Trade_Item_Grouping";
		if (3 == i)
			return "Single_Shipping_Or_Consumer_Trade_Item";
		if (4 == i)
			return "Reserved4";
		if (5 == i)
			return "Reserved5";
		if (6 == i)
			return "Reserved6";
		if (7 == i)
			return "Reserved7";
		else
			return "";
    }

    public final void set(String s) {
        if(!isValidName(s)) {
            throw new IllegalArgumentException("name not allowed");
        } else {
            value = getValue(s);
            return;
        }
    }

    public String toString()
    {
        return getName(toInteger().intValue());
    }

    private final boolean isValidValue(BigInteger biginteger) {
        logger.b("MotoSgtinFilterValue must convert BigInteger " + biginteger +
				" to Integer value " + biginteger.intValue());
        return isValidValue(biginteger.intValue());
    }

    public final void set(int i) {
        // Validates before writing, so set(8) throws and keeps the old value, while set(3) stores
        // Single_Shipping_Or_Consumer_Trade_Item.
        if(!isValidValue(i)) {
            throw new IllegalArgumentException("value not allowed");
        } else {
            value = i;
            return;
        }
    }

    private final String getName(BigInteger biginteger) {
        logger.b("MotoSgtinFilterValue must convert BigInteger " + biginteger +
                " to Integer value " + biginteger.intValue());
        return getName(biginteger.intValue());
    }

    /**
     * The numbers run from 0 to 7 in the same order as the names in getValue and getName.
     */
    public final static int All_Others = 0;
    public final static int Retail_Consumer_Trade_Item = 1;
    public final static int Standard_Trade_Item_Grouping = 2;
    public final static int Single_Shipping_Or_Consumer_Trade_Item = 3;
    public final static int Reserved4 = 4;
    public final static int Reserved5 = 5;
    public final static int Reserved6 = 6;
    public final static int Reserved7 = 7;

}
