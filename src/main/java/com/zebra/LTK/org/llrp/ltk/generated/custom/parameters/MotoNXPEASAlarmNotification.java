/*
 * Converts a vendor-specific LLRP custom notification between bits and fields: a fixed alarm code
 * followed by an optional nested AntennaID parameter. Decoding reads the vendor identifier,
 * subtype and alarm code at a running bit offset. It then checks whether bits remain and whether
 * they begin a TV or TLV parameter whose type matches AntennaID. Encoding writes the fixed fields,
 * and it writes the antenna parameter only when one is set, so a notification decoded without an
 * antenna re-encodes without one.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.parameters.AntennaID;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPNumberType;
import com.zebra.LTK.org.llrp.ltk.types.SignedShort;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedLong;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

public class MotoNXPEASAlarmNotification extends Custom {

   private static final Logger LOGGER = 
      new Logger(MotoNXPEASAlarmNotification .class);

   /**
    * Equals the subtype preset in the no-argument constructor; decoding overwrites it from the
    * frame.
    */
   public static final int PARAMETER_SUBTYPE = 464;


   protected UnsignedLong eASAlarmCode;
   /**
    * Optional: it stays null unless a matching nested parameter is decoded or the setter is
    * called.
    */
   private AntennaID antennaID;

   public MotoNXPEASAlarmNotification() {
    	 super();
   
    	vendorIdentifier = new UnsignedInteger(161);
    	// Preset so a new notification encodes with this vendor identifier and subtype.
    	parameterSubtype = new UnsignedInteger(464);
   
   }
   
   public static Integer length() {
   	    return 0;
   }

   /**
    * assumes the full frame is in the list
    */
   public void decodeBinarySpecific(LLRPBitList list) {
      
         int offset;
         
         // The list begins at the vendor identifier, so reading starts at offset zero.
         vendorIdentifier = new UnsignedInteger( FieldDecoder.decode(list, Integer.valueOf(0))) ;
         offset = 0 + UnsignedInteger.length() ;
         
         parameterSubtype = new UnsignedInteger( FieldDecoder.decode(list, Integer.valueOf(offset))) ;
         offset = offset + UnsignedInteger.length() ;
         
         eASAlarmCode = new UnsignedLong(list.subList(
            Integer.valueOf(offset),
            Integer.valueOf( 
               UnsignedLong.length())));
         offset = offset + UnsignedLong.length() ;
         
         // Bits left after the alarm code are treated as one possible nested parameter; when the
         // list ends at the alarm code, antennaID is left unchanged.
         if( offset<list.length() ) {

               // Possible Parameter
               LLRPNumberType pType;
               // Stays 0 for the TV case, where the length comes from AntennaID.length() instead.
               int antennaLength = 0;

               // A set first bit marks a TV parameter whose type is the next 7 bits; a clear bit
               // marks a TLV parameter whose 10-bit type follows 6 reserved bits.
               if( list.get(offset) ) {
                     // TV Parameter
                     pType = new SignedShort(list.subList(
                         Integer.valueOf( offset + 1),
                         Integer.valueOf( 1+ 6)));

               } else {
                     // TLV Parameter
                     

                     pType = new SignedShort(list.subList(
                         Integer.valueOf( offset + 6),
                         Integer.valueOf( 6+ 4)));

                     // The TLV length field at offset + 16 counts bytes, so it is multiplied by 8
                     // to get bits; for example, a length of 8 gives 64 bits.
                     antennaLength = (new UnsignedShort( com.zebra.LTK.org.llrp.ltk.generated.custom.messages.FieldDecoder.decode(list, Integer.valueOf(offset + 16))).toShort() ) * 8;
               }

               // any other parameter type is ignored
               if( pType.equals(AntennaID.TYPENUM) ) {
                     int tempLen;
                     // The first bit is tested again to choose the length: the fixed
                     // AntennaID.length() for TV, or the decoded byte length for TLV.
                     if( list.get(offset) ) {
                        tempLen = AntennaID.length();
                     } else {
                         tempLen = antennaLength;
                     }

                     // The slice starts at offset and so includes the parameter header, which
                     // AntennaID parses along with the body.
                     antennaID = new AntennaID(list.subList(
                        Integer.valueOf(offset),
                        Integer.valueOf(  tempLen)));
               }
          }
   }

   /**
    * assumes the full frame is in the list
    */
   public LLRPBitList encodeBinarySpecific() {
      // Fixed fields are appended in decode order with a null-field log, and antennaID is appended
      // only when it is non-null.
      LLRPBitList resultBits = new LLRPBitList();

      
    
         if( vendorIdentifier== null){
            LOGGER.log(" vendorIdentifier not set");
         } //if
         resultBits.append(vendorIdentifier.encodeBinary());
    
         if( parameterSubtype== null){
            LOGGER.log(" parameterSubtype not set");
         } //if
         resultBits.append(parameterSubtype.encodeBinary());
    
         if( eASAlarmCode== null){
            LOGGER.log(" eASAlarmCode not set");
         } //if
         resultBits.append(eASAlarmCode.encodeBinary());
    
         if( antennaID!= null) {
             resultBits.append(antennaID.encodeBinary());
         } //if
      return resultBits;
   }

   public AntennaID getAntennaID() {
      return this.antennaID;
   } // end of getAntennaID


   public UnsignedLong getEASAlarmCode() {
      return this.eASAlarmCode;
   } // end of getEASAlarmCode


   public String getName() {
      return  "$parameter.Name";
   }



   public void setAntennaID( AntennaID antennaID ) {
         this.antennaID = antennaID;
   } // end of setAntennaID
   
   public void setEASAlarmCode( UnsignedLong eASAlarmCode ) {
         this.eASAlarmCode = eASAlarmCode;
   } // end of setEASAlarmCode




   /**
    * Decodes the fields, and any antenna parameter, through the inherited decodeBinary.
    */
   public MotoNXPEASAlarmNotification(LLRPBitList list) {
      this.decodeBinary(list);
   } //end of constructor

   /**
    * Encodes customObj and decodes those bits to turn a generic Custom into this notification
    * type.
    */
   public MotoNXPEASAlarmNotification(Custom customObj) {
      this.decodeBinary(customObj.encodeBinary());
   } //end of constructor
}
