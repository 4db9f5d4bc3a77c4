// Stand-in for the Bukkit API, written from the plugin's calls.
package org.bukkit.entity;

import org.bukkit.inventory.EntityEquipment;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.EulerAngle;

public interface ArmorStand extends LivingEntity {
    /**
     * Declared on ArmorStand alone; in Bukkit every entity has a data container.
     */
    PersistentDataContainer getPersistentDataContainer();

    String getCustomName();

    void setCustomName(String name);

    void setVisible(boolean visible);

    void setGravity(boolean gravity);

    void setCanPickupItems(boolean pickup);

    void setCustomNameVisible(boolean visible);

    void setArms(boolean arms);

    void setBasePlate(boolean basePlate);

    void setMarker(boolean marker);

    void setInvulnerable(boolean invulnerable);

    void setRemoveWhenFarAway(boolean remove);

    EntityEquipment getEquipment();

    void setRightArmPose(EulerAngle pose);

    void setLeftArmPose(EulerAngle pose);
}
