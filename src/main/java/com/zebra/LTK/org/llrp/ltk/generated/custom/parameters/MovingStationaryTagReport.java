/*
 * Holds a custom parameter with a moving-tag report selector and a stray-tag moderated timeout,
 * and converts it to and from an LLRP bit list. Decoding reads the vendor identifier, the subtype,
 * the selector slice and the timeout at consecutive offsets. Encoding appends them in that same
 * order, so the two methods must change together.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations.TagEventSelectorReportMovingTag;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

public class MovingStationaryTagReport extends Custom
{

  /**
   * Preset into parameterSubtype by the no-argument constructor; decoding takes the subtype from
   * the bits without checking it.
   */
  public static final int PARAMETER_SUBTYPE = 0x7e;
  private static final Logger LOGGER = new Logger(MovingStationaryTagReport.class);
  /*
   * declarations
   */
  protected TagEventSelectorReportMovingTag reportMovingTag;
  protected UnsignedShort strayTagModeratedTimeout;

  /*
   * class constructor
   */
  public MovingStationaryTagReport()
  {
    super();
    // Header fields are preset here; the decode path overwrites both from the bits.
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

    // The selector occupies a fixed TagEventSelectorReportMovingTag.length() bits, so its slice
    // needs no count or length prefix.
    reportMovingTag = new TagEventSelectorReportMovingTag(llrpBits.subList(currentIndex + indexAdjust, TagEventSelectorReportMovingTag.length()));
    indexAdjust += TagEventSelectorReportMovingTag.length();
    // The timeout follows right after the selector, so its offset depends on that fixed length.
    strayTagModeratedTimeout = new UnsignedShort(com.zebra.LTK.org.llrp.ltk.generated.custom.messages.FieldReader.readField(llrpBits,
                                                                                                     currentIndex + indexAdjust));
    // The final offset is not used after this point; any bits past the timeout are ignored.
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

    if (reportMovingTag == null)
    {
      LOGGER.warn(" reportMovingTag not set");
    }

    // Fields are appended in decode order, selector before timeout.
    resultBits.append(reportMovingTag.encodeBinary());

    if (strayTagModeratedTimeout == null)
    {
      LOGGER.warn(" strayTagModeratedTimeout not set");
    }

    resultBits.append(strayTagModeratedTimeout.encodeBinary());

    return resultBits;
  }

  @Override
  public String getName()
  {
    String name = "$parameter.Name";
    return name;
  }

  public TagEventSelectorReportMovingTag getReportMovingTag()
  {
    return reportMovingTag;
  }

  public UnsignedShort getStrayTagModeratedTimeout()
  {
    return strayTagModeratedTimeout;
  }

  public void setReportMovingTag(TagEventSelectorReportMovingTag value)
  {
    reportMovingTag = value;
  }

  /**
   * Takes the value as given, with no range check.
   */
  public void setStrayTagModeratedTimeout(UnsignedShort value)
  {
    strayTagModeratedTimeout = value;
  }

  /**
   * Constructor sets fields according to the given bits
   *
   * @param list bits of the parameter
   */
  public MovingStationaryTagReport(LLRPBitList list)
  {
    decodeBinary(list);
  }

  /**
   * Turns a generic Custom into this type by round-tripping it through its encoded bits.
   */
  public MovingStationaryTagReport(Custom param)
  {
    decodeBinary(param.encodeBinary());
  }
} /* end MovingStationaryTagReport */
