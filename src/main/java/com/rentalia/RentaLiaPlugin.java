/*
 * Keeps a set of armour-stand teleport points in step with the plugin config, where each point is
 * stored under its UUID with a world, coordinates, yaw and name. Each stand carries its UUID as a
 * persistent-data string under npcKey. Three maps keyed by that UUID hold the live entity, the raw
 * name and the configured location, and every lookup reads them. Right-clicking a tagged stand
 * opens a chest menu of the other live points, and clicking an ender pearl there teleports the
 * player after a one-second delay. Admin commands spawn, remove, list and reload points, and spawn
 * and remove also rewrite the config.
 */
package com.rentalia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.EulerAngle;

public class RentaLiaPlugin extends JavaPlugin implements Listener {

    /**
     * Live entity per point id; entries are dropped on death and on removal, and replaced whenever
     * a stand is adopted or respawned, so a value may be dead or invalid after its chunk unloads.
     */
    private Map<UUID, ArmorStand> npcs = new HashMap<>();
    /**
     * Raw names as written in the config or command, with & colour codes left untranslated; the
     * menu click handler matches on these strings.
     */
    private Map<UUID, String> npcNames = new HashMap<>();
    /**
     * Configured position per point, which is where respawns go. The cleanup pass instead stores
     * the entity's current location for stands it adopts.
     */
    private Map<UUID, Location> npcLocations = new HashMap<>();
    /**
     * Guard used only inside loadNPCs: an id is added before loading and removed on every exit
     * path, so a key met twice in one pass is skipped.
     */
    private Set<UUID> loadingNPCs = new HashSet<>();
    private String guiTitle;
    private String prefix;
    /**
     * Key for the persistent-data tag that marks a stand as one of these points and records its
     * UUID.
     */
    private NamespacedKey npcKey;

    @Override
    public void onEnable() {
        // Created before any config or event work, because every tag read and write depends on it.
        npcKey = new NamespacedKey(this, "npc-id");

        // Writes the bundled default config only when none exists, so the getConfig reads below
        // always have a file behind them.
        saveDefaultConfig();
        loadConfiguration();

        getServer().getPluginManager().registerEvents(this, this);

        // Point loading waits 20 ticks (about one second), presumably so worlds exist by then.
        // loadNPCs must run before the cleanup pass, because the cleanup only adopts stands whose
        // ids are missing from npcs.
        new BukkitRunnable() {
            @Override
            public void run() {
                loadNPCs();
                getLogger().info("Loaded " + npcs.size() + " NPCs from configuration.");
                verifyAndCleanupExistingNPCs();
            }
        }.runTaskLater(this, 20L);

        getLogger().info("NPC Teleport plugin has been enabled!");
    }

    @Override
    public void onDisable() {
        // Only the in-memory maps are cleared; spawned stands stay in the world and are found
        // again by their tag on the next enable.
        npcs.clear();
        npcNames.clear();
        npcLocations.clear();
        loadingNPCs.clear();
        getLogger().info("NPC Teleport plugin has been disabled!");
    }

    /**
     * Both strings get & codes turned into colour codes. guiTitle must match the open view title
     * exactly for menu clicks to be handled.
     */
    private void loadConfiguration() {
        guiTitle = ChatColor.translateAlternateColorCodes('&',
                getConfig().getString("gui.title", "&6NPC Teleportation"));
        prefix = ChatColor.translateAlternateColorCodes('&',
                getConfig().getString("messages.prefix", "&7[&6NPC Portals&7] "));
    }

    /**
     * Scans every loaded entity in all worlds for tagged stands. Those whose id is not a config
     * key, or whose tag is not a UUID, are removed; configured ones not yet in npcs are adopted.
     */
    private void verifyAndCleanupExistingNPCs() {
        Set<UUID> configuredNPCs = new HashSet<>();
        ConfigurationSection npcsSection = getConfig().getConfigurationSection("npcs");

        if (npcsSection != null) {
            // Keys that do not parse as UUIDs are logged and left out, so stands tagged with them
            // count as orphans below.
            for (String key : npcsSection.getKeys(false)) {
                try {
                    configuredNPCs.add(UUID.fromString(key));
                } catch (IllegalArgumentException e) {
                    getLogger().warning("Invalid UUID in config: " + key);
                }
            }
        }

        int cleanedUp = 0;
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof ArmorStand as) {
                    // Stands without the tag are never touched, so ordinary armour stands survive
                    // the cleanup.
                    if (as.getPersistentDataContainer().has(npcKey, PersistentDataType.STRING)) {
                        String uuidStr = as.getPersistentDataContainer().get(npcKey, PersistentDataType.STRING);
                        try {
                            UUID npcId = UUID.fromString(uuidStr);
                            // Any tagged stand whose id is absent from the config is deleted; an
                            // empty or missing npcs section therefore removes every tagged stand.
                            if (!configuredNPCs.contains(npcId)) {
                                as.remove();
                                cleanedUp++;
                                getLogger().info("Removed orphaned NPC: " + uuidStr);
                            } else {
                                // An id already mapped by loadNPCs keeps that entity, so a second
                                // stand with the same tag elsewhere is neither adopted nor removed
                                // here.
                                if (!npcs.containsKey(npcId)) {
                                    npcs.put(npcId, as);
                                    npcLocations.put(npcId, as.getLocation());
                                    // npcsSection cannot be null here, because configuredNPCs only
                                    // has entries when the section exists.
                                    String name = npcsSection.getString(npcId.toString() + ".name", "Portal NPC");
                                    npcNames.put(npcId, name);
                                }
                            }
                        } catch (IllegalArgumentException e) {
                            // A tag that is not a UUID cannot be matched to any config entry, so
                            // the stand is removed without a log line.
                            as.remove();
                            cleanedUp++;
                        }
                    }
                }
            }
        }

        if (cleanedUp > 0) {
            getLogger().info("Cleaned up " + cleanedUp + " orphaned NPC entities.");
        }
    }

    /**
     * For each config key, builds the location and either adopts a tagged stand within 2 blocks or
     * spawns a new one, then records name and location. Counts only feed the log lines.
     */
    private void loadNPCs() {
        ConfigurationSection npcsSection = getConfig().getConfigurationSection("npcs");
        if (npcsSection == null) {
            getLogger().info("No NPCs found in configuration.");
            return;
        }

        int loadedCount = 0;
        int failedCount = 0;

        for (String key : npcsSection.getKeys(false)) {
            try {
                UUID id = UUID.fromString(key);

                // Duplicate keys in one pass are skipped while their id is still marked as
                // loading.
                if (loadingNPCs.contains(id)) {
                    continue;
                }

                loadingNPCs.add(id);

                // A missing world counts as a failure, unlike an unknown world, which is retried
                // once.
                String worldName = npcsSection.getString(key + ".world");
                if (worldName == null) {
                    getLogger().warning("NPC " + key + " has no world specified. Skipping.");
                    failedCount++;
                    loadingNPCs.remove(id);
                    continue;
                }

                World world = Bukkit.getWorld(worldName);

                // An unloaded world gets one delayed retry after 100 ticks (5 seconds); the id
                // leaves the guard so the retry is not blocked.
                if (world == null) {
                    getLogger().warning("World '" + worldName + "' not found for NPC " + key + ". Retrying in 5 seconds...");
                    scheduleNPCLoad(key, worldName, 100L);
                    loadingNPCs.remove(id);
                    continue;
                }

                // Missing coordinates read as 0.0, and pitch is always 0. For example, a key with
                // only world and name yields a point at 0, 0, 0 facing yaw 0.
                double x = npcsSection.getDouble(key + ".x");
                double y = npcsSection.getDouble(key + ".y");
                double z = npcsSection.getDouble(key + ".z");
                float yaw = (float) npcsSection.getDouble(key + ".yaw", 0);
                String name = npcsSection.getString(key + ".name", "Portal NPC");

                Location location = new Location(world, x, y, z, yaw, 0);

                // The chunk is loaded (generating it if needed) before the search, since
                // getNearbyEntities only sees entities in loaded chunks; without this a stand
                // already there would be missed and a duplicate spawned.
                if (!location.getChunk().isLoaded()) {
                    location.getChunk().load(true);
                }

                // Reusing an existing tagged stand keeps one entity per id across restarts and
                // reloads; spawnNPC registers the stand in npcs itself, so only the other two maps
                // are filled here.
                ArmorStand existingNPC = findExistingNPC(location, id);
                if (existingNPC != null) {
                    npcs.put(id, existingNPC);
                    npcLocations.put(id, location);
                    npcNames.put(id, name);
                    loadedCount++;
                    getLogger().info("Found existing NPC: " + name);
                } else {
                    spawnNPC(location, name, id);
                    npcLocations.put(id, location);
                    npcNames.put(id, name);
                    loadedCount++;
                }

                // Reached only on success; the catch below clears the guard on the failure path.
                loadingNPCs.remove(id);

            } catch (Exception e) {
                getLogger().severe("Failed to load NPC " + key + ": " + e.getMessage());
                e.printStackTrace();
                failedCount++;
                // The key may be what failed to parse, so removal is attempted again and a second
                // parse failure is ignored.
                try {
                    loadingNPCs.remove(UUID.fromString(key));
                } catch (IllegalArgumentException ignored) {}
            }
        }

        if (loadedCount > 0) {
            getLogger().info("Successfully loaded " + loadedCount + " NPCs.");
        }
        if (failedCount > 0) {
            getLogger().warning(failedCount + " NPCs failed to load.");
        }
    }

    /**
     * Searches a box extending 2 blocks each way on every axis around the location and returns the
     * first stand whose tag equals the id's string form, or null.
     */
    private ArmorStand findExistingNPC(Location location, UUID id) {
        // Check for existing ArmorStand with the same UUID near the location
        for (Entity entity : location.getWorld().getNearbyEntities(location, 2, 2, 2)) {
            if (entity instanceof ArmorStand as) {
                if (as.getPersistentDataContainer().has(npcKey, PersistentDataType.STRING)) {
                    String storedId = as.getPersistentDataContainer().get(npcKey, PersistentDataType.STRING);
                    if (storedId != null && storedId.equals(id.toString())) {
                        return as;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Single delayed retry for a point whose world was absent. It re-reads the config when it
     * runs, so edits made in between are used, and it does nothing if the id is already tracked.
     */
    private void scheduleNPCLoad(String key, String worldName, long delay) {
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    UUID id = UUID.fromString(key);

                    // The cleanup pass or a reload may have tracked the point during the delay.
                    if (npcs.containsKey(id)) {
                        return;
                    }

                    World world = Bukkit.getWorld(worldName);
                    if (world == null) {
                        // No further retry is scheduled; the point stays unloaded until the next
                        // reload or restart.
                        getLogger().warning("World '" + worldName + "' still not found for NPC " + key + " after retry. Skipping.");
                        return;
                    }

                    // The section may have been removed by a reload during the delay.
                    ConfigurationSection npcsSection = getConfig().getConfigurationSection("npcs");
                    if (npcsSection == null) return;

                    double x = npcsSection.getDouble(key + ".x");
                    double y = npcsSection.getDouble(key + ".y");
                    double z = npcsSection.getDouble(key + ".z");
                    float yaw = (float) npcsSection.getDouble(key + ".yaw", 0);
                    String name = npcsSection.getString(key + ".name", "Portal NPC");

                    Location location = new Location(world, x, y, z, yaw, 0);

                    if (!location.getChunk().isLoaded()) {
                        location.getChunk().load(true);
                    }

                    ArmorStand existingNPC = findExistingNPC(location, id);
                    if (existingNPC != null) {
                        npcs.put(id, existingNPC);
                        npcLocations.put(id, location);
                        npcNames.put(id, name);
                        getLogger().info("Found existing delayed NPC: " + name);
                    } else {
                        spawnNPC(location, name, id);
                        npcLocations.put(id, location);
                        npcNames.put(id, name);
                        getLogger().info("Successfully loaded delayed NPC: " + name);
                    }

                } catch (Exception e) {
                    getLogger().severe("Failed to load delayed NPC " + key + ": " + e.getMessage());
                }
            }
        }.runTaskLater(this, delay);
    }

    /**
     * Spawns and configures a stand and registers it in npcs. Callers must add the name and
     * location themselves, as every caller does after this call.
     */
    private ArmorStand spawnNPC(Location location, String name, UUID id) {
        ArmorStand npc = (ArmorStand) location.getWorld().spawnEntity(location, EntityType.ARMOR_STAND);

        // The tag is written first, so every later lookup, cleanup and click can identify this
        // stand.
        npc.getPersistentDataContainer().set(npcKey, PersistentDataType.STRING, id.toString());

        npc.setVisible(true);
        // No gravity keeps the stand at the stored coordinates, so respawns and proximity searches
        // line up with the config.
        npc.setGravity(false);
        npc.setCanPickupItems(false);
        npc.setCustomName(ChatColor.translateAlternateColorCodes('&', name));
        npc.setCustomNameVisible(true);
        npc.setArms(true);
        npc.setBasePlate(false);
        npc.setMarker(false);
        npc.setInvulnerable(true);
        // Keeps the stand from despawning when players move away, so the map entry does not point
        // at a vanished entity.
        npc.setRemoveWhenFarAway(false);

        npc.getEquipment().setHelmet(new ItemStack(Material.GOLDEN_HELMET));
        npc.getEquipment().setChestplate(new ItemStack(Material.GOLDEN_CHESTPLATE));
        npc.getEquipment().setLeggings(new ItemStack(Material.GOLDEN_LEGGINGS));
        npc.getEquipment().setBoots(new ItemStack(Material.GOLDEN_BOOTS));

        npc.getEquipment().setItemInMainHand(new ItemStack(Material.ENDER_PEARL));

        npc.setRightArmPose(new EulerAngle(Math.toRadians(-10), Math.toRadians(20), 0));
        npc.setLeftArmPose(new EulerAngle(Math.toRadians(-10), Math.toRadians(-20), 0));

        // Overwrites any earlier entity for this id, such as a dead one after a respawn.
        npcs.put(id, npc);
        return npc;
    }

    /**
     * Cancels all damage to tracked stands. containsValue walks the whole map, so the cost grows
     * with the number of points.
     */
    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        Entity entity = event.getEntity();
        if (entity instanceof ArmorStand && npcs.containsValue(entity)) {
            event.setCancelled(true);
        }
    }

    /**
     * A tracked stand that dies is dropped from npcs and respawned 20 ticks later at its
     * configured spot with the same id; name and location stay, so it rejoins the menu.
     */
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        if (event.getEntity() instanceof ArmorStand as) {
            if (as.getPersistentDataContainer().has(npcKey, PersistentDataType.STRING)) {
                String uuidStr = as.getPersistentDataContainer().get(npcKey, PersistentDataType.STRING);
                try {
                    UUID npcId = UUID.fromString(uuidStr);
                    // Tagged stands not in npcs, such as ones awaiting cleanup, are not respawned.
                    if (npcs.containsKey(npcId)) {
                        npcs.remove(npcId);

                        Location loc = npcLocations.get(npcId);
                        String name = npcNames.get(npcId);

                        // Both values are needed to respawn; without them the point stays dropped
                        // from npcs until a reload.
                        if (loc != null && name != null) {
                            new BukkitRunnable() {
                                @Override
                                public void run() {
                                    spawnNPC(loc, name, npcId);
                                    getLogger().warning("NPC '" + name + "' was killed and has been respawned!");
                                }
                            }.runTaskLater(this, 20L);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    getLogger().warning("Invalid UUID in NPC death event: " + uuidStr);
                }
            }
        }
    }

    /**
     * Keeps blocks near points intact during explosions by removing from the blast list every
     * block within 1 block of a tracked stand.
     */
    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        // removeIf changes the event's own block list, so dropped blocks are not destroyed.
        event.blockList().removeIf(block -> {
            for (Entity entity : block.getLocation().getWorld().getNearbyEntities(block.getLocation(), 1, 1, 1)) {
                if (entity instanceof ArmorStand && npcs.containsValue(entity)) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Cancels the whole piston move if any pushed block lies within 1 block horizontally and 2
     * vertically of a tracked stand.
     */
    @EventHandler
    public void onPistonExtend(BlockPistonExtendEvent event) {
        for (Block block : event.getBlocks()) {
            for (Entity entity : block.getLocation().getWorld().getNearbyEntities(block.getLocation(), 1, 2, 1)) {
                if (entity instanceof ArmorStand && npcs.containsValue(entity)) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    /**
     * Same check as extending, applied to the blocks a sticky piston pulls back.
     */
    @EventHandler
    public void onPistonRetract(BlockPistonRetractEvent event) {
        for (Block block : event.getBlocks()) {
            for (Entity entity : block.getLocation().getWorld().getNearbyEntities(block.getLocation(), 1, 2, 1)) {
                if (entity instanceof ArmorStand && npcs.containsValue(entity)) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    /**
     * When entities load for a chunk holding a point, replaces a missing, dead or invalid entity:
     * first by adopting a tagged stand within 2 blocks, then by spawning a fresh one. Entity
     * objects held from before an unload are no longer valid, which is why the validity check
     * matters.
     */
    @EventHandler
    public void onEntitiesLoad(EntitiesLoadEvent event) {
        for (Map.Entry<UUID, Location> entry : npcLocations.entrySet()) {
            Location npcLoc = entry.getValue();
            // Chunk coordinates are compared rather than chunk objects, so the match works even if
            // the point's chunk is a different object instance.
            if (npcLoc.getWorld().equals(event.getWorld()) &&
                    npcLoc.getChunk().getX() == event.getChunk().getX() &&
                    npcLoc.getChunk().getZ() == event.getChunk().getZ()) {

                UUID npcId = entry.getKey();
                ArmorStand cachedNPC = npcs.get(npcId);

                // A still-valid cached stand is left alone, so reloading a chunk does not spawn
                // duplicates.
                if (cachedNPC == null || cachedNPC.isDead() || !cachedNPC.isValid()) {
                    ArmorStand existingNPC = findExistingNPC(npcLoc, npcId);
                    if (existingNPC != null) {
                        npcs.put(npcId, existingNPC);
                    } else {
                        String name = npcNames.get(npcId);
                        if (name != null) {
                            spawnNPC(npcLoc, name, npcId);
                            getLogger().info("Respawned NPC '" + name + "' in loaded chunk.");
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
    }

    /**
     * Shows the menu when a player right-clicks a tagged stand, after a permission check and a
     * check that another live point exists.
     */
    @EventHandler
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event) {
        // Retrieve the clicked entity
        Entity entity = event.getRightClicked();

        // Retrieve the player who clicked
        Player player = event.getPlayer();

        // Verify the entity is an ArmorStand
        if (!(entity instanceof ArmorStand armorStand)) {
            // Any non-stand entity is left to normal handling.
            return;
        }

        // Verify the armor stand is a teleportation NPC
        if (!armorStand.getPersistentDataContainer().has(npcKey, PersistentDataType.STRING)) {
            // Only the tag is checked here, not membership in npcs, so any stand carrying the key
            // opens the menu.
            return;
        }

        // Cancel the event to prevent normal interaction
        event.setCancelled(true);

        // Verify player permission
        if (!player.hasPermission("rentalia.use")) {
            // The event is already cancelled by now, so a player without permission still cannot
            // take the stand's gear.
            player.sendMessage(prefix + ChatColor.RED + "You don't have permission to use teleportation!");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            return;
        }

        // Get the clicked NPC's UUID
        String uuidStr = armorStand.getPersistentDataContainer().get(npcKey, PersistentDataType.STRING);
        UUID clickedNPCId = null;

        try {
            // A tag that is not a valid UUID cannot be excluded from the list, so the menu is not
            // opened.
            clickedNPCId = UUID.fromString(uuidStr);
        } catch (IllegalArgumentException e) {
            player.sendMessage(prefix + ChatColor.RED + "Error: Invalid NPC data!");
            return;
        }

        // Verify there are other NPCs to teleport to
        int availableNPCs = 0;
        // Counts only live, valid entities other than the clicked one. For example, two points
        // where the other is dead gives 0, and the player gets the message below.
        for (Map.Entry<UUID, ArmorStand> entry : npcs.entrySet()) {
            if (!entry.getKey().equals(clickedNPCId)) {
                ArmorStand npc = entry.getValue();
                if (npc != null && !npc.isDead() && npc.isValid()) {
                    availableNPCs++;
                }
            }
        }

        if (availableNPCs == 0) {
            player.sendMessage(prefix + ChatColor.YELLOW + "No other teleportation points available!");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            return;
        }

        // Open the teleportation menu
        openTeleportationGUI(player, clickedNPCId);

        // Play GUI open sound
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
    }

    /**
     * Fills a chest inventory with one ender pearl per other live point and puts a barrier in the
     * last slot. Size is max(9, ((n + 9) / 9) * 9): 3 points give 9 slots (pearls 0–2, barrier 8),
     * 8 give 9 (pearls 0–7, barrier 8), 9 give 18, so the last slot never holds a pearl.
     */
    private void openTeleportationGUI(Player player, UUID clickedNPCId) {
        // Get all NPCs except the clicked one
        List<UUID> validNPCs = new ArrayList<>();

        // Liveness is checked again because npcs may have changed since the caller counted.
        for (Map.Entry<UUID, ArmorStand> entry : npcs.entrySet()) {
            UUID npcId = entry.getKey();
            ArmorStand npc = entry.getValue();

            // Skip the clicked NPC and any invalid/dead NPCs
            if (npcId.equals(clickedNPCId) || npc == null || npc.isDead() || !npc.isValid()) {
                continue;
            }

            validNPCs.add(npcId);
        }

        // Verify there are valid NPCs to display
        if (validNPCs.isEmpty()) {
            player.sendMessage(prefix + ChatColor.YELLOW + "No other teleportation points available!");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            return;
        }

        // Calculate GUI size (must be multiple of 9), leaving room for the close button
        int size = Math.max(9, ((validNPCs.size() + 9) / 9) * 9);

        // Create the inventory
        Inventory gui = Bukkit.createInventory(null, size, guiTitle);

        // Add NPC items for each valid NPC
        int slot = 0;
        for (UUID npcId : validNPCs) {
            String npcName = npcNames.get(npcId);
            Location npcLocation = npcLocations.get(npcId);

            // A point skipped here leaves no gap, since slot only advances for items actually
            // placed.
            if (npcName == null || npcLocation == null) {
                continue;
            }

            // Create the teleportation option item
            ItemStack item = new ItemStack(Material.ENDER_PEARL);

            // Set the item meta
            ItemMeta meta = item.getItemMeta();

            // Set display name with special color (GOLD)
            meta.setDisplayName(ChatColor.GOLD + npcName);

            // Set lore with destination information
            List<String> lore = new ArrayList<>();
            // The lore rounds coordinates to whole numbers with %.0f; for example x = 12.6 shows
            // as 13.
            lore.add(ChatColor.GRAY + "World: " + ChatColor.WHITE + npcLocation.getWorld().getName());
            lore.add(ChatColor.GRAY + "Location: " + ChatColor.WHITE +
                    String.format("%.0f, %.0f, %.0f", npcLocation.getX(), npcLocation.getY(), npcLocation.getZ()));
            lore.add(""); // Empty line for spacing
            lore.add(ChatColor.GREEN + "Click to teleport!");
            meta.setLore(lore);

            // Apply meta to item
            item.setItemMeta(meta);

            // Add to inventory
            gui.setItem(slot++, item);
        }

        // Add close button in bottom-right corner
        ItemStack closeButton = new ItemStack(Material.BARRIER);
        ItemMeta closeMeta = closeButton.getItemMeta();
        closeMeta.setDisplayName(ChatColor.RED + "Close");
        closeButton.setItemMeta(closeMeta);
        // Slot size - 1 is the last slot; the size formula always keeps it free of pearls.
        gui.setItem(size - 1, closeButton);

        // Open the inventory for the player
        player.openInventory(gui);
    }

    /**
     * Handles clicks in any view whose title equals guiTitle; every click there is cancelled, so
     * items cannot be taken out.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The title is the only way the menu is recognised, so a change to gui.title takes effect
        // for menus opened after a reload.
        if (!event.getView().getTitle().equals(guiTitle)) {
            return;
        }

        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // getCurrentItem is the item in the clicked slot; empty slots end handling here.
        ItemStack clickedItem = event.getCurrentItem();

        if (clickedItem == null || clickedItem.getType() == Material.AIR) {
            return;
        }

        if (clickedItem.getType() == Material.BARRIER) {
            player.closeInventory();
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 0.8f);
            return;
        }

        // The destination is found by name: colour is stripped from the display name and compared
        // with stored names exactly. Since names are stored with raw & codes, a name "&bSpawn" is
        // shown as gold "&bSpawn", stripped to "&bSpawn" and matched.
        if (clickedItem.getType() == Material.ENDER_PEARL) {
            // Get the NPC name from the item
            String npcName = ChatColor.stripColor(clickedItem.getItemMeta().getDisplayName());

            // Find the corresponding NPC location
            for (Map.Entry<UUID, String> entry : npcNames.entrySet()) {
                // The first entry whose name matches is used; the spawn command refuses
                // case-insensitive duplicates, so one entry normally matches.
                if (entry.getValue().equals(npcName)) {
                    UUID npcId = entry.getKey();
                    Location destination = npcLocations.get(npcId);

                    if (destination == null) {
                        player.sendMessage(prefix + ChatColor.RED + "Error: Destination not found!");
                        player.closeInventory();
                        return;
                    }

                    // Check if the NPC still exists and is valid
                    ArmorStand npc = npcs.get(npcId);
                    // The point may have died or been unloaded since the menu opened; the player
                    // is then told and the menu closed.
                    if (npc == null || npc.isDead() || !npc.isValid()) {
                        player.sendMessage(prefix + ChatColor.RED + "Error: That NPC no longer exists!");
                        player.closeInventory();
                        return;
                    }

                    // If everything is valid, proceed with teleportation
                    teleportPlayer(player, destination, npcName);
                    return;
                }
            }

            // If we get here, the NPC wasn't found
            player.sendMessage(prefix + ChatColor.RED + "Error: NPC not found!");
            // Reached when a pearl's name matches no stored name, for example after the point was
            // removed while the menu was open.
            player.closeInventory();
        }
    }

    /**
     * Closes the menu, announces the teleport, then teleports 20 ticks later after checking that
     * the player is still online and alive.
     */
    private void teleportPlayer(Player player, Location destination, String npcName) {
        player.closeInventory();

        // A location whose world is gone cannot be teleported to, so the check is made before any
        // message or delay.
        if (destination.getWorld() == null) {
            player.sendMessage(prefix + ChatColor.RED + "Error: Destination world not found!");
            return;
        }

        player.sendMessage(prefix + ChatColor.YELLOW + "Teleporting to " + ChatColor.GOLD + npcName + ChatColor.YELLOW + "...");
        player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);

        new BukkitRunnable() {
            @Override
            public void run() {
                // The player may log out or die during the delay, and then nothing is done.
                if (!player.isOnline()) {
                    return;
                }

                if (player.isDead()) {
                    return;
                }

                // Loads the target chunk first so the teleport lands in a loaded area.
                if (!destination.getChunk().isLoaded()) {
                    destination.getChunk().load();
                }

                try {
                    // teleport returns false when it does not happen, for example when another
                    // plugin cancels it, and that path reports failure.
                    boolean success = player.teleport(destination);

                    if (success) {
                        player.playSound(destination, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.2f);
                        player.sendMessage(prefix + ChatColor.GREEN + "Successfully teleported to " + ChatColor.GOLD + npcName + ChatColor.GREEN + "!");
                    } else {
                        player.sendMessage(prefix + ChatColor.RED + "Teleportation failed! Please try again.");
                        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                    }
                } catch (Exception e) {
                    player.sendMessage(prefix + ChatColor.RED + "Error during teleportation!");
                    getLogger().severe("Teleportation error: " + e.getMessage());
                }
            }
        }.runTaskLater(this, 20L);
    }

    /**
     * Handles /rentalia: help is open to every sender, every other subcommand needs
     * rentalia.admin, and spawn and remove also need a player sender.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("rentalia")) {
            return false;
        }

        // No arguments shows help rather than an error, and the permission check comes after it.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelpMessage(sender);
            return true;
        }

        if (!sender.hasPermission("rentalia.admin")) {
            sender.sendMessage(prefix + ChatColor.RED + "You don't have permission to use this command!");
            return true;
        }

        // Subcommands are matched case-insensitively; an unknown one falls back to help.
        switch (args[0].toLowerCase()) {
            // The maps are cleared but stands in the world are not removed; loadNPCs adopts them
            // again by tag, and the cleanup pass removes those whose config entry is gone.
            case "reload" -> {
                reloadConfig();
                loadConfiguration();

                npcs.clear();
                npcNames.clear();
                npcLocations.clear();
                loadingNPCs.clear();

                loadNPCs();
                verifyAndCleanupExistingNPCs();
                sender.sendMessage(prefix + ChatColor.GREEN + "Configuration reloaded! " + npcs.size() + " NPCs loaded.");
            }

            // Spawn and remove need the sender's location, so the console is refused.
            case "spawn" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(prefix + ChatColor.RED + "Only players can spawn NPCs!");
                    return true;
                }
                spawnNPCCommand(player, args);
            }

            case "remove" -> {
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(prefix + ChatColor.RED + "Only players can remove NPCs!");
                    return true;
                }
                removeNPCCommand(player, args);
            }

            case "list" -> listNPCsCommand(sender);

            default -> sendHelpMessage(sender);
        }

        return true;
    }

    private void sendHelpMessage(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== NPC Teleport Help ===");
        sender.sendMessage(ChatColor.YELLOW + "/rentalia help " + ChatColor.WHITE + "- Show this help message");
        // Admin-only subcommands are listed only for senders allowed to run them.
        if (sender.hasPermission("rentalia.admin")) {
            sender.sendMessage(ChatColor.YELLOW + "/rentalia reload " + ChatColor.WHITE + "- Reload configuration");
            sender.sendMessage(ChatColor.YELLOW + "/rentalia spawn <name> " + ChatColor.WHITE + "- Spawn an NPC");
            sender.sendMessage(ChatColor.YELLOW + "/rentalia remove [name] " + ChatColor.WHITE + "- Remove nearby NPC or by name");
            sender.sendMessage(ChatColor.YELLOW + "/rentalia list " + ChatColor.WHITE + "- List all NPCs");
        }
    }

    /**
     * Spawns a point at the player's exact position and saves it. The name is all remaining
     * arguments joined by spaces, so "/rentalia spawn Town Hall" gives "Town Hall"; with none it
     * is "Portal NPC".
     */
    private void spawnNPCCommand(Player player, String[] args) {
        String npcName = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "Portal NPC";

        // Prevent duplicate NPC names
        for (String existingName : npcNames.values()) {
            // The comparison ignores case, so "town hall" is refused when "Town Hall" exists; this
            // keeps the menu's name lookup unambiguous.
            if (existingName.equalsIgnoreCase(npcName)) {
                player.sendMessage(prefix + ChatColor.RED + "An NPC with the name '" + npcName + "' already exists!");
                player.sendMessage(prefix + ChatColor.YELLOW + "Please choose a different name.");
                return;
            }
        }

        Location location = player.getLocation();
        // A fresh random UUID becomes both the config key and the stand's tag.
        UUID id = UUID.randomUUID();

        spawnNPC(location, npcName, id);
        npcLocations.put(id, location);
        npcNames.put(id, npcName);

        // Each field lives under npcs.<uuid>, the layout loadNPCs reads; pitch is not stored and
        // reloads as 0.
        getConfig().set("npcs." + id.toString() + ".world", location.getWorld().getName());
        getConfig().set("npcs." + id.toString() + ".x", location.getX());
        getConfig().set("npcs." + id.toString() + ".y", location.getY());
        getConfig().set("npcs." + id.toString() + ".z", location.getZ());
        getConfig().set("npcs." + id.toString() + ".yaw", location.getYaw());
        getConfig().set("npcs." + id.toString() + ".name", npcName);
        // Saving right away makes the new point survive a crash or restart.
        saveConfig();

        player.sendMessage(prefix + ChatColor.GREEN + "NPC '" + npcName + "' spawned successfully!");
    }

    /**
     * With a name argument the point is removed by name; without one the nearest point within 5
     * blocks is removed.
     */
    private void removeNPCCommand(Player player, String[] args) {
        if (args.length > 1) {
            String targetName = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            removeNPCByName(player, targetName);
        } else {
            removeNearestNPC(player);
        }
    }

    /**
     * Removes the first point whose stored name matches ignoring case, from the world, every map
     * and the config.
     */
    private void removeNPCByName(Player player, String targetName) {
        UUID targetId = null;
        String actualName = null;

        for (Map.Entry<UUID, String> entry : npcNames.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(targetName)) {
                targetId = entry.getKey();
                actualName = entry.getValue();
                break;
            }
        }

        // Map and config entries are removed even when the entity is missing or dead, so a point
        // can be deleted while its chunk is unloaded.
        if (targetId != null) {
            ArmorStand npc = npcs.get(targetId);
            if (npc != null && !npc.isDead()) {
                npc.remove();
            }

            npcs.remove(targetId);
            npcLocations.remove(targetId);
            npcNames.remove(targetId);
            loadingNPCs.remove(targetId);

            // Setting the section to null deletes the whole npcs.<uuid> entry, so the cleanup pass
            // will treat any leftover stand with that tag as an orphan.
            getConfig().set("npcs." + targetId.toString(), null);
            saveConfig();

            player.sendMessage(prefix + ChatColor.GREEN + "NPC '" + actualName + "' removed successfully!");
            player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 1.0f);
        } else {
            player.sendMessage(prefix + ChatColor.RED + "NPC with name '" + targetName + "' not found!");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
        }
    }

    /**
     * Removes the closest live point in the player's world within 5 blocks, along with its map and
     * config entries.
     */
    private void removeNearestNPC(Player player) {
        Location playerLoc = player.getLocation();
        ArmorStand nearestNPC = null;
        double nearestDistance = Double.MAX_VALUE;
        UUID npcId = null;

        for (Map.Entry<UUID, ArmorStand> entry : npcs.entrySet()) {
            ArmorStand npc = entry.getValue();

            // The world check comes first because Location.distance throws when the two locations
            // are in different worlds.
            if (npc != null && !npc.isDead() && npc.isValid() && npc.getWorld().equals(playerLoc.getWorld())) {
                double distance = npc.getLocation().distance(playerLoc);

                // Strict less-than keeps the first of two equally near points; for example stands
                // at 3.0 and 6.0 blocks pick the one at 3.0, and one at 5.0 still counts.
                if (distance < nearestDistance && distance <= 5.0) {
                    nearestDistance = distance;
                    nearestNPC = npc;
                    npcId = entry.getKey();
                }
            }
        }

        if (nearestNPC != null) {
            String npcName = npcNames.get(npcId);

            nearestNPC.remove();

            npcs.remove(npcId);
            npcLocations.remove(npcId);
            npcNames.remove(npcId);
            loadingNPCs.remove(npcId);

            getConfig().set("npcs." + npcId.toString(), null);
            saveConfig();

            player.sendMessage(prefix + ChatColor.GREEN + "NPC '" + npcName + "' removed successfully!");
            player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 1.0f);
        } else {
            player.sendMessage(prefix + ChatColor.RED + "No NPC found within 5 blocks!");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
        }
    }

    /**
     * Lists every named point with a live or dead marker, its world and its rounded coordinates.
     */
    private void listNPCsCommand(CommandSender sender) {
        if (npcs.isEmpty()) {
            sender.sendMessage(prefix + ChatColor.YELLOW + "No NPCs spawned!");
            return;
        }

        // The header counts live entries in npcs while the total below counts name entries; they
        // differ when a killed point is waiting to be respawned.
        sender.sendMessage(ChatColor.GOLD + "=== Active NPCs (" + npcs.size() + ") ===");
        int count = 0;

        // Iterating names rather than entities includes points whose entity is missing, which then
        // show the red mark.
        for (Map.Entry<UUID, String> entry : npcNames.entrySet()) {
            Location loc = npcLocations.get(entry.getKey());
            ArmorStand npc = npcs.get(entry.getKey());

            String status = ChatColor.GREEN + "✓";
            if (npc == null || npc.isDead() || !npc.isValid()) {
                status = ChatColor.RED + "✗";
            }

            sender.sendMessage(status + " " + ChatColor.YELLOW + entry.getValue() + ChatColor.WHITE + " - " +
                    ChatColor.GRAY + loc.getWorld().getName() + " " +
                    String.format("(%.0f, %.0f, %.0f)", loc.getX(), loc.getY(), loc.getZ()));
            count++;
        }

        sender.sendMessage(ChatColor.GRAY + "Total: " + count + " NPC(s)");
    }
}
