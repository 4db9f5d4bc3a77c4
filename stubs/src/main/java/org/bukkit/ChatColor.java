// Stand-in for the Bukkit API, written from the plugin's calls.
package org.bukkit;

public enum ChatColor {
    /**
     * Only six of Bukkit's colours exist here, and no format codes.
     */
    GOLD('6'), YELLOW('e'), WHITE('f'), RED('c'), GREEN('a'), GRAY('7');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String translateAlternateColorCodes(char alternate, String text) {
        return text.replaceAll("(?i)" + java.util.regex.Pattern.quote(String.valueOf(alternate)) + "([0-9a-fk-or])", "\u00a7$1");
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }
}
