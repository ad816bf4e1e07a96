/*
 * Builds and parses a vendor-specific LLRP custom parameter that sets a one-bit EAS state on a
 * tag, along with an OpSpec ID and an access password. The no-argument constructor presets the
 * vendor identifier and subtype; the other two fill the fields by decoding a bit list or another
 * Custom's encoding. Decoding reads the fields at a running bit offset, and encoding appends them
 * in the same order, followed by seven reserved bits.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.Bit;
import com.zebra.LTK.org.llrp.ltk.types.BitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

public class MotoNXPChangeEAS extends Custom {

   private static final Logger LOGGER = 
      new Logger(MotoNXPChangeEAS .class);

   /**
    * Equals the subtype preset in the no-argument constructor; decoding takes the subtype from the
    * frame instead.
    */
   public static final int PARAMETER_SUBTYPE = 455;

   /**
    * Seven padding bits written after the one-bit EAS state, so the two together fill 1 + 7 = 8
    * bits.
    */
   private BitList reserved0 = new BitList(7);

   protected UnsignedShort opSpecID;
   protected UnsignedInteger accessPassword;
   protected Bit eASState;

   public MotoNXPChangeEAS() {
    	 super();
   
    	// Preset so a new object encodes with this vendor identifier and subtype.
    	vendorIdentifier = new UnsignedInteger(161);
    	parameterSubtype = new UnsignedInteger(455);
   
   }
   
   public static Integer length() {
   	    return 0;
   }

   /**
    * assumes the full frame is in the list
    */
   public void decodeBinarySpecific(LLRPBitList list) {
      
         int offset;
         
         // The list begins at the vendor identifier; each later offset adds the width of the field
         // before it.
         vendorIdentifier = new UnsignedInteger( FieldDecoder.decode(list, Integer.valueOf(0))) ;
         offset = 0 + UnsignedInteger.length() ;
         
         parameterSubtype = new UnsignedInteger( FieldDecoder.decode(list, Integer.valueOf(offset))) ;
         offset = offset + UnsignedInteger.length() ;
         
         opSpecID = new UnsignedShort( com.zebra.LTK.org.llrp.ltk.generated.custom.messages.FieldDecoder.decode(list, Integer.valueOf(offset))) ;
         offset = offset + UnsignedShort.length() ;
         
         accessPassword = new UnsignedInteger( FieldDecoder.decode(list, Integer.valueOf(offset))) ;
         offset = offset + UnsignedInteger.length() ;
         
         // The EAS state is the last field read; offset is not advanced afterwards, and the
         // trailing reserved bits are not read.
         eASState = new Bit( com.zebra.LTK.org.llrp.ltk.generated.custom.messages.BitDecoder.decode(list, Integer.valueOf(offset))) ;
         
   }

   /**
    * assumes the full frame is in the list
    */
   public LLRPBitList encodeBinarySpecific() {
      // Appends fields in the order they are decoded, logging the name of any null field before
      // its append.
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
    
         if( eASState== null){
            LOGGER.log(" eASState not set");
         } //if
         resultBits.append(eASState.encodeBinary());
    
         // The reserved bits follow the EAS state so the encoded form matches the layout the
         // decoder walks; reserved0 needs no null check because it is created at declaration.
         resultBits.append(reserved0.encodeBinary());

      return resultBits;
   }

   public UnsignedInteger getAccessPassword() {
      return this.accessPassword;
   } // end of getAccessPassword


   public Bit getEASState() {
      return this.eASState;
   } // end of getEASState


   public String getName() {
      return  "$parameter.Name";
   }

   public UnsignedShort getOpSpecID() {
      return this.opSpecID;
   } // end of getOpSpecID



   public void setAccessPassword( UnsignedInteger accessPassword ) {
         this.accessPassword = accessPassword;
   } // end of setAccessPassword
   
   public void setEASState( Bit eASState ) {
         this.eASState = eASState;
   } // end of setEASState
   
   public void setOpSpecID( UnsignedShort opSpecID ) {
         this.opSpecID = opSpecID;
   } // end of setOpSpecID




   /**
    * Decodes all fields from list through the inherited decodeBinary.
    */
   public MotoNXPChangeEAS(LLRPBitList list) {
      this.decodeBinary(list);
   } //end of constructor

   /**
    * Turns a generic Custom into this type by encoding it and decoding the bits.
    */
   public MotoNXPChangeEAS(Custom customObj) {
      this.decodeBinary(customObj.encodeBinary());
   } //end of constructor
}
