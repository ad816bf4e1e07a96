/*
 * Holds a custom parameter with one optional ZebraTimelapseStop sub-parameter and converts it to
 * and from an LLRP bit list. Decoding reads the vendor and subtype header. If bits remain, it
 * reads the next header as TV or TLV and decodes the sub-parameter only when its type equals
 * TYPENUM. Encoding appends the header, and the sub-parameter only when it is set.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPNumberType;
import com.zebra.LTK.org.llrp.ltk.types.SignedShort;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

public class ZebraROSpecStopTrigger extends Custom
{

  /**
   * Stored by the no-argument constructor; decoding takes the subtype from the bits as is.
   */
  public static final int PARAMETER_SUBTYPE = 0x325;
  private static final Logger LOGGER = new Logger(ZebraROSpecStopTrigger.class);
  private ZebraTimelapseStop zebraTimelapseStop;

  /*
   * class constructor
   */
  public ZebraROSpecStopTrigger()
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
    // Stays 0 on the TV path, where ZebraTimelapseStop.length() is used instead.
    int bitlen = 0;
    int currentIndex = 0;
    int indexAdjust = 0;
    // VendorIdentifier
    vendorIdentifier = new UnsignedInteger(FieldReader.readField(llrpBits, currentIndex));
    indexAdjust = UnsignedInteger.length();

    // ParameterID
    parameterSubtype = new UnsignedInteger(FieldReader.readField(llrpBits, currentIndex + indexAdjust));
    indexAdjust += UnsignedInteger.length();

    // When the bits end right after the header, the sub-parameter is not decoded.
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
        // The 10 type bits start 6 bits in, after the reserved bits.
        encoding = new SignedShort(llrpBits.subList(currentIndex + indexAdjust + 6, 10));
        // The length counts bytes, so a field of 10 yields an 80-bit slice.
        bitlen = new UnsignedShort(com.zebra.LTK.org.llrp.ltk.generated.custom.messages.FieldReader.readField(llrpBits,
                                                                                   currentIndex + indexAdjust + 16)).toShort() * 8;
      }
      if (encoding.equals(TYPENUM))
      {
        // Chooses the slice length by encoding: the fixed ZebraTimelapseStop.length() for TV, and
        // the TLV length in bits otherwise.
        int stopLength = llrpBits.get(currentIndex + indexAdjust) ? ZebraTimelapseStop.length().intValue() : bitlen;
        zebraTimelapseStop = new ZebraTimelapseStop(llrpBits.subList(currentIndex + indexAdjust, stopLength));
        // Bits after the sub-parameter are not read.
        return;
      }
      LOGGER.debug("Optional parameter ZebraTimelapseStop is not present");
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

    // Leaving zebraTimelapseStop null encodes only the header.
    if (zebraTimelapseStop != null)
    {
      LOGGER.debug("zebraTimelapseStop is selected");
      resultBits.append(zebraTimelapseStop.encodeBinary());
    }

    return resultBits;
  }

  @Override
  public String getName()
  {
    String name = "$parameter.Name";
    return name;
  }

  public ZebraTimelapseStop getZebraTimelapseStop()
  {
    return zebraTimelapseStop;
  }

  public void setZebraTimelapseStop(ZebraTimelapseStop value)
  {
    zebraTimelapseStop = value;
  }

  /**
   * Constructor sets fields according to the given bits
   *
   * @param list bits of the parameter
   */
  public ZebraROSpecStopTrigger(LLRPBitList list)
  {
    decodeBinary(list);
  }

  /**
   * Converts a generic Custom by round-tripping it through its encoded bits.
   */
  public ZebraROSpecStopTrigger(Custom param)
  {
    decodeBinary(param.encodeBinary());
  }
} /* end ZebraROSpecStopTrigger */
