package synolin.lite.guimaker;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * The item kinds this plugin names, each standing for the Material of the same name.
 */
public enum UMaterial {
    AIR, ANVIL, ARROW, BARRIER, BEACON, BLACK_STAINED_GLASS_PANE, BOOK, BOOKSHELF, BREWING_STAND, BUCKET, CHEST,
    CHEST_MINECART, CLOCK, COMPARATOR, CRAFTING_TABLE, DISPENSER, EMERALD, EMERALD_BLOCK, ENCHANTING_TABLE, ENDER_CHEST, ENDER_EYE,
    ENDER_PEARL, FEATHER, FURNACE, FURNACE_MINECART, GRAY_DYE, GRAY_STAINED_GLASS_PANE, HOPPER, LAVA_BUCKET,
    LIGHT_GRAY_STAINED_GLASS_PANE, LIME_DYE, NAME_TAG, NETHER_STAR, OAK_LOG, OXEYE_DAISY, PAPER, PLAYER_HEAD,
    REDSTONE, TNT_MINECART, WATER_BUCKET, WRITABLE_BOOK;

    /**
     * @return a new item of this material, or null for AIR
     */
    public ItemStack getItemStack() {
        // Material.valueOf throws IllegalArgumentException when Material has no constant of this
        // exact name, so every constant here must be spelled the way Material spells it.
        return this == AIR ? null : new ItemStack(Material.valueOf(name()));
    }
}
