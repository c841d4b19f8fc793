// Stand-in (stubs/) for Tensura's Alignment: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.storage;

public enum Alignment {
    DEFAULT, HOLY, MAJIN, CHAOS
}
