/*
 * Converts a vendor-specific LLRP custom parameter that reports the result of a configuration-word
 * change between bits and typed fields: a result code, an OpSpec ID and a count-prefixed array of
 * 16-bit words. The no-argument constructor presets the vendor identifier and subtype; the other
 * constructors decode every field from a bit list or from another Custom's encoding.
 * decodeBinarySpecific reads the fields in wire order with a running bit offset, and
 * encodeBinarySpecific appends them in that same order, so the two methods must be kept in step.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.custom.enumerations.MotoOpSpecResultType;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShortArray;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShortArray_HEX;

public class MotoNXPChangeConfigOpSpecResult extends Custom {

   private static final Logger LOGGER = 
      new Logger(MotoNXPChangeConfigOpSpecResult .class);

   /**
    * Same value as the subtype set in the no-argument constructor; decoding overwrites
    * parameterSubtype from the frame.
    */
   public static final int PARAMETER_SUBTYPE = 486;


   protected UnsignedShort opSpecID;
   protected MotoOpSpecResultType result;
   protected UnsignedShortArray_HEX nXPChangeConfigWord;

   public MotoNXPChangeConfigOpSpecResult() {
    	 super();
   
    	// Preset so that encoding a new object carries this vendor identifier and subtype.
    	vendorIdentifier = new UnsignedInteger(161);
    	parameterSubtype = new UnsignedInteger(486);
   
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
         
         // The list starts at the vendor identifier, so the first read is at offset zero and each
         // offset adds the width of the previous field.
         vendorIdentifier = new UnsignedInteger( FieldDecoder.decode(list, Integer.valueOf(0))) ;
         offset = 0 + UnsignedInteger.length() ;
         
         parameterSubtype = new UnsignedInteger( FieldDecoder.decode(list, Integer.valueOf(offset))) ;
         offset = offset + UnsignedInteger.length() ;
         
         // The result precedes the OpSpec ID on the wire, reversing the declaration order; the
         // encoder follows the wire order.
         result = new MotoOpSpecResultType(list.subList(
            Integer.valueOf(offset),
            Integer.valueOf( 
               MotoOpSpecResultType.length())));
         offset = offset + MotoOpSpecResultType.length() ;
         
         opSpecID = new UnsignedShort( com.zebra.LTK.org.llrp.ltk.generated.custom.messages.FieldDecoder.decode(list, Integer.valueOf(offset))) ;
         offset = offset + UnsignedShort.length() ;
         
         // The config word starts with a 16-bit count of the words that follow.
         tempLength = (new UnsignedShort( com.zebra.LTK.org.llrp.ltk.generated.custom.messages.FieldDecoder.decode(list, Integer.valueOf(offset))).toShort() * UnsignedShort.length()) + UnsignedShort.length();
         // Example: a count of 1 gives tempLength = 1 * 16 + 16 = 32 bits, so the slice starts at
         // the count and holds it plus one word.
         nXPChangeConfigWord= new UnsignedShortArray_HEX( list.subList(
            Integer.valueOf( offset),
            Integer.valueOf( 
            ( tempLength))));
         
   }

   /**
    * assumes the full frame is in the list
    */
   public LLRPBitList encodeBinarySpecific() {
      // Appends each field in decode order, logging the name of any null field before appending
      // it.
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
    
         if( nXPChangeConfigWord== null){
            LOGGER.log(" nXPChangeConfigWord not set");
         } //if
         // The word count is not written separately, so it must come from the array's own encoding
         // for the decoder to find it.
         resultBits.append(nXPChangeConfigWord.encodeBinary());

      return resultBits;
   }

   public UnsignedShortArray_HEX getNXPChangeConfigWord() {
      return this.nXPChangeConfigWord;
   } // end of getNXPChangeConfigWord


   public String getName() {
      return  "$parameter.Name";
   }

   public UnsignedShort getOpSpecID() {
      return this.opSpecID;
   } // end of getOpSpecID


   public MotoOpSpecResultType getResult() {
      return this.result;
   } // end of getResult



   public void setNXPChangeConfigWord( UnsignedShortArray_HEX nXPChangeConfigWord ) {
         this.nXPChangeConfigWord = nXPChangeConfigWord;
   } // end of setNXPChangeConfigWord
   
   public void setOpSpecID( UnsignedShort opSpecID ) {
         this.opSpecID = opSpecID;
   } // end of setOpSpecID
   
   public void setResult( MotoOpSpecResultType result ) {
         this.result = result;
   } // end of setResult




   /**
    * Decodes every field from list through the inherited decodeBinary.
    */
   public MotoNXPChangeConfigOpSpecResult(LLRPBitList list) {
      this.decodeBinary(list);
   } //end of constructor

   /**
    * Encodes customObj and decodes those bits, so a generic Custom becomes this type with freshly
    * built fields.
    */
   public MotoNXPChangeConfigOpSpecResult(Custom customObj) {
      this.decodeBinary(customObj.encodeBinary());
   } //end of constructor
}
