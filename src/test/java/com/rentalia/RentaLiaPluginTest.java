/*
 * Drives the RentaLia plugin end to end. Each test can write an npcs section into the plugin's
 * config.yml inside a fresh temporary folder, then builds a Start over that folder. It then feeds
 * Start script lines such as op, wait, tp, console, rightclick, click, kill, unload and load. The
 * helpers read back the chat the player received, the entities in the world named world, the
 * npc-id tag on each stand and the menu the player has open. Assertions compare these, along with
 * the YAML saved on disk, against the plugin's expected answers and tick timings.
 */
package com.rentalia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.standin.StandInInventory;
import org.bukkit.standin.Start;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each job through RentaLiaPlugin as the stand-in server loads it, driven by the start's lines.
class RentaLiaPluginTest {
    /**
     * JUnit injects a new empty directory for each test, so a test starts with no config file
     * unless start writes one.
     */
    @TempDir
    Path folder;
    /**
     * Set by start and read by run, said, key, id and menu, so start must be called before any of
     * them.
     */
    Start start;

    void start(String npcs) throws Exception {
        if (npcs != null) {
            Files.createDirectories(config().getParent());
            Files.writeString(config(), "npcs:\n" + npcs);
        }
        // Built only after the file is in place, because the tests expect the config to be read
        // when the plugin enables.
        start = new Start(folder);
    }

    // as op after the first 20 ticks: Market where the player starts, Harbor at 40 64 -30, where the player stays
    void twoNpcs() throws Exception {
        start(null);
        run("op", "wait 20", "/rentalia spawn Market", "tp world 40 64 -30", "/rentalia spawn Harbor");
        // Called only to throw away the spawn confirmations, so the caller's first said() holds
        // just its own answers.
        said();
    }

    void run(String... lines) {
        // Lines run strictly in order, so a tp before a spawn decides where that NPC stands.
        for (String line : lines) {
            start.line(line);
        }
    }

    // what the player was sent since last asked, colour codes stripped
    String said() {
        // Messages are joined with newlines before stripping, so a multi-line answer such as the
        // help text compares as a single string.
        String text = ChatColor.stripColor(String.join("\n", start.player.messages));
        // Clearing means each call returns only the messages since the previous call, and an
        // immediate second call gives an empty string.
        start.player.messages.clear();
        return text;
    }

    Path config() {
        return folder.resolve("plugins/RentaLia/config.yml");
    }

    NamespacedKey key() {
        // This key must equal the one the plugin tags its stands with; NamespacedKey equality here
        // compares the lowercased plugin name joined with the key.
        return new NamespacedKey(start.server.plugin, "npc-id");
    }

    String id(ArmorStand stand) {
        // Null for an untagged stand; the value is compared with the UUID keys under npcs in the
        // saved file.
        return stand.getPersistentDataContainer().get(key(), PersistentDataType.STRING);
    }

    List<?> stands() {
        // Every entity in world, in the world's own order; several tests compare it to exact
        // lists, so order matters.
        return Bukkit.getWorld("world").getEntities();
    }

    StandInInventory menu() {
        // Null when nothing is open, which the tests check after Close, after a pearl click and
        // after a refusal.
        return start.player.menu;
    }

    Block block(double x, double y, double z) {
        Location location = new Location(Bukkit.getWorld("world"), x, y, z, 0, 0);
        // Block has only getLocation, so a lambda is enough to build one.
        return () -> location;
    }

    @Test
    void enableWritesTheDefaultConfig() throws Exception {
        start(null);
        // The written file must match the bundled resource character for character.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(config()));
    }

    @Test
    void enableLoadsNpcsAfter20TicksTakingTaggedStandsAndRemovingOrphans() throws Exception {
        // Market's id is kept so a stand can be pre-tagged with it, while Harbor's random id is
        // carried by no stand.
        String market = UUID.randomUUID().toString();
        start("  " + market + ": {world: world, x: 0.5, y: 64, z: 0.5, name: Market}\n"
                + "  " + UUID.randomUUID() + ": {world: world, x: 40, y: 64, z: -30, name: Harbor}\n");
        World world = Bukkit.getWorld("world");
        // A stand already tagged with Market's id should be reused rather than joined by a second
        // one.
        ArmorStand kept = (ArmorStand) world.spawnEntity(new Location(world, 0.5, 64, 0.5, 0, 0), EntityType.ARMOR_STAND);
        kept.getPersistentDataContainer().set(key(), PersistentDataType.STRING, market);
        ArmorStand orphan = (ArmorStand) world.spawnEntity(new Location(world, 3, 64, 3, 0, 0), EntityType.ARMOR_STAND);
        // Its tag names an id that has no config entry, so the load is expected to remove this
        // stand as an orphan.
        orphan.getPersistentDataContainer().set(key(), PersistentDataType.STRING, UUID.randomUUID().toString());
        // At tick 19 the load hasn't run, so only the two hand-placed stands exist.
        run("wait 19");
        assertEquals(2, stands().size());
        run("wait 1");
        // At tick 20 the orphan is gone, kept is the very same object, and Harbor has a new stand
        // after it.
        assertEquals(List.of(kept, start.stand("Harbor")), stands());
        // A z of -30 shows the position came from the config entry.
        assertEquals(-30, start.stand("Harbor").getLocation().getZ());
    }

    @Test
    void enableRetriesAnNpcWhoseWorldIsNotLoadedAfter100Ticks() throws Exception {
        start("  " + UUID.randomUUID() + ": {world: nether, x: 5, y: 70, z: 5, name: Gate}\n");
        // The nether world appears only after the first load at tick 20, so Gate fails then; 99
        // ticks later (tick 119) there is still nothing, and the retry at tick 120 spawns it.
        run("wait 20", "world nether", "wait 99");
        assertTrue(Bukkit.getWorld("nether").getEntities().isEmpty());
        run("wait 1");
        assertEquals("nether", start.stand("Gate").getWorld().getName());
    }

    @Test
    void helpShowsAdminLinesOnlyToAdmins() throws Exception {
        start(null);
        run("/rentalia help");
        // Without op, only the header and the help line are shown.
        assertEquals("=== NPC Teleport Help ===\n/rentalia help - Show this help message", said());
        // A bare /rentalia gives the same help; as op it ends with the admin lines.
        run("op", "/rentalia");
        assertTrue(said().endsWith("/rentalia remove [name] - Remove nearby NPC or by name\n/rentalia list - List all NPCs"));
    }

    @Test
    void spawnPlacesAnNpcAtThePlayerAndSavesIt() throws Exception {
        start(null);
        // The fifth number of tp is the yaw, 45, which the saved entry must keep.
        run("op", "tp world 10 65 -4 45", "/rentalia spawn Market");
        assertEquals("[NPC Portals] NPC 'Market' spawned successfully!", said());
        ArmorStand stand = start.stand("Market");
        // Location defines no equals, so identity is the only comparison available here.
        assertSame(start.player.getLocation(), stand.getLocation());
        // Reading the file back checks what reached disk, not what the plugin holds in memory.
        FileConfiguration saved = FileConfiguration.load(config());
        // Entries are keyed by the stand's npc-id, giving paths such as npcs.<id>.world.
        String path = "npcs." + id(stand) + ".";
        assertEquals(List.of("world", "Market"), List.of(saved.getString(path + "world"), saved.getString(path + "name")));
        assertEquals(List.of(10.0, 65.0, -4.0, 45.0), List.of(saved.getDouble(path + "x"), saved.getDouble(path + "y"),
                saved.getDouble(path + "z"), saved.getDouble(path + "yaw")));
    }

    @Test
    void spawnRefusesATakenNameInAnyCaseNamesPortalNpcByDefaultAndRefusesTheConsole() throws Exception {
        start(null);
        run("op", "/rentalia spawn Market", "/rentalia spawn MARKET");
        // MARKET differs from Market only in case, yet it is refused.
        assertTrue(said().endsWith("An NPC with the name 'MARKET' already exists!\n[NPC Portals] Please choose a different name."));
        // A spawn with no name falls back to 'Portal NPC'; a spawn from the console is refused.
        run("/rentalia spawn", "console rentalia spawn Harbor");
        // Exactly two stands, so neither MARKET nor the console's Harbor was created.
        assertEquals(List.of(start.stand("Market"), start.stand("Portal NPC")), stands());
        assertEquals("[NPC Portals] Only players can spawn NPCs!", ChatColor.stripColor(start.console.messages.get(0)));
    }

    @Test
    void removeByNameInAnyCaseDeletesTheStandAndItsEntry() throws Exception {
        twoNpcs();
        ArmorStand market = start.stand("Market");
        // A mixed-case name still finds Market, and the answer uses the stored spelling.
        run("/rentalia remove mArKeT");
        assertEquals("[NPC Portals] NPC 'Market' removed successfully!", said());
        assertFalse(market.isValid());
        // Only Harbor's id is left under npcs in the saved file.
        assertEquals(Set.of(id(start.stand("Harbor"))), FileConfiguration.load(config()).getConfigurationSection("npcs").getKeys(false));
        // The second removal finds nothing, because both the entry and the stand are gone.
        run("/rentalia remove Market");
        assertEquals("[NPC Portals] NPC with name 'Market' not found!", said());
    }

    @Test
    void removeWithoutANameTakesTheNearestNpcWithin5Blocks() throws Exception {
        twoNpcs();
        // From (40, 64, -35.5), Harbor at (40, 64, -30) is 5.5 blocks away, just past the 5-block
        // limit.
        run("tp world 40 64 -35.5", "/rentalia remove");
        assertEquals("[NPC Portals] No NPC found within 5 blocks!", said());
        // From (43, 64, -33) the distance is sqrt(9 + 9) ≈ 4.24, so Harbor is taken; the console's
        // remove is refused.
        run("tp world 43 64 -33", "/rentalia remove", "console rentalia remove");
        assertEquals("[NPC Portals] NPC 'Harbor' removed successfully!", said());
        assertEquals(List.of(start.stand("Market")), stands());
        assertEquals("[NPC Portals] Only players can remove NPCs!", ChatColor.stripColor(start.console.messages.get(0)));
    }

    @Test
    void listShowsEachNpcAndTheTotal() throws Exception {
        start(null);
        run("op", "/rentalia list");
        assertEquals("[NPC Portals] No NPCs spawned!", said());
        // Killing Harbor removes its stand but keeps its entry.
        run("/rentalia spawn Market", "tp world 40 64 -30", "/rentalia spawn Harbor", "kill Harbor");
        said();
        run("/rentalia list");
        // Compared as a set because line order isn't fixed; the header counts the one live stand,
        // Total counts both entries, and ✗ marks Harbor as having no stand.
        assertEquals(Set.of("=== Active NPCs (1) ===", "\u2713 Market - world (1, 64, 1)", "\u2717 Harbor - world (40, 64, -30)", "Total: 2 NPC(s)"),
                Set.copyOf(said().lines().toList()));
    }

    @Test
    void reloadKeepsTheStandsInTheWorldAndRemovesOnesNoLongerInConfig() throws Exception {
        twoNpcs();
        ArmorStand market = start.stand("Market");
        FileConfiguration edited = FileConfiguration.load(config());
        // A null value deletes Harbor's whole entry from the file.
        edited.set("npcs." + id(start.stand("Harbor")), null);
        edited.save(config());
        run("/rentalia reload");
        // The count is taken from the entries in the reloaded file.
        assertEquals("[NPC Portals] Configuration reloaded! 1 NPCs loaded.", said());
        // Market stays the same object, so reload keeps the existing stand instead of respawning
        // it.
        assertEquals(List.of(market), stands());
    }

    @Test
    void adminCommandsNeedRentaliaAdmin() throws Exception {
        start(null);
        run("/rentalia reload", "/rentalia spawn Market", "/rentalia remove", "/rentalia list");
        // One refusal per command, in order, and nothing else is sent.
        assertEquals(String.join("\n", Collections.nCopies(4, "[NPC Portals] You don't have permission to use this command!")), said());
        assertTrue(stands().isEmpty());
    }

    @Test
    void rightClickOpensAMenuOfTheOtherNpcs() throws Exception {
        twoNpcs();
        // Right-clicking Harbor works without op and lists the other NPCs, which here is only
        // Market.
        run("deop", "rightclick harbor");
        assertEquals("\u00a76NPC Teleportation", menu().getTitle());
        // One row of 9 holds Market's pearl in slot 0 and Close in slot 8.
        assertEquals(9, menu().getSize());
        ItemStack pearl = menu().getItem(0);
        assertEquals(Material.ENDER_PEARL, pearl.getType());
        assertEquals("\u00a76Market", pearl.getItemMeta().getDisplayName());
        // Lore lines are joined with bars: world, location, an empty line (the double bar), then
        // the click hint.
        assertEquals("World: world|Location: 1, 64, 1||Click to teleport!", ChatColor.stripColor(String.join("|", pearl.getItemMeta().getLore())));
        assertNull(menu().getItem(1));
        assertEquals("\u00a7cClose", menu().getItem(8).getItemMeta().getDisplayName());
    }

    @Test
    void rightClickRefusesWhenAloneAndWithoutRentaliaUse() throws Exception {
        start(null);
        run("op", "/rentalia spawn Market");
        said();
        // With Market alone there is nothing else to offer.
        run("rightclick Market");
        assertEquals("[NPC Portals] No other teleportation points available!", said());
        run("tp world 40 64 -30", "/rentalia spawn Harbor");
        said();
        // With the default set to false, even the op player lacks rentalia.use.
        start.server.permissions.put("rentalia.use", Map.of("default", false));
        run("rightclick Market");
        assertEquals("[NPC Portals] You don't have permission to use teleportation!", said());
        assertNull(menu());
    }

    @Test
    void aMenuOfNineNpcsHas18SlotsWithCloseInTheLast() throws Exception {
        start(null);
        for (int i = 0; i < 10; i++) {
            // Ten NPCs, ten blocks apart along x, each spawned from its own spot.
            run("op", "tp world " + i * 10 + " 64 0", "/rentalia spawn Point" + i);
        }
        run("rightclick Point0");
        // From Point0, nine pearls plus Close need 10 slots, rounded up to two rows: 18.
        assertEquals(18, menu().getSize());
        // Sorted because the order of pearls across slots 0 to 8 isn't asserted.
        assertEquals(IntStream.rangeClosed(1, 9).mapToObj(i -> "\u00a76Point" + i).toList(),
                IntStream.range(0, 9).mapToObj(slot -> menu().getItem(slot).getItemMeta().getDisplayName()).sorted().toList());
        // Close sits in the last slot, 17.
        assertEquals(Material.BARRIER, menu().getItem(17).getType());
    }

    @Test
    void clickingAPearlTeleportsAfter20Ticks() throws Exception {
        twoNpcs();
        run("rightclick Harbor");
        // Any click in the menu is cancelled, even one on no item.
        assertTrue(start.server.callEvent(new InventoryClickEvent(menu(), start.player, null)).isCancelled());
        // Slot 0 is Market's pearl; after 19 ticks the teleport hasn't happened.
        run("click 0", "wait 19");
        assertEquals("[NPC Portals] Teleporting to Market...", said());
        // The menu closes at the click, well before the teleport.
        assertNull(menu());
        // The player is still at Harbor's x of 40.
        assertEquals(40, start.player.getLocation().getX());
        run("wait 1");
        assertEquals("[NPC Portals] Successfully teleported to Market!", said());
        // At tick 20 the player stands at the very Location object of Market's stand.
        assertSame(start.stand("Market").getLocation(), start.player.getLocation());
    }

    @Test
    void clickingCloseClosesAndAPearlOfADeadNpcAnswersAnError() throws Exception {
        twoNpcs();
        // Slot 8 is Close in a one-row menu.
        run("rightclick Harbor", "click 8");
        assertNull(menu());
        // Market dies after the menu is built, so its pearl points at a missing stand.
        run("rightclick Harbor", "kill Market", "click 0", "wait 20");
        // Only the error is sent for this click, with no 'Teleporting to' line.
        assertEquals("[NPC Portals] Error: That NPC no longer exists!", said());
        assertEquals(40, start.player.getLocation().getX());
    }

    @Test
    void npcsAreProtectedFromDamageExplosionsAndPistons() throws Exception {
        twoNpcs();
        assertTrue(start.server.callEvent(new EntityDamageEvent(start.stand("Harbor"))).isCancelled());
        Block far = block(40, 64, -33);
        // The list is mutable because the handler is expected to remove protected blocks in place,
        // which would throw on List.of.
        List<Block> blocks = new ArrayList<>(List.of(block(40, 64, -30), far));
        // The block at Harbor's own spot is dropped, while the one 3 blocks away is kept.
        assertEquals(List.of(far), start.server.callEvent(new EntityExplodeEvent(blocks)).blockList());
        List<Block> moved = List.of(block(41, 65, -30));
        // (41, 65, -30) is about 1.41 blocks from Harbor, so both piston moves are cancelled.
        assertTrue(start.server.callEvent(new BlockPistonExtendEvent(moved)).isCancelled());
        assertTrue(start.server.callEvent(new BlockPistonRetractEvent(moved)).isCancelled());
        // A piston moving only the block 3 blocks away is allowed.
        assertFalse(start.server.callEvent(new BlockPistonExtendEvent(List.of(far))).isCancelled());
    }

    @Test
    void aKilledNpcRespawnsAtItsSpot20TicksLater() throws Exception {
        twoNpcs();
        ArmorStand market = start.stand("Market");
        run("kill Market", "wait 19");
        // 19 ticks after the kill only Harbor has a stand.
        assertEquals(1, stands().size());
        run("wait 1");
        assertNotSame(market, start.stand("Market"));
        // The respawned stand is a new object but has the same Location object and the same id.
        assertSame(market.getLocation(), start.stand("Market").getLocation());
        assertEquals(id(market), id(start.stand("Market")));
    }

    @Test
    void aLoadedChunkGivesTheNpcItsStandBackOrANewOne() throws Exception {
        twoNpcs();
        // Unloading and reloading the chunk leaves Harbor live with no extra stand.
        run("unload", "load", "/rentalia list");
        assertTrue(said().contains("\u2713 Harbor"));
        assertEquals(2, stands().size());
        ArmorStand harbor = start.stand("Harbor");
        // Removing the stand directly, bypassing the plugin, leaves Harbor's NPC without a stand.
        harbor.remove();
        run("unload", "load", "/rentalia list");
        assertTrue(said().contains("\u2713 Harbor"));
        assertNotSame(harbor, start.stand("Harbor"));
        // The next chunk load gives Harbor a new stand, and the total stays at two.
        assertEquals(2, stands().size());
    }

    @Test
    void disableClearsTheNpcsAndLogsIt() throws Exception {
        twoNpcs();
        // A handler on the logger named RentaLia captures the disable message.
        Logger logger = Logger.getLogger("RentaLia");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        logger.addHandler(handler);
        start.server.stop();
        // StreamHandler buffers its output, so it must be flushed before log is read.
        handler.flush();
        // The handler is removed so it doesn't stay on the global logger for later tests.
        logger.removeHandler(handler);
        assertTrue(log.toString().contains("NPC Teleport plugin has been disabled!"));
        run("/rentalia list");
        // After stop, the plugin reports no NPCs at all.
        assertEquals("[NPC Portals] No NPCs spawned!", said());
    }
}
