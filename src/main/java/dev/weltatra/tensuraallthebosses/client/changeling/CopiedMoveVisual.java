/*
 * Picks the move name, local clock, duration, effect material and packed RGB color for the
 * changeling's current move. Outside COPIED_MOVE, the changeling's own move and move ticks are
 * used. During a copied move, the copied family string selects the move enum of that family,
 * decodes the move from the copiedPose id and uses the copiedPoseTicks clock. An unknown family
 * yields "NONE" with the changeling's own duration, material and color.
 */
package dev.weltatra.tensuraallthebosses.client.changeling;

import dev.weltatra.tensuraallthebosses.entity.BossEffectEntity;
import dev.weltatra.tensuraallthebosses.entity.berserk.BerserkMove;
import dev.weltatra.tensuraallthebosses.entity.changeling.ChangelingEntity;
import dev.weltatra.tensuraallthebosses.entity.changeling.ChangelingMove;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneMove;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryMove;
import dev.weltatra.tensuraallthebosses.entity.murderer.MurdererMove;
import dev.weltatra.tensuraallthebosses.entity.noelle.NoelleMove;
import dev.weltatra.tensuraallthebosses.entity.observer.ObserverMove;
import dev.weltatra.tensuraallthebosses.entity.oppressor.OppressorMove;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaMove;

public record CopiedMoveVisual(
        String move,
        float ticks,
        int duration,
        BossEffectEntity.Material material,
        int color) {
    /**
     * The partial tick is added to the integer tick counter so the clock moves smoothly between
     * ticks; for example, move ticks 10 at partial 0.5 give 10.5.
     */
    public static CopiedMoveVisual sample(ChangelingEntity changeling, float partial) {
        if (changeling.getMove() != ChangelingMove.COPIED_MOVE) {
            return new CopiedMoveVisual(
                    changeling.getMove().name(),
                    changeling.getMoveTicks() + partial,
                    160,
                    BossEffectEntity.Material.SPECTRAL,
                    0x49FF66);
        }
        // Every copied family shares this clock and pose id; only the enum that decodes the id
        // differs by family.
        float ticks = changeling.copiedPoseTicks() + partial;
        int pose = changeling.copiedPose();
        // Duration and material are fixed per family here, ranging from 60 ticks for observer to
        // 170 for flowery.
        return switch (changeling.copiedFamily()) {
            case "flowery" -> new CopiedMoveVisual(
                    FloweryMove.byId(pose).name(),
                    ticks,
                    170,
                    BossEffectEntity.Material.SPECTRAL,
                    0xFFE780);
            case "oppressor" -> new CopiedMoveVisual(
                    OppressorMove.byId(pose).name(),
                    ticks,
                    160,
                    BossEffectEntity.Material.SPACE,
                    0xA5E6FF);
            case "setsuna" -> new CopiedMoveVisual(
                    SetsunaMove.byId(pose).name(),
                    ticks,
                    120,
                    BossEffectEntity.Material.SEVERANCE,
                    0xFF315D);
            case "noelle" -> new CopiedMoveVisual(
                    NoelleMove.byId(pose).name(),
                    ticks,
                    70,
                    BossEffectEntity.Material.FROST,
                    0x9CEAFF);
            case "chosen_one" -> new CopiedMoveVisual(
                    ChosenOneMove.byId(pose).name(),
                    ticks,
                    160,
                    BossEffectEntity.Material.HOLY,
                    0xFFF1A3);
            case "murderer" -> new CopiedMoveVisual(
                    MurdererMove.byId(pose).name(),
                    ticks,
                    120,
                    BossEffectEntity.Material.SPECTRAL,
                    0xD57BFF);
            case "berserk" -> new CopiedMoveVisual(
                    BerserkMove.byId(pose).name(),
                    ticks,
                    120,
                    BossEffectEntity.Material.SPECTRAL,
                    0xFF6335);
            case "observer" -> new CopiedMoveVisual(
                    ObserverMove.byId(pose).name(),
                    ticks,
                    60,
                    BossEffectEntity.Material.SPECTRAL,
                    0x79D9EF);
            // Keeps the clock but names no real move, so a family missing from this switch still
            // produces a visual instead of failing.
            default -> new CopiedMoveVisual(
                    "NONE", ticks, 160, BossEffectEntity.Material.SPECTRAL, 0x49FF66);
        };
    }
}
