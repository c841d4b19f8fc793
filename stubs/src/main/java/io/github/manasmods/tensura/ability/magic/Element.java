// Stand-in (stubs/) for Tensura's Element: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.ability.magic;

public enum Element {
    EARTH, FIRE, SPACE, WATER, WIND, LIGHT, DARKNESS
}
