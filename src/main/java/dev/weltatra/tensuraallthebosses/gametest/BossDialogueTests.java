/*
 * Game tests that check boss chat against the two chance settings: routine chat and awakening
 * chat. Each can be silenced without muting the other, and neither mutes recorded voice audio. A
 * fake player captures system messages in a list, and a bus listener records played sounds. The
 * test saves both config values, runs each chat scenario, and restores the values in a finally
 * block so later tests see the original settings.
 */
package dev.weltatra.tensuraallthebosses.gametest;

import com.mojang.authlib.GameProfile;

import dev.weltatra.tensuraallthebosses.config.TBConfig;
import dev.weltatra.tensuraallthebosses.entity.BossSupport;
import dev.weltatra.tensuraallthebosses.entity.flowery.FloweryEntity;
import dev.weltatra.tensuraallthebosses.entity.setsuna.SetsunaEntity;
import dev.weltatra.tensuraallthebosses.registry.TBEntities;
import dev.weltatra.tensuraallthebosses.registry.TBSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Guards the public chat settings for boss dialogue.
 */
@GameTestHolder("tensuraallthebosses_dialogue")
@PrefixGameTestTemplate(false)
public final class BossDialogueTests {
  @GameTest(template = "combat_wand", timeoutTicks = 80)
  public static void chatSettingsPreserveAwakeningAndNeverMuteAudio(GameTestHelper helper)
      throws Exception {
    // The defaults are checked before anything is changed, so this guards the shipped
    // configuration rather than the values this test sets.
    helper.assertTrue(TBConfig.CHAT_CHANCE.getDefault() == 0.0,
        "Routine chat must default to zero");
    helper.assertTrue(TBConfig.AWAKENING_CHAT_CHANCE.getDefault() == 100.0,
        "Awakening chat must default to guaranteed");

    // These are saved so the finally block can put back whatever the server had, even when an
    // assertion fails part way through.
    double previousChat = TBConfig.CHAT_CHANCE.get();
    double previousAwakening = TBConfig.AWAKENING_CHAT_CHANCE.get();
    List<Component> messages = new ArrayList<>();
    GameProfile profile = new GameProfile(UUID.randomUUID(), "dialogue-test");
    // This anonymous subclass diverts every system message into the list, so assertions can count
    // the chat lines a boss produced.
    ServerPlayer player = new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(),
        profile, ClientInformation.createDefault()) {
      @Override
      public void sendSystemMessage(Component message) {
        messages.add(message);
      }
    };
    // The player needs a connection to exist in the level; both send overloads drop packets, so no
    // real network is involved.
    player.connection = new ServerGamePacketListenerImpl(helper.getLevel().getServer(),
        new Connection(PacketFlow.SERVERBOUND), player,
        CommonListenerCookie.createInitial(profile, false)) {
      @Override
      public void send(Packet<?> packet) {
      }

      public void send(Packet<?> packet, PacketSendListener listener) {
      }
    };
    // This converts the test-relative position to world coordinates for the player, while
    // helper.spawn below takes the relative position directly.
    BlockPos pos = helper.absolutePos(new BlockPos(4, 2, 4));
    player.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
    helper.getLevel().addNewPlayer(player);

    SetsunaEntity setsuna = helper.spawn(TBEntities.SETSUNA.get(), new BlockPos(4, 2, 4));
    FloweryEntity flowery = helper.spawn(TBEntities.FLOWERY.get(), new BlockPos(4, 2, 4));
    // With AI off, the bosses cannot move or start their own dialogue, which would otherwise add
    // stray messages to the list.
    setsuna.setNoAi(true);
    flowery.setNoAi(true);

    List<net.minecraft.sounds.SoundEvent> sounds = new ArrayList<>();
    java.util.function.Consumer<net.neoforged.neoforge.event.PlayLevelSoundEvent.AtPosition> listener =
        event -> sounds.add(event.getSound().value());
    NeoForge.EVENT_BUS.addListener(listener);

    try {
      // Both values are set explicitly so the results do not depend on whatever the saved settings
      // were.
      TBConfig.CHAT_CHANCE.set(0.0);
      TBConfig.AWAKENING_CHAT_CHANCE.set(100.0);
      messages.clear();
      // Routine engage lines for all twelve bosses are spoken through Setsuna, so this checks the
      // key prefixes rather than each boss's own entity.
      for (String boss : List.of("analyst", "berserk", "setsuna", "noelle", "chosen_one",
          "flowery", "oppressor", "murderer", "changeling", "martial_master", "observer",
          "sniper")) {
        say(setsuna, "tensuraallthebosses." + boss + ".line.engage");
        helper.assertTrue(messages.isEmpty(), "Routine chat must be silent for " + boss);
      }
      // The private say(String) is reached by reflection to cover Setsuna's separate chat path. It
      // takes short suffixes such as domain and awaken.
      java.lang.reflect.Method privateSay = setsuna.getClass().getDeclaredMethod("say",
          String.class);
      privateSay.setAccessible(true);
      privateSay.invoke(setsuna, "domain");
      helper.assertTrue(messages.isEmpty(), "Setsuna's own chat path must also respect zero");
      privateSay.invoke(setsuna, "awaken");
      helper.assertTrue(messages.size() == 1,
          "Setsuna awakening chat must survive routine chat suppression");

      messages.clear();
      // Every one of these four keys must produce one message while routine chat is zero, giving
      // the expected total of 4.
      for (String key : List.of("tensuraallthebosses.observer.line.awaken",
          "tensuraallthebosses.chosen_one.line.awakened",
          "tensuraallthebosses.flowery.line.powers",
          "tensuraallthebosses.oppressor.line.unbound")) {
        say(setsuna, key);
      }
      helper.assertTrue(messages.size() == 4,
          "Awakening start, completion and special sequence lines must remain enabled");

      TBConfig.AWAKENING_CHAT_CHANCE.set(0.0);
      messages.clear();
      say(setsuna, "tensuraallthebosses.flowery.line.powers");
      say(setsuna, "tensuraallthebosses.setsuna.line.awaken");
      helper.assertTrue(messages.isEmpty(), "Both zero settings must silence all boss chat");

      // The private playVoice is invoked directly, and each sound must reach the recorded list
      // even though both chat chances are zero.
      java.lang.reflect.Method voice = flowery.getClass().getDeclaredMethod("playVoice",
          net.minecraft.sounds.SoundEvent.class);
      voice.setAccessible(true);
      for (net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.sounds.SoundEvent,
          net.minecraft.sounds.SoundEvent> sound : List.of(
              TBSounds.FLOWERY_ITS_ME, TBSounds.FLOWERY_POWERS, TBSounds.FLOWERY_OMEGA)) {
        voice.invoke(flowery, sound.get());
        helper.assertTrue(sounds.contains(sound.get()),
            "Both zero chat settings must preserve recorded audio: " + sound.getId());
      }

      // The list was empty at the previous assertion. The domain line should bring the count to 1,
      // and the awaken line must leave it at 1 while awakening chat is still zero.
      TBConfig.CHAT_CHANCE.set(100.0);
      say(setsuna, "tensuraallthebosses.setsuna.line.domain");
      helper.assertTrue(messages.size() == 1,
          "Routine chat must be restorable independently of awakening chat");
      say(setsuna, "tensuraallthebosses.setsuna.line.awaken");
      helper.assertTrue(messages.size() == 1,
          "Disabling awakening chat must stay independent of routine chat");
    } finally {
      TBConfig.CHAT_CHANCE.set(previousChat);
      TBConfig.AWAKENING_CHAT_CHANCE.set(previousAwakening);
      NeoForge.EVENT_BUS.unregister(listener);
      setsuna.discard();
      flowery.discard();
      player.discard();
    }
    // Success is reported only after the finally block has restored the config and removed the
    // listener and entities.
    helper.succeed();
  }

  /**
   * This fixes the colours and the 40.0 argument, so each call in the test differs only by speaker
   * and key.
   */
  private static void say(net.minecraft.world.entity.LivingEntity speaker, String key) {
    BossSupport.say(speaker, key, ChatFormatting.GOLD, ChatFormatting.WHITE, 40.0);
  }
}
