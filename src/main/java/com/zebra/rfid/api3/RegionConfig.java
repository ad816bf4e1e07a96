/*
 * Holds the static tables that turn a communication standard into a country row and then into a
 * regulatory entry, plus a per-instance list of selectable regions. A regulatory entry carries a
 * channel list, a timing tuple, two short values, a flag and link-profile data.
 * GetRegulatoryConfig walks the two static arrays in turn: it finds the first RegionConfiguration
 * row with the requested standard, takes that row's regulatory code, and returns the first
 * RegulatoryConfiguration entry with that code. The constructor builds NGERegionInfo in two
 * passes: it first adds one NGERegion per display name, then fills each region's StandardLists by
 * switching on its region code. The static arrays are shared by every caller and handed out by
 * reference, while each RegionConfig instance owns its own freshly built region list.
 */
package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.List;

/**
 * Behaviour is limited to one constructor and one static lookup; the two public static arrays are
 * the data. Nothing in this class writes to them after class initialisation, but they are declared
 * public and non-final, so any other code can replace or edit them.
 */
public class RegionConfig {

    /**
     * Each constructor call rebuilds this field with 81 NGERegion entries, kept in the order they
     * are added. Hong Kong, New Zealand and Vietnam each appear twice, once per A or B display
     * name, and MAX_REGION closes the list. The list is public and mutable, and the
     * standard-filling loop runs only once, inside the constructor, so a region added afterwards
     * gets no standards from this class.
     */
    public List<NGERegion> NGERegionInfo;
    /**
     * Entries are found by regulatory code and the first match is returned, so array order decides
     * which of two same-code entries is used. In every entry the byte argument equals the length
     * of the channel array after it, so the two must change together. Entry 0 (NO_REGULATORY_SET)
     * has null channels, timing and link profile, and GetRegulatoryConfig returns it for
     * CommStandard_Unspecified. Every ETSI-domain entry uses timing (-1, 4000, 2, 100), flag true
     * and link profile (13, -50331655L). Every FCC-domain entry except JAPAN_FCC_250MW uses timing
     * (400, 400, 0, 0).
     */
    public static REGULATORY_CONFIG_DATA[] RegulatoryConfiguration = {
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.NO_REGULATORY_SET,
                    "INVALID",
                    REG_REGION_DOMAIN.REG_REGION_NONE,
                    (byte)0,
                    null,
                    null,
                    (short)0,
                    (short)0,
                    false,
                    null) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.FCC_USA,
                    "FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)50,
                    new int[]{925700,918700,924700,927500, 919300,918100,924900,921700,
                            918500,922500,920900,924100,924300,921100,919500,927100,925900,921500,
                            926500,923700,922700,921300,920300,919700,920500,924500,919100,920100,
                            927700,918300,926900,923500,917900,922100,921900,923900,925300,925100,
                            922900,923300,919900,923100,918900,926700,920700,925500,927300,922300,
                            926300,926100},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte) 13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.ETSI_EU,
                    "ETSI",
                    REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD,
                    (byte)4,
                    new int[]{865700,866300,866900,867500},
                    new CHANNEL_TIMING((short)-1, (short)4000, (short)2, (short)100),
                    (short) 270, (short) 270,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -50331655L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.AUSTRALIA_FCC,
                    "AUSTRALIA FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)10,
                    new int[]{920250,920750,921250, 921750,922250,922750,923250,
                            923750,924250,924750},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte) 13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.BANGLADESH_FCC,
                    "BANGLADESH FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)4,
                    new int[]{925250,925750,926250,926750},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte) 13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.BRAZIL_FCC,
                    "BRAZIL FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)38,
                    new int[]{919200,922500,926400,923100,924000,927000,922200,917100,915900,
                            920700,926100,917400,921000,923400,918600,925200,921900,916200,916500,
                            920400,925500,921300,924600,920100,916800,918300,923700,926700,922800,
                            917700,919500,924900,919800,921600,918000,925800,918900,924300},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte) 13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.CHINA_FCC,
                    "CHINA FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)16,
                    new int[]{923375,923125,921375,922875,921875,922375,924125,922625,
                            921625,922125,923875,920875,924375,921125,923625,920625},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte) 13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.HONGKONG_FCC,
                    "HONGKONG FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)8,
                    new int[]{921250,921750,924250,923750,920750,922250,923250,922750},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte) 13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.HONGKONG_ETSI,
                    "HONGKONG_ETSI",
                    REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD,
                    (byte)4,
                    new int[]{865700,866300,866900,867500},
                    new CHANNEL_TIMING((short)-1, (short)4000, (short)2, (short)100),
                    (short) 270, (short) 270,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -50331655L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.INDIA_ETSI,
                    "INDIA ETSI",
                    REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD,
                    (byte)3,
                    new int[]{865700, 866300, 866900},
                    new CHANNEL_TIMING((short)-1, (short)4000, (short)2, (short)100),
                    (short) 270, (short) 270,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -50331655L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.INDONESIA_FCC,
                    "INDONESIA FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)4,
                    new int[]{923250,923750,924250,924750},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte) 13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.JAPAN_FCC_LBT,
                    "JAPAN FCC LBT",
                    REG_REGION_DOMAIN.REG_REGION_JAPAN,
                    (byte)6,
                    new int[]{916800,918000,919200,920400,920600,920800},
                    new CHANNEL_TIMING((short) 1050, (short) 1000, (short) 50, (short) 0),
                    (short) 270, (short) 270,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte) 9, 47283967489L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.INDONESIA_FCC,
                    "INDONESIA FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)4,
                    new int[]{923250,923750,924250,924750},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte) 13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.JAPAN_FCC_250MW,
                    "JAPAN 250mW FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)19,
                    new int[]{916800,918000,919200,920400,920600,920800,921000,921200,
                            921400,921600,921800,922000,922200,922400,922600,922800,923000,
                            923200,923400},
                    new CHANNEL_TIMING((short) 1050, (short) 1000, (short) 50, (short) 0),
                    (short) 240, (short) 240,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte)15, 4563960353L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.MALAYSIA_FCC,
                    "MALAYSIA FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)6,
                    new int[]{920250,921250,920750,921750,922250,919750},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte) 13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.NEWZEALAND_ETSI,
                    "NEW ZEALAND ETSI",
                    REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD,
                    (byte)4,
                    new int[]{865700,866300,866900,867500},
                    new CHANNEL_TIMING((short)-1, (short)4000, (short)2, (short)100),
                    (short) 270, (short) 270,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -50331655L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.NEWZEALAND_FCC,
                    "NEWZEALAND FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)12,
                    new int[]{921750,922250,922750,923250,923750,924250,924750,925250,925750,926250,926750,927250},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte) 13, -8388615L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.PERU_FCC,
                    "PERU FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)22,
                    new int[]{926750,926250,927250,920250,919250,918750,917750,925250,
                            921750,922250,917250,918250,924750,919750,916750,923750,925750,924250,
                            921250,920750,922750,923250},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte) 13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.PHILIPPINES_FCC,
                    "PHILIPPINES FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)3,
                    new int[]{918500,919000,919500},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte) 13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.RUSSIA_ETSI,
                    "RUSSIA ETSI",
                    REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD,
                    (byte)3,
                    new int[]{866300,866900,867500},
                    new CHANNEL_TIMING((short) -1, (short) 4000, (short) 2, (short) 100),
                    (short) 270, (short) 270,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte) 13, -50331655L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.SINGAPORE_FCC,
                    "SINGAPORE FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)8,
                    new int[]{921250,921750,924250,923750,920750,922250,923250,922750},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte) 13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.RUSSIA_ETSI_800M_900M_3_CHANNEL,
                    "RUSSIA ETSI",
                    REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD,
                    (byte)6,
                    new int[]{866300,866900,867500,916300,917500,918700},
                    new CHANNEL_TIMING((short)-1, (short)4000, (short)2, (short)100),
                    (short) 270, (short) 270,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -50331655L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.SOUTHKOREA_FCC,
                    "SOUTHKOREA FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)6,
                    new int[]{917300,917900,918500,919100,919700,920300},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.ETSI_EU_800M_900M_2_CHANNEL,
                    "EU Plus 900M 2 Channels",
                    REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD,
                    (byte)6,
                    new int[]{865700, 866300, 866900, 867500, 916300, 917500},
                    new CHANNEL_TIMING((short)-1, (short)4000, (short)2, (short)100),
                    (short) 270, (short) 270,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -50331655L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.ETSI_EU_800M_900M_3_CHANNEL,
                    "EU Plus 900M 3 Channels",
                    REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD,
                    (byte)7,
                    new int[]{865700, 866300, 866900, 867500, 916300, 917500, 918700},
                    new CHANNEL_TIMING((short)-1, (short)4000, (short)2, (short)100),
                    (short) 270, (short) 270,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -50331655L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.SRILANKA_FCC,
                    "SRILANKA FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)6,
                    new int[]{921250,921750,920750,922250,923250,922750},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.TAIWAN_FCC,
                    "TAIWAN FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)16,
                    new int[]{920250,922250,924250,926250,920750,922750,924750,926750,
                            921250,923250,925250,927250,921750,923750,925750,927750},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 200, (short) 200,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.URUGUAY_FCC,
                    "URUGUAY FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)24,
                    new int[]{918750,924750,917750,920250,915750,925250,918250,920750,
                            923250,926250,919250,917250,922750,921750,927250,925750,923750,
                            924250,921250,919750,926750,922250,916750,916250},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.VIETNAM_FCC,
                    "VIETNAM FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)8,
                    new int[]{920250,919250,918750,921750,922250,919750,921250,920750},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.VIETNAM_ETSI,
                    "VIETNAM ETSI",
                    REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD,
                    (byte)3,
                    new int[]{866300,866900,867500},
                    new CHANNEL_TIMING((short)-1, (short)4000, (short)2, (short)100),
                    (short) 270, (short) 270,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -50331655L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.CHILE_FCC,
                    "CHILE FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)4,
                    new int[]{925750,926250,926750,927250},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.VENEZUELA_FCC,
                    "VENEZUELA FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)12,
                    new int[]{924750,926750,927750,923250,924250,925750,927250,922250,923750,925250,926250,922750},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.ISRAEL_FCC,
                    "ISRAEL FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)2,
                    new int[]{915750,916250},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.ALGERIA_FCC,
                    "ALGERIA FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)14,
                    new int[]{915750,915250,920250,919250,918750,917750,
                            925250,917250,918250,916250,919750,916750,
                            925750,920750},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 200, (short) 200,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.COLOMBIA_FCC,
                    "COLOMBIA FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)25,
                    new int[]{915750,915250,926750,926250,927250,920250,919250,918750,917750,925250,
                            921750,922250,917250,918250,916250,924750,919750,916750,923750,925750,924250,
                            921250,920750,922750,923250},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.COSTARICA_FCC,
                    "COSTA RICA FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)14,
                    new int[]{920750,921250,921750,922250,922750,923250,923750,
                            924250,924750,925250,925750,926250,926750,927250},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -50331655L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.EGYPT_ETSI,
                    "EGYPT FCC",
                    REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD,
                    (byte)4,
                    new int[]{865700,866300,866900,867500},
                    new CHANNEL_TIMING((short)-1, (short)4000, (short)2, (short)100),
                    (short) 200, (short) 200,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -50331655L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.KAZAKHSTAN_ETSI,
                    "KAZAKHSTAN ETSI",
                    REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD,
                    (byte)4,
                    new int[]{865700,866300,866900,867500},
                    new CHANNEL_TIMING((short) -1, (short) 4000, (short) 2, (short) 100),
                    (short) 262, (short) 262,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -50331655L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.KUWAIT_ETSI,
                    "KUWAIT ETSI",
                    REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD,
                    (byte)4,
                    new int[]{865700,866300,866900,867500},
                    new CHANNEL_TIMING((short) -1, (short) 4000, (short) 2, (short) 100),
                    (short) 222, (short) 222,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -50331655L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.UKRAINE_ETSI,
                    "UKRAINE ETSI",
                    REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD,
                    (byte)1,
                    new int[]{868300},
                    new CHANNEL_TIMING((short)-1, (short)4000, (short)2, (short)100),
                    (short) 161, (short) 161,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -50331655L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.PAKISTAN_ETSI,
                    "PAKISTAN ETSI",
                    REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD,
                    (byte)4,
                    new int[]{865700,866300,866900,867500},
                    new CHANNEL_TIMING((short)-1, (short)4000, (short)2, (short)100),
                    (short) 222, (short) 222,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -50331655L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.LAOS_ETSI,
                    "LAOS ETSI",
                    REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD,
                    (byte)5,
                    new int[]{866300,866900,867500,868100,868700},
                    new CHANNEL_TIMING((short)-1, (short)4000, (short)2, (short)100),
                    (short) 270, (short) 270,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -50331655L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.LAOS_FCC,
                    "LAOS FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)4,
                    new int[]{923250, 923750, 924250, 924750},
                    new CHANNEL_TIMING((short)400, (short)400, (short)0, (short)0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -1L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.CAMBODIA_ETSI,
                    "CAMBODIA ETSI",
                    REG_REGION_DOMAIN.REG_REGION_ETSI_302_208_STD,
                    (byte)4,
                    new int[]{865700,866300,866900,867500},
                    new CHANNEL_TIMING((short)-1, (short)4000, (short)2, (short)100),
                    (short) 270,(short) 270,
                    true,
                    new REGULATORY_LINKPROFILE_DATA((byte)13, -50331655L)) ,
            new REGULATORY_CONFIG_DATA( NGE_REGULATORY_CODE.MACAO_FCC,
                    "MACAO FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD,
                    (byte)8,
                    new int[]{921250,921750,924250,923750,920750,922250,923250,922750},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 270, (short) 270,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte) 13, -1L)) ,
            new REGULATORY_CONFIG_DATA(NGE_REGULATORY_CODE.HONDURAS_FCC, "HONDURAS FCC",
                    REG_REGION_DOMAIN.REG_REGION_US_FCC_Part_15_STD, (byte) 25,
                    new int[]{915750,915250,926750,926250,927250,920250,919250,918750,917750,925250,
                            921750,922250,917250,918250,916250,924750,919750,916750,923750,925750,924250,
                            921250,920750,922750,923250},
                    new CHANNEL_TIMING((short) 400, (short) 400, (short) 0, (short) 0),
                    (short) 236, (short) 236,
                    false,
                    new REGULATORY_LINKPROFILE_DATA((byte) 13, -1L)),
    };
    /**
     * GetRegulatoryConfig scans these country rows in order on the communication-standard column
     * and never reads the region column. That is why Hong Kong, New Zealand and Vietnam can each
     * have two rows told apart only by standard; for example, HONG_KONG_A maps to HONGKONG_ETSI
     * and HONG_KONG_B maps to HONGKONG_FCC. Many rows share one regulatory code: the United
     * States, Canada and Mexico all map to FCC_USA. Belgium, Germany and France use ETSI_EU, while
     * Austria, Denmark and Ireland use ETSI_EU_800M_900M_3_CHANNEL. Every regulatory code named in
     * this column has an entry in RegulatoryConfiguration.
     */
    public static REGION_CONFIG_DATA RegionConfiguration[]={
            //region, country, communication standard, country code, name, regulatory code, RFID SKU
            new REGION_CONFIG_DATA(REGION_CODE.NO_REGION_SET, COUNTRY_CODE.COUNTRY_CODE_UNSPECIFIED, COMMUNICATION_STANDARDS.CommStandard_Unspecified, "NA", "Country Not Set", NGE_REGULATORY_CODE.NO_REGULATORY_SET, RFID_SKU.INVALID_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.UNITED_ARAB_EMIRATES, COUNTRY_CODE.COUNTRY_UNITED_ARAB_EMIRATES, COMMUNICATION_STANDARDS.CommunicationsStandard_UNITED_ARAB_EMIRATES, "ARE", "UAE", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.ALBANIA, COUNTRY_CODE.COUNTRY_ALBANIA, COMMUNICATION_STANDARDS.CommunicationsStandard_ALBANIA, "ALB", "Albania", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.ARGENTINA, COUNTRY_CODE.COUNTRY_AREGNTINA, COMMUNICATION_STANDARDS.CommunicationsStandard_ARGENTINA, "ARG", "Argentina", NGE_REGULATORY_CODE.FCC_USA, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.AUSTRALIA, COUNTRY_CODE.COUNTRY_AUSTRALIA, COMMUNICATION_STANDARDS.CommunicationsStandard_AUSTRALIA, "AUS", "Australia", NGE_REGULATORY_CODE.AUSTRALIA_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.BANGLADESH, COUNTRY_CODE.COUNTRY_BANGLADESH, COMMUNICATION_STANDARDS.CommunicationsStandard_BANGLADESH, "BAL", "Bangladesh", NGE_REGULATORY_CODE.BANGLADESH_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.BOLIVIA, COUNTRY_CODE.COUNTRY_BOLIVIA, COMMUNICATION_STANDARDS.CommunicationsStandard_BOLIVIA, "BOL", "Bolivia", NGE_REGULATORY_CODE.URUGUAY_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.BOSNIA_HERZENGOVINA, COUNTRY_CODE.COUNTRY_BOSNIA, COMMUNICATION_STANDARDS.CommunicationsStandard_BOSNIA, "BIH", "Bosnia", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.BRAZIL, COUNTRY_CODE.COUNTRY_BRAZIL, COMMUNICATION_STANDARDS.CommunicationsStandard_BRAZIL, "BRA", "Brazil", NGE_REGULATORY_CODE.BRAZIL_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.CANADA, COUNTRY_CODE.COUNTRY_CANADA, COMMUNICATION_STANDARDS.CommunicationsStandard_CANADA, "CAN", "Canada", NGE_REGULATORY_CODE.FCC_USA, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.CHILE, COUNTRY_CODE.COUNTRY_CHILE, COMMUNICATION_STANDARDS.CommunicationsStandard_CHILE, "CHL", "Chile", NGE_REGULATORY_CODE.CHILE_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.CHINA, COUNTRY_CODE.COUNTRY_CHINA, COMMUNICATION_STANDARDS.CommunicationsStandard_CHINA, "CHN", "China", NGE_REGULATORY_CODE.CHINA_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.COLOMBIA, COUNTRY_CODE.COUNTRY_COLOMBIA, COMMUNICATION_STANDARDS.CommunicationsStandard_COLOMBIA, "COL", "Colombia", NGE_REGULATORY_CODE.COLOMBIA_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.COSTA_RICA, COUNTRY_CODE.COUNTRY_COSTARICA, COMMUNICATION_STANDARDS.CommunicationsStandard_COSTA_RICA, "COS", "Costa Rica", NGE_REGULATORY_CODE.COSTARICA_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.DOMINICAN_REPUBLIC, COUNTRY_CODE.COUNTRY_DOMINICAN_REPUBLIC, COMMUNICATION_STANDARDS.CommunicationsStandard_DOMINICAN_REPUBLIC, "DOM", "Dominican Republic", NGE_REGULATORY_CODE.FCC_USA, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.ECUADOR, COUNTRY_CODE.COUNTRY_ECUADOR, COMMUNICATION_STANDARDS.CommunicationsStandard_ECUADOR, "ECU", "Ecuador", NGE_REGULATORY_CODE.FCC_USA, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.EL_SALVADOR, COUNTRY_CODE.COUNTRY_EL_SALVADOR, COMMUNICATION_STANDARDS.CommunicationsStandard_EL_SALVADOR, "SLV", "El Salvador", NGE_REGULATORY_CODE.COLOMBIA_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.GEORGIA, COUNTRY_CODE.COUNTRY_GEORGIA, COMMUNICATION_STANDARDS.CommunicationsStandard_GEORGIA, "GEO", "Georgia", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.INVALID_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.GUATEMALA, COUNTRY_CODE.COUNTRY_GUATEMALA, COMMUNICATION_STANDARDS.CommunicationsStandard_GUATEMALA, "GTM", "Guatemala", NGE_REGULATORY_CODE.FCC_USA, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.HONG_KONG, COUNTRY_CODE.COUNTRY_HONG_KONG, COMMUNICATION_STANDARDS.CommunicationsStandard_HONG_KONG_A, "HKGA", "Hong Kong-A", NGE_REGULATORY_CODE.HONGKONG_ETSI, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.HONG_KONG, COUNTRY_CODE.COUNTRY_HONG_KONG, COMMUNICATION_STANDARDS.CommunicationsStandard_HONG_KONG_B, "HKGB", "Hong Kong-B", NGE_REGULATORY_CODE.HONGKONG_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.HONDURAS, COUNTRY_CODE.COUNTRY_HONDURAS, COMMUNICATION_STANDARDS.CommunicationsStandard_HONDURAS, "HONDURAS", "Honduras", NGE_REGULATORY_CODE.HONDURAS_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.ICELAND, COUNTRY_CODE.COUNTRY_ICELAND, COMMUNICATION_STANDARDS.CommunicationsStandard_ICELAND, "IS", "Iceland", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.INDIA, COUNTRY_CODE.COUNTRY_INDIA, COMMUNICATION_STANDARDS.CommunicationsStandard_INDIA, "IND", "India", NGE_REGULATORY_CODE.INDIA_ETSI, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.INDONESIA, COUNTRY_CODE.COUNTRY_INDONESIA, COMMUNICATION_STANDARDS.CommunicationsStandard_INDONESIA, "IDN", "Indonesia", NGE_REGULATORY_CODE.INDONESIA_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.JAPAN, COUNTRY_CODE.COUNTRY_JAPAN, COMMUNICATION_STANDARDS.CommunicationsStandard_JAPAN, "JPN", "Japan", NGE_REGULATORY_CODE.JAPAN_FCC_250MW, RFID_SKU.JAPAN_250MW_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.KOREA, COUNTRY_CODE.COUNTRY_KOREA, COMMUNICATION_STANDARDS.CommunicationsStandard_KOREA, "KOR", "South Korea", NGE_REGULATORY_CODE.SOUTHKOREA_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.LIECHTENSTEIN, COUNTRY_CODE.COUNTRY_LIECHTENSTEIN, COMMUNICATION_STANDARDS.CommunicationsStandard_LIECHTENSTEIN, "LI", "Liechtenstein", NGE_REGULATORY_CODE.ETSI_EU_800M_900M_2_CHANNEL, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.MEXICO, COUNTRY_CODE.COUNTRY_MEXICO, COMMUNICATION_STANDARDS.CommunicationsStandard_MEXICO, "MEX", "Mexico", NGE_REGULATORY_CODE.FCC_USA, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.MALAYSIA, COUNTRY_CODE.COUNTRY_MALAYSIA, COMMUNICATION_STANDARDS.CommunicationsStandard_MALAYSIA, "MYS", "Malaysia", NGE_REGULATORY_CODE.MALAYSIA_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.NICARAGUA, COUNTRY_CODE.COUNTRY_NICARAGUA, COMMUNICATION_STANDARDS.CommunicationsStandard_NICARAGUA, "NIC", "Nicaragua", NGE_REGULATORY_CODE.FCC_USA, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.NEW_ZEALAND, COUNTRY_CODE.COUNTRY_NEW_ZEALAND, COMMUNICATION_STANDARDS.CommunicationsStandard_NEW_ZEALAND_A, "NZLA", "New Zealand-A", NGE_REGULATORY_CODE.NEWZEALAND_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.NEW_ZEALAND, COUNTRY_CODE.COUNTRY_NEW_ZEALAND, COMMUNICATION_STANDARDS.CommunicationsStandard_NEW_ZEALAND_B, "NZLB", "New Zealand-B", NGE_REGULATORY_CODE.NEWZEALAND_ETSI, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.NORWAY, COUNTRY_CODE.COUNTRY_NORWAY, COMMUNICATION_STANDARDS.CommunicationsStandard_NORWAY, "NO", "Norway", NGE_REGULATORY_CODE.ETSI_EU_800M_900M_3_CHANNEL, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.PERU, COUNTRY_CODE.COUNTRY_PERU, COMMUNICATION_STANDARDS.CommunicationsStandard_PERU, "PER", "Peru", NGE_REGULATORY_CODE.PERU_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.PHILIPPINES, COUNTRY_CODE.COUNTRY_PHILIPPINES, COMMUNICATION_STANDARDS.CommunicationsStandard_PHILIPPINES, "PHL", "Philippines", NGE_REGULATORY_CODE.PHILIPPINES_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.PUERTO_RICO, COUNTRY_CODE.COUNTRY_PUERTO_RICO, COMMUNICATION_STANDARDS.CommunicationsStandard_PUERTO_RICO, "PRI", "Puerto Rico", NGE_REGULATORY_CODE.FCC_USA, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.RUSSIA, COUNTRY_CODE.COUNTRY_RUSSIA, COMMUNICATION_STANDARDS.CommunicationsStandard_RUSSIA, "RUS", "Russia", NGE_REGULATORY_CODE.RUSSIA_ETSI_800M_900M_3_CHANNEL, RFID_SKU.ETSI_800MHZ_900MHZ_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.SAUDI_ARABIA, COUNTRY_CODE.COUNTRY_SAUDI_ARABIA, COMMUNICATION_STANDARDS.CommunicationsStandard_SAUDI_ARABIA, "SAU", "Saudi Arabia", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.SINGAPORE, COUNTRY_CODE.COUNTRY_SINGAPORE, COMMUNICATION_STANDARDS.CommunicationsStandard_SINGAPORE, "SGP", "Singapore", NGE_REGULATORY_CODE.SINGAPORE_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.SWITZERLAND, COUNTRY_CODE.COUNTRY_SWITZERLAND, COMMUNICATION_STANDARDS.CommunicationsStandard_SWITZERLAND, "ICE", "Switzerland", NGE_REGULATORY_CODE.ETSI_EU_800M_900M_2_CHANNEL, RFID_SKU.ETSI_800MHZ_900MHZ_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.TAIWAN, COUNTRY_CODE.COUNTRY_TAIWAN, COMMUNICATION_STANDARDS.CommunicationsStandard_TAIWAN, "TWN", "Taiwan", NGE_REGULATORY_CODE.TAIWAN_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.THAILAND, COUNTRY_CODE.COUNTRY_THAILAND, COMMUNICATION_STANDARDS.CommunicationsStandard_THAILAND, "THA", "Thailand", NGE_REGULATORY_CODE.HONGKONG_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.TURKEY, COUNTRY_CODE.COUNTRY_TURKEY, COMMUNICATION_STANDARDS.CommunicationsStandard_TURKEY, "TUR", "Turkey", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.UNITED_STATES, COUNTRY_CODE.COUNTRY_UNITED_STATES, COMMUNICATION_STANDARDS.CommunicationsStandard_UNITED_STATES, "USA", "United States", NGE_REGULATORY_CODE.FCC_USA, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.URUGUAY, COUNTRY_CODE.COUNTRY_URUGUAY, COMMUNICATION_STANDARDS.CommunicationsStandard_URUGUAY, "URY", "Uruguay", NGE_REGULATORY_CODE.URUGUAY_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.VENEZUELA, COUNTRY_CODE.COUNTRY_VENEZUELA, COMMUNICATION_STANDARDS.CommunicationsStandard_VENEZUELA, "VEN", "Venezuela", NGE_REGULATORY_CODE.VENEZUELA_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.VIETNAM, COUNTRY_CODE.COUNTRY_VIETNAM, COMMUNICATION_STANDARDS.CommunicationsStandard_VIETNAM_A, "VNMA", "Vietnam-A", NGE_REGULATORY_CODE.VIETNAM_FCC, RFID_SKU.FCC_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.VIETNAM, COUNTRY_CODE.COUNTRY_VIETNAM, COMMUNICATION_STANDARDS.CommunicationsStandard_VIETNAM_B, "VNM", "Vietnam-B", NGE_REGULATORY_CODE.VIETNAM_ETSI, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.SOUTH_AFRICA, COUNTRY_CODE.COUNTRY_SOUTH_AFRICA, COMMUNICATION_STANDARDS.CommunicationsStandard_SOUTH_AFRICA, "ZAF", "South Africa", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.AUSTRIA, COUNTRY_CODE.COUNTRY_AUSTRIA, COMMUNICATION_STANDARDS.CommunicationsStandard_AUSTRIA, "AUT", "Austria", NGE_REGULATORY_CODE.ETSI_EU_800M_900M_3_CHANNEL, RFID_SKU.ETSI_800MHZ_900MHZ_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.BELGIUM, COUNTRY_CODE.COUNTRY_BELGIUM, COMMUNICATION_STANDARDS.CommunicationsStandard_BELGIUM, "BEL", "Belgium", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.BULGARIA, COUNTRY_CODE.COUNTRY_BULGARIA, COMMUNICATION_STANDARDS.CommunicationsStandard_BULGARIA, "BGR", "Bulgaria", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.CZECH_REPUBLIC, COUNTRY_CODE.COUNTRY_CZECH_REPUBLIC, COMMUNICATION_STANDARDS.CommunicationsStandard_CZECH_REPUBLIC, "CZE", "Czech Republic", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.CROATIA, COUNTRY_CODE.COUNTRY_CROATIA, COMMUNICATION_STANDARDS.CommunicationsStandard_CROATIA, "HRV", "Croatia", NGE_REGULATORY_CODE.ETSI_EU_800M_900M_3_CHANNEL, RFID_SKU.ETSI_800MHZ_900MHZ_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.CYPRUS, COUNTRY_CODE.COUNTRY_CYPRUS, COMMUNICATION_STANDARDS.CommunicationsStandard_CYPRUS, "CYP", "Cyprus", NGE_REGULATORY_CODE.ETSI_EU_800M_900M_3_CHANNEL, RFID_SKU.ETSI_800MHZ_900MHZ_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.DENMARK, COUNTRY_CODE.COUNTRY_DENMARK, COMMUNICATION_STANDARDS.CommunicationsStandard_DENMARK, "DNK", "Denmark", NGE_REGULATORY_CODE.ETSI_EU_800M_900M_3_CHANNEL, RFID_SKU.ETSI_800MHZ_900MHZ_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.ESTONIA, COUNTRY_CODE.COUNTRY_ESTONIA, COMMUNICATION_STANDARDS.CommunicationsStandard_ESTONIA, "EST", "Estonia", NGE_REGULATORY_CODE.ETSI_EU_800M_900M_3_CHANNEL, RFID_SKU.ETSI_800MHZ_900MHZ_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.HUNGARY, COUNTRY_CODE.COUNTRY_HUNGARY, COMMUNICATION_STANDARDS.CommunicationsStandard_HUNGARY, "HUN", "Hungary", NGE_REGULATORY_CODE.ETSI_EU_800M_900M_3_CHANNEL, RFID_SKU.ETSI_800MHZ_900MHZ_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.IRELAND, COUNTRY_CODE.COUNTRY_IRELAND, COMMUNICATION_STANDARDS.CommunicationsStandard_IRELAND, "IRL", "Ireland", NGE_REGULATORY_CODE.ETSI_EU_800M_900M_3_CHANNEL, RFID_SKU.ETSI_800MHZ_900MHZ_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.LUXEMBOURG, COUNTRY_CODE.COUNTRY_LUXEMBOURG, COMMUNICATION_STANDARDS.CommunicationsStandard_LUXEMBOURG, "LUX", "Luxembourg", NGE_REGULATORY_CODE.ETSI_EU_800M_900M_3_CHANNEL, RFID_SKU.ETSI_800MHZ_900MHZ_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.MOLDOVA, COUNTRY_CODE.COUNTRY_MOLDOVA, COMMUNICATION_STANDARDS.CommunicationsStandard_MOLDOVA, "MOL", "Moldova", NGE_REGULATORY_CODE.ETSI_EU_800M_900M_3_CHANNEL, RFID_SKU.ETSI_800MHZ_900MHZ_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.SLOVAKIA, COUNTRY_CODE.COUNTRY_SLOVAKIA, COMMUNICATION_STANDARDS.CommunicationsStandard_SLOVAKIA, "SVK", "Slovakia", NGE_REGULATORY_CODE.ETSI_EU_800M_900M_3_CHANNEL, RFID_SKU.ETSI_800MHZ_900MHZ_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.SLOVENIA, COUNTRY_CODE.COUNTRY_SLOVENIA, COMMUNICATION_STANDARDS.CommunicationsStandard_SLOVENIA, "SVN", "Slovenia", NGE_REGULATORY_CODE.ETSI_EU_800M_900M_3_CHANNEL, RFID_SKU.ETSI_800MHZ_900MHZ_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.UNITED_KINGDOM, COUNTRY_CODE.COUNTRY_GREAT_BRITAIN, COMMUNICATION_STANDARDS.CommunicationsStandard_UNITED_KINGDOM, "GBR", "United Kingdom", NGE_REGULATORY_CODE.ETSI_EU_800M_900M_3_CHANNEL, RFID_SKU.ETSI_800MHZ_900MHZ_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.FINLAND, COUNTRY_CODE.COUNTRY_FINLAND, COMMUNICATION_STANDARDS.CommunicationsStandard_FINLAND, "FIN", "Finaland", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.GERMANY, COUNTRY_CODE.COUNTRY_GERMANY, COMMUNICATION_STANDARDS.CommunicationsStandard_GERMANY, "DEU", "Germany", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.GREECE, COUNTRY_CODE.COUNTRY_GREECE, COMMUNICATION_STANDARDS.CommunicationsStandard_GREECE, "GRE", "Greece", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.FRANCE, COUNTRY_CODE.COUNTRY_FRANCE, COMMUNICATION_STANDARDS.CommunicationsStandard_FRANCE, "FRA", "France", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.LATVIA, COUNTRY_CODE.COUNTRY_LATVIA, COMMUNICATION_STANDARDS.CommunicationsStandard_LATVIA, "LVA", "Latvia", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.LITHUANIA, COUNTRY_CODE.COUNTRY_LITHUANIA, COMMUNICATION_STANDARDS.CommunicationsStandard_LITHUANIA, "LTU", "Lithuania", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.MALTA, COUNTRY_CODE.COUNTRY_MALTA, COMMUNICATION_STANDARDS.CommunicationsStandard_MALTA, "MTL", "Malta", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.NETHERLANDS, COUNTRY_CODE.COUNTRY_NETHERLANDS, COMMUNICATION_STANDARDS.CommunicationsStandard_NETHERLANDS, "NET", "Netherlands", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.POLAND, COUNTRY_CODE.COUNTRY_POLAND, COMMUNICATION_STANDARDS.CommunicationsStandard_POLAND, "POL", "Poland", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.PORTUGAL, COUNTRY_CODE.COUNTRY_PORTUGAL, COMMUNICATION_STANDARDS.CommunicationsStandard_PORTUGAL, "PRT", "Portugal", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.ROMANIA, COUNTRY_CODE.COUNTRY_ROMANIA, COMMUNICATION_STANDARDS.CommunicationsStandard_ROMANIA, "ROU", "Romania", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.SPAIN, COUNTRY_CODE.COUNTRY_SPAIN, COMMUNICATION_STANDARDS.CommunicationsStandard_SPAIN, "ESP", "Spain", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.SWEDEN, COUNTRY_CODE.COUNTRY_SWEDEN, COMMUNICATION_STANDARDS.CommunicationsStandard_SWEDEN, "SWE", "Sweden", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.ITALY, COUNTRY_CODE.COUNTRY_ITALY, COMMUNICATION_STANDARDS.CommunicationsStandard_ITALY, "ITA", "Italy", NGE_REGULATORY_CODE.ETSI_EU, RFID_SKU.ETSI_SKU),
            new REGION_CONFIG_DATA(REGION_CODE.VIRGIN_ISLANDS, COUNTRY_CODE.COUNTRY_VIRGIN_ISLANDS, COMMUNICATION_STANDARDS.CommunicationsStandard_VIRGIN_ISLANDS, "VIR", "Virgin Islands", NGE_REGULATORY_CODE.VENEZUELA_FCC, RFID_SKU.FCC_SKU),
    };

    /**
     * The constructor makes two passes over NGERegionInfo. The add calls fix the list's order and
     * display names, and the loop afterwards attaches communication standards by region code. The
     * passes must run in this order, because the loop only reaches regions already in the list.
     */
    public RegionConfig() {
        // Each instance gets a new list, so changes one caller makes to its RegionConfig's list do
        // not appear in another instance's list.
        NGERegionInfo = new ArrayList<>();
        // Position 0 holds the no-region entry. Its switch case gives it the single
        // CommStandard_Unspecified standard, which GetRegulatoryConfig maps through the "NA" row
        // to the NO_REGULATORY_SET placeholder with its null channel list.
        NGERegionInfo.add(new NGERegion(REGION_CODE.NO_REGION_SET, "NO REGION SET"));
        // The standard attached to this entry maps, through the "ARE" row, to ETSI_EU: four
        // channels from 865700 to 867500 in steps of 600.
        NGERegionInfo.add(new NGERegion(REGION_CODE.UNITED_ARAB_EMIRATES, "UAE"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.ALBANIA, "Albania"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.ARGENTINA, "Argentina"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.AUSTRALIA, "Australia"));
        // Names are added here in roughly alphabetical order, whereas in RegionConfiguration
        // Austria comes after South Africa near the end. Nothing in this class relies on the two
        // arrays sharing an order, since both the switch and the lookup match on enum values.
        NGERegionInfo.add(new NGERegion(REGION_CODE.AUSTRIA, "Austria"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.BANGLADESH, "Bangladesh"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.BELGIUM, "Belgium"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.BOLIVIA, "Bolivia"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.BOSNIA_HERZENGOVINA, "Bosnia"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.BRAZIL, "Brazil"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.BULGARIA, "Bulgaria"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.CANADA, "Canada"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.CHILE, "Chile"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.CHINA, "China"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.COLOMBIA, "Colombia"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.COSTA_RICA, "Costa Rica"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.CROATIA, "Croatia"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.CYPRUS, "Cyprus"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.CZECH_REPUBLIC, "Czech Republic"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.DENMARK, "Denmark"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.DOMINICAN_REPUBLIC, "Dominican Republic"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.ECUADOR, "Ecuador"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.EL_SALVADOR, "El Salvador"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.ESTONIA, "Estonia"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.FINLAND, "Finland"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.FRANCE, "France"));
        // Georgia's row in RegionConfiguration is the only ETSI_EU row carrying
        // RFID_SKU.INVALID_SKU. GetRegulatoryConfig never reads the SKU column, so Georgia's
        // standard still resolves to the four-channel ETSI_EU entry.
        NGERegionInfo.add(new NGERegion(REGION_CODE.GEORGIA, "Georgia"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.GERMANY, "Germany"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.GREECE, "Greece"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.GUATEMALA, "Guatemala"));
        // This entry and the next share REGION_CODE.HONG_KONG and differ only in display name.
        // Because the switch below keys on the code, both entries receive both the A and the B
        // standard.
        NGERegionInfo.add(new NGERegion(REGION_CODE.HONG_KONG, "Hong Kong-A"));
        // Picking this entry instead of the one above yields the same two-element StandardLists,
        // so the A/B distinction lives in the chosen standard, not in the NGERegion object.
        NGERegionInfo.add(new NGERegion(REGION_CODE.HONG_KONG, "Hong Kong-B"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.HONDURAS, "Honduras"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.HUNGARY, "Hungary"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.ICELAND, "Iceland"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.INDIA, "India"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.INDONESIA, "Indonesia"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.IRELAND, "Ireland"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.ITALY, "Italy"));
        // Japan's standard resolves, through the "JPN" row, to JAPAN_FCC_250MW and not to
        // JAPAN_FCC_LBT. That entry has 19 channels, timing (1050, 1000, 50, 0), both short values
        // at 240 and a link-profile byte of 15.
        NGERegionInfo.add(new NGERegion(REGION_CODE.JAPAN, "Japan"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.KOREA, "South Korea"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.LATVIA, "Latvia"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.LIECHTENSTEIN, "Liechtenstein"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.LITHUANIA, "Lithuania"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.LUXEMBOURG, "Luxembourg"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.MALTA, "Malta"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.MEXICO, "Mexico"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.MALAYSIA, "Malaysia"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.MOLDOVA, "Moldova"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.NICARAGUA, "Nicaragua"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.NETHERLANDS, "Netherlands"));
        // New Zealand-A resolves to NEWZEALAND_FCC: 12 channels from 921750 to 927250 in steps of
        // 500, whose link profile uses -8388615L rather than the -1L common to FCC-domain entries.
        NGERegionInfo.add(new NGERegion(REGION_CODE.NEW_ZEALAND, "New Zealand-A"));
        // New Zealand-B resolves to NEWZEALAND_ETSI, which carries the same four channel values as
        // ETSI_EU. As with Hong Kong, both New Zealand entries end up with both standards.
        NGERegionInfo.add(new NGERegion(REGION_CODE.NEW_ZEALAND, "New Zealand-B"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.NORWAY, "Norway"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.PERU, "Peru"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.PHILIPPINES, "Philippines"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.POLAND, "Poland"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.PORTUGAL, "Portugal"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.PUERTO_RICO, "Puerto Rico"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.ROMANIA, "Romania"));
        // Russia resolves to RUSSIA_ETSI_800M_900M_3_CHANNEL, which has six channels: 866300,
        // 866900 and 867500, plus 916300, 917500 and 918700.
        NGERegionInfo.add(new NGERegion(REGION_CODE.RUSSIA, "Russia"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.SAUDI_ARABIA, "Saudi Arabia"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.SINGAPORE, "Singapore"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.SLOVAKIA, "Slovakia"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.SLOVENIA, "Slovenia"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.SPAIN, "Spain"));
        // Switzerland resolves to ETSI_EU_800M_900M_2_CHANNEL: six channels, made of the four
        // ETSI_EU values plus 916300 and 917500. Its row carries the ETSI_800MHZ_900MHZ SKU, while
        // Liechtenstein's row, which maps to the same code, carries ETSI_SKU.
        NGERegionInfo.add(new NGERegion(REGION_CODE.SWITZERLAND, "Switzerland"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.SWEDEN, "Sweden"));
        // Taiwan resolves to TAIWAN_FCC: 16 channels from 920250 to 927750 in steps of 500, with
        // both short values at 200 instead of the 270 used by most FCC-domain entries.
        NGERegionInfo.add(new NGERegion(REGION_CODE.TAIWAN, "Taiwan"));
        // Thailand has no regulatory entry of its own. Its row maps to HONGKONG_FCC, so its
        // standard returns the same 8-channel entry as Hong Kong-B, whose values match those of
        // SINGAPORE_FCC and MACAO_FCC.
        NGERegionInfo.add(new NGERegion(REGION_CODE.THAILAND, "Thailand"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.TURKEY, "Turkey"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.UNITED_KINGDOM, "United Kingdom"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.UNITED_STATES, "United States"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.URUGUAY, "Uruguay"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.VENEZUELA, "Venezuela"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.VIETNAM, "Vietnam-A"));
        NGERegionInfo.add(new NGERegion(REGION_CODE.VIETNAM, "Vietnam-B"));
        // In RegionConfiguration the Virgin Islands map to VENEZUELA_FCC (12 channels), just as
        // Bolivia maps to URUGUAY_FCC. Editing a shared entry changes the result for every country
        // that maps to it.
        NGERegionInfo.add(new NGERegion(REGION_CODE.VIRGIN_ISLANDS, "Virgin Islands"));
        // South Africa is added after the Virgin Islands, outside the alphabetical run. Its
        // position only changes the order callers see when they iterate NGERegionInfo.
        NGERegionInfo.add(new NGERegion(REGION_CODE.SOUTH_AFRICA, "South Africa"));
        // MAX_REGION has no case in the switch below, so it is the one entry whose StandardLists
        // gets nothing from this constructor. Any code iterating NGERegionInfo meets it as the
        // last element.
        NGERegionInfo.add(new NGERegion(REGION_CODE.MAX_REGION, "MAX REGION"));
        // The loop visits every entry once, including the entries that share a code. A case that
        // adds two standards therefore runs once for each NGERegion object holding that code.
        for (NGERegion region : NGERegionInfo) {
            // The switch keys on the enum, so a code without a case adds nothing and raises no
            // error. A null RegionCode would throw NullPointerException, but none of the entries
            // added above has one. The order of the cases has no effect on the result.
            switch (region.RegionCode) {
                // The label "CommunicationsStandard Unspecified" belongs to the standard and is
                // separate from the region's own "NO REGION SET" name.
                case NO_REGION_SET: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommStandard_Unspecified, "CommunicationsStandard Unspecified"));
                    break;
                }
                // Albania's standard resolves through the "ALB" row to ETSI_EU, which uses timing
                // (-1, 4000, 2, 100) and flag true.
                case ALBANIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_ALBANIA, "Albania"));
                    break;
                }
                // Argentina's standard resolves to FCC_USA: 50 channels every 200 from 917900 to
                // 927700, listed out of ascending order.
                case ARGENTINA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_ARGENTINA, "Argentina"));
                    break;
                }
                // Resolves to AUSTRALIA_FCC: 10 channels from 920250 to 924750 in steps of 500.
                case AUSTRALIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_AUSTRALIA, "Australia"));
                    break;
                }
                // Resolves to BANGLADESH_FCC: four channels from 925250 to 926750 in steps of 500.
                case BANGLADESH: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_BANGLADESH, "Bangladesh"));
                    break;
                }
                // Bolivia has no entry of its own; its row maps to URUGUAY_FCC, the 24-channel
                // entry shared with Uruguay.
                case BOLIVIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_BOLIVIA, "Bolivia"));
                    break;
                }
                // The region code BOSNIA_HERZENGOVINA pairs with CommunicationsStandard_BOSNIA,
                // which the "BIH" row maps to ETSI_EU.
                case BOSNIA_HERZENGOVINA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_BOSNIA, "Bosnia"));
                    break;
                }
                // Resolves to BRAZIL_FCC: 38 channels every 300 from 915900 to 927000, listed out
                // of ascending order.
                case BRAZIL: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_BRAZIL, "Brazil"));
                    break;
                }
                // Canada shares FCC_USA with the United States, Mexico and several other rows, so
                // all of them get the same 50-channel entry.
                case CANADA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_CANADA, "Canada"));
                    break;
                }
                // Resolves to CHILE_FCC: four channels from 925750 to 927250 in steps of 500.
                case CHILE: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_CHILE, "Chile"));
                    break;
                }
                // Resolves to CHINA_FCC: 16 channels every 250 from 920625 to 924375, the only
                // entry here on a 250 spacing.
                case CHINA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_CHINA, "China"));
                    break;
                }
                // Resolves to COLOMBIA_FCC: 25 channels from 915250 to 927250. El Salvador's row
                // maps to the same entry.
                case COLOMBIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_COLOMBIA, "Colombia"));
                    break;
                }
                // Resolves to COSTARICA_FCC: 14 channels from 920750 to 927250 in steps of 500. It
                // is the only FCC-domain entry whose link profile uses -50331655L, the value
                // otherwise seen on ETSI-domain entries.
                case COSTA_RICA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_COSTA_RICA, "Costa Rica"));
                    break;
                }
                // The label text "Dominican republic" is stored on the standard and is independent
                // of the region's display name.
                case DOMINICAN_REPUBLIC: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_DOMINICAN_REPUBLIC, "Dominican republic"));
                    break;
                }
                // Resolves to FCC_USA through the "ECU" row.
                case ECUADOR: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_ECUADOR, "Ecuador"));
                    break;
                }
                // Resolves through the "SLV" row to COLOMBIA_FCC, so the result matches
                // Colombia's.
                case EL_SALVADOR: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_EL_SALVADOR, "El Salvador"));
                    break;
                }
                // Resolves to ETSI_EU, the same entry as Georgia's ETSI neighbours, whatever SKU
                // its row carries.
                case GEORGIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_GEORGIA, "Georgia"));
                    break;
                }
                // Resolves to FCC_USA through the "GTM" row.
                case GUATEMALA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_GUATEMALA, "Guatemala"));
                    break;
                }
                // The A standard is added first, so index 0 of StandardLists resolves to
                // HONGKONG_ETSI (4 channels) and index 1 to HONGKONG_FCC (8 channels).
                case HONG_KONG: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_HONG_KONG_A, "Hong Kong-A"));
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_HONG_KONG_B, "Hong Kong-B"));
                    break;
                }
                // Resolves to HONDURAS_FCC, which lists the same 25 channel values as COLOMBIA_FCC
                // but sets both short values to 236.
                case HONDURAS: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_HONDURAS, "Honduras"));
                    break;
                }
                // Resolves to ETSI_EU through the row whose country string is "IS".
                case ICELAND: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_ICELAND, "Iceland"));
                    break;
                }
                // Resolves to INDIA_ETSI: 865700, 866300 and 866900, the first three of ETSI_EU's
                // four channels.
                case INDIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_INDIA, "India"));
                    break;
                }
                // This case sits out of alphabetical order; switch cases match by value, so moving
                // it would change nothing. Mexico resolves to FCC_USA.
                case MEXICO: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_MEXICO, "Mexico"));
                    break;
                }
                // Resolves to INDONESIA_FCC, the first entry with that code: four channels from
                // 923250 to 924750.
                case INDONESIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_INDONESIA, "Indonesia"));
                    break;
                }
                // The attached standard is the one that resolves to JAPAN_FCC_250MW, as traced for
                // the Japan entry above.
                case JAPAN: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_JAPAN, "Japan"));
                    break;
                }
                // The standard label is "Korea" while the region's display name is "South Korea".
                // It resolves to SOUTHKOREA_FCC: six channels from 917300 to 920300 in steps of
                // 600.
                case KOREA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_KOREA, "Korea"));
                    break;
                }
                // Resolves to MALAYSIA_FCC: six channels from 919750 to 922250 in steps of 500.
                case MALAYSIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_MALAYSIA, "Malaysia"));
                    break;
                }
                // A is added before B, so index 0 of StandardLists resolves to the FCC-domain
                // entry and index 1 to the ETSI-domain entry.
                case NEW_ZEALAND: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_NEW_ZEALAND_A, "New Zealand-A"));
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_NEW_ZEALAND_B, "New Zealand-B"));
                    break;
                }
                // Resolves to FCC_USA through the "NIC" row.
                case NICARAGUA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_NICARAGUA, "Nicaragua"));
                    break;
                }
                // Resolves to ETSI_EU_800M_900M_3_CHANNEL: seven channels, the four ETSI_EU values
                // plus 916300, 917500 and 918700.
                case NORWAY: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_NORWAY, "Norway"));
                    break;
                }
                // Resolves to PERU_FCC: 22 channels from 916750 to 927250 in steps of 500.
                case PERU: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_PERU, "Peru"));
                    break;
                }
                // Resolves to PHILIPPINES_FCC: three channels, 918500, 919000 and 919500.
                case PHILIPPINES: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_PHILIPPINES, "Philippines"));
                    break;
                }
                // Resolves to FCC_USA through the "PRI" row.
                case PUERTO_RICO: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_PUERTO_RICO, "Puerto Rico"));
                    break;
                }
                // Resolves to ETSI_EU_800M_900M_2_CHANNEL, the same six-channel entry Switzerland
                // uses.
                case LIECHTENSTEIN: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_LIECHTENSTEIN, "Liechtenstein"));
                    break;
                }
                // The attached standard resolves to the six-channel
                // RUSSIA_ETSI_800M_900M_3_CHANNEL entry rather than the three-channel RUSSIA_ETSI.
                case RUSSIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_RUSSIA, "Russia"));
                    break;
                }
                // Resolves to ETSI_EU through the "SAU" row.
                case SAUDI_ARABIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_SAUDI_ARABIA, "Saudi Arabia"));
                    break;
                }
                // Resolves to SINGAPORE_FCC: eight channels from 920750 to 924250 in steps of 500.
                case SINGAPORE: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_SINGAPORE, "Singapore"));
                    break;
                }
                // Resolves to the six-channel ETSI_EU_800M_900M_2_CHANNEL entry traced for the
                // Switzerland list entry.
                case SWITZERLAND: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_SWITZERLAND, "Switzerland"));
                    break;
                }
                // Resolves to ETSI_EU through the "ZAF" row.
                case SOUTH_AFRICA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_SOUTH_AFRICA, "South Africa"));
                    break;
                }
                // Resolves to TAIWAN_FCC, whose short values are 200.
                case TAIWAN: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_TAIWAN, "Taiwan"));
                    break;
                }
                // Resolves to HONGKONG_FCC, as traced for the Thailand list entry.
                case THAILAND: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_THAILAND, "Thailand"));
                    break;
                }
                // Resolves to ETSI_EU through the "TUR" row.
                case TURKEY: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_TURKEY, "Turkey"));
                    break;
                }
                // Resolves to ETSI_EU; the region, row and standard all use the name "UAE".
                case UNITED_ARAB_EMIRATES: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_UNITED_ARAB_EMIRATES, "UAE"));
                    break;
                }
                // The label "USA-FCC" differs from the display name "United States"; the standard
                // resolves to the 50-channel FCC_USA entry.
                case UNITED_STATES: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_UNITED_STATES, "USA-FCC"));
                    break;
                }
                // Resolves to URUGUAY_FCC: 24 channels every 500 from 915750 to 927250, the same
                // entry Bolivia gets.
                case URUGUAY: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_URUGUAY, "Uruguay"));
                    break;
                }
                // Resolves to VENEZUELA_FCC: 12 channels from 922250 to 927750 in steps of 500,
                // shared with the Virgin Islands.
                case VENEZUELA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_VENEZUELA, "Venezuela"));
                    break;
                }
                // Vietnam-A resolves to VIETNAM_FCC (eight channels from 918750 to 922250), and
                // Vietnam-B to VIETNAM_ETSI (866300, 866900 and 867500); both Vietnam entries
                // receive both standards.
                case VIETNAM: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_VIETNAM_A, "Vietnam-A"));
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_VIETNAM_B, "Vietnam-B"));
                    break;
                }
                // Resolves to the seven-channel ETSI_EU_800M_900M_3_CHANNEL entry.
                case AUSTRIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_AUSTRIA, "Austria"));
                    break;
                }
                // Resolves to ETSI_EU through the "BEL" row.
                case BELGIUM: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_BELGIUM, "Belgium"));
                    break;
                }
                // Resolves to ETSI_EU through the "BGR" row.
                case BULGARIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_BULGARIA, "Bulgaria"));
                    break;
                }
                // Resolves to ETSI_EU_800M_900M_3_CHANNEL, as do Cyprus, Denmark, Estonia, Hungary
                // and Ireland below.
                case CROATIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_CROATIA, "Croatia"));
                    break;
                }
                case CYPRUS: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_CYPRUS, "Cyprus"));
                    break;
                }
                // Resolves to ETSI_EU through the "CZE" row.
                case CZECH_REPUBLIC: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_CZECH_REPUBLIC, "Czech Republic"));
                    break;
                }
                case DENMARK: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_DENMARK, "Denmark"));
                    break;
                }
                case ESTONIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_ESTONIA, "Estonia"));
                    break;
                }
                // The standard label is "Finland"; the "FIN" row maps this standard to ETSI_EU.
                case FINLAND: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_FINLAND, "Finland"));
                    break;
                }
                // Resolves to ETSI_EU through the "FRA" row.
                case FRANCE: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_FRANCE, "France"));
                    break;
                }
                // Resolves to ETSI_EU through the "DEU" row.
                case GERMANY: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_GERMANY, "Germany"));
                    break;
                }
                case HUNGARY: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_HUNGARY, "Hungary"));
                    break;
                }
                case IRELAND: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_IRELAND, "Ireland"));
                    break;
                }
                // Resolves to ETSI_EU; Italy's row is the last ETSI row in RegionConfiguration.
                case ITALY: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_ITALY, "Italy"));
                    break;
                }
                case LATVIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_LATVIA, "Latvia"));
                    break;
                }
                case LITHUANIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_LITHUANIA, "Lithuania"));
                    break;
                }
                // Resolves to ETSI_EU_800M_900M_3_CHANNEL through the "LUX" row.
                case LUXEMBOURG: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_LUXEMBOURG, "Luxembourg"));
                    break;
                }
                case MALTA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_MALTA, "Malta"));
                    break;
                }
                case NETHERLANDS: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_NETHERLANDS, "Netherlands"));
                    break;
                }
                case POLAND: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_POLAND, "Poland"));
                    break;
                }
                case PORTUGAL: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_PORTUGAL, "Portugal"));
                    break;
                }
                case ROMANIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_ROMANIA, "Romania"));
                    break;
                }
                // Resolves to ETSI_EU_800M_900M_3_CHANNEL, like Slovenia and Moldova.
                case SLOVAKIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_SLOVAKIA, "Slovakia"));
                    break;
                }
                case SPAIN: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_SPAIN, "Spain"));
                    break;
                }
                case SWEDEN: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_SWEDEN, "Sweden"));
                    break;
                }
                // The region code UNITED_KINGDOM pairs with the country code COUNTRY_GREAT_BRITAIN
                // in its row, which maps to ETSI_EU_800M_900M_3_CHANNEL.
                case UNITED_KINGDOM: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_UNITED_KINGDOM, "United Kingdom"));
                    break;
                }
                case GREECE: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_GREECE, "Greece"));
                    break;
                }
                // Resolves to ETSI_EU_800M_900M_3_CHANNEL through the "MOL" row.
                case MOLDOVA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_MOLDOVA, "Moldova"));
                    break;
                }
                case SLOVENIA: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_SLOVENIA, "Slovenia"));
                    break;
                }
                // This is the last case. It resolves to VENEZUELA_FCC, as traced for the Virgin
                // Islands list entry; there is no case for MAX_REGION.
                case VIRGIN_ISLANDS: {
                    region.StandardLists.add(new CommunicationStandard(COMMUNICATION_STANDARDS.CommunicationsStandard_VIRGIN_ISLANDS, "Virgin Islands"));
                    break;
                }
            }
        }

    }
    // Unknown standard gives an empty default entry; a known standard without regulatory data gives null.
    public static REGULATORY_CONFIG_DATA GetRegulatoryConfig(COMMUNICATION_STANDARDS standard)
    {
        // This object is allocated before the search and returned only when no row matches, so
        // each such call gets its own distinct object.
        REGULATORY_CONFIG_DATA regulatoryConfigData = new REGULATORY_CONFIG_DATA();
        // This stays null unless a row matches; the null test below is what tells the no-row
        // outcome apart from the other two.
        REGION_CONFIG_DATA regionConfigData = null;
        // The scan compares enum constants by identity in array order. A null standard matches no
        // row, because every row sets its standard, so a null argument falls through to the
        // default object.
        for (REGION_CONFIG_DATA data : RegionConfiguration) {
            if (data.commStnds == standard) {
                regionConfigData = data;
                // Stopping at the first match means a later row with the same standard would never
                // be reached.
                break;
            }
        }
        // This branch is taken only when a row was found; its regulatory code drives the second
        // scan.
        if(regionConfigData != null)
        {
            // The second scan also returns the first match. The returned element is the table's
            // own object, so a caller that changes its fields changes what every later lookup
            // returns.
            for (REGULATORY_CONFIG_DATA reg : RegulatoryConfiguration) {
                // Example: for CommunicationsStandard_HONG_KONG_B, the first scan stops at the
                // "HKGB" row, whose code HONGKONG_FCC matches the entry with 8 channels, timing
                // (400, 400, 0, 0) and flag false.
                if (reg.regulatoryCode == regionConfigData.ngeRegulatoryCode) {
                    return reg;
                }
            }
            // This runs only when a row names a code that no entry carries. With the tables as
            // shown, every row's code has an entry, so this return needs a table edit before it
            // can happen.
            return null;
        }
        // This is reached only when no row carries the given standard, including a null argument.
        return regulatoryConfigData;
    }
}
