/*
 * Holds a custom parameter with a zone ID, a zone name and a list of antenna IDs, and converts it
 * to and from an LLRP bit list. decodeBinarySpecific reads the vendor identifier, the subtype, the
 * zone ID and the length-prefixed name in sequence. It then pads to a byte boundary and reads the
 * count-prefixed antenna list. encodeBinarySpecific appends the same fields in the same order. The
 * constructors either preset the header or fill every field from bits.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UTF8String_UTF_8;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShortArray;

public class Motozone extends Custom
{

  /**
   * Subtype stored by the no-argument constructor; decodeBinarySpecific overwrites
   * parameterSubtype from the bits without comparing it to this value.
   */
  public static final int PARAMETER_SUBTYPE = 0x2bc;
  private static final Logger LOGGER = new Logger(Motozone.class);
  /*
   * declarations
   */
  protected UnsignedShortArray antennaIDs;
  protected UnsignedShort zoneID;
  protected UTF8String_UTF_8 zoneName;

  /*
   * class constructor
   */
  public Motozone()
  {
    super();
    // Presets the header so a new instance can encode its vendor and subtype with no further
    // setup.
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

    zoneID = new UnsignedShort(
        com.zebra.LTK.org.llrp.ltk.generated.custom.messages.FieldReader.readField(llrpBits,
                                                                                   currentIndex + indexAdjust));
    indexAdjust += UnsignedShort.length();
    // The name's character count is read here but indexAdjust is not advanced, so the slice below
    // starts at the count field itself.
    short numZoneName = new UnsignedShort(
        com.zebra.LTK.org.llrp.ltk.generated.custom.messages.FieldReader.readField(llrpBits,
                                                                                   currentIndex + indexAdjust))
        .toShort();
    // the string's bits include its leading character count
    int zoneNameLength = UnsignedShort.length() + UTF8String_UTF_8.length() * numZoneName;
    zoneName = new UTF8String_UTF_8(llrpBits.subList(currentIndex + indexAdjust, zoneNameLength));
    indexAdjust += zoneNameLength;
    int dispLen = currentIndex + indexAdjust;
    // Rounds the offset up to the next byte boundary before the antenna list: an indexAdjust of
    // 140 leaves a remainder of 4, so dispLen grows by 4 to 144, while a multiple of 8 adds
    // nothing.
    if ((indexAdjust % 8) > 0)
    {
        dispLen += (8 - (indexAdjust % 8));
    }
    // Later offsets are counted from the padded position, so indexAdjust restarts at 0.
    currentIndex = dispLen;
    indexAdjust = 0;
    short numAntennaIDs = new UnsignedShort(
        com.zebra.LTK.org.llrp.ltk.generated.custom.messages.FieldReader.readField(llrpBits,
                                                                                   currentIndex + indexAdjust))
        .toShort();
    // As with the name, the slice covers the count field plus numAntennaIDs elements.
    int antennaIDsLength = UnsignedShort.length() + UnsignedShortArray.length() * numAntennaIDs;
    antennaIDs = new UnsignedShortArray(llrpBits.subList(currentIndex + indexAdjust, antennaIDsLength));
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

    if (zoneID == null)
    {
      LOGGER.warn(" zoneID not set");
    }

    resultBits.append(zoneID.encodeBinary());

    if (zoneName == null)
    {
      LOGGER.warn(" zoneName not set");
    }

    resultBits.append(zoneName.encodeBinary());

    if (antennaIDs == null)
    {
      LOGGER.warn(" antennaIDs not set");
    }

    resultBits.append(antennaIDs.encodeBinary());

    return resultBits;
  }

  public UnsignedShortArray getAntennaIDs()
  {
    return antennaIDs;
  }

  @Override
  public String getName()
  {
    String name = "$parameter.Name";
    return name;
  }

  public UnsignedShort getZoneID()
  {
    return zoneID;
  }

  public UTF8String_UTF_8 getZoneName()
  {
    return zoneName;
  }

  public void setAntennaIDs(UnsignedShortArray value)
  {
    antennaIDs = value;
  }

  public void setZoneID(UnsignedShort value)
  {
    zoneID = value;
  }

  public void setZoneName(UTF8String_UTF_8 value)
  {
    zoneName = value;
  }

  /**
   * Constructor sets fields according to the given bits
   *
   * @param list bits of the parameter
   */
  public Motozone(LLRPBitList list)
  {
    decodeBinary(list);
  }

  public Motozone(Custom param)
  {
    // Converts a generic Custom into this type by re-encoding it and decoding those bits into the
    // three fields.
    decodeBinary(param.encodeBinary());
  }
} /* end Motozone */
