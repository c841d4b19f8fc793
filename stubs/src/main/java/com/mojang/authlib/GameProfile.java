// Stand-in (stubs/) for authlib's GameProfile: only the members the mod calls; see README.md.
package com.mojang.authlib;

import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GameProfile p && p.id.equals(id) && p.name.equals(name);
    }

    @Override
    public int hashCode() {
        return 31 * id.hashCode() + name.hashCode();
    }

    @Override
    public String toString() {
        return "GameProfile[id=" + id + ", name=" + name + "]";
    }
}
