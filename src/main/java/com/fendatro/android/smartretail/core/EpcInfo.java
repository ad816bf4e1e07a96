/*
 * Translates between 24-character hexadecimal RFID EPC strings and catalogue products, using an
 * encoding mode that the constructor picks from the license client number. SMART_RETAIL places
 * model, color, size and an optional group field at character ranges set by the license. SGTIN
 * EPCs are built and parsed through SgtinHelper. BAS EPCs carry the GTIN, without its check digit,
 * in hex after a four-character header that starts with 4B. The main entry points switch on
 * epc_mode and hand off to per-mode helpers that decode an EPC into ProductInfo, build regular
 * expressions matching a product's tags, or build the EPC to write on a tag. Lookups go through
 * UnitOfWork repositories, and results are kept in HashMaps for the life of the instance, some of
 * them under synchronized(this).
 */
package com.fendatro.android.smartretail.core;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.fendatro.android.smartretail.R;
import com.fendatro.android.smartretail.entities.CustomEpc;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.enumerators.COMPONENT;
import com.fendatro.android.smartretail.enumerators.EPC_MODE;
import com.fendatro.android.smartretail.enumerators.SGTIN_FILTER;
import com.fendatro.android.smartretail.helpers.SgtinHelper;
import com.fendatro.android.smartretail.managers.AccountManager;
import com.fendatro.android.smartretail.managers.LicenseManager;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EpcInfo
{
    /**
     * Twenty-four dots, each matching any one character, so this is the full-length pattern
     * template; SMART_RETAIL overwrites its start with the header and its field ranges with
     * placeholder letters.
     */
    private static final String ORIGINAL_EPC = "........................";
    /**
     * Supplier field written into every SMART_RETAIL EPC this class builds, right after the
     * header.
     */
    private static final String WILDCARD_EPC_SUPPLIER = "FFF";
    /**
     * Supplier value that isExhibitionEpc looks for right after the header.
     */
    private static final String EXHIBITION_EPC_SUPPLIER = "FFE";

    private final UnitOfWork unitOfWork;
    private final Context context;
    private final AccountManager accountManager;
    /**
     * Each start and end pair is a zero-based character range into the EPC, and both ends are
     * inclusive, which is why every read uses substring(start, end + 1).
     */
    private final int groupCharStart;
    private final int groupCharEnd;
    private final int productModelCharStart;
    private final int productModelCharEnd;
    private final int colorCharStart;
    private final int colorCharEnd;
    private final int sizeCharStart;
    private final int sizeCharEnd;
    private final boolean groupInEpc;
    private final EPC_MODE epc_mode;
    /**
     * Mutable, unlike the other license values; setEpcHeader replaces it but does not rebuild
     * epcRegex.
     */
    private String epcHeader;
    private final String packageEpcHeader;
    /**
     * Runs of a single placeholder letter (G, P, O or S) as long as each field; getParsedRegex
     * finds the field inside epcRegex by this exact run.
     */
    private String groupRegex = "";
    private String productModelRegex = "";
    private String colorRegex = "";
    private String sizeRegex = "";
    /**
     * Anchored pattern template that getSmartRetailRegex fills in; in SGTIN and BAS modes it is
     * just the anchored ORIGINAL_EPC.
     */
    private String epcRegex;
    /**
     * Shared cache whose keys depend on the path that fills it: a GTIN in getSgtinProductInfo, a
     * whole EPC for custom EPCs, and a decimal BAS product id in getBasProductInfo.
     */
    private final HashMap<String, ProductInfo> productInfoByGtin = new HashMap<>();
    /**
     * Supplier-mode caches, EPC to product id and product id to ProductInfo, with no locking.
     */
    private final HashMap<Long, ProductInfo> productInfoById = new HashMap<>();
    private final HashMap<String, Long> productIdByEpc = new HashMap<>();

    /**
     * All license values are read once here; the regex template is built from them at the end, so
     * it reflects the header and ranges in force at construction.
     */
    public EpcInfo(Context context)
    {
        this.context = context;
        unitOfWork = new UnitOfWork(context);
        LicenseManager licenseManager = new LicenseManager(context);
        accountManager = new AccountManager(context);
        groupCharStart = licenseManager.getGroupCharStart();
        groupCharEnd = licenseManager.getGroupCharEnd();
        productModelCharStart = licenseManager.getProductModelCharStart();
        productModelCharEnd = licenseManager.getProductModelCharEnd();
        colorCharStart = licenseManager.getColorCharStart();
        colorCharEnd = licenseManager.getColorCharEnd();
        sizeCharStart = licenseManager.getSizeCharStart();
        sizeCharEnd = licenseManager.getSizeCharEnd();
        epcHeader = licenseManager.getEpcHeader();
        packageEpcHeader = licenseManager.getPackageEpcHeader();
        // A negative group start or end means the EPC carries no group field, and the group id is
        // then looked up through the product model instead.
        groupInEpc = groupCharStart >= 0 && groupCharEnd >= 0;

        int client = licenseManager.getClient();

        // Client numbers 1, 3 and 12 select SMART_RETAIL, 21 selects BAS, and every other number
        // selects SGTIN.
        switch (client)
        {
            case 1:
            case 3:
            case 12:
                epc_mode = EPC_MODE.SMART_RETAIL;
                break;
            case 21:
                epc_mode = EPC_MODE.BAS;

                break;
            default:
                epc_mode = EPC_MODE.SGTIN;

                break;
        }
        // Must stay after every range and header assignment, since the SMART_RETAIL template reads
        // them.
        setEpcRegex();
    }

    public EPC_MODE getEpcMode()
    {
        return epc_mode;
    }

    public String getEpcHeader()
    {
        return epcHeader;
    }

    /**
     * Fixed value, independent of the license header.
     */
    public String getStartEpcHeader()
    {
        return "516070706A70";
    }

    /**
     * Call setEpcRegex afterwards if SMART_RETAIL patterns must use the new header.
     */
    public void setEpcHeader(String epcHeader)
    {
        this.epcHeader = epcHeader;
    }

    public String getPackageEpcHeader()
    {
        return packageEpcHeader;
    }

    /**
     * Plain concatenation, with no padding or length check on the barcode.
     */
    public String getPackageEpcFromBarcode(String barcode)
    {
        return packageEpcHeader + barcode;
    }

    /**
     * Prefix test only; the length is not checked here.
     */
    public boolean isValidEpc(String epc)
    {
        return epc.startsWith(epcHeader) || epc.startsWith("BARCODE");
    }

    public boolean isValidPackageEpc(String epc)
    {
        // Client 18 also accepts a second fixed package prefix besides the license one.
        if (Application.CLIENT_ID == 18)
        {
            return epc.startsWith("516070706A703A2A") || epc.startsWith(packageEpcHeader);
        }

        return epc.startsWith(packageEpcHeader);
    }

    public ProductInfo getProductInfo(String epc)
    {
        return getProductInfo(epc, false);
    }

    /**
     * Strips the BARCODE marker, then needs exactly 24 characters and dispatches on the mode;
     * anything else gives null. decodeGroup only matters in SMART_RETAIL when the group is not in
     * the EPC.
     */
    public ProductInfo getProductInfo(String epc, boolean decodeGroup)
    {
        if (Application.CLIENT_ID == 21)
        {
            // For client 21, a barcode that is not 24 characters long is looked up as a product
            // code instead of being decoded as an EPC.
            if (epc.startsWith("BARCODE"))
            {
                epc = epc.replace("BARCODE", "");

                if (epc.length() != 24)
                {
                    return getBasProductInfoByBarcode(epc);
                }
            }
        }
        else if (epc.startsWith("BARCODE"))
        {
            // replace removes every occurrence of the marker, not only the leading one.
            epc = epc.replace("BARCODE", "");
        }

        if (epc.length() != 24)
            return null;

        switch (epc_mode)
        {
            case SMART_RETAIL:
                return getSmartRetailProductInfo(epc, decodeGroup);
            case SGTIN:
                return getSgtinProductInfo(epc);
            case SUPPLIER:
                return getSupplierProductInfo(epc);
            case BAS:
                return getBasProductInfo(epc);
            default:
                return null;
        }
    }

    /**
     * The EPC is inserted without escaping; a hex EPC contains no regex metacharacters.
     */
    public String getPackageRegex(String epc)
    {
        return "^" + epc + "$";
    }

    public boolean isExhibitionEpc(String epc)
    {
        switch (epc_mode)
        {
            case SMART_RETAIL:
                return epc.startsWith(epcHeader + EXHIBITION_EPC_SUPPLIER);
            default:
                return false;
        }
    }

    /**
     * SUPPLIER mode matches no case, so epcRegex keeps its previous value.
     */
    public void setEpcRegex()
    {
        switch (epc_mode)
        {
            case SMART_RETAIL:
                setSmartRetailEpcRegex();
                break;
            case SGTIN:
            case BAS:
                setSgtinRegex();
                break;
        }
    }

    public void clearProductInfoByGtin()
    {
        productInfoByGtin.clear();
    }

    /**
     * A null id leaves that field as a wildcard in SMART_RETAIL; SGTIN and BAS instead need a
     * model id, and they give null when the remaining ids fail their checks.
     */
    public String getEpcRegex(Long groupId, Long productModelId, Long colorId, Long sizeId)
    {
        switch (epc_mode)
        {
            case SMART_RETAIL:
                return getSmartRetailRegex(groupId, productModelId, colorId, sizeId);
            case SGTIN:
                return getSgtinRegex(productModelId, colorId, sizeId);
            case BAS:
                return getBasRegex(productModelId, colorId, sizeId);
            default:
                return null;
        }
    }

    /**
     * SMART_RETAIL yields a one-element list; SGTIN and BAS may yield several patterns per
     * product, or null.
     */
    public List<String> getEpcRegexList(Long groupId, Long productModelId, Long colorId, Long sizeId)
    {
        switch (epc_mode)
        {
            case SMART_RETAIL:
                List<String> list = new ArrayList<>();
                list.add(getSmartRetailRegex(groupId, productModelId, colorId, sizeId));
                return list;
            case SGTIN:
                return getSgtinRegexList(productModelId, colorId, sizeId);
            case BAS:
                return getBasRegexList(productModelId, colorId, sizeId);
            default:
                return null;
        }
    }

    /**
     * Missing color or size ids are sent to findAllByParts as 0, with none of the checks that
     * getSgtinRegexList(Long, Long, Long) applies.
     */
    public List<String> getSgtinEpcRegexList(Long productModelId, Long colorId, Long sizeId)
    {
        return getSgtinRegexList(unitOfWork.getProductRepository().findAllByParts(productModelId,
                (colorId != null) ? colorId : 0, (sizeId != null) ? sizeId : 0));
    }

    /**
     * Builds the target EPC with zeroed product fields and the given user data at the end.
     */
    public String getWriteTargetEpc(String userData)
    {
        switch (epc_mode)
        {
            case SMART_RETAIL:
                return getWriteTargetSmartRetailEpc(userData);
            case SGTIN:
            case BAS:
                return getWriteTargetSgtinEpc(userData);
            default:
                return null;
        }
    }

    /**
     * COMPONENT is used only by the SGTIN branch.
     */
    public String getEpcToWrite(Product product, String serial, COMPONENT component)
    {
        switch (epc_mode)
        {
            case SMART_RETAIL:
                return getSmartRetailEpcToWrite(product, serial);
            case SGTIN:
                return getSgtinEpcToWrite(product, serial, component);
            case BAS:
                return getBasEpcToWrite(product, serial);
            default:
                return null;
        }
    }

    /**
     * Decodes the ids straight from hex character ranges, then fills in id and inventoriable from
     * the first product matching model, color and size; with no match the id stays unset and
     * inventoriable stays true.
     */
    private ProductInfo getSmartRetailProductInfo(String epc, boolean decodeGroup)
    {
        ProductInfo productInfo = new ProductInfo();

        // EPCs whose supplier part reads EEEFFF right after the header are resolved as custom
        // EPCs, not by their fields.
        if (epc.startsWith(epcHeader + "EEEFFF"))
            return getProductInfoByCustomEpc(epc);

        productInfo.setProductModelId(getProductModelId(epc));
        productInfo.setColorId(getColorId(epc));
        productInfo.setSizeId(getSizeId(epc));
        productInfo.setGroupId(getGroupId(epc, decodeGroup));
        productInfo.setInventoriable(true);

        Optional<Product> productOptional = unitOfWork.getProductRepository().findAllByParts(productInfo.getProductModelId(),
                productInfo.getColorId(), productInfo.getSizeId()).stream().findFirst();

        productOptional.ifPresent(p ->
        {
            productInfo.setId(p.getId());
            productInfo.setInventoriable(p.isInventoriable());
        });

        return productInfo;
    }

    /**
     * Order of sources: the group range in the EPC, then, only if decodeGroup is set, the product
     * model's group, and otherwise 0; an unknown model also gives 0.
     */
    private long getGroupId(String epc, boolean decodeGroup)
    {
        if (groupInEpc)
            return Long.parseLong(epc.substring(groupCharStart, groupCharEnd + 1), 16);

        if (!decodeGroup)
            return 0;

        ProductModel productModel = unitOfWork.getProductModelRepository().findById(getProductModelId(epc));

        if (productModel == null)
            return 0;

        return productModel.getGroupId();
    }

    /**
     * Fields are hex, so a range holding 0001A3 gives the id 419.
     */
    private long getProductModelId(String epc)
    {
        return Long.parseLong(epc.substring(productModelCharStart, productModelCharEnd + 1), 16);
    }

    private long getColorId(String epc)
    {
        return Long.parseLong(epc.substring(colorCharStart, colorCharEnd + 1), 16);
    }

    private long getSizeId(String epc)
    {
        return Long.parseLong(epc.substring(sizeCharStart, sizeCharEnd + 1), 16);
    }

    /**
     * Starts from the header followed by dots, then writes G, P, O and S runs over each field's
     * range. With the product model at characters 7 to 12, those characters become PPPPPP. A later
     * field overwrites an earlier one where ranges overlap.
     */
    private void setSmartRetailEpcRegex()
    {
        // Fails with StringIndexOutOfBoundsException if the header is longer than 24 characters.
        String epc = epcHeader + ORIGINAL_EPC.substring(epcHeader.length());
        groupRegex = "";
        productModelRegex = "";
        colorRegex = "";
        sizeRegex = "";

        if (groupInEpc)
        {
            StringBuilder groupRegexBuilder = new StringBuilder();
            for (int i = groupCharStart; i <= groupCharEnd; ++i)
                groupRegexBuilder.append("G");
            groupRegex += groupRegexBuilder.toString();
            epc = epc.substring(0, groupCharStart) + groupRegex + epc.substring(groupCharEnd + 1);
        }

        StringBuilder productModelRegexBuilder = new StringBuilder();
        for (int i = productModelCharStart; i <= productModelCharEnd; ++i)
            productModelRegexBuilder.append("P");
        productModelRegex += productModelRegexBuilder.toString();
        epc = epc.substring(0, productModelCharStart) + productModelRegex + epc.substring(productModelCharEnd + 1);

        StringBuilder colorRegexBuilder = new StringBuilder();
        for (int i = colorCharStart; i <= colorCharEnd; ++i)
            colorRegexBuilder.append("O");
        colorRegex += colorRegexBuilder.toString();
        epc = epc.substring(0, colorCharStart) + colorRegex + epc.substring(colorCharEnd + 1);

        StringBuilder sizeRegexBuilder = new StringBuilder();
        for (int i = sizeCharStart; i <= sizeCharEnd; ++i)
            sizeRegexBuilder.append("S");
        sizeRegex += sizeRegexBuilder.toString();
        epc = epc.substring(0, sizeCharStart) + sizeRegex + epc.substring(sizeCharEnd + 1);

        // Anchored so a pattern can only match a whole EPC.
        epcRegex = "^" + epc + "$";
    }

    /**
     * Fills each field's placeholder run with the zero-padded hex value, or with dots when the id
     * is null; the group is touched only when it is in the EPC.
     */
    private String getSmartRetailRegex(Long groupId, Long productModelId, Long colorId, Long sizeId)
    {
        String epc = epcRegex;

        if (groupInEpc)
            epc = getParsedRegex(epc, groupRegex, groupId);

        epc = getParsedRegex(epc, productModelRegex, productModelId);
        epc = getParsedRegex(epc, colorRegex, colorId);
        epc = getParsedRegex(epc, sizeRegex, sizeId);

        return epc;
    }

    /**
     * The placeholder letter is the field's first character. For field PPPPPP and value 419,
     * valueHex is 1A3, so PPPPPP becomes 000 followed by 1A3, that is 0001A3.
     */
    private String getParsedRegex(String epc, String field, Long value)
    {
        String fillChar = String.valueOf(field.charAt(0));

        // Turns every occurrence of the letter in the pattern into a dot, not only the field's own
        // run.
        if (value == null)
            return epc.replaceAll(fillChar, ".");

        String valueHex = Long.toHexString(value).toUpperCase();

        // If the hex value has more digits than the field has characters, substring throws
        // StringIndexOutOfBoundsException.
        return epc.replace(field, field.replaceAll(fillChar, "0").substring(valueHex.length()) + valueHex);
    }

    private String getWriteTargetSmartRetailEpc(String userData)
    {
        // After the header and supplier come 13 zero characters for model, color and size, then
        // the user data.
        return epcHeader + WILDCARD_EPC_SUPPLIER + "" +
                "000000" + //Product model id
                "0000" + //Color id
                "000" + userData; //Size id
    }

    /**
     * %x writes lowercase hex and widens past the given width for larger values, which would push
     * later fields and the serial out of place.
     */
    private String getSmartRetailEpcToWrite(Product product, String serial)
    {
        return epcHeader + WILDCARD_EPC_SUPPLIER + "" + //SUPPLIER ID
                String.format("%06x", product.getProductModelId()) + //PRODUCT_MODEL
                String.format("%04x", product.getColorId()) + //COLOR
                String.format("%03x", product.getSizeId()) + //SIZE
                serial; //LPN
    }

    /**
     * Custom EPCs are handled first. Otherwise the GTIN decoded by SgtinHelper is resolved once
     * and cached; an unknown GTIN returns null and is not cached, so it is looked up again on
     * every call.
     */
    public ProductInfo getSgtinProductInfo(String epc)
    {
        if (epc.startsWith(epcHeader + "EEEFFF"))
            return getProductInfoByCustomEpc(epc);

        SgtinInfo sgtinInfo = SgtinHelper.getSgtinInfo(epc);

        if (sgtinInfo == null)
            return null;

        String gtin = sgtinInfo.getGtin();
        ProductInfo productInfo = null;

        // Check and insert happen under one lock, so concurrent callers fetch an unseen GTIN from
        // the repository only once.
        synchronized (this)
        {
            if (!productInfoByGtin.containsKey(gtin))
            {
                productInfo = unitOfWork.getProductRepository().getProductInfoByGtin(gtin);

                if (productInfo == null)
                    return null;

                productInfoByGtin.put(gtin, productInfo);
            }
        }

        if (productInfo == null)
            productInfo = productInfoByGtin.get(gtin);

        // The component is set on the cached instance, so every later caller sharing that GTIN
        // sees the component of the last EPC decoded with filter ALL_OTHERS.
        if (sgtinInfo.getFilter() == SGTIN_FILTER.ALL_OTHERS && productInfo != null)
            productInfo.setComponent(sgtinInfo.getComponent());

        return productInfo;
    }

    private void setSgtinRegex()
    {
        // SGTIN and BAS patterns come from product GTINs, so the template here is just the
        // anchored 24-character wildcard.
        epcRegex = "^" + ORIGINAL_EPC + "$";
    }

    /**
     * gtin2 selects the product's second GTIN instead of its first.
     */
    private String getSgtinRegex(Long productId, boolean gtin2)
    {
        Product product = unitOfWork.getProductRepository().findById(productId);
        return (gtin2) ? getSgtin2Regex(product) : getSgtinRegex(product);
    }

    private String getSgtinRegex(Long productModelId, Long colorId, Long sizeId)
    {
        // Because && binds tighter than ||, a null color or size always gives null, while a zero
        // color or size gives null only when the tenant uses that attribute.
        if (productModelId == null || productModelId == 0 ||
                colorId == null || colorId == 0 && Tenant.hasColor() ||
                sizeId == null || sizeId == 0 && Tenant.hasSize())
            return null;

        return getSgtinRegex(unitOfWork.getProductRepository().findByParts(productModelId,
                colorId, sizeId));
    }

    private String getSgtinRegex(Product product)
    {
        if (product == null || product.getGtin() == null || product.getGtin().isEmpty() || product.getGtin().equals("null"))
            return null;
        // Built from the EPC for serial 0: the header 30, any third hex digit, which holds the
        // SGTIN filter bits, then the encoded characters 3 to 14, then nine wildcard characters
        // for the rest of the serial, 24 characters in all.
        return "^30." + (SgtinHelper.getEpc(product.getGtin(), 0, Tenant.getCompanyDigits(), SGTIN_FILTER.ALL_OTHERS)).substring(3, 15) + ".........$";
    }

    private String getSgtin2Regex(Product product)
    {
        if (product == null || product.getGtin2() == null || product.getGtin2().isEmpty() || product.getGtin2().equals("null"))
            return null;
        return "^30." + (SgtinHelper.getEpc(product.getGtin2(), 0, Tenant.getCompanyDigits(), SGTIN_FILTER.ALL_OTHERS)).substring(3, 15) + ".........$";
    }

    /**
     * An unknown product id gives null.
     */
    private List<String> getSgtinRegexList(Long productId)
    {
        return getSgtinRegexList(unitOfWork.getProductRepository().findById(productId));
    }

    /**
     * SMART_RETAIL leaves the group as a wildcard and reads the product's own model, color and
     * size ids.
     */
    public String getEpcRegex(Long productId)
    {
        switch (epc_mode)
        {
            case SMART_RETAIL:
                Product product = unitOfWork.getProductRepository().findById(productId);
                return getSmartRetailRegex(null, product.getProductModelId(), product.getColorId(), product.getSizeId());
            case BAS:
                return getBasRegex(productId);
            case SGTIN:
                return getSgtinRegex(productId, false);
            default:
                return null;
        }
    }

    /**
     * BAS has one GTIN-based pattern, so it returns the same as getEpcRegex.
     */
    public String getEpcByGtin2Regex(Long productId)
    {
        switch (epc_mode)
        {
            case SGTIN:
                return getSgtinRegex(productId, true);
            case BAS:
                return getBasRegex(productId);
            default:
                return null;
        }
    }

    public List<String> getEpcRegexList(Long productId)
    {
        switch (epc_mode)
        {
            case SGTIN:
                return getSgtinRegexList(productId);
            case BAS:
                return getBasRegexList(productId);
            default:
                return null;
        }
    }

    /**
     * Unlike the single-pattern check, a null color or size is accepted when the tenant lacks that
     * attribute and is then sent as 0.
     */
    private List<String> getSgtinRegexList(Long productModelId, Long colorId, Long sizeId)
    {
        if (productModelId == null || productModelId == 0 ||
                (colorId == null || colorId == 0) && Tenant.hasColor() ||
                (sizeId == null || sizeId == 0) && Tenant.hasSize())
            return null;

        return getSgtinRegexList(unitOfWork.getProductRepository().findByParts(productModelId,
                (colorId != null) ? colorId : 0, (sizeId != null) ? sizeId : 0));
    }

    /**
     * Bit-level pattern over the 96-bit form: bits 0 to 7 kept (header), 8 to 10 open (filter), 11
     * to 57 kept (partition, company prefix and item reference), and every bit from 58 on open
     * (serial).
     */
    private String getBitMaskForEpc(String gtinEpc)
    {
        String bitMaskStart = getBitStringForEpc(gtinEpc);

        return "^" + bitMaskStart.substring(0, 8) + "..." + bitMaskStart.substring(11, 58) + "......................................$";
    }

    /**
     * Sixteen zero characters stand in for the product fields, followed by the serial from the
     * user data.
     */
    private String getWriteTargetSgtinEpc(String userData)
    {
        return epcHeader + "0000000000000000" + //Zeros
                userData; //Serial
    }

    private List<String> getSgtinRegexList(List<Product> products)
    {
        List<String> list = new ArrayList<>();

        // Assumes the list holds no null products, since a null product gives a null list that
        // addAll cannot take.
        for (Product p : products)
            list.addAll(getSgtinRegexList(p));

        return list;
    }

    /**
     * For each of the three GTINs that is present and at least 13 characters long, adds both a
     * bit-string pattern and a hex pattern; custom EPCs stored for the product are then added as
     * they are.
     */
    private List<String> getSgtinRegexList(Product product)
    {
        if (product == null)
            return null;

        List<String> list = new ArrayList<>();

        if (product.getGtin() != null && !product.getGtin().isEmpty() && !product.getGtin().equals("null") && product.getGtin().length() >= 13)
        {
            try
            {
                String epc = SgtinHelper.getEpc(product.getGtin(), 0, Tenant.getCompanyDigits(), SGTIN_FILTER.ALL_OTHERS);
                list.add(getBitMaskForEpc(epc));
                list.add("^30." + (epc).substring(3, 15) + ".........$");
            } catch (Exception ex)
            {
                Logger.getLogger(getClass().getName()).severe(ex.toString());
            }
        }

        if (product.getGtin2() != null && !product.getGtin2().isEmpty() && !product.getGtin2().equals("null") && product.getGtin2().length() >= 13)
        {
            try
            {
                String epc2 = SgtinHelper.getEpc(product.getGtin2(), 0, Tenant.getCompanyDigits(), SGTIN_FILTER.ALL_OTHERS);
                list.add(getBitMaskForEpc(epc2));
                list.add("^30." + (epc2).substring(3, 15) + ".........$");
            } catch (Exception ex)
            {
                Logger.getLogger(getClass().getName()).severe(ex.toString());
            }
        }

        if (product.getGtin3() != null && !product.getGtin3().isEmpty() && !product.getGtin3().equals("null") && product.getGtin3().length() >= 13)
        {
            try
            {
                String epc3 = SgtinHelper.getEpc(product.getGtin3(), 0, Tenant.getCompanyDigits(), SGTIN_FILTER.ALL_OTHERS);
                list.add(getBitMaskForEpc(epc3));
                list.add("^30." + (epc3).substring(3, 15) + ".........$");
            } catch (Exception ex)
            {
                Logger.getLogger(getClass().getName()).severe(ex.toString());
            }
        }

        if (Tenant.downloadsCustomEpcs())
        {
            list.addAll(getCustomEpcByProductId(product.getId()));
        }

        return list;
    }

    /**
     * Pads the binary form with leading zeros to 96 bits, so hex 3 becomes 94 zeros followed by
     * 11; input above 96 bits is returned unpadded and longer.
     */
    public String getBitStringForEpc(String epc)
    {
        BigInteger bigint = new BigInteger(epc, 16);
        StringBuilder sb = new StringBuilder(bigint.toString(2));

        while (sb.length() < 96)
            sb.insert(0, "0");

        return sb.toString();
    }

    /**
     * Keeps the first 17 hex characters of the serial-0 EPC, then appends the component value and
     * the serial; these two must supply the last seven characters for getProductInfo's length
     * check to pass.
     */
    private String getSgtinEpcToWrite(Product product, String serial, COMPONENT component)
    {
        return (SgtinHelper.getEpc(product.getGtin(), 0, Tenant.getCompanyDigits(), SGTIN_FILTER.ALL_OTHERS)).substring(0, 17) + //Company prefixed
                component.getValue() + //Component
                serial; //Serial
    }

    /**
     * Builds an EPC for a scanned barcode from the current time. It returns an empty string when
     * the barcode resolves to no product.
     */
    public String getDummyEpc(String code)
    {
        ProductInfo productInfo = Application.BARCODE_INFO.getProductInfo(code);

        if (productInfo == null)
            return "";

        long productId = productInfo.getId();

        Product product = unitOfWork.getProductRepository().findById(productId);

        // SSSS gives zero-padded milliseconds, so 14:05:09.123 yields 1405090123, which is at most
        // ten digits.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmmssSSSS", Locale.US);
        long serial = Long.parseLong(simpleDateFormat.format(new Date()));

        if (epc_mode == EPC_MODE.BAS)
        {
            // Same product-id encoding as getBasEpcToWrite, with its own header and a decimal
            // serial padded to ten digits.
            String productIdFill = StringUtils.leftPad(Long.toString(Long.parseLong(product.getGtin().substring(0, product.getGtin().length() - 1))
                    , 16), 10, "0");
            String serialFill = StringUtils.leftPad(Long.toString(serial), 10, "0");
            return "4BCB" + productIdFill + serialFill;
        }
        else
        {
            return SgtinHelper.getEpc(product.getGtin(), serial, Tenant.getCompanyDigits(), SGTIN_FILTER.RETAIL_CONSUMER_TRADE_ITEM);
        }
    }

    public Product getProductByBarcode(String code)
    {
        ProductInfo productInfo = Application.BARCODE_INFO.getProductInfo(code);
        if (productInfo == null)
            return null;
        return unitOfWork.getProductRepository().findById(productInfo.getId());
    }

    /**
     * Asks the web service once per EPC and then caches both the id and the ProductInfo, so each
     * later call for the same EPC is answered from memory.
     */
    private ProductInfo getSupplierProductInfo(String epc)
    {
        Long productId = productIdByEpc.get(epc);

        if (productId == null)
        {
            productId = getProductIdForEpcByUrl(epc);
            // A failed lookup stores 0, so that EPC keeps returning null without another request.
            productIdByEpc.put(epc, productId);
        }

        if (productId <= 0)
            return null;

        if (productInfoById.containsKey(productId))
            return productInfoById.get(productId);

        ProductInfo productInfo = unitOfWork.getProductRepository().getProductInfoById(productId);
        productInfoById.put(productId, productInfo);

        return productInfo;
    }

    /**
     * Blocking GET to the base URL, the service path resource, the user token and the EPC, in that
     * order. It waits up to 10 seconds and returns 0 on timeout, interruption, request error or a
     * reply without a numeric ID.
     */
    private long getProductIdForEpcByUrl(String epc)
    {
        String url = Application.BASE_URL + "/"
                + context.getResources().getString(R.string.get_product_id_by_epc_service) + "/"
                + accountManager.getUserToken() + "/"
                + epc;

        final RequestFuture<JSONObject> future = RequestFuture.newFuture();

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                future,
                future);

        // A new request queue is created for each call.
        Volley.newRequestQueue(context).add(getRequest);

        try
        {
            // Volley delivers responses on the main thread, so this wait has to run on another
            // thread or it lasts the full 10 seconds.
            JSONObject response = future.get(10, TimeUnit.SECONDS);
            return response.getLong("ID");
        } catch (InterruptedException | ExecutionException | TimeoutException | JSONException e)
        {
            Logger.getLogger(getClass().getName()).severe(e.toString());
            return 0;
        }
    }

    /**
     * Decodes hex characters 4 to 13 as the product id. EPCs with a 4B43 or 4B44 header are first
     * tried as custom EPCs and cached under the full EPC, null results included; every other EPC
     * is cached under the product id, and only when found.
     */
    private ProductInfo getBasProductInfo(String epc)
    {
        ProductInfo productInfo = null;
        // Characters 4 to 13 holding 00000004D2 give the product id 1234; non-hex characters there
        // throw NumberFormatException before either branch runs.
        String productId = String.valueOf(Long.parseLong(epc.substring(4, 14), 16));

        if (epc.startsWith("4B43")
                || epc.startsWith("4B44"))
        {
            synchronized (this)
            {
                if (!productInfoByGtin.containsKey(epc))
                {
                    if (epc.startsWith("4B43") ||
                            epc.startsWith("4B44") ||
                            epc.startsWith("30EEEFFF"))
                    {
                        productInfo = searchProductInfoByCustomEpc(epc);
                    }

                    if (productInfo == null)
                    {
                        productInfo = unitOfWork.getProductRepository().getProductInfoByGtinBas(productId);
                    }
                    productInfoByGtin.put(epc, productInfo);
                }
                else
                {
                    productInfo = productInfoByGtin.get(epc);
                }
                return productInfo;
            }
        }
        else
        {
            synchronized (this)
            {
                if (!productInfoByGtin.containsKey(productId))
                {
                    productInfo = unitOfWork.getProductRepository().getProductInfoByGtinBas(productId);

                    if (productInfo == null)
                        return null;

                    productInfoByGtin.put(productId, productInfo);
                    return productInfo;
                }
            }

            return productInfoByGtin.get(productId);
        }
    }

    private ProductInfo searchProductInfoByCustomEpc(String epc)
    {
        return searchInCustomEpc(epc);
    }

    /**
     * Maps a stored custom EPC to its product; null when the EPC is not stored.
     */
    private ProductInfo searchInCustomEpc(String epc)
    {
        CustomEpc customEpc = unitOfWork.getCustomEpcRepository().findByEPC(epc);

        if (customEpc == null)
            return null;

        return unitOfWork.getProductRepository().getProductInfoById(customEpc.getProductId());
    }

    /**
     * Resolves a barcode that is not 24 characters long through the repository lookup by product
     * code; null when the code is unknown.
     */
    private ProductInfo getBasProductInfoByBarcode(String barcode)
    {
        ProductInfo productInfo = null;

        synchronized (this)
        {
            if (!productInfoByGtin.containsKey(barcode))
            {
                productInfo = unitOfWork.getProductRepository().getProductInfoByCode(barcode);

                if (productInfo == null)
                    return null;
            }
        }

        return productInfo;
    }

    private String getBasRegex(Long productId)
    {
        return getBasRegex(unitOfWork.getProductRepository().findById(productId));
    }

    /**
     * Same null and zero rules as the SGTIN single-pattern check.
     */
    private String getBasRegex(Long productModelId, Long colorId, Long sizeId)
    {
        if (productModelId == null || productModelId == 0 ||
                colorId == null || colorId == 0 && Tenant.hasColor() ||
                sizeId == null || sizeId == 0 && Tenant.hasSize())
            return null;

        return getBasRegex(unitOfWork.getProductRepository().findByParts(productModelId,
                colorId, sizeId));
    }

    /**
     * For GTIN 0000000012345, the digits 000000001234 give 1234, which is 4D2 in hex, so the
     * pattern is ^4B..00000004D2 followed by ten dots and $.
     */
    private String getBasRegex(Product product)
    {
        if (product == null || product.getGtin() == null || product.getGtin().isEmpty()
                || product.getGtin().equals("null"))
            return null;
        // The GTIN without its check digit is turned into uppercase hex, left-padded to 10 digits as
        // when written. The first two digits after "4B" and the last ten are wildcards.
        return "^4B.." + StringUtils.leftPad((new BigInteger((product.getGtin().substring(0, product.getGtin().length() - 1))
                , 10)).toString(16).toUpperCase(), 10, "0") + "..........$";
    }

    private List<String> getBasRegexList(Long productId)
    {
        return getBasRegexList(unitOfWork.getProductRepository().findById(productId));
    }

    private List<String> getBasRegexList(Long productModelId, Long colorId, Long sizeId)
    {
        if (productModelId == null || productModelId == 0 ||
                (colorId == null || colorId == 0) && Tenant.hasColor() ||
                (sizeId == null || sizeId == 0) && Tenant.hasSize())
            return null;

        return getBasRegexList(unitOfWork.getProductRepository().findByParts(productModelId,
                (colorId != null) ? colorId : 0, (sizeId != null) ? sizeId : 0));
    }

    /**
     * Needs a GTIN of at least 10 characters; otherwise the list is empty, not null.
     */
    private List<String> getBasRegexList(Product product)
    {
        if (product == null)
            return null;

        List<String> list = new ArrayList<>();

        if (product.getGtin() != null && !product.getGtin().isEmpty() && !product.getGtin().equals("null") && product.getGtin().length() >= 10)
        {
            list.add(getBasRegex(product));
        }

        return list;
    }

    /**
     * For GTIN 0000000012345 and serial 7 this gives 4BC0, then 00000004d2 (Long.toString writes
     * lowercase hex), then 0000000007. A serial longer than ten characters is not cut, so the EPC
     * grows past 24.
     */
    public String getBasEpcToWrite(Product product, String serial)
    {
        String productId = StringUtils.leftPad(Long.toString(Long.parseLong(product.getGtin().substring(0, (product.getGtin().length() - 1)))
                , 16), 10, "0");
        String serialFill = StringUtils.leftPad(serial, 10, "0");

        return "4BC0" + //CUSTOM HEADER: 4BC0
                productId + //Product ID (Product GTIN w/o last digit in Hex)
                serialFill; //LPN
    }

    /**
     * Throws if no product has the code, since its id is read unchecked.
     */
    public List<String> getBasEpcsProduct(String code)
    {
        Product product = unitOfWork.getProductRepository().getProductByCode(code);
        return unitOfWork.getCustomEpcRepository().getEpcListByProdyctId(product.getId());
    }

    /**
     * Tries the custom EPC table when the EPC passes isValidEpc, then falls back to the BAS
     * product id in characters 4 to 13; null results are cached too, so a failed EPC is not looked
     * up again until the cache is cleared.
     */
    private ProductInfo getProductInfoByCustomEpc(String epc)
    {
        ProductInfo productInfo = null;

        synchronized (this)
        {
            if (!productInfoByGtin.containsKey(epc))
            {
                if (isValidEpc(epc))
                {
                    productInfo = searchProductInfoByCustomEpc(epc);
                }

                if (productInfo == null)
                {
                    String productId = String.valueOf(Long.parseLong(epc.substring(4, 14), 16));
                    productInfo = unitOfWork.getProductRepository().getProductInfoByGtinBas(productId);
                }

                productInfoByGtin.put(epc, productInfo);
            }
            else
            {
                productInfo = productInfoByGtin.get(epc);
            }

            return productInfo;
        }
    }

    /**
     * Same lookup as getBasEpcsProduct, with the same failure on an unknown code.
     */
    public List<String> getCustomEpcByProduct(String code)
    {
        Product product = unitOfWork.getProductRepository().getProductByCode(code);
        return unitOfWork.getCustomEpcRepository().getEpcListByProdyctId(product.getId());
    }

    public List<String> getCustomEpcByProductId(long productId)
    {
        return unitOfWork.getCustomEpcRepository().getEpcListByProdyctId(productId);
    }
}
