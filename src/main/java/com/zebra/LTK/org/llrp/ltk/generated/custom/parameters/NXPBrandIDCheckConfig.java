/*
 * Holds a custom parameter with a single unsigned short brand ID and converts it to and from an
 * LLRP bit list. Decoding reads the vendor identifier, the subtype and the brand ID at consecutive
 * offsets, and encoding appends them in that same order.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

public class NXPBrandIDCheckConfig extends Custom
{

  /**
   * Subtype the no-argument constructor stores; decodeBinarySpecific replaces parameterSubtype
   * with the value from the bits and does not compare it with this.
   */
  public static final int PARAMETER_SUBTYPE = 0x2c7;
  private static final Logger LOGGER = new Logger(NXPBrandIDCheckConfig.class);
  /*
   * declarations
   */
  protected UnsignedShort brandID;

  /*
   * class constructor
   */
  public NXPBrandIDCheckConfig()
  {
    super();
    // Because the header is preset, a caller only has to set brandID before encoding.
    vendorIdentifier = new UnsignedInteger(161);
    parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
  }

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

    // The brand ID starts after the two UnsignedInteger header fields and takes
    // UnsignedShort.length() bits.
    brandID = new UnsignedShort(com.zebra.LTK.org.llrp.ltk.generated.custom.messages.FieldReader.readField(llrpBits,
                                                                                   currentIndex + indexAdjust));
    // Nothing follows the brand ID; any further bits in the list are ignored.
    indexAdjust += UnsignedShort.length();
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

    if (brandID == null)
    {
      LOGGER.warn(" brandID not set");
    }

    // Appended last to match its position in decodeBinarySpecific.
    resultBits.append(brandID.encodeBinary());

    return resultBits;
  }

  public UnsignedShort getBrandID()
  {
    return brandID;
  }

  @Override
  public String getName()
  {
    String name = "$parameter.Name";
    return name;
  }

  public void setBrandID(UnsignedShort value)
  {
    brandID = value;
  }

  /**
   * Constructor sets fields according to the given bits
   *
   * @param list bits of the parameter
   */
  public NXPBrandIDCheckConfig(LLRPBitList list)
  {
    decodeBinary(list);
  }

  /**
   * Re-encodes the generic parameter and decodes those bits into this type's fields.
   */
  public NXPBrandIDCheckConfig(Custom param)
  {
    decodeBinary(param.encodeBinary());
  }
} /* end NXPBrandIDCheckConfig */
