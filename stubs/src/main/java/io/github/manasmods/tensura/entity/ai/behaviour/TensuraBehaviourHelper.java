// Stand-in (stubs/) for Tensura's TensuraBehaviourHelper: only the members the mod calls; see README.md.
package io.github.manasmods.tensura.entity.ai.behaviour;

public final class TensuraBehaviourHelper {
    public static final Config CONFIG = new Config();

    private TensuraBehaviourHelper() {
    }

    /** Behaviour settings, at their defaults. */
    public static final class Config {
        public double tamedWanderRadius = 16.0;
    }
}
