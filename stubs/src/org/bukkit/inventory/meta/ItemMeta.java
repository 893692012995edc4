// Stand-in for the Paper API: the meta of an item.
package org.bukkit.inventory.meta;

public class ItemMeta implements Cloneable {
    @Override public ItemMeta clone() {
        try { return (ItemMeta) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
}
