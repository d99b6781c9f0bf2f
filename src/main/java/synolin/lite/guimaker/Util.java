/*
 * Static helpers for a Bukkit plugin: chat color translation, list and array helpers, gcd/lcm,
 * duration text, item building and description, and access to custom item tag data through
 * reflection. Item arrays and executor lists become strings by writing them with Bukkit object
 * streams and mapping each byte onto one ISO-8859-1 character, so each parse/parseExecutor pair
 * reads exactly what its partner writes. The tag helpers setData, getData, hasData and removeData
 * copy the Bukkit item to a server-internal item through CraftItemStack, which getCraftClass and
 * getNMSClass locate from the running server's package version. removeData and setData then copy
 * the edited meta back onto the caller's item. The button items and the two Gson instances are
 * shared static state, set when the class loads.
 */
package synolin.lite.guimaker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

import synolin.lite.guimaker.executors.Executor;
import synolin.lite.guimaker.loader.ExecutorLoader;

public class Util {
    public static final String PREFIX_LOG = color("&8[&aGUIMR&8] &f");
    public static final String PREFIX = color("&8[&aGUIMR&8] &7");
    /**
     * GSON pretty-prints its output and COMPACT_GSON does not; both builders pass through fixGson
     * first.
     */
    public static final Gson GSON = fixGson(new GsonBuilder()).setPrettyPrinting().create(),
            COMPACT_GSON = fixGson(new GsonBuilder()).create();
    /**
     * Assigned only in the static block below.
     */
    public static ItemStack BACK, NEXT, BORDER_BLACK, BORDER_GRAY, BACK_ARROW;

    static {
        // Any throwable is printed and swallowed so Util still loads; fields assigned before the
        // failure keep their items and the rest stay null.
        try {
            BACK_ARROW = Util.create(UMaterial.ARROW, "&c&lGO BACK");
            BORDER_GRAY = Util.create(UMaterial.GRAY_STAINED_GLASS_PANE, "&7  &7");
            BORDER_BLACK = Util.create(UMaterial.BLACK_STAINED_GLASS_PANE, "&7  &7");
            NEXT = Util.create(UMaterial.CHEST_MINECART, "&8[&a&l>>&8]");
            BACK = Util.create(UMaterial.FURNACE_MINECART, "&8[&a&l<<&8]");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static GsonBuilder fixGson(GsonBuilder gb) {
        return gb;
    }

    public static String color(String s) {
        // Null passes straight through, so callers can color optional config values without
        // checking.
        if (s == null) return s;
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    public static Class<?> getNMSClass(String className) {
        try {
            // getVersion already ends with a dot, so className is appended directly; any lookup
            // failure is rethrown unchecked.
            return Class.forName("net.minecraft.server." + getVersion() + className);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(join(", ", new Object[]{1, 4, 16, 125.51, "something", new String[]{"hui"}}));
    }

    public static <T> String join(CharSequence delimiter, T[] everything) {
        return String.join(delimiter, toString(everything));
    }

    /**
     * Folds the values pairwise: empty input gives 0 and one value gives itself. Example gcd(12,
     * 18, 8): gcd(12, 18) = 6, then gcd(6, 8) = 2.
     */
    public static long gcd(long... ls) {
        long result = ls.length > 0 ? ls[0] : 0;
        for (int i = 1; i < ls.length; i++) result = gcd(result, ls[i]);
        return result;
    }

    /**
     * Euclid's algorithm: the loop stops once b reaches 0 and returns a. Example a=18, b=12
     * becomes (12, 6), then (6, 0), giving 6.
     */
    public static long gcd(long a, long b) {
        while (b > 0) {
            long temp = b;
            b = a % b; // % is remainder
            a = temp;
        }
        return a;
    }

    /**
     * The 32-character limit is applied to the raw text before color translation, so '&' codes
     * count toward it.
     */
    public static String safeTitle(String s) {
        if (s.length() > 32) {
            s = s.substring(0, 32);
        }
        s = color(s);
        return s;
    }

    /**
     * Empty input gives 0 and a single value gives itself; otherwise folds pairwise. Example
     * lcm(4, 6, 10): lcm(4, 6) = 12, then lcm(12, 10) = 60.
     */
    public static long lcm(long... ls) {
        if (ls.length <= 0) return 0;
        if (ls.length > 1) {
            long result = ls[0];
            for (int i = 1; i < ls.length; i++) result = lcm(result, ls[i]);
            return result;
        } else return ls[0];
    }

    public static long lcm(long a, long b) {
        // A zero argument returns the other value rather than 0.
        if (a == 0) return b;
        else if (b == 0) return a;
        // b is divided by the gcd before multiplying. Example 4 and 6: gcd is 2, so 4 * (6 / 2) =
        // 12.
        return a * (b / gcd(a, b));
    }

    public static String getVersion() {
        // Takes the last segment of the server implementation class's package name and adds a
        // trailing dot; getNMSClass and getCraftClass build full class names from it.
        String name = Bukkit.getServer().getClass().getPackage().getName();
        return name.substring(name.lastIndexOf('.') + 1) + ".";
    }

    public static List<String> append(List<String> s, List<String> sx) {
        // Copies first, so neither argument list is changed and the caller gets a new list.
        s = new ArrayList<>(s);
        s.addAll(sx);
        return s;
    }

    public static List<String> append(String s, List<String> sx) {
        // A null list counts as empty; s is inserted at index 0 of a copy.
        sx = sx == null ? new ArrayList<>() : new ArrayList<>(sx);
        sx.add(0, s);
        return sx;
    }

    public static <T> List<T> safeClone(List<T> c) {
        return c == null ? new ArrayList<>() : new ArrayList<>(c);
    }

    public static <T> String[] toString(T[] t) {
        // Each element's toString is used, so elements must be non-null.
        return Arrays.stream(t).map(Object::toString).toArray(String[]::new);
    }

    public static List<String> append(List<String> s, String... sx) {
        return append(s, Arrays.asList(sx));
    }

    /**
     * Does nothing for a null item or an item without a tag; any error is printed, not thrown.
     */
    public static void removeData(ItemStack item, String key) {
        try {
            if (item == null) return;
            Object nmsItem = getCraftClass("inventory.CraftItemStack").getMethod("asNMSCopy", ItemStack.class).invoke(null, item);
            boolean hasTag = (boolean) nmsItem.getClass().getMethod("hasTag").invoke(nmsItem);
            if (!hasTag) return;
            Object tagCompound = nmsItem.getClass().getMethod("getTag").invoke(nmsItem);
            // The key is removed directly from the compound's declared field "map", reached by
            // reflection.
            Field mapField = tagCompound.getClass().getDeclaredField("map");
            mapField.setAccessible(true);
            ((Map) mapField.get(tagCompound)).remove(key);
            ItemStack result = (ItemStack) getCraftClass("inventory.CraftItemStack").getMethod("asBukkitCopy",
                    nmsItem.getClass()).invoke(null, nmsItem);
            // Only the meta is copied back, so the caller's ItemStack object is updated in place.
            item.setItemMeta(result.getItemMeta());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the layout parseExecutor(List) writes: an int count, then that many ExecutorLoader
     * objects, each storing itself into a fresh Executor. Null or empty input, or any failure,
     * returns null, not an empty list.
     */
    public static List<Executor> parseExecutor(String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            // ISO-8859-1 turns each character back into the single byte it came from, reversing
            // the encoding used when writing.
            BukkitObjectInputStream input = new BukkitObjectInputStream(new ByteArrayInputStream(json.getBytes(StandardCharsets.ISO_8859_1)));
            List<Executor> executors = new ArrayList<>();
            int length = input.readInt();
            for (int i = 0; i < length; i++) {
                Executor ex = new Executor();
                ExecutorLoader l = (ExecutorLoader) input.readObject();
                l.store(ex);
                executors.add(ex);
            }
            input.close();
            return executors;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Writes the count, then one ExecutorLoader per executor; any failure returns an empty string.
     */
    public static String parseExecutor(List<Executor> items) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BukkitObjectOutputStream output = new BukkitObjectOutputStream(out);
            output.writeInt(items.size());
            for (Executor e : items) output.writeObject(new ExecutorLoader(e));
            output.close();
            // ISO-8859-1 maps every byte 0 to 255 to one character, so arbitrary binary data
            // survives the round trip.
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Reads an int length, then per slot a boolean flag followed by an ItemStack only when the
     * flag is true, so empty slots keep their positions. Null or empty input, or any failure,
     * returns an empty array.
     */
    public static ItemStack[] parse(String json) {
        if (json == null || json.isEmpty()) return new ItemStack[0];
        try {
            BukkitObjectInputStream input = new BukkitObjectInputStream(new ByteArrayInputStream(json.getBytes(StandardCharsets.ISO_8859_1)));
            int length = input.readInt();
            ItemStack[] items = new ItemStack[length];
            for (int i = 0; i < length; i++) {
                if (input.readBoolean()) {
                    items[i] = (ItemStack) input.readObject();
                } else {
                    items[i] = null;
                }
            }
            input.close();
            return items;
        } catch (Throwable e) {
            return new ItemStack[0];
        }
    }

    public static String parse(ItemStack[] items) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BukkitObjectOutputStream output = new BukkitObjectOutputStream(out);
            output.writeInt(items.length);
            for (int i = 0; i < items.length; i++) {
                ItemStack it = items[i];
                // The flag lets null slots be written without an object, matching what
                // parse(String) expects.
                output.writeBoolean(it != null);
                if (it != null) {
                    output.writeObject(it);
                }
            }
            output.close();
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Creates a new tag compound when the item has none and stores value as a byte array using the
     * platform default charset; errors are printed, not thrown.
     */
    public static void setData(ItemStack item, String key, String value) {
        try {
            if (item == null) return;
            // Resolved up front because setTag is looked up by this parameter type.
            Class<?> tag = getNMSClass("NBTTagCompound");
            Object nmsItem = getCraftClass("inventory.CraftItemStack").getMethod("asNMSCopy", ItemStack.class).invoke(null, item);
            boolean hasTag = (boolean) nmsItem.getClass().getMethod("hasTag").invoke(nmsItem);
            Object tagCompound = hasTag ? nmsItem.getClass().getMethod("getTag").invoke(nmsItem) : tag.newInstance();
            tagCompound.getClass().getMethod("setByteArray", String.class, byte[].class).invoke(tagCompound, key, value.getBytes());
            // Needed when a fresh compound was created; an existing one is already attached.
            nmsItem.getClass().getMethod("setTag", tag).invoke(nmsItem, tagCompound);

            ItemStack result = (ItemStack) getCraftClass("inventory.CraftItemStack").getMethod("asBukkitCopy",
                    nmsItem.getClass()).invoke(null, nmsItem);
            item.setItemMeta(result.getItemMeta());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Takes milliseconds and names each non-zero unit with the singular or plural word from the
     * "time-format" config. Example 90061000: 90061 s, so seconds 1, minutes 1501 % 60 = 1, hours
     * 25 % 24 = 1, days 1, giving one of each unit.
     */
    public static String time(long l) {
        long seconds = (l / 1000) % 60;
        long minutes = (l / (1000 * 60)) % 60;
        long hours = (l / (1000 * 60 * 60)) % 24;
        long days = l / (1000 * 60 * 60 * 24);
        String b = "";

        if (days == 1) b += days + " " + GUIMaker.pl.getConfig().getString("time-format.day");
        else if (days > 1) b += days + " " + GUIMaker.pl.getConfig().getString("time-format.days");

        if (hours == 1) {
            if (!b.isEmpty()) b += " ";
            b += hours + " " + GUIMaker.pl.getConfig().getString("time-format.hour");
        } else if (hours > 1) {
            if (!b.isEmpty()) b += " ";
            b += hours + " " + GUIMaker.pl.getConfig().getString("time-format.hours");
        }

        if (minutes == 1) {
            if (!b.isEmpty()) b += " ";
            b += minutes + " " + GUIMaker.pl.getConfig().getString("time-format.minute");
        } else if (minutes > 1) {
            if (!b.isEmpty()) b += " ";
            b += minutes + " " + GUIMaker.pl.getConfig().getString("time-format.minutes");
        }

        if (seconds == 1) {
            if (!b.isEmpty()) b += " ";
            b += seconds + " " + GUIMaker.pl.getConfig().getString("time-format.second");
        } else if (seconds > 1) {
            if (!b.isEmpty()) b += " ";
            b += seconds + " " + GUIMaker.pl.getConfig().getString("time-format.seconds");
        }

        // When every unit is zero, meaning less than a second, it falls back to whole seconds, so
        // 500 gives "0" plus the plural seconds word.
        if (b.isEmpty()) b += (l / 1000) + " " + GUIMaker.pl.getConfig().getString("time-format.seconds");
        return b;
    }

    public static String capitalizeMaterial(Material type) {
        String name = type + "";
        // Removes the "LEGACY_" text wherever it appears in the enum name.
        name = name.replace("LEGACY_", "");
        name = capitalizeFully(name);
        return name;
    }

    /**
     * Underscores become spaces and each word is capitalized: "STONE_BRICK" gives "Stone Brick".
     */
    public static String capitalizeFully(String s) {
        s = s.replace("_", " ");
        String[] split = s.split(" ");
        String builder = "";
        for (int i = 0; i < split.length; i++) {
            if (i > 0) builder += ' ';
            builder += capitalize(split[i]);
        }
        return builder;
    }

    public static String capitalize(String s) {
        // Upper-cases the first character and lower-cases the rest; needs a non-empty string.
        return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    /**
     * Decodes the stored byte array with the platform default charset, the same one setData
     * encodes with. A null item or an item without a tag gives null; errors are printed and give
     * null.
     */
    public static String getData(ItemStack item, String key) {
        try {
            if (item == null) return null;
            Object nmsItem = getCraftClass("inventory.CraftItemStack").getMethod("asNMSCopy", ItemStack.class).invoke(null, item);
            boolean hasTag = (boolean) nmsItem.getClass().getMethod("hasTag").invoke(nmsItem);
            if (!hasTag) return null;
            Object tagCompound = nmsItem.getClass().getMethod("getTag").invoke(nmsItem);
            Object result = tagCompound.getClass().getMethod("getByteArray", String.class).invoke(tagCompound, key);
            return new String(((byte[]) result));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as getNMSClass but under the CraftBukkit package; failures are wrapped in
     * RuntimeException despite the declared checked exception.
     */
    public static Class<?> getCraftClass(String className) throws ClassNotFoundException {
        try {
            return Class.forName("org.bukkit.craftbukkit." + getVersion() + className);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Asks the compound's hasKey. If any step throws, it falls back to getData and counts a
     * non-empty value as present.
     */
    public static boolean hasData(ItemStack item, String key) {
        try {
            if (item == null) return false;
            Object nmsItem = getCraftClass("inventory.CraftItemStack").getMethod("asNMSCopy", ItemStack.class).invoke(null, item);
            boolean hasTag = (boolean) nmsItem.getClass().getMethod("hasTag").invoke(nmsItem);
            if (!hasTag) return false;
            Object tagCompound = nmsItem.getClass().getMethod("getTag").invoke(nmsItem);
            Object result = tagCompound.getClass().getMethod("hasKey", String.class).invoke(tagCompound, key);
            return (boolean) result;
        } catch (Throwable t) {
            String data = getData(item, key);
            if (data != null && !data.isEmpty()) return true;
        }
        return false;
    }

    /**
     * Skips meta edits when the item or its meta is null. The lore list is colored in place, so it
     * must support element replacement.
     */
    public static ItemStack create(UMaterial type, String name, List<String> lore) {
        ItemStack item = type.getItemStack();
        if (item != null) {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(color(name));
                meta.setLore(replaceColor(lore));
                item.setItemMeta(meta);
            }
        }
        return item;
    }

    /**
     * Works on a clone, so the original item is untouched; the consumer edits the meta before it
     * is set on the clone.
     */
    public static ItemStack modify(ItemStack item, Consumer<ItemMeta> meta) {
        item = item.clone();
        ItemMeta m = item.getItemMeta();
        meta.accept(m);
        item.setItemMeta(m);
        return item;
    }

    /**
     * Changes the array in place and returns the same array; null is returned unchanged.
     */
    public static String[] replace(String[] str, UnaryOperator<String> replacer) {
        if (str != null) {
            for (int i = 0; i < str.length; i++) str[i] = replacer.apply(str[i]);
            return str;
        }
        return str;
    }

    /**
     * Describes at most max items, one entry each, with "[NO ITEM]" for null slots. If the meta
     * has a display name or lore, they follow on indented lines with every '&' in them doubled
     * before translation.
     */
    public static String[] describe(ItemStack[] items, int max) {
        List<String> str = new ArrayList<>();
        int i = 0;
        for (; i < items.length && max > 0 && i < max; i++) {
            ItemStack item = items[i];
            if (item == null) str.add("[NO ITEM]");
            else {
                Material type = item.getType();
                String typeString = type == null ? "Unknown" : capitalizeMaterial(type);
                int amount = item.getAmount();
                String toString = "&f" + typeString + "&8 (&7x&b" + amount + "&8)";
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    String display = meta.getDisplayName();
                    List<String> lore = meta.getLore();
                    String toStringMeta = "\n   ";
                    boolean add = false;
                    if (display != null) {
                        toStringMeta += "&f&o" + display.replace("&", "&&");
                        add = true;
                    } else toStringMeta += "&f" + typeString;
                    if (lore != null) {
                        toStringMeta += "\n     &5&o" + String.join("\n     &5&o", lore).replace("&", "&&");
                        add = true;
                    }
                    if (add) toString += toStringMeta;
                }
                str.add(toString);
            }
        }
        // The footer is added only when max stopped the loop with items left over. Example: 10
        // items and max 3 give three entries plus "... and 7 more ...".
        if (i == max && i < items.length && str.size() > 0) {
            str.add("\n&d... and " + (items.length - max) + " more ...");
        }
        // Entries are joined, translated once and split again, so line breaks inside an entry
        // become separate array elements.
        return color(String.join("\n", str)).split("\n");
    }

    /**
     * The owner is set only when the meta is a SkullMeta.
     */
    public static ItemStack skull(String owner, String name, String... lore) {
        ItemStack item = UMaterial.PLAYER_HEAD.getItemStack();
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(color(name));
        meta.setLore(replaceColor(Arrays.asList(lore)));
        if (meta instanceof SkullMeta) {
            SkullMeta skull = (SkullMeta) meta;
            skull.setOwner(owner);
        }
        item.setItemMeta(meta);
        return item;
    }

    public static ItemStack create(UMaterial type, String name, String... lore) {
        return create(type, name, Arrays.asList(lore));
    }

    /**
     * Reads "item" (default "AIR"), "name" and "lore" from the section. A null material logs the
     * section path and returns null.
     */
    public static ItemStack getItemStack(ConfigurationSection sec) {
        UMaterial mat = UMaterial.valueOf(sec.getString("item", "AIR"));
        if (mat == null) {
            log("Invalid item at " + sec.getCurrentPath());
            return null;
        }
        ItemStack item = mat.getItemStack();
        if (item == null) return item;
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(color(sec.getString("name")));
        meta.setLore(replaceColor(sec.getStringList("lore")));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Colors the given list in place and returns it, so the list must support element replacement.
     */
    public static List<String> replaceColor(List<String> str) {
        if (str == null) return str;
        str.replaceAll(a -> color(a));
        return str;
    }

    /**
     * Colors a copy, leaving the input list unchanged.
     */
    public static ArrayList<String> color(List<String> str) {
        if (str == null) return null;
        ArrayList<String> c = new ArrayList<>(str);
        replaceColor(c);
        return c;
    }

    /**
     * Sends to the console with PREFIX_LOG in front.
     */
    public static void log(String log) {
        Bukkit.getConsoleSender().sendMessage(PREFIX_LOG + log);
    }
}
