/*
 * Stand-in for Bukkit's org.bukkit.inventory.ItemStack: a material, an amount and meta (none for AIR). getItemMeta
 * gives a copy; serialize()/deserialize(map) round-trip; plain Java serialization carries it through the Bukkit streams.
 */
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    public ItemMeta getItemMeta() {
        if (type == Material.AIR) {
            return null;
        }
        return meta != null ? meta.clone() : type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /** Equal in all but the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack && isSimilar((ItemStack) o) && amount == ((ItemStack) o).amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, getItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        // The amount is always written, even when it is 1, where Bukkit leaves it out; meta
        // becomes a plain map of display name, lore and skull owner.
        map.put("amount", amount);
        if (meta != null) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("display-name", meta.getDisplayName());
            m.put("lore", meta.getLore());
            if (meta instanceof SkullMeta) {
                m.put("skull-owner", ((SkullMeta) meta).getOwner());
            }
            map.put("meta", m);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> map) {
        // The amount must be present here, while Bukkit reads a missing amount as 1.
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), (Integer) map.get("amount"));
        Map<String, Object> m = (Map<String, Object>) map.get("meta");
        if (m != null) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName((String) m.get("display-name"));
            meta.setLore((List<String>) m.get("lore"));
            if (meta instanceof SkullMeta) {
                ((SkullMeta) meta).setOwner((String) m.get("skull-owner"));
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}
