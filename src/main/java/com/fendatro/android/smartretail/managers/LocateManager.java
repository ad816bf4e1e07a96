package com.fendatro.android.smartretail.managers;

import android.content.Context;

import com.fendatro.android.smartretail.core.Application;
import com.fendatro.android.smartretail.core.UnitOfWork;
import com.fendatro.android.smartretail.entities.Color;
import com.fendatro.android.smartretail.entities.LocateResult;
import com.fendatro.android.smartretail.entities.Product;
import com.fendatro.android.smartretail.entities.ProductModel;
import com.fendatro.android.smartretail.entities.Size;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Locating tags: the EPC patterns searched, the proximity of each read to the reader (from its
 * peak RSSI) and the lookups the locate screens show. Each locating session (trigger pressed to
 * released) is recorded as a {@link LocateResult} for upload.
 */
public class LocateManager {
    /** Peak RSSI (dBm) read as 0 %: the tag is at the edge of the reader's range. */
    private static final int MIN_RSSI = -80;
    /** Peak RSSI (dBm) read as 100 %: the tag is touching the reader. */
    private static final int MAX_RSSI = -30;

    public interface OnPercentListener {
        void onPercent(double percent);
    }

    private final UnitOfWork unitOfWork;

    /**
     * All mutable fields below are read and written only under this object's lock.
     */
    private final List<Pattern> targets = new ArrayList<>();
    private final Set<String> customEpcTargets = new HashSet<>();
    private String targetsText = "";

    private Date startLocatingDate;
    private Integer maxRssi;

    public LocateManager(Context context) {
        unitOfWork = new UnitOfWork(context);
    }

    /**
     * The EPC patterns (regular expressions, or plain EPCs) to locate. The previous targets and
     * custom EPCs are dropped.
     */
    public synchronized void setTargets(Collection<String> targets) {
        this.targets.clear();
        customEpcTargets.clear();
        List<String> targetTexts = new ArrayList<>();
        for (String target : targets) {
            if (target != null && !target.isEmpty()) {
                // Case-insensitive, so a lower-case pattern still matches an upper-case EPC.
                // matches() needs the whole EPC to match, so a plain EPC matches only itself.
                this.targets.add(Pattern.compile(target, Pattern.CASE_INSENSITIVE));
                targetTexts.add(target);
            }
        }
        // Recorded with each session's result. Empty targets are left out.
        targetsText = String.join(",", targetTexts);
    }

    /**
     * EPCs registered for the product in the tag info, located as they are, besides the targets.
     * Call after {@link #setTargets}, which clears them.
     */
    public synchronized void setCustomEpcTargets(Collection<String> customEpcs) {
        for (String customEpc : customEpcs) {
            // Upper-cased here and in isTarget, so custom EPCs also match regardless of case.
            customEpcTargets.add(customEpc.toUpperCase());
        }
    }

    public synchronized boolean isTarget(String epc) {
        if (epc == null) {
            return false;
        }
        if (customEpcTargets.contains(epc.toUpperCase())) {
            return true;
        }
        for (Pattern target : targets) {
            if (target.matcher(epc).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the proximity of a read to the listener when the EPC is one of the targets; other
     * reads are ignored.
     *
     * @param rssi the read's peak RSSI, as the reader reports it
     */
    public void getPercentForEpc(String epc, String rssi, OnPercentListener listener) {
        if (isTarget(epc)) {
            listener.onPercent(getPercent(rssi));
        }
    }

    /**
     * The proximity, 0 to 100, of a read with that peak RSSI. An RSSI that is not a number counts
     * as 0. The strongest RSSI of the current locating session is kept.
     */
    public double getPercent(String rssi) {
        int value;
        try {
            // Surrounding whitespace is tolerated. A null or non-numeric value returns before it
            // can touch the session peak.
            value = Integer.parseInt(rssi.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
        synchronized (this) {
            // The peak is kept only while a session is open, so reads outside
            // startLocating/finishLocating never reach a result.
            if (startLocatingDate != null && (maxRssi == null || value > maxRssi)) {
                maxRssi = value;
            }
        }
        // Linear between MIN_RSSI and MAX_RSSI. For example, -55 dBm gives (-55 + 80) * 100 / 50 =
        // 50 %. Values of -90 and -20 clamp to 0 and 100.
        double percent = (value - MIN_RSSI) * 100.0 / (MAX_RSSI - MIN_RSSI);
        return Math.max(0, Math.min(100, percent));
    }

    public synchronized void startLocating() {
        startLocatingDate = new Date();
        // Resetting the peak makes each session record only its own reads.
        maxRssi = null;
    }

    /**
     * Records the session started by {@link #startLocating} when at least one target was read.
     */
    public void finishLocating() {
        LocateResult locateResult;
        synchronized (this) {
            if (startLocatingDate == null) {
                return;
            }
            // A session in which no target was read still has a null peak and records nothing.
            locateResult = maxRssi == null ? null
                    : new LocateResult(startLocatingDate, new Date(), maxRssi, Application.STORE_ID, targetsText);
            // Once the date is null, reads arriving now can no longer raise the peak of this
            // finished session.
            startLocatingDate = null;
            maxRssi = null;
        }
        if (locateResult != null) {
            // Saved outside the lock, so the database write does not hold up concurrent reads.
            unitOfWork.getLocateResultRepository().save(locateResult);
        }
    }

    public Product getProduct(long productId) {
        return unitOfWork.getProductRepository().findById(productId);
    }

    public ProductModel getProductModel(long productModelId) {
        return unitOfWork.getProductModelRepository().findById(productModelId);
    }

    public Color getColor(long colorId) {
        return unitOfWork.getColorRepository().findById(colorId);
    }

    public Size getSize(long sizeId) {
        return unitOfWork.getSizeRepository().findById(sizeId);
    }

    /**
     * Whether the product is the only one of its model in its colour and size, so choosing the
     * model, colour and size identifies it.
     */
    public boolean isProductUnique(long productId) {
        Product product = getProduct(productId);
        if (product == null) {
            return false;
        }
        // The count includes the product itself, so more than 1 means another product shares its
        // model, colour and size.
        return unitOfWork.getProductRepository().findAllByParts(product.getProductModelId(),
                product.getColorId(), product.getSizeId()).size() <= 1;
    }
}
