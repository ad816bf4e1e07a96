/*
 * Holds a custom parameter that may carry two optional sub-parameters, a ZebraTimelapseStart and
 * then a ZebraDistance, and converts it to and from an LLRP bit list. Decoding reads the vendor
 * and subtype header. For each sub-parameter in turn it checks whether bits remain, reads the type
 * and length from the TV or TLV header, and decodes the sub-parameter only when the type matches
 * TYPENUM. Encoding appends the header and then whichever sub-parameters are non-null, timelapse
 * start before distance, which is the order decoding expects.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPNumberType;
import com.zebra.LTK.org.llrp.ltk.types.SignedShort;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

public class ZebraROSpecStartTrigger extends Custom
{

  public static final int PARAMETER_SUBTYPE = 0x322;
  private static final Logger LOGGER = new Logger(ZebraROSpecStartTrigger.class);
  private ZebraDistance zebraDistance;
  private ZebraTimelapseStart zebraTimelapseStart;

  /*
   * class constructor
   */
  public ZebraROSpecStartTrigger()
  {
    super();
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
    // Length in bits of the sub-parameter about to be decoded, set from the TLV length field or,
    // for a TV timelapse start, from ZebraTimelapseStart.length().
    int bitlen = 0;
    int currentIndex = 0;
    int indexAdjust = 0;
    // VendorIdentifier
    vendorIdentifier = new UnsignedInteger(FieldReader.readField(llrpBits, currentIndex));
    indexAdjust = UnsignedInteger.length();

    // ParameterID
    parameterSubtype = new UnsignedInteger(FieldReader.readField(llrpBits, currentIndex + indexAdjust));
    indexAdjust += UnsignedInteger.length();

    // The optional timelapse start is skipped when the header has used up all the bits.
    if ((currentIndex + indexAdjust) < llrpBits.length())
    {
      /*
       * a set first bit marks a TV encoded parameter with a 7 bit type; otherwise it is TLV
       * encoded with a 10 bit type followed by its length in bytes
       */
      LLRPNumberType encoding;
      if (llrpBits.get(currentIndex + indexAdjust))
      {
        encoding = new SignedShort(llrpBits.subList(currentIndex + indexAdjust + 1, 7));
      }
      else
      {
        encoding = new SignedShort(llrpBits.subList(currentIndex + indexAdjust + 6, 10));
        // The 16-bit length field sits after the 16 reserved and type bits: a value of 12 gives 96
        // bits.
        bitlen = new UnsignedShort(com.zebra.LTK.org.llrp.ltk.generated.custom.messages.FieldReader.readField(llrpBits,
                                                                                   currentIndex + indexAdjust + 16)).toShort() * 8;
      }
      // Only a type equal to TYPENUM is treated as the timelapse start; otherwise indexAdjust
      // stays put and the same bits are checked again as a distance below.
      if (encoding.equals(TYPENUM))
      {
        if (llrpBits.get(currentIndex + indexAdjust))
        {
          bitlen = ZebraTimelapseStart.length();
        }
        zebraTimelapseStart = new ZebraTimelapseStart(llrpBits.subList(currentIndex + indexAdjust, bitlen));
        // Advancing past the timelapse start puts the next block at the distance parameter's
        // header.
        indexAdjust += bitlen;
      }
      else
      {
        LOGGER.debug("Optional parameter ZebraTimelapseStart is not present");
      }
    }

    // Runs even when no timelapse start was found, so a distance may directly follow the header.
    if ((currentIndex + indexAdjust) < llrpBits.length())
    {
      LLRPNumberType encoding;
      if (llrpBits.get(currentIndex + indexAdjust))
      {
        encoding = new SignedShort(llrpBits.subList(currentIndex + indexAdjust + 1, 7));
      }
      else
      {
        encoding = new SignedShort(llrpBits.subList(currentIndex + indexAdjust + 6, 10));
        bitlen = new UnsignedShort(com.zebra.LTK.org.llrp.ltk.generated.custom.messages.FieldReader.readField(llrpBits,
                                                                                   currentIndex + indexAdjust + 16)).toShort() * 8;
      }
      if (encoding.equals(TYPENUM))
      {
        // A TV-encoded distance takes ZebraDistance.length() bits; a TLV one takes the byte length
        // read above, times 8.
        int distanceLength = llrpBits.get(currentIndex + indexAdjust) ? ZebraDistance.length().intValue() : bitlen;
        zebraDistance = new ZebraDistance(llrpBits.subList(currentIndex + indexAdjust, distanceLength));
        // Nothing after the distance is read.
        return;
      }
      LOGGER.debug("Optional parameter ZebraDistance is not present");
    }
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

    // Absent sub-parameters are left out entirely rather than encoded as empty.
    if (zebraTimelapseStart != null)
    {
      LOGGER.debug("zebraTimelapseStart is selected");
      resultBits.append(zebraTimelapseStart.encodeBinary());
    }

    if (zebraDistance != null)
    {
      LOGGER.debug("zebraDistance is selected");
      resultBits.append(zebraDistance.encodeBinary());
    }

    return resultBits;
  }

  @Override
  public String getName()
  {
    String name = "$parameter.Name";
    return name;
  }

  public ZebraDistance getZebraDistance()
  {
    return zebraDistance;
  }

  public ZebraTimelapseStart getZebraTimelapseStart()
  {
    return zebraTimelapseStart;
  }

  public void setZebraDistance(ZebraDistance value)
  {
    zebraDistance = value;
  }

  public void setZebraTimelapseStart(ZebraTimelapseStart value)
  {
    zebraTimelapseStart = value;
  }

  /**
   * Constructor sets fields according to the given bits
   *
   * @param list bits of the parameter
   */
  public ZebraROSpecStartTrigger(LLRPBitList list)
  {
    decodeBinary(list);
  }

  /**
   * Converts a generic Custom by encoding it and decoding the bits into the optional
   * sub-parameters.
   */
  public ZebraROSpecStartTrigger(Custom param)
  {
    decodeBinary(param.encodeBinary());
  }
} /* end ZebraROSpecStartTrigger */
