/*
 * Stand-in for the retail server that the app reaches at Application.BASE_URL. It is a small HTTP
 * server on 127.0.0.1 that keeps its records in memory, loaded from a JSON data file
 * (stubs/retail-server-data.json), and routes on the service paths of
 * src/main/res/values/services.xml. Every answer is computed from the records it holds.
 */
package com.fendatro.android.smartretail.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A request is {service path}/{token}/{params...}. The route table below says, for each service,
 * what the params after the token mean and what is answered:
 * <ul>
 * <li>params: "page" and "size" page the records (size is capped at the server's page size),
 * "-" is ignored, "Key" keeps the records whose Key equals the param, "Key>" those whose Key is
 * greater (string order; a param "null" or empty drops the filter), "...@Collection" limits a
 * filter to one collection. A record without the key is looked up through the data file's "Links"
 * (child key to parent collection); a record that has the key nowhere is kept.</li>
 * <li>spec: "Collection", "Collection[Key=V,Key!=V]" and ".Field" to answer one field of each
 * record; several "Name=spec" entries separated by ';' for info and object answers.</li>
 * <li>body: "BodyKey=RecordKey", keeps the records whose RecordKey is in the body's BodyKey array.</li>
 * <li>wrap: puts the answer under that key of {"Success":true,...}.</li>
 * </ul>
 * Kinds: list (JSON array), one (the first record), last (the last record), object (several lists
 * by name), info (for each "XTotalPages=spec" entry the page total XTotalPages and the record
 * count XCount; "Name=$Setting" answers a value of the data file's Settings; "XTotalPages=spec?Setting" only when that Setting is
 * true, as the tenant downloads it), ids (the ids to download for the posted product
 * ids), login, upload (as a service without a route, its answer adding the "Name=$Setting" entries
 * of its spec). Every service of
 * services.xml without a route is an upload: its bodies are kept (see getUploads) and answered
 * {"Success":true}.
 */
public class RetailServer {

    private static final String MAIN_NOT_UPDATABLE = "StoreTotalPages=Stores;BrandsTotalPages=Brands;"
            + "ColorTotalPages=Colors;SizeTotalPages=Sizes;GroupTotalPages=Groups;"
            + "CancellationReasonsTotalPages=CancellationReasons;PrinterLabelsTotalPages=PrinterLabels;"
            + "StoreWarehouseTotalPages=StoreWarehouses;StockAdjustmentDiffMotiveTotalPages=StockAdjustmentDiffMotives;"
            + "CheckpointTotalPages=Checkpoints;CustomEpcTotalPages=CustomEpcs";
    private static final String PAGED = "page/size";
    private static final String STORE_PAGED = "StoreId/page/size";
    private static final String NOT_DELETED = "[Code!=DELETED]";

    // kind, service (R.string name), params after the token, spec, body filter, wrap
    private static final String[][] ROUTES = {
            {"login", "login_service", "user/password", "", "", ""},

            {"info", "get_sync_info_service", "", MAIN_NOT_UPDATABLE
                    + ";ProductModelTotalPages=ProductModels" + NOT_DELETED + ";ProductTotalPages=Products" + NOT_DELETED, "", ""},
            {"info", "get_sync_info_to_update_service", "Stamp>@Products/Stamp>@ProductModels/UpdateDate>@CustomEpcs",
                    MAIN_NOT_UPDATABLE
                            + ";ProductsToUpdateCountTotalPages=Products" + NOT_DELETED
                            + ";LatestUpdatedDeletedProductCountTotalPages=Products[Code=DELETED]"
                            + ";ProductModelToUpdateCountTotalPages=ProductModels" + NOT_DELETED
                            + ";LatestUpdatedDeletedProductModelCountTotalPages=ProductModels[Code=DELETED]"
                            + ";CanMainDataUpdate=$CanMainDataUpdate", "", ""},
            {"info", "get_sync_audit_info_service", "StoreId", "AuditHeaderTotalPages=AuditHeaders;"
                    + "AuditDetailTotalPages=AuditDetails;AuditProductModelTotalPages=AuditProductModels;"
                    + "AuditGroupTotalPages=AuditGroups;AuditProductTotalPages=AuditProducts;"
                    + "AuditExcludedEpcsTotalPages=AuditExcludedEpcs", "", ""},
            {"info", "get_sync_exhibited_stock_info_service", "StoreId", "ExhibitedStockTotalPages=ExhibitedStocks;"
                    + "ExhibitedStockDetailTotalPages=ExhibitedStockDetails;"
                    + "ExhibitedStockDetailProductsTotalPages=ExhibitedStockDetailProducts", "", ""},
            {"info", "get_sync_package_info_service", "StoreId", "PackageTotalPages=Packages;PackageEpcTotalPages=PackageEpcs", "", ""},
            {"info", "get_sync_pick_up_package_info_service", "StoreId",
                    "PickupPackagesTotalPages=PickupPackages;CustomersTotalPages=Customers", "", ""},
            {"info", "get_sync_pickups_service", "StoreId",
                    "CustomersTotalPages=Customers;PickupsTotalPages=Pickups;PickupDetailsTotalPages=PickupDetails", "", ""},
            {"info", "get_sync_pickings_service", "StoreId", "PickingsTotalPages=Pickings;PickingDetailsTotalPages=PickingDetails;"
                    + "ClientsTotalPages=Clients?DownloadsClientsOnPicking;CustomersTotalPages=Customers?DownloadsCustomersOnPicking", "", ""},
            {"info", "get_sync_interstore_shipment_pickings_service", "StoreId",
                    "PickingsTotalPages=InterstoreShipmentPickings;PickingDetailsTotalPages=InterstoreShipmentPickingDetails;"
                            + "ClientsTotalPages=Clients?DownloadsClientsOnPicking", "", ""},
            {"info", "get_sync_sales_orders_service", "StoreId", "ClientsTotalPages=Clients;SalesOrdersTotalPages=SalesOrders", "", ""},
            {"info", "get_sync_delivery_info_service", "Code",
                    "DeliveryCountTotalPages=Deliveries;DeliveryDetailCountTotalPages=DeliveryDetails", "", ""},
            {"info", "get_sync_picking_group_service", "StoreId", "PickingsTotalPages=GroupPickings;"
                    + "PickingDetailsTotalPages=GroupPickingDetails;ClientsTotalPages=Clients?DownloadsClientsOnPicking", "", ""},
            {"info", "get_sync_pickup_audit_package_service", "StoreId",
                    "PackageTotalPages=PickupAuditPackages;PackageEpcTotalPages=PickupAuditPackageEpcs", "", ""},
            {"info", "get_reception_without_expedition_info_service", "StoreId",
                    "PackageTotalPages=PackagesWithoutExpedition;PackageDetailTotalPages=PackageDetailsWithoutExpedition", "", ""},
            {"info", "get_package_detail_without_expedition_previous_reading_info_service", "StoreId",
                    "PackageTotalPages=PackagesWithoutExpedition;PackageDetailTotalPages=PackageDetailsWithoutExpedition",
                    "ExpectedLPNs=Barcode", "TotalInfoExpected"},
            {"info", "get_sync_outbound_despatch_note_info_service", "ExpeditionNumber",
                    "DespatchNoteDetailCountTotalPages=OutboundDespatchNotes", "", ""},
            {"info", "get_download_epc_previosly_read", "StoreId", "PackageEpcTotalPages=PackageEpcs", "", ""},
            {"info", "get_intermediate_reception_info_service", "IntermediateReceptionId",
                    "PackageTotalPages=IntermediateReceptionPackages", "", ""},
            {"ids", "get_product_download_info_service", "-/-", "", "ProductIds=Id", ""},

            {"list", "get_stores_service", PAGED, "Stores", "", ""},
            {"list", "get_brands_service", PAGED, "Brands", "", ""},
            {"list", "get_colors_service", PAGED, "Colors", "", ""},
            {"list", "get_sizes_service", PAGED, "Sizes", "", ""},
            {"list", "get_groups_service", PAGED, "Groups", "", ""},
            {"list", "get_products_service", PAGED, "Products" + NOT_DELETED, "", ""},
            {"list", "get_product_models_service", PAGED, "ProductModels" + NOT_DELETED, "", ""},
            {"list", "get_cancellation_reasons_service", PAGED, "CancellationReasons", "", ""},
            {"list", "get_printer_labels_service", PAGED, "PrinterLabels", "", ""},
            {"list", "get_store_warehouses_service", PAGED, "StoreWarehouses", "", ""},
            {"list", "get_stockAdjustmentDiffMotive_service", PAGED, "StockAdjustmentDiffMotives", "", ""},
            {"list", "get_checkpoints", PAGED, "Checkpoints", "", ""},
            {"list", "get_customepc_service", "page/size/UpdateDate>", "CustomEpcs", "", ""},
            {"list", "get_productInStore_service", "-/ProductId", "ProductsInStores.StoreId", "", ""},
            {"list", "get_latest_updated_products_service", "page/size/-/Stamp>", "Products", "", ""},
            {"list", "get_latest_updated_product_models_service", "page/size/-/Stamp>", "ProductModels", "", ""},
            {"list", "get_products_to_download_service", "-/-", "Products", "ProductIds=Id", "ProductDTO"},
            {"list", "get_product_models_to_download_service", "-/-", "ProductModels", "ProductIds=Id", "ProductModelDTO"},
            {"list", "get_colors_to_download_service", "-/-", "Colors", "ProductIds=Id", "ColorDTO"},
            {"list", "get_sizes_to_download_service", "-/-", "Sizes", "ProductIds=Id", "SizeDTO"},
            {"list", "get_brands_to_download_service", "-/-", "Brands", "ProductIds=Id", "BrandDTO"},
            {"list", "get_groups_to_download_service", "-/-", "Groups", "ProductIds=Id", "GroupDTO"},
            {"one", "get_product_id_by_epc_service", "Epc", "CustomEpcs.ProductId", "", "ID"},
            {"one", "get_tag_to_write_service", "ProductId", "TagsToWrite.Epc", "", ""},
            {"last", "get_last_pickup_id_service", "StoreId", "Pickups.Id", "", ""},
            {"list", "get_clients_service", STORE_PAGED, "Clients", "", ""},
            {"list", "get_sales_orders_service", STORE_PAGED, "SalesOrders", "", ""},
            {"list", "get_package_storage_service", "StoreId", "PackageStorages", "", ""},
            {"list", "get_pre_picking_service", "-/-/StoreId/-", "PrePickings", "", ""},
            {"list", "get_skus_to_locate_service", "StoreId", "SkusToLocate", "", ""},
            {"list", "get_epc_service", "ProductId/SerialNumber", "SerialNumberEpcs", "", ""},
            {"list", "get_epc_by_lpn_service", "Lpn", "LpnEpcs", "", ""},
            {"list", "get_mail_companies_service", "StoreId", "MailCompanies", "", ""},
            {"list", "get_road_map_service", "StoreId", "RoadMaps", "", ""},
            {"list", "get_road_map_without_rfid_service", "StoreId", "RoadMaps", "", ""},
            {"list", "get_road_map_dispatch_service", "StoreId", "RoadMapDispatches", "", ""},
            {"list", "get_road_map_reception_service", "StoreId", "RoadMapReceptions", "", ""},
            {"list", "get_road_map_packages_for_removal_service", "", "RoadMapPackagesForRemoval", "", ""},
            {"object", "get_mail_and_store_of_road_map_service", "", "Stores=Stores;MailCompanies=MailCompanies", "", ""},
            {"list", "get_packages_ecommerce", "", "RoadMapDispatches", "StoreIds=StoreId,MailCompanyIds=MailCompanyId", ""},
            {"list", "get_cd_Inventory_package_service", "-/-/StorewarehouseInventoryID", "CDInventoryPackages", "", ""},
            {"list", "get_audit_headers_service", STORE_PAGED, "AuditHeaders", "", ""},
            {"list", "get_audit_details_service", STORE_PAGED, "AuditDetails", "", ""},
            {"list", "get_audit_product_model_service", STORE_PAGED, "AuditProductModels", "", ""},
            {"list", "get_audit_product_service", STORE_PAGED, "AuditProducts", "", ""},
            {"list", "get_audit_group_service", STORE_PAGED, "AuditGroups", "", ""},
            {"list", "get_audit_excluded_epcs_service", STORE_PAGED, "AuditExcludedEpcs", "", ""},
            {"list", "get_group_picking_service", STORE_PAGED, "GroupPickings", "", ""},
            {"list", "get_group_picking_details_service", STORE_PAGED, "GroupPickingDetails", "", ""},
            {"list", "get_pickings_service", STORE_PAGED, "Pickings", "", ""},
            {"list", "get_pickings_details_service", STORE_PAGED, "PickingDetails", "", ""},
            {"list", "get_interstore_shipment_pickings_service", STORE_PAGED, "InterstoreShipmentPickings", "", ""},
            {"list", "get_interstore_shipment_pickings_details_service", STORE_PAGED, "InterstoreShipmentPickingDetails", "", ""},
            {"list", "get_pickups_service", STORE_PAGED, "Pickups", "", ""},
            {"list", "get_pickup_details_service", STORE_PAGED, "PickupDetails", "", ""},
            {"list", "get_exhibited_stocks_service", STORE_PAGED, "ExhibitedStocks", "", ""},
            {"list", "get_exhibited_stock_details_service", STORE_PAGED, "ExhibitedStockDetails", "", ""},
            {"list", "get_exhibited_stock_detail_products_service", STORE_PAGED, "ExhibitedStockDetailProducts", "", ""},
            {"list", "get_packages_service", STORE_PAGED, "Packages", "", ""},
            {"list", "get_package_epcs_service", STORE_PAGED, "PackageEpcs", "", ""},
            {"list", "get_packages_without_expedition_service", STORE_PAGED, "PackagesWithoutExpedition", "", ""},
            {"list", "get_package_detail_without_expedition_service", STORE_PAGED, "PackageDetailsWithoutExpedition", "", ""},
            {"list", "get_packages_without_expedition_Previous_Reading_service", STORE_PAGED,
                    "PackagesWithoutExpedition", "ExpectedLPNs=Barcode", "Packages"},
            {"list", "get_package_detail_without_expedition_Previous_Reading_service", STORE_PAGED,
                    "PackageDetailsWithoutExpedition", "ExpectedLPNs=Barcode", "PackagesEpc"},
            {"list", "get_pick_up_store_packages_service", STORE_PAGED, "PickupPackages", "", ""},
            {"list", "get_pick_up_customers_service", STORE_PAGED, "Customers", "", ""},
            {"list", "get_picking_customers_service", STORE_PAGED, "Customers", "", ""},
            {"list", "get_pickup_audit_packages_service", STORE_PAGED, "PickupAuditPackages", "", ""},
            {"list", "get_pickup_auditPackage_package_epcs_service", STORE_PAGED, "PickupAuditPackageEpcs", "", ""},
            {"list", "get_intermediate_reception_packages_service", "IntermediateReceptionId/page/size",
                    "IntermediateReceptionPackages", "", ""},
            {"list", "get_delivery_service_service", "page/size/Code", "Deliveries", "", ""},
            {"list", "get_delivery_detail_service", "page/size/Code", "DeliveryDetails", "", ""},
            {"list", "get_sync_outbound_despatch_note_Data_service", "page/size/ExpeditionNumber/StoreId",
                    "OutboundDespatchNotes", "", ""},
            {"list", "get_sync_outbound_despatch_note_by_Epc_info_service", "Epc", "OutboundDespatchNoteBoxItems", "", "value"},
            {"upload", "set_ecommerce_egress", "", "Message=$EcommerceEgressMessage", "", ""},
    };

    // The app sends product, model, colour, size, brand and group ids in slices of 10000
    // (DownloadManager.getIdsForDownloadProducts), so their page totals use that size.
    private static final int ID_PAGE_SIZE = 10000;

    private static final Pattern REF = Pattern.compile("(\\w+)(?:\\[([^\\]]*)])?(?:\\.(\\w+))?");

    private final Map<String, String[]> routesByPath = new HashMap<>();
    private final Map<String, List<JSONObject>> collections = new HashMap<>();
    private final JSONObject links;
    private final JSONObject settings;
    private final List<JSONObject> users = new ArrayList<>();
    private volatile int pageSize;
    private final Map<String, List<JSONObject>> uploads = new ConcurrentHashMap<>();
    private final Map<String, String> failures = new ConcurrentHashMap<>();

    private HttpServer server;
    private ExecutorService executor;

    /** Loads the data file and the service paths of services.xml; call start to serve them. */
    public RetailServer(File dataFile, File servicesXml) throws IOException {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            JSONArray jsonUsers = data.getJSONArray("Users");
            for (int i = 0; i < jsonUsers.length(); i++) {
                users.add(jsonUsers.getJSONObject(i));
            }
            links = data.optJSONObject("Links") != null ? data.getJSONObject("Links") : new JSONObject();
            settings = data.optJSONObject("Settings") != null ? data.getJSONObject("Settings") : new JSONObject();
            pageSize = settings.optInt("PageSize", 10000);
            JSONObject jsonCollections = data.getJSONObject("Collections");
            for (String name : keys(jsonCollections)) {
                JSONArray array = jsonCollections.getJSONArray(name);
                List<JSONObject> records = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    records.add(array.getJSONObject(i));
                }
                collections.put(name, records);
            }
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }

        Map<String, String[]> routesByService = new HashMap<>();
        for (String[] route : ROUTES) {
            routesByService.put(route[1], route);
        }
        try {
            NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(servicesXml).getElementsByTagName("string");
            for (int i = 0; i < strings.getLength(); i++) {
                Element element = (Element) strings.item(i);
                String service = element.getAttribute("name");
                String[] route = routesByService.get(service);
                if (route == null) {
                    route = new String[]{"upload", service, "", "", "", ""};
                }
                routesByPath.put(element.getTextContent().trim(), route);
            }
        } catch (Exception e) {
            throw new IOException("Bad services file " + servicesXml + ": " + e.getMessage(), e);
        }
    }

    /** Uses stubs/retail-server-data.json and src/main/res/values/services.xml of the working directory. */
    public RetailServer() throws IOException {
        this(new File("stubs/retail-server-data.json"), new File("src/main/res/values/services.xml"));
    }

    /** Listens on 127.0.0.1 at the given port, 0 for any free port. */
    public RetailServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "retail-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for Application.BASE_URL. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Sets the largest page the server serves, which its page totals are counted with. */
    public RetailServer setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /** The bodies posted to a service (its R.string name), oldest first. */
    public List<JSONObject> getUploads(String service) {
        List<JSONObject> bodies = uploads.get(service);
        return bodies == null ? new ArrayList<>() : new ArrayList<>(bodies);
    }

    /** The records of a collection of the data file. */
    public List<JSONObject> getRecords(String collection) {
        return new ArrayList<>(records(collection));
    }

    /**
     * The next request to the service (its R.string name) fails with this message: lists and the
     * log-in with HTTP 500, the others with {"Success":false,"ErrorMessage":message,
     * "AndroidErrorResponseDTO":[{"Message":message}]}.
     */
    public void failNext(String service, String message) {
        failures.put(service, message);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] segments = exchange.getRequestURI().getRawPath().replaceAll("^/+", "").split("/");
            // Each segment is decoded on its own, so an encoded "/" stays within its parameter
            for (int i = 0; i < segments.length; i++) {
                segments[i] = URLDecoder.decode(segments[i].replace("+", "%2B"), StandardCharsets.UTF_8);
            }
            String[] route = null;
            int length = 0;
            for (int n = segments.length; n > 0 && route == null; n--) {
                route = routesByPath.get(String.join("/", Arrays.copyOfRange(segments, 0, n)));
                length = n;
            }
            if (route == null) {
                send(exchange, 404, "text/plain", "No service " + exchange.getRequestURI().getPath());
                return;
            }
            String kind = route[0];
            List<String> params = new ArrayList<>(Arrays.asList(segments).subList(length, segments.length));
            if (!kind.equals("login")) {
                if (params.isEmpty() || findUser("Token", params.get(0)) == null) {
                    send(exchange, 401, "text/plain", "Unauthorized");
                    return;
                }
                params.remove(0);
            }
            String failure = failures.remove(route[1]);
            if (failure != null) {
                JSONObject error = new JSONObject().put("Success", false).put("ErrorMessage", failure)
                        .put("AndroidErrorResponseDTO", new JSONArray().put(new JSONObject().put("Message", failure)));
                send(exchange, kind.equals("list") || kind.equals("login") ? 500 : 200, error);
                return;
            }
            JSONObject body = readBody(exchange);
            Map<String, String> values = bind(route[2], params);
            switch (kind) {
                case "login":
                    JSONObject user = findUser("User", values.get("user"));
                    if (user == null || !user.optString("Password").equals(values.get("password"))) {
                        send(exchange, 401, "text/plain", "Unauthorized");
                    } else {
                        send(exchange, 200, "text/plain", user.getString("Token") + "$" + user.optString("Permissions")
                                + "$" + user.optString("Stores") + "$" + user.optString("ExpeditionStore"));
                    }
                    break;
                case "list":
                    send(exchange, 200, wrap(route[5], page(values, select(route[3], values, body, route[4]))));
                    break;
                case "one":
                case "last":
                    JSONArray found = select(route[3], values, body, route[4]);
                    if (found.length() == 0) {
                        send(exchange, 404, "text/plain", "Not found");
                    } else {
                        send(exchange, 200, wrap(route[5], found.get(kind.equals("last") ? found.length() - 1 : 0)));
                    }
                    break;
                case "object":
                    JSONObject object = new JSONObject();
                    for (String[] entry : entries(route[3])) {
                        object.put(entry[0], select(entry[1], values, body, route[4]));
                    }
                    send(exchange, 200, object);
                    break;
                case "info":
                    send(exchange, 200, wrap(route[5], info(route[3], values, body, route[4])));
                    break;
                case "ids":
                    send(exchange, 200, productDownloadInfo(body));
                    break;
                default:
                    uploads.computeIfAbsent(route[1], k -> new CopyOnWriteArrayList<>()).add(body);
                    JSONObject answer = route[3].isEmpty() ? new JSONObject() : info(route[3], values, body, route[4]);
                    send(exchange, 200, answer.put("Success", true));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "text/plain", e.toString());
        }
    }

    /** Names the params by the route's pattern: "page", "size" or the filter token. */
    private static Map<String, String> bind(String pattern, List<String> params) {
        Map<String, String> values = new HashMap<>();
        String[] names = pattern.isEmpty() ? new String[0] : pattern.split("/");
        for (int i = 0; i < names.length && i < params.size(); i++) {
            if (!names[i].equals("-")) {
                values.put(names[i], params.get(i));
            }
        }
        return values;
    }

    private JSONArray page(Map<String, String> values, JSONArray records) throws JSONException {
        if (!values.containsKey("page") || !values.containsKey("size")) {
            return records;
        }
        int size = Math.min(Integer.parseInt(values.get("size")), pageSize);
        int from = (Integer.parseInt(values.get("page")) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = Math.max(from, 0); i < records.length() && i < from + size; i++) {
            page.put(records.get(i));
        }
        return page;
    }

    private JSONObject info(String spec, Map<String, String> values, JSONObject body, String bodyFilter)
            throws JSONException {
        JSONObject info = new JSONObject();
        for (String[] entry : entries(spec)) {
            if (entry[1].startsWith("$")) {
                info.put(entry[0], settings.opt(entry[1].substring(1)));
                continue;
            }
            // "spec?Setting": announced only for a tenant whose settings download it
            String[] conditional = entry[1].split("\\?");
            if (conditional.length > 1 && !settings.optBoolean(conditional[1])) {
                continue;
            }
            entry[1] = conditional[0];
            int count = select(entry[1], values, body, bodyFilter).length();
            String name = entry[0].substring(0, entry[0].length() - "TotalPages".length());
            info.put(entry[0], (count + pageSize - 1) / pageSize);
            info.put(name.endsWith("Count") ? name : name + "Count", count);
        }
        return info;
    }

    /**
     * For the posted product ids: the ids of those products and of their models, colours, sizes,
     * brands and groups, with their page totals and counts.
     */
    private JSONObject productDownloadInfo(JSONObject body) throws JSONException {
        JSONArray products = select("Products", new HashMap<>(), body, "ProductIds=Id");
        JSONArray models = select("ProductModels", new HashMap<>(),
                new JSONObject().put("Ids", field("ProductModelId", products)), "Ids=Id");
        JSONArray groups = select("Groups", new HashMap<>(),
                new JSONObject().put("Ids", field("GroupId", products, models)), "Ids=Id");
        String[] names = {"Product", "ProductModel", "Color", "Size", "Brand", "Group"};
        JSONArray[] ids = {field("Id", products), field("Id", models), field("ColorId", products),
                field("SizeId", products), field("BrandId", products, models, groups), field("Id", groups)};
        JSONObject info = new JSONObject();
        for (int i = 0; i < names.length; i++) {
            String plural = names[i].equals("Brand") ? "Brands" : names[i];
            int pages = (ids[i].length() + ID_PAGE_SIZE - 1) / ID_PAGE_SIZE;
            info.put(names[i] + "Ids", ids[i]);
            info.put(plural + "TotalPages", pages);
            info.put(plural + "Count", ids[i].length());
        }
        return info;
    }

    /** The distinct values of a key in the records. */
    private static JSONArray field(String key, JSONArray... recordLists) throws JSONException {
        Set<Object> values = new LinkedHashSet<>();
        for (JSONArray records : recordLists) {
            for (int i = 0; i < records.length(); i++) {
                Object value = records.getJSONObject(i).opt(key);
                if (value != null && value != JSONObject.NULL) {
                    values.add(value);
                }
            }
        }
        return new JSONArray(values);
    }

    /** The records (or ".Field" values) of a collection spec that pass its filters. */
    private JSONArray select(String spec, Map<String, String> values, JSONObject body, String bodyFilter)
            throws JSONException {
        Matcher matcher = REF.matcher(spec.trim());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Bad spec " + spec);
        }
        String collection = matcher.group(1);
        List<String[]> filters = new ArrayList<>();
        if (matcher.group(2) != null) {
            for (String condition : matcher.group(2).split(",")) {
                String[] parts = condition.split("!=|=", 2);
                filters.add(new String[]{parts[0], condition.contains("!=") ? "!=" : "=", parts[1]});
            }
        }
        for (Map.Entry<String, String> value : values.entrySet()) {
            String[] name = value.getKey().split("@");
            boolean greater = name[0].endsWith(">");
            if (value.getKey().equals("page") || value.getKey().equals("size")
                    || name.length > 1 && !name[1].equals(collection)
                    || greater && (value.getValue().isEmpty() || value.getValue().equals("null"))) {
                continue;
            }
            filters.add(new String[]{name[0].replace(">", ""), greater ? ">" : "=", value.getValue()});
        }
        List<String[]> bodyFilters = new ArrayList<>();
        if (body != null && !bodyFilter.isEmpty()) {
            for (String condition : bodyFilter.split(",")) {
                String[] parts = condition.split("=");
                JSONArray allowed = body.optJSONArray(parts[0]);
                if (allowed != null) {
                    bodyFilters.add(new String[]{parts[1], allowed.toString()});
                }
            }
        }

        JSONArray result = new JSONArray();
        for (JSONObject record : records(collection)) {
            if (passes(collection, record, filters, bodyFilters)) {
                result.put(matcher.group(3) == null ? record : record.opt(matcher.group(3)));
            }
        }
        return result;
    }

    private boolean passes(String collection, JSONObject record, List<String[]> filters, List<String[]> bodyFilters)
            throws JSONException {
        for (String[] filter : filters) {
            Object value = lookup(collection, record, filter[0], 0);
            if (value == null) {
                continue;
            }
            String text = String.valueOf(value);
            boolean ok = filter[1].equals(">") ? text.compareTo(filter[2]) > 0
                    : filter[1].equals("=") == text.equals(filter[2]);
            if (!ok) {
                return false;
            }
        }
        for (String[] filter : bodyFilters) {
            Object value = lookup(collection, record, filter[0], 0);
            if (value == null) {
                continue;
            }
            JSONArray allowed = new JSONArray(filter[1]);
            boolean found = false;
            for (int i = 0; i < allowed.length() && !found; i++) {
                found = String.valueOf(allowed.get(i)).equals(String.valueOf(value));
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** The record's value for the key, or its parent's through the data file's Links; null if none has it. */
    private Object lookup(String collection, JSONObject record, String key, int depth) throws JSONException {
        if (record.has(key)) {
            return record.get(key);
        }
        JSONObject parents = links.optJSONObject(collection);
        if (parents == null || depth > 5) {
            return null;
        }
        for (String foreignKey : keys(parents)) {
            String parentCollection = parents.getString(foreignKey);
            for (JSONObject parent : records(parentCollection)) {
                if (String.valueOf(parent.opt("Id")).equals(String.valueOf(record.opt(foreignKey)))) {
                    Object value = lookup(parentCollection, parent, key, depth + 1);
                    if (value != null) {
                        return value;
                    }
                }
            }
        }
        return null;
    }

    private List<JSONObject> records(String collection) {
        List<JSONObject> records = collections.get(collection);
        return records == null ? new ArrayList<>() : records;
    }

    private JSONObject findUser(String key, String value) {
        for (JSONObject user : users) {
            if (user.optString(key).equals(value)) {
                return user;
            }
        }
        return null;
    }

    /** "Name=spec;Name=spec" as pairs. */
    private static List<String[]> entries(String spec) {
        List<String[]> entries = new ArrayList<>();
        for (String entry : spec.split(";")) {
            entries.add(entry.split("=", 2));
        }
        return entries;
    }

    private static Object wrap(String key, Object answer) throws JSONException {
        return key.isEmpty() ? answer : new JSONObject().put("Success", true).put(key, answer);
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }
    }

    private static void send(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: port (0 = any free port), data file, services.xml; the last two default to the project's. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/retail-server-data.json");
        File services = new File(args.length > 2 ? args[2] : "src/main/res/values/services.xml");
        RetailServer server = new RetailServer(data, services).start(port);
        System.out.println("Retail server at " + server.getBaseUrl());
    }
}
