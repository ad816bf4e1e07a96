/*
 * Builds and parses a vendor-specific LLRP custom parameter that carries an OpSpec ID, an access
 * password and a count-prefixed array of 16-bit configuration words. The constructors either
 * preset the vendor identifier and subtype or decode all fields from a bit list or another
 * Custom's encoding. Decoding keeps a running bit offset: vendor identifier, subtype, OpSpec ID,
 * password, eight reserved bits, then the word array with its count. Encoding appends the fields
 * in that same order, including the reserved bits, so both methods must stay in step.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.BitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShortArray;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShortArray_HEX;

public class MotoNXPChangeConfig extends Custom {

   private static final Logger LOGGER = 
      new Logger(MotoNXPChangeConfig .class);

   /**
    * Matches the subtype written by the no-argument constructor; a decoded frame's own subtype
    * replaces it.
    */
   public static final int PARAMETER_SUBTYPE = 485;

   /**
    * Eight padding bits that sit between the access password and the word array; decoding only
    * steps over them, and encoding writes this list as it is.
    */
   private BitList reserved0 = new BitList(8);

   protected UnsignedShort opSpecID;
   protected UnsignedInteger accessPassword;
   protected UnsignedShortArray_HEX nXPChangeConfigWord;

   public MotoNXPChangeConfig() {
    	 super();
   
    	// Preset so a new object encodes with this vendor identifier and subtype even if the
    	// caller never sets them.
    	vendorIdentifier = new UnsignedInteger(161);
    	parameterSubtype = new UnsignedInteger(485);
   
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
         
         // The list begins at the vendor identifier, so reading starts at offset zero and each
         // step adds the width of the field just read.
         vendorIdentifier = new UnsignedInteger( FieldDecoder.decode(list, Integer.valueOf(0))) ;
         offset = 0 + UnsignedInteger.length() ;
         
         parameterSubtype = new UnsignedInteger( FieldDecoder.decode(list, Integer.valueOf(offset))) ;
         offset = offset + UnsignedInteger.length() ;
         
         opSpecID = new UnsignedShort( com.zebra.LTK.org.llrp.ltk.generated.custom.messages.FieldDecoder.decode(list, Integer.valueOf(offset))) ;
         offset = offset + UnsignedShort.length() ;
         
         accessPassword = new UnsignedInteger( FieldDecoder.decode(list, Integer.valueOf(offset))) ;
         offset = offset + UnsignedInteger.length() ;
         
         // skip the reserved bits
         offset = offset + reserved0.length();

         // The first 16 bits hold the word count; the sublist covers the count and its words.
         tempLength = new UnsignedShort( list.subList( Integer.valueOf( offset), UnsignedShort.length())).toInteger()
            * UnsignedShort.length() + UnsignedShort.length();
         // Example: a stored count of 2 gives tempLength = 2 * 16 + 16 = 48 bits, covering the
         // count and both words; a count of 0 gives a 16-bit slice holding only the count.
         nXPChangeConfigWord= new UnsignedShortArray_HEX( list.subList(
            Integer.valueOf( offset),
            Integer.valueOf( 
            ( tempLength))));
         
   }

   /**
    * assumes the full frame is in the list
    */
   public LLRPBitList encodeBinarySpecific() {
      // Appends fields in the order decodeBinarySpecific reads them, logging the name of any null
      // field before its append.
      LLRPBitList resultBits = new LLRPBitList();

      
    
         if( vendorIdentifier== null){
            LOGGER.log(" vendorIdentifier not set");
         } //if
         resultBits.append(vendorIdentifier.encodeBinary());
    
         if( parameterSubtype== null){
            LOGGER.log(" parameterSubtype not set");
         } //if
         resultBits.append(parameterSubtype.encodeBinary());
    
         if( opSpecID== null){
            LOGGER.log(" opSpecID not set");
         } //if
         resultBits.append(opSpecID.encodeBinary());
    
         if( accessPassword== null){
            LOGGER.log(" accessPassword not set");
         } //if
         resultBits.append(accessPassword.encodeBinary());
    
         // reserved0 needs no null check because it is created at declaration.
         resultBits.append(reserved0.encodeBinary());
    
         if( nXPChangeConfigWord== null){
            LOGGER.log(" nXPChangeConfigWord not set");
         } //if
         // No separate count is written, so the word count must come from the array's own encoding
         // to match the decoder.
         resultBits.append(nXPChangeConfigWord.encodeBinary());

      return resultBits;
   }

   public UnsignedInteger getAccessPassword() {
      return this.accessPassword;
   } // end of getAccessPassword


   public UnsignedShortArray_HEX getNXPChangeConfigWord() {
      return this.nXPChangeConfigWord;
   } // end of getNXPChangeConfigWord


   public String getName() {
      return  "$parameter.Name";
   }

   public UnsignedShort getOpSpecID() {
      return this.opSpecID;
   } // end of getOpSpecID



   public void setAccessPassword( UnsignedInteger accessPassword ) {
         this.accessPassword = accessPassword;
   } // end of setAccessPassword
   
   public void setNXPChangeConfigWord( UnsignedShortArray_HEX nXPChangeConfigWord ) {
         this.nXPChangeConfigWord = nXPChangeConfigWord;
   } // end of setNXPChangeConfigWord
   
   public void setOpSpecID( UnsignedShort opSpecID ) {
         this.opSpecID = opSpecID;
   } // end of setOpSpecID




   /**
    * Fills all fields through the inherited decodeBinary.
    */
   public MotoNXPChangeConfig(LLRPBitList list) {
      this.decodeBinary(list);
   } //end of constructor

   /**
    * Re-encodes customObj and decodes the result, turning a generic Custom into this type with
    * fields rebuilt from bits.
    */
   public MotoNXPChangeConfig(Custom customObj) {
      this.decodeBinary(customObj.encodeBinary());
   } //end of constructor
}
