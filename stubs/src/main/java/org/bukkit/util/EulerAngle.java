// Stand-in for the Bukkit API, written from the plugin's calls.
package org.bukkit.util;

/**
 * The angles are discarded, unlike Bukkit's class, which keeps x, y and z.
 */
public class EulerAngle {
    public EulerAngle(double x, double y, double z) {
    }
}
