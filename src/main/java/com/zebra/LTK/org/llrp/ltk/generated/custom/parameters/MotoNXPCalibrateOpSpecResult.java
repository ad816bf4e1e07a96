/*
 * Converts a vendor-specific LLRP custom parameter that reports the outcome of a calibrate
 * operation between its bit form and typed fields. The constructors either preset the vendor
 * identifier and subtype or fill every field by decoding a bit list or another Custom's encoding.
 * decodeBinarySpecific walks the list with a running bit offset in a fixed order: vendor
 * identifier, subtype, result, OpSpec ID, then a count-prefixed word array. encodeBinarySpecific
 * appends the same fields in that same order, so a change to one method must be matched in the
 * other.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations.MotoNXPOpSpecResultType;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShortArray;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShortArray_HEX;

public class MotoNXPCalibrateOpSpecResult extends Custom {

   private static final Logger LOGGER = 
      new Logger(MotoNXPCalibrateOpSpecResult .class);

   /**
    * Equals the subtype preset by the no-argument constructor; decoding replaces parameterSubtype
    * with whatever value the frame carries.
    */
   public static final int PARAMETER_SUBTYPE = 462;


   protected UnsignedShort opSpecID;
   protected MotoNXPOpSpecResultType result;
   protected UnsignedShortArray_HEX readData;

   public MotoNXPCalibrateOpSpecResult() {
    	 super();
   
    	// Preset so that a newly built object encodes with this vendor identifier and subtype
    	// without the caller having to set them.
    	vendorIdentifier = new UnsignedInteger(161);
    	parameterSubtype = new UnsignedInteger(462);
   
   }
   
   public static Integer length() {
   	    return 0;
   }

   /**
    * assumes the full frame is in the list
    */
   public void decodeBinarySpecific(LLRPBitList list) {
      
         int offset;
         int tempLength;
         
         // The list handed in begins at the vendor identifier, so the first field is read at
         // offset zero and each later offset adds the width of the field before it.
         vendorIdentifier = new UnsignedInteger( FieldDecoder.decode(list, Integer.valueOf(0))) ;
         offset = 0 + UnsignedInteger.length() ;
         
         parameterSubtype = new UnsignedInteger( FieldDecoder.decode(list, Integer.valueOf(offset))) ;
         offset = offset + UnsignedInteger.length() ;
         
         // On the wire the result comes before the OpSpec ID, which is the reverse of the field
         // declaration order; the encoder uses the same order.
         result = new MotoNXPOpSpecResultType(list.subList(
            Integer.valueOf(offset),
            Integer.valueOf( 
               MotoNXPOpSpecResultType.length())));
         offset = offset + MotoNXPOpSpecResultType.length() ;
         
         opSpecID = new UnsignedShort( com.zebra.LTK.org.llrp.ltk.generated.custom.messages.FieldDecoder.decode(list, Integer.valueOf(offset))) ;
         offset = offset + UnsignedShort.length() ;
         
         // ---------- count Field initialization
         UnsignedShort   readDataCount =new UnsignedShort( com.zebra.LTK.org.llrp.ltk.generated.custom.messages.FieldDecoder.decode(list, Integer.valueOf(offset))) ;
         short tempCount = readDataCount.toShort();
         //-----------------------------------------------------

         // the array is decoded together with its count prefix
         tempLength = (UnsignedShortArray.length() * tempCount);
         // Example: a count of 3 gives a slice of UnsignedShort.length() plus three times
         // UnsignedShortArray.length() bits, starting at the count itself.
         readData= new UnsignedShortArray_HEX( list.subList(
            Integer.valueOf( offset),
            Integer.valueOf( UnsignedShort.length() + 
            ( tempLength))));
         
   }

   /**
    * assumes the full frame is in the list
    */
   public LLRPBitList encodeBinarySpecific() {
      // Fields are appended in decode order, and the name of any null field is logged before its
      // append.
      LLRPBitList resultBits = new LLRPBitList();

      
    
         if( vendorIdentifier== null){
            LOGGER.log(" vendorIdentifier not set");
         } //if
         resultBits.append(vendorIdentifier.encodeBinary());
    
         if( parameterSubtype== null){
            LOGGER.log(" parameterSubtype not set");
         } //if
         resultBits.append(parameterSubtype.encodeBinary());
    
         if( result== null){
            LOGGER.log(" result not set");
         } //if
         resultBits.append(result.encodeBinary());
    
         if( opSpecID== null){
            LOGGER.log(" opSpecID not set");
         } //if
         resultBits.append(opSpecID.encodeBinary());
    
         if( readData== null){
            LOGGER.log(" readData not set");
         } //if
         // No separate count is appended here, so the count that decodeBinarySpecific expects must
         // come from readData's own encoding.
         resultBits.append(readData.encodeBinary());

      return resultBits;
   }

   public String getName() {
      return  "$parameter.Name";
   }

   public UnsignedShort getOpSpecID() {
      return this.opSpecID;
   } // end of getOpSpecID


   public UnsignedShortArray_HEX getReadData() {
      return this.readData;
   } // end of getReadData


   public MotoNXPOpSpecResultType getResult() {
      return this.result;
   } // end of getResult



   public void setOpSpecID( UnsignedShort opSpecID ) {
         this.opSpecID = opSpecID;
   } // end of setOpSpecID
   
   public void setReadData( UnsignedShortArray_HEX readData ) {
         this.readData = readData;
   } // end of setReadData
   
   public void setResult( MotoNXPOpSpecResultType result ) {
         this.result = result;
   } // end of setResult




   /**
    * Fills every field by passing list to the inherited decodeBinary.
    */
   public MotoNXPCalibrateOpSpecResult(LLRPBitList list) {
      this.decodeBinary(list);
   } //end of constructor

   /**
    * Converts a generic Custom into this type by encoding it and decoding those bits, so the
    * fields are rebuilt from the bits rather than taken from customObj.
    */
   public MotoNXPCalibrateOpSpecResult(Custom customObj) {
      this.decodeBinary(customObj.encodeBinary());
   } //end of constructor
}
