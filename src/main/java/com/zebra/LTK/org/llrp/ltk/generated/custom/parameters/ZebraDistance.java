/*
 * Holds a custom parameter carrying one unsigned integer value and converts it to and from an LLRP
 * bit list. It is also decoded as an optional sub-parameter of ZebraROSpecStartTrigger.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;

public class ZebraDistance extends Custom
{

  public static final int PARAMETER_SUBTYPE = 0x324;
  private static final Logger LOGGER = new Logger(ZebraDistance.class);
  /*
   * declarations
   */
  protected UnsignedInteger value;

  /*
   * class constructor
   */
  public ZebraDistance()
  {
    super();
    // Header preset so that only value must be set before encoding.
    vendorIdentifier = new UnsignedInteger(161);
    parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
  }

  /**
   * Returns 0; ZebraROSpecStartTrigger uses this as the slice length when a ZebraDistance arrives
   * with its first bit set.
   */
  public static Integer length()
  {
    int length = 0;
    return length;
  }

  /**
   * Read binary form to object fields accordingly.
   *
   * @param llrpBits bits to decode into members.
   */
  @Override
  public void decodeBinarySpecific(LLRPBitList llrpBits)
  {
    int currentIndex = 0;
    int indexAdjust = 0;
    // VendorIdentifier
    vendorIdentifier = new UnsignedInteger(FieldReader.readField(llrpBits, currentIndex));
    indexAdjust = UnsignedInteger.length();

    // ParameterID
    parameterSubtype = new UnsignedInteger(FieldReader.readField(llrpBits, currentIndex + indexAdjust));
    indexAdjust += UnsignedInteger.length();

    // The value is the third UnsignedInteger-sized field, after the vendor identifier and the
    // subtype.
    value = new UnsignedInteger(FieldReader.readField(llrpBits, currentIndex + indexAdjust));
    indexAdjust += UnsignedInteger.length();
  }

  @Override
  public LLRPBitList encodeBinarySpecific()
  {
    LLRPBitList resultBits = new LLRPBitList();
    // encode VendorIdentifier
    if (vendorIdentifier == null)
    {
      LOGGER.warn(" vendorIdentifier not set");
    }
    resultBits.append(vendorIdentifier.encodeBinary());

    // ParameterID
    if (parameterSubtype == null)
    {
      LOGGER.warn(" parameterSubtype not set");
    }
    resultBits.append(parameterSubtype.encodeBinary());

    if (value == null)
    {
      LOGGER.warn(" value not set");
    }

    // Appended after the header, in the same place decoding reads it.
    resultBits.append(value.encodeBinary());

    return resultBits;
  }

  @Override
  public String getName()
  {
    String name = "$parameter.Name";
    return name;
  }

  public UnsignedInteger getValue()
  {
    return value;
  }

  /**
   * The parameter name shadows the field, so the assignment needs this.value.
   */
  public void setValue(UnsignedInteger value)
  {
    this.value = value;
  }

  /**
   * Constructor sets fields according to the given bits
   *
   * @param list bits of the parameter
   */
  public ZebraDistance(LLRPBitList list)
  {
    decodeBinary(list);
  }

  /**
   * Converts a generic Custom by re-encoding it and decoding the result into value.
   */
  public ZebraDistance(Custom param)
  {
    decodeBinary(param.encodeBinary());
  }
} /* end ZebraDistance */
