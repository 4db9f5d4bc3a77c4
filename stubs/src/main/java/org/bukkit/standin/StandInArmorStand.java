// Stand-in for the Minecraft server.
package org.bukkit.standin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.EulerAngle;

// Valid while its world holds it; looks (visibility, arms, armour, poses) are not drawn, so not kept.
public class StandInArmorStand implements ArmorStand {
    private final Map<NamespacedKey, Object> data = new HashMap<>();
    private final StandInWorld world;
    private final Location location;
    private String customName;

    StandInArmorStand(StandInWorld world, Location location) {
        this.world = world;
        this.location = location;
    }

    StandInArmorStand copy() {
        StandInArmorStand copy = new StandInArmorStand(world, location);
        copy.customName = customName;
        copy.data.putAll(data);
        return copy;
    }

    @Override
    public Location getLocation() {
        // Hands out the stand's own Location, where Bukkit returns a copy, so changing the result
        // moves the stand and can move it into another chunk.
        return location;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public boolean isValid() {
        return world.entities.contains(this);
    }

    @Override
    public boolean isDead() {
        return !isValid();
    }

    @Override
    public void remove() {
        world.entities.remove(this);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return new PersistentDataContainer() {
            @Override
            public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
                // has and get ignore the type: a stored key answers to any type, where Bukkit's
                // has gives false for a value stored as another type.
                return data.containsKey(key);
            }

            @Override
            @SuppressWarnings("unchecked")
            public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
                return (C) data.get(key);
            }

            @Override
            public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
                data.put(key, value);
            }
        };
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        customName = name;
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void setGravity(boolean gravity) {
    }

    @Override
    public void setCanPickupItems(boolean pickup) {
    }

    @Override
    public void setCustomNameVisible(boolean visible) {
    }

    @Override
    public void setArms(boolean arms) {
    }

    @Override
    public void setBasePlate(boolean basePlate) {
    }

    @Override
    public void setMarker(boolean marker) {
    }

    @Override
    public void setInvulnerable(boolean invulnerable) {
    }

    @Override
    public void setRemoveWhenFarAway(boolean remove) {
    }

    @Override
    public EntityEquipment getEquipment() {
        return new EntityEquipment() {
            @Override
            public void setHelmet(ItemStack item) {
            }

            @Override
            public void setChestplate(ItemStack item) {
            }

            @Override
            public void setLeggings(ItemStack item) {
            }

            @Override
            public void setBoots(ItemStack item) {
            }

            @Override
            public void setItemInMainHand(ItemStack item) {
            }
        };
    }

    @Override
    public void setRightArmPose(EulerAngle pose) {
    }

    @Override
    public void setLeftArmPose(EulerAngle pose) {
    }
}
