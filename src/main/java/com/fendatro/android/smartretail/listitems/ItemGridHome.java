package com.fendatro.android.smartretail.listitems;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import com.fendatro.android.smartretail.enumerators.SYSTEM_MODULE;

import java.util.List;

/**
 * An entry of a grid menu: either a screen or action, opened by the module it belongs to, or a
 * submenu with its own entries.
 */
public class ItemGridHome {
    private final int id;
    private final int title;
    private final int icon;
    private final SYSTEM_MODULE module;
    private final List<ItemGridHome> children;

    /**
     * This constructor builds a submenu: the module stays null.
     */
    public ItemGridHome(@IdRes int id, @StringRes int title, @DrawableRes int icon, List<ItemGridHome> children) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.module = null;
        this.children = children;
    }

    /**
     * This constructor builds a leaf that opens a module: the children stay null.
     */
    public ItemGridHome(@IdRes int id, @StringRes int title, @DrawableRes int icon, SYSTEM_MODULE module) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.module = module;
        this.children = null;
    }

    public int getId() {
        return id;
    }

    public int getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * Gives null for a submenu entry.
     */
    public SYSTEM_MODULE getModule() {
        return module;
    }

    /**
     * The submenu's entries, or null for an entry that opens something.
     */
    public List<ItemGridHome> getChildren() {
        return children;
    }
}
