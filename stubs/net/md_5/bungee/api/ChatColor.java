/* Stand-in for BungeeCord's net.md_5.bungee.api.ChatColor: the colours this plugin names. */
package net.md_5.bungee.api;

public enum ChatColor {
    YELLOW('e'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return new String(new char[] {'\u00A7', code});
    }
}
