package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShortArray;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShortArray_HEX;

/**
 * Custom parameter holding a single hex-displayed array of unsigned shorts, after the vendor
 * identifier and subtype.
 */
public class QTData extends Custom
{

  public static final int PARAMETER_SUBTYPE = 0x1e8;
  private static final Logger LOGGER = new Logger(QTData.class);
  /*
   * declarations
   */
  protected UnsignedShortArray_HEX qT_Control;

  /*
   * class constructor
   */
  public QTData()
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
    int currentIndex = 0;
    int indexAdjust = 0;
    // VendorIdentifier
    vendorIdentifier = new UnsignedInteger(FieldReader.readField(llrpBits, currentIndex));
    indexAdjust = UnsignedInteger.length();

    // ParameterID
    parameterSubtype = new UnsignedInteger(FieldReader.readField(llrpBits, currentIndex + indexAdjust));
    indexAdjust += UnsignedInteger.length();

    // The slice length is taken from the leading count in the bits: the count field plus
    // that many unsigned shorts.
    int fieldCount = new UnsignedShort(llrpBits.subList(currentIndex + indexAdjust, UnsignedShort.length())).toShort() & 0xFFFF;
    int tempLength = (UnsignedShort.length() * fieldCount) + UnsignedShort.length();
    qT_Control = new UnsignedShortArray_HEX(llrpBits.subList(currentIndex + indexAdjust, tempLength));
    indexAdjust += tempLength;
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

    if (qT_Control == null)
    {
      LOGGER.warn(" qT_Control not set");
    }

    // Encoding must produce the same layout that decodeBinarySpecific slices, or a decoded copy
    // will differ.
    resultBits.append(qT_Control.encodeBinary());

    return resultBits;
  }

  @Override
  public String getName()
  {
    String name = "$parameter.Name";
    return name;
  }

  public UnsignedShortArray_HEX getQT_Control()
  {
    return qT_Control;
  }

  public void setQT_Control(UnsignedShortArray_HEX value)
  {
    qT_Control = value;
  }

  /**
   * Constructor sets fields according to the given bits
   *
   * @param list bits of the parameter
   */
  public QTData(LLRPBitList list)
  {
    decodeBinary(list);
  }

  public QTData(Custom param)
  {
    decodeBinary(param.encodeBinary());
  }
} /* end QTData */
