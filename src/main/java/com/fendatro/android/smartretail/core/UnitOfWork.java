/*
 * Gives the app one lazily built instance of each data repository, and bulk wipes of the working
 * data of each process. Every repository is built from the single Context passed to the
 * constructor. Each getter creates its repository on the first call and keeps it in a field, so
 * later calls on the same UnitOfWork reuse that instance. isMissingRequiredInfo reads six row
 * counts and leaves the verdict to Tenant. clearAllProcesses runs the group clear methods and then
 * empties the remaining auxiliary repositories; the audit and exhibition groups also reset shared
 * state in Application. Catalogue repositories such as stores, products, colors and sizes are
 * never emptied here.
 */
package com.fendatro.android.smartretail.core;

import android.content.Context;

import com.fendatro.android.smartretail.repositories.AuditComplementEpcRepository;
import com.fendatro.android.smartretail.repositories.AuditDetailRepository;
import com.fendatro.android.smartretail.repositories.AuditEpcRepository;
import com.fendatro.android.smartretail.repositories.AuditGroupRepository;
import com.fendatro.android.smartretail.repositories.AuditHeaderRepository;
import com.fendatro.android.smartretail.repositories.AuditProductModelRepository;
import com.fendatro.android.smartretail.repositories.AuditProductRepository;
import com.fendatro.android.smartretail.repositories.BrandRepository;
import com.fendatro.android.smartretail.repositories.CDInventoryPackageRepository;
import com.fendatro.android.smartretail.repositories.CancellationReasonsRepository;
import com.fendatro.android.smartretail.repositories.CheckpointRepository;
import com.fendatro.android.smartretail.repositories.ClientAuditEpcRepository;
import com.fendatro.android.smartretail.repositories.ClientAuditRepository;
import com.fendatro.android.smartretail.repositories.ClientRepository;
import com.fendatro.android.smartretail.repositories.CloneTagRepository;
import com.fendatro.android.smartretail.repositories.ColorRepository;
import com.fendatro.android.smartretail.repositories.CustomEpcRepository;
import com.fendatro.android.smartretail.repositories.CustomerRepository;
import com.fendatro.android.smartretail.repositories.DeliveryDetailEpcRepository;
import com.fendatro.android.smartretail.repositories.DeliveryDetailRepository;
import com.fendatro.android.smartretail.repositories.DeliveryPackagesToCustomerRepository;
import com.fendatro.android.smartretail.repositories.DeliveryRepository;
import com.fendatro.android.smartretail.repositories.ExhibitedStockDetailProductRepository;
import com.fendatro.android.smartretail.repositories.ExhibitedStockDetailRepository;
import com.fendatro.android.smartretail.repositories.ExhibitedStockRepository;
import com.fendatro.android.smartretail.repositories.ExhibitedStockResultEpcRepository;
import com.fendatro.android.smartretail.repositories.ExhibitedStockResultRepository;
import com.fendatro.android.smartretail.repositories.ExpeditionPackageEpcRepository;
import com.fendatro.android.smartretail.repositories.ExpeditionPackageRepository;
import com.fendatro.android.smartretail.repositories.ExpeditionRepository;
import com.fendatro.android.smartretail.repositories.FreePickingPackageEpcRepository;
import com.fendatro.android.smartretail.repositories.FreePickingPackageRepository;
import com.fendatro.android.smartretail.repositories.FreePickingRepository;
import com.fendatro.android.smartretail.repositories.GroupRepository;
import com.fendatro.android.smartretail.repositories.IntermediateReceptionRepository;
import com.fendatro.android.smartretail.repositories.InterstoreShipmentPickingRepository;
import com.fendatro.android.smartretail.repositories.InventoryAllocationPackageEPCRepository;
import com.fendatro.android.smartretail.repositories.InventoryAllocationPackageRepository;
import com.fendatro.android.smartretail.repositories.InventoryAllocationRepository;
import com.fendatro.android.smartretail.repositories.InventoryPackageRepository;
import com.fendatro.android.smartretail.repositories.LocateResultRepository;
import com.fendatro.android.smartretail.repositories.MailCompanyRepository;
import com.fendatro.android.smartretail.repositories.OutboundDespatchNotePackageDetailRepository;
import com.fendatro.android.smartretail.repositories.OutboundDespatchNotePackageEpcRepository;
import com.fendatro.android.smartretail.repositories.OutboundDespatchNotePackageRepository;
import com.fendatro.android.smartretail.repositories.OutboundDespatchNoteRepository;
import com.fendatro.android.smartretail.repositories.PackageDetailRepository;
import com.fendatro.android.smartretail.repositories.PackageEpcRepository;
import com.fendatro.android.smartretail.repositories.PackageRepository;
import com.fendatro.android.smartretail.repositories.PackageStorageRepository;
import com.fendatro.android.smartretail.repositories.PickingComplementEpcRepository;
import com.fendatro.android.smartretail.repositories.PickingDetailRepository;
import com.fendatro.android.smartretail.repositories.PickingEPCRepository;
import com.fendatro.android.smartretail.repositories.PickingPackageEPCRepository;
import com.fendatro.android.smartretail.repositories.PickingRepository;
import com.fendatro.android.smartretail.repositories.PickupAuditPackageEpcRepository;
import com.fendatro.android.smartretail.repositories.PickupAuditPackageRepository;
import com.fendatro.android.smartretail.repositories.PickupDetailRepository;
import com.fendatro.android.smartretail.repositories.PickupRepository;
import com.fendatro.android.smartretail.repositories.PrePickingEpcRepository;
import com.fendatro.android.smartretail.repositories.PrePickingRepository;
import com.fendatro.android.smartretail.repositories.PrinterLabelRepository;
import com.fendatro.android.smartretail.repositories.ProductBarcodeRepository;
import com.fendatro.android.smartretail.repositories.ProductModelRepository;
import com.fendatro.android.smartretail.repositories.ProductRepository;
import com.fendatro.android.smartretail.repositories.ResponseErrorRepository;
import com.fendatro.android.smartretail.repositories.RoadMapDispatchEpcRepository;
import com.fendatro.android.smartretail.repositories.RoadMapDispatchGuideRepository;
import com.fendatro.android.smartretail.repositories.RoadMapDispatchPackageRepository;
import com.fendatro.android.smartretail.repositories.RoadMapDispatchRepository;
import com.fendatro.android.smartretail.repositories.RoadMapEpcRepository;
import com.fendatro.android.smartretail.repositories.RoadMapPackageForRemovalRepository;
import com.fendatro.android.smartretail.repositories.RoadMapPackageRepository;
import com.fendatro.android.smartretail.repositories.RoadMapReceptionPackageEpcRepository;
import com.fendatro.android.smartretail.repositories.RoadMapReceptionPackageRepository;
import com.fendatro.android.smartretail.repositories.RoadMapReceptionRepository;
import com.fendatro.android.smartretail.repositories.SaleOrderPackageRepository;
import com.fendatro.android.smartretail.repositories.SaleOrderRepository;
import com.fendatro.android.smartretail.repositories.SizeRepository;
import com.fendatro.android.smartretail.repositories.StockAdjustmentDetailEPCRepository;
import com.fendatro.android.smartretail.repositories.StockAdjustmentDetailRepository;
import com.fendatro.android.smartretail.repositories.StockAdjustmentDiffMotiveRepository;
import com.fendatro.android.smartretail.repositories.StoreRepository;
import com.fendatro.android.smartretail.repositories.StoreWarehouseRepository;
import com.fendatro.android.smartretail.repositories.TagValidationResultRepository;
import com.fendatro.android.smartretail.repositories.TempEpcRepository;
import com.fendatro.android.smartretail.repositories.WrittenTagRepository;

public class UnitOfWork {

    // <editor-fold defaultstate="collapsed" desc="Members">
    private final Context context;
    /**
     * Every repository field below starts null and is assigned only by its own getter, so a null
     * field just means that getter has not run yet on this instance.
     */
    private PickingComplementEpcRepository pickingComplementEpcRepository;
    private WrittenTagRepository writtenTagRepository;
    private StoreRepository storeRepository;
    private StoreWarehouseRepository storeWarehouseRepository;
    private ColorRepository colorRepository;
    private SizeRepository sizeRepository;
    private AuditHeaderRepository auditHeaderRepository;
    private AuditProductModelRepository auditProductModelRepository;
    private AuditProductRepository auditProductRepository;
    private AuditGroupRepository auditGroupRepository;
    private AuditDetailRepository auditDetailRepository;
    private AuditEpcRepository auditEpcRepository;
    private GroupRepository groupRepository;
    private ProductModelRepository productModelRepository;
    private ProductRepository productRepository;
    private TempEpcRepository tempEpcRepository;
    private PackageRepository packageRepository;
    private IntermediateReceptionRepository intermediateReceptionRepository;
    private PrePickingRepository prePickingRepository;
    private PrePickingEpcRepository prePickingEpcRepository;
    private DeliveryPackagesToCustomerRepository deliveryPackagesToCustomerRepository;
    private PickupAuditPackageRepository pickupAuditPackageRepository;
    private DeliveryDetailEpcRepository deliveryDetailEpcRepository;
    private DeliveryRepository deliveryRepository;
    private InventoryPackageRepository inventoryPackageRepository;
    private PackageEpcRepository packageEpcRepository;
    private PackageDetailRepository packageDetailRepository;
    private PickupAuditPackageEpcRepository pickupAuditPackageEpcRepository;
    private DeliveryDetailRepository deliveryDetailRepository;
    private RoadMapEpcRepository roadMapEpcRepository;
    private ExpeditionRepository expeditionRepository;
    private FreePickingRepository freePickingRepository;
    private CloneTagRepository cloneTagRepository;
    private ExhibitedStockRepository exhibitedStockRepository;
    private OutboundDespatchNoteRepository outboundDespatchNoteRepository;
    private OutboundDespatchNotePackageRepository outboundDespatchNotePackageRepository;
    private OutboundDespatchNotePackageDetailRepository outboundDespatchNotePackageDetailRepository;
    private OutboundDespatchNotePackageEpcRepository outboundDespatchNotePackageEpcRepository;
    private ExhibitedStockDetailRepository exhibitedStockDetailRepository;
    private ExhibitedStockDetailProductRepository exhibitedStockDetailProductRepository;
    private ExhibitedStockResultRepository exhibitedStockResultRepository;
    private ExhibitedStockResultEpcRepository exhibitedStockResultEpcRepository;
    private LocateResultRepository locateResultRepository;
    private TagValidationResultRepository tagValidationResultRepository;
    private CustomerRepository customerRepository;
    private PickupRepository pickupRepository;
    private PickupDetailRepository pickupDetailRepository;
    private PickingRepository pickingRepository;
    private InterstoreShipmentPickingRepository interstoreShipmentPickingRepository;
    private PickingEPCRepository pickingEPCRepository;
    private PickingDetailRepository pickingDetailRepository;
    private PickingPackageEPCRepository pickingPackageEPCRepository;
    private AuditComplementEpcRepository auditComplementEpcRepository;
    private InventoryAllocationRepository inventoryAllocationRepository;
    private InventoryAllocationPackageRepository inventoryAllocationPackageRepository;
    private InventoryAllocationPackageEPCRepository inventoryAllocationPackageEPCRepository;
    private ClientRepository clientRepository;
    private SaleOrderRepository saleOrderRepository;
    private SaleOrderPackageRepository saleOrderPackageRepository;
    private PackageStorageRepository packageStorageRepository;
    private RoadMapPackageRepository roadMapPackageRepository;
    private RoadMapReceptionRepository roadMapReceptionRepository;
    private RoadMapReceptionPackageRepository roadMapReceptionPackageRepository;
    private FreePickingPackageRepository freePickingPackageRepository;
    private FreePickingPackageEpcRepository freePickingPackageEpcRepository;
    private ExpeditionPackageRepository expeditionPackageRepository;
    private ExpeditionPackageEpcRepository expeditionPackageEpcRepository;
    private CDInventoryPackageRepository cdInventoryPackageRepository;
    private RoadMapDispatchRepository roadMapDispatchRepository;
    private RoadMapReceptionPackageEpcRepository roadMapReceptionPackageEpcRepository;
    private RoadMapDispatchGuideRepository roadMapDispatchGuideRepository;
    private RoadMapDispatchPackageRepository roadMapDispatchPackageRepository;
    private RoadMapDispatchEpcRepository roadMapDispatchEpcRepository;
    private ResponseErrorRepository responseErrorRepository;
    private MailCompanyRepository mailCompanyRepository;
    private PrinterLabelRepository printerLabelRepository;
    private CancellationReasonsRepository cancellationReasonsRepository;
    private ClientAuditRepository clientAuditRepository;
    private ClientAuditEpcRepository clientAuditEpcRepository;
    private BrandRepository brandRepository;
    private RoadMapPackageForRemovalRepository roadMapPackageForRemovalRepository;
    private CustomEpcRepository customEpcRepository;
    private StockAdjustmentDiffMotiveRepository stockAdjustmentDiffMotiveRepository;
    private StockAdjustmentDetailEPCRepository stockAdjustmentDetailEPCRepository;
    private StockAdjustmentDetailRepository stockAdjustmentDetailRepository;
    private CheckpointRepository checkpointRepository;
    private ProductBarcodeRepository productBarcodeRepository;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructor">

    /**
     * Construye una instancia <code>UnitOfWork</code>.
     *
     * @param context Contexto de la aplicación.
     */
    public UnitOfWork(Context context) {
        // The context is kept for the object's lifetime and is the only argument given to each
        // repository built below, so they all share it.
        this.context = context;
    }

    // </editor-fold>

    public PickingComplementEpcRepository getPickingComplementEpcRepository() {
        // No clear method here calls deleteAll on this repository, so clearPickings leaves it
        // untouched while it empties the other picking repositories.
        if (pickingComplementEpcRepository == null) {
            pickingComplementEpcRepository = new PickingComplementEpcRepository(context);
        }
        return pickingComplementEpcRepository;
    }

    /**
     * Emptied only in the closing auxiliary steps of clearAllProcesses, not by any group clear
     * method.
     */
    public WrittenTagRepository getWrittenTagRepository() {
        if (writtenTagRepository == null) {
            writtenTagRepository = new WrittenTagRepository(context);
        }
        return writtenTagRepository;
    }

    /**
     * Its count is the first of the six arguments in isMissingRequiredInfo; nothing here ever
     * empties it.
     */
    public StoreRepository getStoreRepository() {
        if (storeRepository == null) {
            storeRepository = new StoreRepository(context);
        }
        return storeRepository;
    }

    /**
     * Neither counted by isMissingRequiredInfo nor emptied by any clear method.
     */
    public StoreWarehouseRepository getStoreWarehouseRepository() {
        if (storeWarehouseRepository == null) {
            storeWarehouseRepository = new StoreWarehouseRepository(context);
        }
        return storeWarehouseRepository;
    }

    /**
     * Supplies the fourth count in isMissingRequiredInfo; never emptied here.
     */
    public ColorRepository getColorRepository() {
        if (colorRepository == null) {
            colorRepository = new ColorRepository(context);
        }
        return colorRepository;
    }

    /**
     * Supplies the fifth count in isMissingRequiredInfo; never emptied here.
     */
    public SizeRepository getSizeRepository() {
        if (sizeRepository == null) {
            sizeRepository = new SizeRepository(context);
        }
        return sizeRepository;
    }

    /**
     * Fifth of the seven repositories emptied by clearAudits.
     */
    public AuditHeaderRepository getAuditHeaderRepository() {
        if (auditHeaderRepository == null) {
            auditHeaderRepository = new AuditHeaderRepository(context);
        }
        return auditHeaderRepository;
    }

    /**
     * Sixth of the seven repositories emptied by clearAudits.
     */
    public AuditProductModelRepository getAuditProductModelRepository() {
        if (auditProductModelRepository == null) {
            auditProductModelRepository = new AuditProductModelRepository(context);
        }
        return auditProductModelRepository;
    }

    /**
     * Its deleteAll is the last table step of clearAudits, so the audit state reset that follows
     * runs only if this call returns normally.
     */
    public AuditProductRepository getAuditProductRepository() {
        if (auditProductRepository == null) {
            auditProductRepository = new AuditProductRepository(context);
        }
        return auditProductRepository;
    }

    /**
     * Fourth in clearAudits; it is separate from GroupRepository, which is never emptied here.
     */
    public AuditGroupRepository getAuditGroupRepository() {
        if (auditGroupRepository == null) {
            auditGroupRepository = new AuditGroupRepository(context);
        }
        return auditGroupRepository;
    }

    /**
     * Second in clearAudits, right after the complement EPC repository.
     */
    public AuditDetailRepository getAuditDetailRepository() {
        if (auditDetailRepository == null) {
            auditDetailRepository = new AuditDetailRepository(context);
        }
        return auditDetailRepository;
    }

    /**
     * Third in clearAudits.
     */
    public AuditEpcRepository getAuditEpcRepository() {
        if (auditEpcRepository == null) {
            auditEpcRepository = new AuditEpcRepository(context);
        }
        return auditEpcRepository;
    }

    /**
     * Supplies the sixth and last count in isMissingRequiredInfo; never emptied here.
     */
    public GroupRepository getGroupRepository() {
        if (groupRepository == null) {
            groupRepository = new GroupRepository(context);
        }
        return groupRepository;
    }

    /**
     * Supplies the third count in isMissingRequiredInfo; never emptied here.
     */
    public ProductModelRepository getProductModelRepository() {
        if (productModelRepository == null) {
            productModelRepository = new ProductModelRepository(context);
        }
        return productModelRepository;
    }

    /**
     * Supplies the second count in isMissingRequiredInfo; never emptied here.
     */
    public ProductRepository getProductRepository() {
        if (productRepository == null) {
            productRepository = new ProductRepository(context);
        }
        return productRepository;
    }

    /**
     * The only private getter, so only this class can reach it; clearAllProcesses uses it to empty
     * the repository in its closing steps.
     */
    private TempEpcRepository getTempEpcRepository() {
        if (tempEpcRepository == null) {
            tempEpcRepository = new TempEpcRepository(context);
        }
        return tempEpcRepository;
    }

    /**
     * First deleteAll in clearReceptionsAndPickups, before the package EPC repository.
     */
    public PackageRepository getPackageRepository() {
        if (packageRepository == null) {
            packageRepository = new PackageRepository(context);
        }
        return packageRepository;
    }

    /**
     * The last repository emptied by clearAllProcesses.
     */
    public IntermediateReceptionRepository getIntermediateReceptionRepository() {
        if (intermediateReceptionRepository == null) {
            intermediateReceptionRepository = new IntermediateReceptionRepository(context);
        }
        return intermediateReceptionRepository;
    }

    /**
     * Emptied by clearPrePickingRepository, after the pre-picking repository itself.
     */
    public PrePickingEpcRepository getPrePickingEpcRepository() {
        if (prePickingEpcRepository == null) {
            prePickingEpcRepository = new PrePickingEpcRepository(context);
        }
        return prePickingEpcRepository;
    }

    /**
     * First of the two repositories emptied by clearPrePickingRepository.
     */
    public PrePickingRepository getPrePickingRepository() {
        if (prePickingRepository == null) {
            prePickingRepository = new PrePickingRepository(context);
        }
        return prePickingRepository;
    }

    /**
     * Emptied only through the private clearDeliveryPackagesToCustomer, which sits apart from the
     * clearDeliveries group.
     */
    public DeliveryPackagesToCustomerRepository getDeliveryPackagesToCustomerRepository() {
        if (deliveryPackagesToCustomerRepository == null) {
            deliveryPackagesToCustomerRepository = new DeliveryPackagesToCustomerRepository(context);
        }
        return deliveryPackagesToCustomerRepository;
    }

    /**
     * Emptied together with its EPC repository by clearPickupAuditPackage, not by
     * clearReceptionsAndPickups, even though that method empties the pickups.
     */
    public PickupAuditPackageRepository getPickupAuditPackageRepository() {
        if (pickupAuditPackageRepository == null) {
            pickupAuditPackageRepository = new PickupAuditPackageRepository(context);
        }
        return pickupAuditPackageRepository;
    }

    /**
     * First of the three repositories emptied by clearDeliveries.
     */
    public DeliveryDetailEpcRepository getDeliveryDetailEpcRepository() {
        if (deliveryDetailEpcRepository == null) {
            deliveryDetailEpcRepository = new DeliveryDetailEpcRepository(context);
        }
        return deliveryDetailEpcRepository;
    }

    /**
     * Emptied last in clearDeliveries, after the detail EPC and detail repositories.
     */
    public DeliveryRepository getDeliveryRepository() {
        if (deliveryRepository == null) {
            deliveryRepository = new DeliveryRepository(context);
        }
        return deliveryRepository;
    }

    /**
     * Emptied in the closing steps of clearAllProcesses, just before the CD inventory package
     * repository.
     */
    public InventoryPackageRepository getInventoryPackageRepository() {
        if (inventoryPackageRepository == null) {
            inventoryPackageRepository = new InventoryPackageRepository(context);
        }
        return inventoryPackageRepository;
    }

    /**
     * Second in clearReceptionsAndPickups, after the package repository.
     */
    public PackageEpcRepository getPackageEpcRepository() {
        if (packageEpcRepository == null) {
            packageEpcRepository = new PackageEpcRepository(context);
        }
        return packageEpcRepository;
    }

    /**
     * clearReceptionsAndPickups empties packages and package EPCs but not this repository, and no
     * other method here empties it either.
     */
    public PackageDetailRepository getPackageDetailRepository() {
        if (packageDetailRepository == null) {
            packageDetailRepository = new PackageDetailRepository(context);
        }
        return packageDetailRepository;
    }

    /**
     * Second of the two repositories emptied by clearPickupAuditPackage.
     */
    public PickupAuditPackageEpcRepository getPickupAuditPackageEpcRepository() {
        if (pickupAuditPackageEpcRepository == null) {
            pickupAuditPackageEpcRepository = new PickupAuditPackageEpcRepository(context);
        }
        return pickupAuditPackageEpcRepository;
    }

    /**
     * Middle step of clearDeliveries.
     */
    public DeliveryDetailRepository getDeliveryDetailRepository() {
        if (deliveryDetailRepository == null) {
            deliveryDetailRepository = new DeliveryDetailRepository(context);
        }
        return deliveryDetailRepository;
    }

    /**
     * Emptied last by clearRoadMap, after road map packages and dispatch guides.
     */
    public RoadMapEpcRepository getRoadMapEpcRepository() {
        if (roadMapEpcRepository == null) {
            roadMapEpcRepository = new RoadMapEpcRepository(context);
        }
        return roadMapEpcRepository;
    }

    /**
     * First of the three repositories emptied by clearExpeditions.
     */
    public ExpeditionRepository getExpeditionRepository() {
        if (expeditionRepository == null) {
            expeditionRepository = new ExpeditionRepository(context);
        }
        return expeditionRepository;
    }

    /**
     * Second in clearExpeditions.
     */
    public ExpeditionPackageRepository getExpeditionPackageRepository() {
        if (expeditionPackageRepository == null) {
            expeditionPackageRepository = new ExpeditionPackageRepository(context);
        }
        return expeditionPackageRepository;
    }

    /**
     * Last in clearExpeditions.
     */
    public ExpeditionPackageEpcRepository getExpeditionPackageEpcRepository() {
        if (expeditionPackageEpcRepository == null) {
            expeditionPackageEpcRepository = new ExpeditionPackageEpcRepository(context);
        }
        return expeditionPackageEpcRepository;
    }

    /**
     * clearFreePicking empties this header repository first, then packages, then package EPCs.
     */
    public FreePickingRepository getFreePickingRepository() {
        if (freePickingRepository == null) {
            freePickingRepository = new FreePickingRepository(context);
        }
        return freePickingRepository;
    }

    /**
     * Second in clearFreePicking.
     */
    public FreePickingPackageRepository getFreePickingPackageRepository() {
        if (freePickingPackageRepository == null) {
            freePickingPackageRepository = new FreePickingPackageRepository(context);
        }
        return freePickingPackageRepository;
    }

    /**
     * Last in clearFreePicking.
     */
    public FreePickingPackageEpcRepository getFreePickingPackageEpcRepository() {
        if (freePickingPackageEpcRepository == null) {
            freePickingPackageEpcRepository = new FreePickingPackageEpcRepository(context);
        }
        return freePickingPackageEpcRepository;
    }

    /**
     * Never emptied by any clear method here.
     */
    public CloneTagRepository getCloneTagRepository() {
        if (cloneTagRepository == null) {
            cloneTagRepository = new CloneTagRepository(context);
        }
        return cloneTagRepository;
    }

    /**
     * First of the seven repositories emptied by clearExhibitions.
     */
    public ExhibitedStockRepository getExhibitedStockRepository() {
        if (exhibitedStockRepository == null) {
            exhibitedStockRepository = new ExhibitedStockRepository(context);
        }
        return exhibitedStockRepository;
    }

    /**
     * None of the four outbound despatch note repositories is emptied by any clear method here.
     */
    public OutboundDespatchNoteRepository getOutboundDespatchNoteRepository() {
        if (outboundDespatchNoteRepository == null) {
            outboundDespatchNoteRepository = new OutboundDespatchNoteRepository(context);
        }
        return outboundDespatchNoteRepository;
    }

    /**
     * Built on demand only; not part of any clear group.
     */
    public OutboundDespatchNotePackageRepository getOutboundDespatchNotePackageRepository() {
        if (outboundDespatchNotePackageRepository == null) {
            outboundDespatchNotePackageRepository = new OutboundDespatchNotePackageRepository(context);
        }
        return outboundDespatchNotePackageRepository;
    }

    /**
     * Built on demand only; not part of any clear group.
     */
    public OutboundDespatchNotePackageDetailRepository getOutboundDespatchNotePackageDetailRepository() {
        if (outboundDespatchNotePackageDetailRepository == null) {
            outboundDespatchNotePackageDetailRepository = new OutboundDespatchNotePackageDetailRepository(context);
        }
        return outboundDespatchNotePackageDetailRepository;
    }

    /**
     * Built on demand only; not part of any clear group.
     */
    public OutboundDespatchNotePackageEpcRepository getOutboundDespatchNotePackageEpcRepository() {
        if (outboundDespatchNotePackageEpcRepository == null) {
            outboundDespatchNotePackageEpcRepository = new OutboundDespatchNotePackageEpcRepository(context);
        }
        return outboundDespatchNotePackageEpcRepository;
    }

    /**
     * Second in clearExhibitions.
     */
    public ExhibitedStockDetailRepository getExhibitedStockDetailRepository() {
        if (exhibitedStockDetailRepository == null) {
            exhibitedStockDetailRepository = new ExhibitedStockDetailRepository(context);
        }
        return exhibitedStockDetailRepository;
    }

    /**
     * Third in clearExhibitions.
     */
    public ExhibitedStockDetailProductRepository getExhibitedStockDetailProductRepository() {
        if (exhibitedStockDetailProductRepository == null) {
            exhibitedStockDetailProductRepository = new ExhibitedStockDetailProductRepository(context);
        }
        return exhibitedStockDetailProductRepository;
    }

    /**
     * Fourth in clearExhibitions.
     */
    public ExhibitedStockResultRepository getExhibitedStockResultRepository() {
        if (exhibitedStockResultRepository == null) {
            exhibitedStockResultRepository = new ExhibitedStockResultRepository(context);
        }
        return exhibitedStockResultRepository;
    }

    /**
     * Fifth in clearExhibitions, the last exhibited stock table before the sale order tables.
     */
    public ExhibitedStockResultEpcRepository getExhibitedStockResultEpcRepository() {
        if (exhibitedStockResultEpcRepository == null) {
            exhibitedStockResultEpcRepository = new ExhibitedStockResultEpcRepository(context);
        }
        return exhibitedStockResultEpcRepository;
    }

    /**
     * First of the ten repositories emptied directly in the closing steps of clearAllProcesses.
     */
    public LocateResultRepository getLocateResultRepository() {
        if (locateResultRepository == null) {
            locateResultRepository = new LocateResultRepository(context);
        }
        return locateResultRepository;
    }

    /**
     * Second of the closing steps of clearAllProcesses.
     */
    public TagValidationResultRepository getTagValidationResultRepository() {
        if (tagValidationResultRepository == null) {
            tagValidationResultRepository = new TagValidationResultRepository(context);
        }
        return tagValidationResultRepository;
    }

    /**
     * Never emptied here.
     */
    public CustomerRepository getCustomerRepository() {
        if (customerRepository == null) {
            customerRepository = new CustomerRepository(context);
        }
        return customerRepository;
    }

    /**
     * Third in clearReceptionsAndPickups, after the two package repositories.
     */
    public PickupRepository getPickupRepository() {
        if (pickupRepository == null) {
            pickupRepository = new PickupRepository(context);
        }
        return pickupRepository;
    }

    /**
     * Last in clearReceptionsAndPickups.
     */
    public PickupDetailRepository getPickupDetailRepository() {
        if (pickupDetailRepository == null) {
            pickupDetailRepository = new PickupDetailRepository(context);
        }
        return pickupDetailRepository;
    }

    /**
     * First of the four repositories emptied by clearPickings.
     */
    public PickingRepository getPickingRepository() {
        if (pickingRepository == null) {
            pickingRepository = new PickingRepository(context);
        }
        return pickingRepository;
    }

    /**
     * Not part of clearPickings; it is emptied in the closing steps of clearAllProcesses.
     */
    public InterstoreShipmentPickingRepository getInterstoreShipmentPickingRepository() {
        if (interstoreShipmentPickingRepository == null) {
            interstoreShipmentPickingRepository = new InterstoreShipmentPickingRepository(context);
        }
        return interstoreShipmentPickingRepository;
    }

    /**
     * Third in clearPickings, after the detail repository.
     */
    public PickingEPCRepository getPickingEPCRepository() {
        if (pickingEPCRepository == null) {
            pickingEPCRepository = new PickingEPCRepository(context);
        }
        return pickingEPCRepository;
    }

    /**
     * Second in clearPickings.
     */
    public PickingDetailRepository getPickingDetailRepository() {
        if (pickingDetailRepository == null) {
            pickingDetailRepository = new PickingDetailRepository(context);
        }
        return pickingDetailRepository;
    }

    /**
     * Last in clearPickings.
     */
    public PickingPackageEPCRepository getPickingPackageEPCRepository() {
        if (pickingPackageEPCRepository == null) {
            pickingPackageEPCRepository = new PickingPackageEPCRepository(context);
        }
        return pickingPackageEPCRepository;
    }

    /**
     * First step of clearAudits.
     */
    public AuditComplementEpcRepository getAuditComplementEpcRepository() {
        if (auditComplementEpcRepository == null) {
            auditComplementEpcRepository = new AuditComplementEpcRepository(context);
        }
        return auditComplementEpcRepository;
    }

    /**
     * clearInventoryAllocations empties this header repository first, then packages, then package
     * EPCs.
     */
    public InventoryAllocationRepository getInventoryAllocationRepository() {
        if (inventoryAllocationRepository == null) {
            inventoryAllocationRepository = new InventoryAllocationRepository(context);
        }
        return inventoryAllocationRepository;
    }

    /**
     * Second in clearInventoryAllocations.
     */
    public InventoryAllocationPackageRepository getInventoryAllocationPackageRepository() {
        if (inventoryAllocationPackageRepository == null) {
            inventoryAllocationPackageRepository = new InventoryAllocationPackageRepository(context);
        }
        return inventoryAllocationPackageRepository;
    }

    /**
     * Last in clearInventoryAllocations.
     */
    public InventoryAllocationPackageEPCRepository getInventoryAllocationPackageEPCRepository() {
        if (inventoryAllocationPackageEPCRepository == null) {
            inventoryAllocationPackageEPCRepository = new InventoryAllocationPackageEPCRepository(context);
        }
        return inventoryAllocationPackageEPCRepository;
    }

    /**
     * Never emptied here; it is separate from the two client audit repositories that
     * clearClientAudits empties.
     */
    public ClientRepository getClientRepository() {
        if (clientRepository == null) {
            clientRepository = new ClientRepository(context);
        }
        return clientRepository;
    }

    /**
     * Emptied by clearExhibitions; no method here empties sale orders without also emptying the
     * exhibited stock tables.
     */
    public SaleOrderRepository getSaleOrderRepository() {
        if (saleOrderRepository == null) {
            saleOrderRepository = new SaleOrderRepository(context);
        }
        return saleOrderRepository;
    }

    /**
     * Last table emptied by clearExhibitions, just before the exhibition state reset.
     */
    public SaleOrderPackageRepository getSaleOrderPackageRepository() {
        if (saleOrderPackageRepository == null) {
            saleOrderPackageRepository = new SaleOrderPackageRepository(context);
        }
        return saleOrderPackageRepository;
    }

    /**
     * Never emptied here.
     */
    public PackageStorageRepository getPackageStorageRepository() {
        if (packageStorageRepository == null) {
            packageStorageRepository = new PackageStorageRepository(context);
        }
        return packageStorageRepository;
    }

    /**
     * First of the three repositories emptied by clearRoadMap.
     */
    public RoadMapPackageRepository getRoadMapPackageRepository() {
        if (roadMapPackageRepository == null) {
            roadMapPackageRepository = new RoadMapPackageRepository(context);
        }
        return roadMapPackageRepository;
    }

    /**
     * clearRoadMapReception empties this header repository first, then packages, then package
     * EPCs.
     */
    public RoadMapReceptionRepository getRoadMapReceptionRepository() {
        if (roadMapReceptionRepository == null) {
            roadMapReceptionRepository = new RoadMapReceptionRepository(context);
        }
        return roadMapReceptionRepository;
    }

    /**
     * Second in clearRoadMapReception.
     */
    public RoadMapReceptionPackageRepository getRoadMapReceptionPackageRepository() {
        if (roadMapReceptionPackageRepository == null) {
            roadMapReceptionPackageRepository = new RoadMapReceptionPackageRepository(context);
        }
        return roadMapReceptionPackageRepository;
    }

    /**
     * Last in clearRoadMapReception.
     */
    public RoadMapReceptionPackageEpcRepository getRoadMapReceptionPackageEpcRepository() {
        if (roadMapReceptionPackageEpcRepository == null) {
            roadMapReceptionPackageEpcRepository = new RoadMapReceptionPackageEpcRepository(context);
        }
        return roadMapReceptionPackageEpcRepository;
    }

    /**
     * Emptied by clearRoadMap, not by clearRoadMapDispatch, so calling clearRoadMapDispatch on its
     * own keeps the dispatch guides.
     */
    public RoadMapDispatchGuideRepository getRoadMapDispatchGuideRepository() {
        if (roadMapDispatchGuideRepository == null) {
            roadMapDispatchGuideRepository = new RoadMapDispatchGuideRepository(context);
        }
        return roadMapDispatchGuideRepository;
    }

    /**
     * Emptied last by clearRoadMapDispatch, after the EPC and package repositories.
     */
    public RoadMapDispatchRepository getRoadMapDispatchRepository() {
        if (roadMapDispatchRepository == null) {
            roadMapDispatchRepository = new RoadMapDispatchRepository(context);
        }
        return roadMapDispatchRepository;
    }

    /**
     * Middle step of clearRoadMapDispatch.
     */
    public RoadMapDispatchPackageRepository getRoadMapDispatchPackageRepository() {
        if (roadMapDispatchPackageRepository == null) {
            roadMapDispatchPackageRepository = new RoadMapDispatchPackageRepository(context);
        }
        return roadMapDispatchPackageRepository;
    }

    /**
     * Emptied in the closing steps of clearAllProcesses, right after the inventory package
     * repository.
     */
    public CDInventoryPackageRepository getCDInventoryPackageRepository() {
        if (cdInventoryPackageRepository == null) {
            cdInventoryPackageRepository = new CDInventoryPackageRepository(context);
        }
        return cdInventoryPackageRepository;
    }

    /**
     * First of the three repositories emptied by clearRoadMapDispatch.
     */
    public RoadMapDispatchEpcRepository getRoadMapDispatchEpcRepository() {
        if (roadMapDispatchEpcRepository == null) {
            roadMapDispatchEpcRepository = new RoadMapDispatchEpcRepository(context);
        }
        return roadMapDispatchEpcRepository;
    }

    /**
     * Emptied in the closing steps of clearAllProcesses.
     */
    public ResponseErrorRepository getResponseErrorRepository() {
        if (responseErrorRepository == null) {
            responseErrorRepository = new ResponseErrorRepository(context);
        }
        return responseErrorRepository;
    }

    /**
     * Never emptied here.
     */
    public MailCompanyRepository getMailCompanyRepository() {
        if (mailCompanyRepository == null) {
            mailCompanyRepository = new MailCompanyRepository(context);
        }
        return mailCompanyRepository;
    }

    /**
     * Never emptied here.
     */
    public PrinterLabelRepository getPrinterLabelRepository() {
        if (printerLabelRepository == null) {
            printerLabelRepository = new PrinterLabelRepository(context);
        }
        return printerLabelRepository;
    }

    /**
     * Never emptied here.
     */
    public CancellationReasonsRepository getCancellationReasonsRepository() {
        if (cancellationReasonsRepository == null) {
            cancellationReasonsRepository = new CancellationReasonsRepository(context);
        }
        return cancellationReasonsRepository;
    }

    /**
     * Emptied second by clearClientAudits, after the client audit EPC repository.
     */
    public ClientAuditRepository getClientAuditRepository() {
        if (clientAuditRepository == null) {
            clientAuditRepository = new ClientAuditRepository(context);
        }
        return clientAuditRepository;
    }

    /**
     * First of the two repositories emptied by clearClientAudits.
     */
    public ClientAuditEpcRepository getClientAuditEpcRepository() {
        if (clientAuditEpcRepository == null) {
            clientAuditEpcRepository = new ClientAuditEpcRepository(context);
        }
        return clientAuditEpcRepository;
    }

    /**
     * Never emptied here.
     */
    public BrandRepository getBrandRepository() {
        if (brandRepository == null) {
            brandRepository = new BrandRepository(context);
        }
        return brandRepository;
    }

    /**
     * Emptied in the closing steps of clearAllProcesses rather than by clearRoadMap, so
     * clearRoadMap alone keeps these rows.
     */
    public RoadMapPackageForRemovalRepository getRoadMapPackageForRemovalRepository() {
        if (roadMapPackageForRemovalRepository == null) {
            roadMapPackageForRemovalRepository = new RoadMapPackageForRemovalRepository(context);
        }
        return roadMapPackageForRemovalRepository;
    }

    /**
     * Never emptied here.
     */
    public CustomEpcRepository getCustomEpcRepository() {
        if (customEpcRepository == null) {
            customEpcRepository = new CustomEpcRepository(context);
        }
        return customEpcRepository;
    }

    /**
     * clearStockAdjustments leaves this repository alone, and no other method here empties it.
     */
    public StockAdjustmentDiffMotiveRepository getStockAdjustmentDiffMotiveRepository() {
        if (stockAdjustmentDiffMotiveRepository == null) {
            stockAdjustmentDiffMotiveRepository = new StockAdjustmentDiffMotiveRepository(context);
        }
        return stockAdjustmentDiffMotiveRepository;
    }

    /**
     * Second of the two repositories emptied by clearStockAdjustments.
     */
    public StockAdjustmentDetailEPCRepository getStockAdjustmentDetailEPCRepository() {
        if (stockAdjustmentDetailEPCRepository == null) {
            stockAdjustmentDetailEPCRepository = new StockAdjustmentDetailEPCRepository(context);
        }
        return stockAdjustmentDetailEPCRepository;
    }

    /**
     * First of the two repositories emptied by clearStockAdjustments.
     */
    public StockAdjustmentDetailRepository getStockAdjustmentDetailRepository() {
        if (stockAdjustmentDetailRepository == null) {
            stockAdjustmentDetailRepository = new StockAdjustmentDetailRepository(context);
        }
        return stockAdjustmentDetailRepository;
    }

    /**
     * Never emptied here.
     */
    public CheckpointRepository getCheckpointRepository() {
        if (checkpointRepository == null) {
            checkpointRepository = new CheckpointRepository(context);
        }
        return checkpointRepository;
    }

    /**
     * Never emptied here.
     */
    public ProductBarcodeRepository getProductBarcodeRepository() {
        if (productBarcodeRepository == null) {
            productBarcodeRepository = new ProductBarcodeRepository(context);
        }
        return productBarcodeRepository;
    }

    // <editor-fold defaultstate="collapsed" desc="PublicMethods">

    /**
     * Indica si falta información requerida del assortment.
     *
     * @return true: assortment incompleto, false: assortment correcto.
     */
    public boolean isMissingRequiredInfo() {
        // Each count() goes through its getter, so this call builds any of the six repositories
        // not yet created. The counts are passed in the fixed order store, product, product model,
        // color, size, group, and the boolean comes from Tenant, not from this class.
        return Tenant.isMissingRequiredInfo(
                getStoreRepository().count(),
                getProductRepository().count(),
                getProductModelRepository().count(),
                getColorRepository().count(),
                getSizeRepository().count(),
                getGroupRepository().count());
    }

    /**
     * Runs sixteen group clears and then ten direct deleteAll calls in sequence, with nothing
     * caught. If any deleteAll throws, the wipe stops there and every later group keeps its rows.
     * The Application state resets happen inside their own groups, so they are skipped when their
     * group fails.
     */
    public void clearAllProcesses() {
        // limpiar auditoria
        clearAudits();

        // limpiar exhibiciones y ventas
        clearExhibitions();

        // limpiar expediciones
        clearExpeditions();

        // limpiar picking libre
        clearFreePicking();

        // limpiar asignacion de stock
        clearInventoryAllocations();

        // limpiar recepciones y recogidas
        clearReceptionsAndPickups();

        // limpiar pickings
        clearPickings();

        // limpiar auditoria de recogida
        clearPickupAuditPackage();

        // limpiar entregas
        clearDeliveries();

        // limpiar auditorías de cliente
        clearClientAudits();

        // limpiar plan de ruta
        clearRoadMap();

        // limpiar recepción del plan de ruta
        clearRoadMapReception();

        // limpiar despacho del plan de ruta
        clearRoadMapDispatch();

        // limpiar entregas de paquetes a cliente
        clearDeliveryPackagesToCustomer();

        // limpiar repositorios de pre-picking
        clearPrePickingRepository();

        // limpiar stock adjustments
        clearStockAdjustments();

        // limpiar tablas temporales y repositorios auxiliares
        getLocateResultRepository().deleteAll();
        // These ten repositories belong to no group method, so these calls are the only place in
        // this class where they are emptied.
        getTagValidationResultRepository().deleteAll();
        getTempEpcRepository().deleteAll();
        getWrittenTagRepository().deleteAll();
        getInventoryPackageRepository().deleteAll();
        getCDInventoryPackageRepository().deleteAll();
        getInterstoreShipmentPickingRepository().deleteAll();
        getResponseErrorRepository().deleteAll();
        getRoadMapPackageForRemovalRepository().deleteAll();
        getIntermediateReceptionRepository().deleteAll();
    }

    /**
     * Private wrapper whose only caller is clearAllProcesses.
     */
    private void clearDeliveryPackagesToCustomer() {
        getDeliveryPackagesToCustomerRepository().deleteAll();
    }

    /**
     * Public, so it can run on its own. It empties road map packages, dispatch guides and road map
     * EPCs, but leaves the reception, dispatch and packages-for-removal repositories as they are.
     */
    public void clearRoadMap() {
        getRoadMapPackageRepository().deleteAll();
        getRoadMapDispatchGuideRepository().deleteAll();
        getRoadMapEpcRepository().deleteAll();
    }

    /**
     * Public; empties the pre-picking header repository before its EPC repository.
     */
    public void clearPrePickingRepository() {
        getPrePickingRepository().deleteAll();
        getPrePickingEpcRepository().deleteAll();
    }

    /**
     * Public; goes from the reception header down to package EPCs, the reverse of the order
     * clearRoadMapDispatch uses.
     */
    public void clearRoadMapReception() {
        getRoadMapReceptionRepository().deleteAll();
        getRoadMapReceptionPackageRepository().deleteAll();
        getRoadMapReceptionPackageEpcRepository().deleteAll();
    }

    /**
     * Public; goes from EPCs up to the dispatch header, and does not touch the dispatch guide
     * repository, which clearRoadMap empties.
     */
    public void clearRoadMapDispatch() {
        getRoadMapDispatchEpcRepository().deleteAll();
        getRoadMapDispatchPackageRepository().deleteAll();
        getRoadMapDispatchRepository().deleteAll();
    }

    /**
     * Public, so a caller can reset free picking alone without running the full clearAllProcesses
     * wipe.
     */
    public void clearFreePicking() {
        getFreePickingRepository().deleteAll();
        getFreePickingPackageRepository().deleteAll();
        getFreePickingPackageEpcRepository().deleteAll();
    }

    /**
     * Private; reached only from clearAllProcesses.
     */
    private void clearPickupAuditPackage() {
        getPickupAuditPackageRepository().deleteAll();
        getPickupAuditPackageEpcRepository().deleteAll();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="PrivateMethods">

    private void clearAudits() {
        // Besides the audit tables, this also resets the in-memory Application.AUDIT_INFO, so the
        // shared audit state cannot keep pointing at rows that were just deleted. The AuditProduct
        // repository is part of this group too.
        getAuditComplementEpcRepository().deleteAll();
        // The deleteAll calls all run before the reset. If one throws, the reset at the end is
        // skipped and the audit tables after the failing one keep their rows.
        getAuditDetailRepository().deleteAll();
        getAuditEpcRepository().deleteAll();
        getAuditGroupRepository().deleteAll();
        getAuditHeaderRepository().deleteAll();
        getAuditProductModelRepository().deleteAll();
        getAuditProductRepository().deleteAll();
        Application.AUDIT_INFO.reset();
    }

    private void clearExhibitions() {
        // Besides the exhibited stock tables, this also empties both sale order repositories.
        // EXHIBITED_INFO is reset last, so a throwing deleteAll leaves that shared state
        // unchanged.
        getExhibitedStockRepository().deleteAll();
        getExhibitedStockDetailRepository().deleteAll();
        getExhibitedStockDetailProductRepository().deleteAll();
        getExhibitedStockResultRepository().deleteAll();
        getExhibitedStockResultEpcRepository().deleteAll();
        getSaleOrderRepository().deleteAll();
        getSaleOrderPackageRepository().deleteAll();
        Application.EXHIBITED_INFO.reset();
    }

    private void clearExpeditions() {
        // Empties the expedition header repository first, then packages, then package EPCs.
        getExpeditionRepository().deleteAll();
        getExpeditionPackageRepository().deleteAll();
        getExpeditionPackageEpcRepository().deleteAll();
    }

    private void clearInventoryAllocations() {
        // Same header, package, package EPC order as clearExpeditions.
        getInventoryAllocationRepository().deleteAll();
        getInventoryAllocationPackageRepository().deleteAll();
        getInventoryAllocationPackageEPCRepository().deleteAll();
    }

    private void clearReceptionsAndPickups() {
        // Empties packages and package EPCs, then pickups and pickup details; the package detail
        // and package storage repositories are left alone.
        getPackageRepository().deleteAll();
        getPackageEpcRepository().deleteAll();
        getPickupRepository().deleteAll();
        getPickupDetailRepository().deleteAll();
    }

    private void clearPickings() {
        // Empties the four picking repositories; the picking complement EPC and interstore
        // shipment picking repositories are outside this group.
        getPickingRepository().deleteAll();
        getPickingDetailRepository().deleteAll();
        getPickingEPCRepository().deleteAll();
        getPickingPackageEPCRepository().deleteAll();
    }

    private void clearDeliveries() {
        // Goes from detail EPCs up to the delivery header.
        getDeliveryDetailEpcRepository().deleteAll();
        getDeliveryDetailRepository().deleteAll();
        getDeliveryRepository().deleteAll();
    }

    /**
     * Public; EPC rows go before the client audit rows, and clients themselves are kept.
     */
    public void clearClientAudits() {
        getClientAuditEpcRepository().deleteAll();
        getClientAuditRepository().deleteAll();
    }

    private void clearStockAdjustments() {
        // Details go before detail EPCs; the diff motive repository is not emptied.
        getStockAdjustmentDetailRepository().deleteAll();
        getStockAdjustmentDetailEPCRepository().deleteAll();
    }

    // </editor-fold>
}
