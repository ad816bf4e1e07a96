/*
 * Converts a vendor-specific LLRP custom parameter that reports the outcome of an EAS change,
 * holding a result code and an OpSpec ID. The no-argument constructor presets the vendor
 * identifier and subtype, and the other constructors decode the fields. decodeBinarySpecific and
 * encodeBinarySpecific use the same field order: vendor identifier, subtype, result, OpSpec ID.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations.MotoNXPOpSpecResultType;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

public class MotoNXPChangeEASOpSpecResult extends Custom {

   private static final Logger LOGGER = 
      new Logger(MotoNXPChangeEASOpSpecResult .class);

   /**
    * Matches the subtype preset by the no-argument constructor; decoding replaces it with the
    * frame's value.
    */
   public static final int PARAMETER_SUBTYPE = 456;


   protected UnsignedShort opSpecID;
   protected MotoNXPOpSpecResultType result;

   public MotoNXPChangeEASOpSpecResult() {
    	 super();
   
    	// Preset so a new object encodes with this vendor identifier and subtype.
    	vendorIdentifier = new UnsignedInteger(161);
    	parameterSubtype = new UnsignedInteger(456);
   
   }
   
   public static Integer length() {
   	    return 0;
   }

   /**
    * assumes the full frame is in the list
    */
   public void decodeBinarySpecific(LLRPBitList list) {
      
         int offset;
         
         // Reading starts at offset zero because the list begins at the vendor identifier.
         vendorIdentifier = new UnsignedInteger( FieldDecoder.decode(list, Integer.valueOf(0))) ;
         offset = 0 + UnsignedInteger.length() ;
         
         parameterSubtype = new UnsignedInteger( FieldDecoder.decode(list, Integer.valueOf(offset))) ;
         offset = offset + UnsignedInteger.length() ;
         
         // The result is read before the OpSpec ID, which is the wire order the encoder also
         // follows.
         result = new MotoNXPOpSpecResultType(list.subList(
            Integer.valueOf(offset),
            Integer.valueOf( 
               MotoNXPOpSpecResultType.length())));
         offset = offset + MotoNXPOpSpecResultType.length() ;
         
         // The OpSpec ID is the last field, so offset is not advanced after it.
         opSpecID = new UnsignedShort( com.zebra.LTK.org.llrp.ltk.generated.custom.messages.FieldDecoder.decode(list, Integer.valueOf(offset))) ;
         
   }

   /**
    * assumes the full frame is in the list
    */
   public LLRPBitList encodeBinarySpecific() {
      // Appends fields in decode order, logging the name of any null field before its append.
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

      return resultBits;
   }

   public String getName() {
      return  "$parameter.Name";
   }

   public UnsignedShort getOpSpecID() {
      return this.opSpecID;
   } // end of getOpSpecID


   public MotoNXPOpSpecResultType getResult() {
      return this.result;
   } // end of getResult



   public void setOpSpecID( UnsignedShort opSpecID ) {
         this.opSpecID = opSpecID;
   } // end of setOpSpecID
   
   public void setResult( MotoNXPOpSpecResultType result ) {
         this.result = result;
   } // end of setResult




   /**
    * Fills the fields through the inherited decodeBinary.
    */
   public MotoNXPChangeEASOpSpecResult(LLRPBitList list) {
      this.decodeBinary(list);
   } //end of constructor

   /**
    * Re-encodes customObj and decodes the bits to turn a generic Custom into this type.
    */
   public MotoNXPChangeEASOpSpecResult(Custom customObj) {
      this.decodeBinary(customObj.encodeBinary());
   } //end of constructor
}
