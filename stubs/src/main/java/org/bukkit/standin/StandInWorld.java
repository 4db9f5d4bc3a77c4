// Stand-in for the Minecraft server.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.EntitiesLoadEvent;

// A world holds the entities of its loaded chunks; an unloaded chunk keeps its entities as saved.
public class StandInWorld implements World {
    final List<StandInArmorStand> entities = new ArrayList<>();
    private final Set<List<Integer>> loaded = new HashSet<>();
    private final Map<List<Integer>, List<StandInArmorStand>> saved = new HashMap<>();
    private final StandInServer server;
    private final String name;

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location at, double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        for (StandInArmorStand entity : entities) {
            Location location = entity.getLocation();
            if (Math.abs(location.getX() - at.getX()) <= x && Math.abs(location.getY() - at.getY()) <= y
                    && Math.abs(location.getZ() - at.getZ()) <= z) {
                near.add(entity);
            }
        }
        return near;
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        location.getChunk().load();
        // Makes an armor stand whatever type is asked for, where Bukkit spawns the entity of that
        // type.
        StandInArmorStand stand = new StandInArmorStand(this, location);
        entities.add(stand);
        return stand;
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        List<Integer> key = List.of(x, z);
        return new Chunk() {
            @Override
            public int getX() {
                return x;
            }

            @Override
            public int getZ() {
                return z;
            }

            @Override
            public boolean isLoaded() {
                return loaded.contains(key);
            }

            @Override
            public boolean load() {
                return load(true);
            }

            @Override
            public boolean load(boolean generate) {
                // generate is ignored and true is always returned, so every chunk counts as
                // existing; Bukkit gives false for a chunk not yet generated when generate is
                // false.
                if (loaded.add(key)) {
                    // read back from the save: new objects with the same name, location and data
                    for (StandInArmorStand stand : saved.getOrDefault(key, List.of())) {
                        entities.add(stand.copy());
                    }
                    saved.remove(key);
                    server.callEvent(new EntitiesLoadEvent(StandInWorld.this, this));
                }
                return true;
            }

            @Override
            public boolean unload() {
                if (loaded.remove(key)) {
                    server.callEvent(new ChunkUnloadEvent());
                    List<StandInArmorStand> inside = new ArrayList<>();
                    for (StandInArmorStand entity : entities) {
                        Chunk chunk = entity.getLocation().getChunk();
                        if (chunk.getX() == x && chunk.getZ() == z) {
                            inside.add(entity);
                        }
                    }
                    entities.removeAll(inside);
                    saved.put(key, inside);
                }
                return true;
            }
        };
    }
}
