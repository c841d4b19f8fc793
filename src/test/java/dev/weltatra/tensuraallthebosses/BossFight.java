package dev.weltatra.tensuraallthebosses;

import java.util.List;

/**
 * A console set for a boss fight as an operator sets one: a player given the health and strength
 * (the vanilla attribute command) to outlast a boss and wound it.
 */
final class BossFight {
    private BossFight() {
    }

    static Console start(String... options) {
        Console console = new Console(options);
        console.send("attribute @s minecraft:generic.max_health base set 100000");
        console.send("attribute @s minecraft:generic.attack_damage base set 5000");
        return console;
    }

    /** The entity of that type: {uuid, x, y, z, health, maxHealth}, or null once it is gone. */
    static String[] find(Console console, String type, String uuid) {
        List<String[]> found = console.list(type);
        for (String[] entity : found)
            if (uuid == null || entity[0].equals(uuid))
                return entity;
        return null;
    }

    static float health(Console console, String type, String uuid) {
        return Float.parseFloat(present(console, type, uuid)[4]);
    }

    static float maxHealth(Console console, String type, String uuid) {
        return Float.parseFloat(present(console, type, uuid)[5]);
    }

    private static String[] present(Console console, String type, String uuid) {
        String[] entity = find(console, type, uuid);
        if (entity == null)
            throw new AssertionError("no " + type + " " + uuid + ":\n" + console.all);
        return entity;
    }

    /** The player's hit on the boss and the health it took off; the boss's invulnerability runs out first. */
    static float hit(Console console, String type, String uuid) {
        float before = health(console, type, uuid);
        console.send("attack " + uuid);
        float after = health(console, type, uuid);
        console.send("tick 11");
        return before - after;
    }

    /** True once the player has died or lost some of the 20 health it began with. */
    static boolean playerHurt(Console console) {
        return Float.parseFloat(console.list("minecraft:player").get(0)[4]) < 20
                || console.all.toString().contains("[Player chat] You died");
    }
}
