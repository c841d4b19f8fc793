// Stand-in (stubs/) host start: the dedicated server (and with --client the client side) of the stand-in host; see README.md.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.mixin.StandInClassLoader;

/**
 * {@code java -cp <stubs, mod and libraries> standin.StandInServer [--client]}: loads the mod,
 * starts the server with one operator player at spawn, ticks 20 times a second and runs each
 * console line as that player (host commands first, then the server's command dispatcher).
 * The mods' mixins are applied to the classes as they load (see StandInClassLoader).
 */
public final class StandInServer {
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    private static final String CLIENT_HOST = "standin.client.ClientHost";

    private final BlockingQueue<String> console = new LinkedBlockingQueue<>();
    private MinecraftServer server;
    private ServerPlayer player;
    private Method clientTick;
    private String lastTickError;

    /** Restarts itself inside the mixin-applying class loader unless -Dstandin.mixins=false. */
    public static void main(String[] args) throws Throwable {
        boolean client = Arrays.asList(args).contains("--client");
        // The served bus logs through log4j-api alone: its simple logger, without the missing-backend warning.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        if (!(StandInServer.class.getClassLoader() instanceof StandInClassLoader)
                && !"false".equals(System.getProperty("standin.mixins"))) {
            StandInClassLoader.launch(StandInServer.class.getName(), args, client);
            return;
        }
        new StandInServer().run(client);
        System.exit(0);
    }

    private void run(boolean client) throws Exception {
        // the game's own items, entity types and effects are registered first, as its bootstrap does
        for (String vanilla : new String[] {"net.minecraft.world.item.Items", "net.minecraft.world.entity.EntityType",
                "net.minecraft.world.effect.MobEffects"})
            Class.forName(vanilla, true, StandInServer.class.getClassLoader());
        // 1. the buses
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        IEventBus gameBus = NeoForge.EVENT_BUS;
        // the library mods' own game-bus handlers: Tensura's and ManasCore's damage hooks, Rebirth's kill credit
        io.github.manasmods.tensura.storage.TensuraStorages.bootstrap();
        gameBus.register(new com.trrebirth.event.RebirthEventHandler());
        // the game's bootstrap registers its own items before any mod (give/use find them by id)
        java.util.Objects.requireNonNull(net.minecraft.world.item.Items.AIR);
        // 2.-4. the mod, its subscribers, the loader's mod-bus events and the config
        ModLoading loading = new ModLoading(modBus, client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        loading.constructMods();
        loading.fireModEvents();
        if (client)
            startClient(modBus);
        // 5. the server, its levels and the operator player
        server = new MinecraftServer(Path.of("world"), RegistryAccess.HOST, new Commands(), 0L);
        gameBus.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        gameBus.post(new ServerStartedEvent(server));
        ServerLevel level = server.overworld();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
        server.getPlayerList().op(profile);
        player = new ServerPlayer(server, level, profile, ClientInformation.createDefault());
        BlockPos spawn = level.getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
        gameBus.post(new PlayerEvent.PlayerLoggedInEvent(player));
        startConsoleReader();
        System.out.println("[host] Server ready: player " + player.getScoreboardName() + " (" + player.getUUID() + ") at "
                + spawn.getX() + " " + spawn.getY() + " " + spawn.getZ() + " in " + level.dimension().location()
                + ". Type a command, or stop.");
        // 5.-6. tick 20 times a second; console lines run between ticks
        long next = System.nanoTime();
        while (server.isRunning()) {
            for (String line; (line = console.poll()) != null && server.isRunning(); )
                runLine(line.strip());
            if (!server.isRunning())
                break;
            tick(next + TICK_NANOS);
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            // a sprint the game asked for (an auto battle's) runs its ticks without waiting
            if (server.tickRateManager().isSprinting())
                next = System.nanoTime();
            else if (wait > 0)
                Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            else if (wait < -40 * TICK_NANOS)
                next = System.nanoTime();
        }
        server.stopServer();
        System.out.println("[host] Server stopped");
    }

    private void startClient(IEventBus modBus) throws Exception {
        try {
            Class<?> host = Class.forName(CLIENT_HOST);
            host.getMethod("start", IEventBus.class).invoke(null, modBus);
            clientTick = host.getMethod("tick");
            PacketDistributor.clientPresent = true;
            System.out.println("[host] Client side started");
        } catch (ClassNotFoundException e) {
            System.out.println("[host] No client side (" + CLIENT_HOST + " is missing); running the server only.");
        } catch (InvocationTargetException e) {
            throw (Exception) (e.getCause() instanceof Exception cause ? cause : e);
        }
    }

    private void tick(long deadline) {
        try {
            net.neoforged.neoforge.common.ModConfigSpec.reloadChanged();
            server.tickServer(() -> System.nanoTime() < deadline);
            NaturalSpawning.tick(server);
            if (clientTick != null)
                clientTick.invoke(null);
        } catch (Exception | LinkageError e) {
            // Unlike the game's own server loop, which stops with a crash report when a tick
            // throws, a failed tick here is only printed, and only when its text differs from the
            // previous failure's, so the same error repeating every tick is shown once; ticking
            // then goes on.
            Throwable cause = e instanceof InvocationTargetException ite ? ite.getCause() : e;
            if (!String.valueOf(cause).equals(lastTickError))
                cause.printStackTrace(System.out);
            lastTickError = String.valueOf(cause);
        }
    }

    private void startConsoleReader() {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; )
                    if (!line.isBlank())
                        console.add(line);
            } catch (Exception e) {
                System.out.println("[host] Console closed: " + e);
            }
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void runLine(String line) {
        if (line.startsWith("/"))
            line = line.substring(1);
        String[] args = line.split("\\s+");
        try {
            switch (args[0].toLowerCase(Locale.ROOT)) {
                case "stop" -> server.halt(false);
                case "summon" -> summon(args);
                case "use" -> use(args);
                case "give" -> give(args);
                case "attack" -> attack(args);
                case "gamerule" -> gamerule(args);
                case "attribute" -> attribute(args);
                case "drop" -> drop(args);
                case "gamemode" -> gamemode(args);
                case "perspective" -> perspective(args);
                case "sneak" -> sneak(args);
                case "setblock" -> setblock(args);
                case "kill" -> kill(args);
                case "data" -> data(args);
                case "rebirth" -> rebirth();
                case "effect" -> effect(args);
                case "tick", "sprint" -> ticks(args);
                case "walk" -> walk(args);
                case "skill" -> skill(args);
                case "list" -> list();
                // Unlike a dedicated server's console, which runs commands as the server itself
                // with full permission, every other line here runs as the player, with the
                // permission its operator entry gives.
                default -> server.getCommands().getDispatcher().execute(line, player.createCommandSourceStack());
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException | CommandSyntaxException e) {
            System.out.println("[host] " + line + ": " + (e instanceof IndexOutOfBoundsException ? "missing arguments" : e.getMessage()));
        } catch (Exception | LinkageError e) {
            System.out.println("[host] " + line + " failed:");
            e.printStackTrace(System.out);
        }
    }

    /** summon <type> [x y z] */
    private void summon(String[] args) {
        EntityType<?> type = EntityType.byString(id(args[1]).toString())
                .orElseThrow(() -> new IllegalArgumentException("Unknown entity type " + args[1]));
        Vec3 pos = args.length >= 5 ? position(args, 2) : player.position();
        ServerLevel level = player.serverLevel();
        Entity entity = type.create(level);
        if (entity == null)
            throw new IllegalArgumentException("Cannot summon " + args[1]);
        entity.moveTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        if (entity instanceof Mob mob)
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(entity.blockPosition()), MobSpawnType.COMMAND, null);
        if (!level.addFreshEntity(entity))
            throw new IllegalStateException("The level refused " + args[1]);
        System.out.println("[host] Summoned " + describe(entity));
    }

    /** use [item] [on x y z | on <uuid>] */
    private void use(String[] args) {
        int on = Arrays.asList(args).indexOf("on");
        int end = on < 0 ? args.length : on;
        InteractionHand hand = InteractionHand.MAIN_HAND;
        if (end > 1)
            player.setItemInHand(hand, new ItemStack(item(args[1])));
        ItemStack stack = player.getItemInHand(hand);
        String used = stack.toString();
        Object result;
        if (on > 0 && args.length == on + 4) {
            BlockPos pos = BlockPos.containing(position(args, on + 1));
            // Unlike the game's block interaction, which first lets the clicked block handle the
            // held item (a door or a chest, for instance), here only the jukebox is asked before
            // the item's own useOn.
            result = net.minecraft.world.item.JukeboxPlayable.tryInsertIntoJukebox(player.level(), pos, stack, player);
            if (result == net.minecraft.world.InteractionResult.PASS)
                result = stack.useOn(new UseOnContext(player, hand, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
        } else if (on > 0 && args.length == on + 2) {
            result = player.interactOn(entity(args[on + 1]), hand);
        } else {
            result = stack.use(player.level(), player, hand).getResult();
        }
        System.out.println("[host] Used " + used + ": " + result);
    }

    /** give <item> [count] */
    private void give(String[] args) {
        // The game's give command splits a count larger than the item's stack size into several
        // stacks and drops what does not fit at the player's feet; here one stack carries the
        // whole count, and a full inventory throws instead.
        ItemStack stack = new ItemStack(item(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 1);
        String given = stack.toString();
        if (player.getMainHandItem().isEmpty())
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        else if (!player.getInventory().add(stack))
            throw new IllegalStateException("The inventory is full");
        System.out.println("[host] Gave " + given);
    }

    /** attack <uuid>: the player's attack, which posts AttackEntityEvent first and stops if it is cancelled. */
    private void attack(String[] args) {
        Entity target = entity(args[1]);
        player.attack(target);
        System.out.println("[host] " + describe(target));
    }

    /** gamerule <name> <value> */
    private void gamerule(String[] args) {
        GameRules.Key<?> key = GameRules.keysByName().get(args[1]);
        if (key == null)
            throw new IllegalArgumentException("Unknown game rule " + args[1]);
        GameRules.Value<?> rule = server.getGameRules().getRule(key);
        if (args.length > 2)
            rule.deserialize(args[2]);
        System.out.println("[host] " + args[1] + " = " + rule.serialize());
    }

    /** effect give <uuid | @s> <effect> [seconds] [amplifier]: the vanilla command. */
    private void effect(String[] args) {
        LivingEntity living = args[2].equals("@s") ? player : (LivingEntity) entity(args[2]);
        var effect = BuiltInRegistries.MOB_EFFECT.getHolder(id(args[3]))
                .orElseThrow(() -> new IllegalArgumentException("Unknown effect " + args[3]));
        if (!args[1].equals("give"))
            throw new IllegalArgumentException("Usage: effect give <uuid | @s> <effect> [seconds] [amplifier]");
        int seconds = args.length > 4 ? Integer.parseInt(args[4]) : 30;
        // As the vanilla command: instant effects last one tick; a refused effect is reported.
        boolean applied = living.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect,
                effect.value().isInstantenous() ? 1 : seconds * 20, args.length > 5 ? Integer.parseInt(args[5]) : 0));
        System.out.println("[host] " + (applied ? "Gave " : "Unable to apply ") + args[3] + " to " + describe(living));
    }

    /** walk <ticks>: the player's forward key held for that many ticks, then let go. */
    private void walk(String[] args) {
        int count = Integer.parseInt(args[1]);
        for (int i = 0; i < count && server.isRunning(); i++) {
            player.zza = 1.0F;
            tick(Long.MAX_VALUE);
        }
        player.zza = 0.0F;
        System.out.println("[host] Walked " + count + " ticks: " + describe(player));
    }

    /** skill <id> <mode>: the skill menu puts that learned skill's mode in the active preset's first slot; then its key is pressed. */
    private void skill(String[] args) {
        var storage = io.github.manasmods.manascore.skill.api.SkillAPI.getSkillsFrom(player);
        var instance = storage.getSkill(ResourceLocation.parse(args[1]))
                .orElseThrow(() -> new IllegalArgumentException(player.getScoreboardName() + " has not learned " + args[1]));
        int mode = Integer.parseInt(args[2]);
        io.github.manasmods.tensura.storage.TensuraStorages.getAbilityFrom(player).setAbilitySlot(0, instance.getSkill(), mode);
        boolean pressed = storage.startHoldSkill(instance, 0, mode);
        if (pressed)
            storage.handleSkillRelease(instance, 0, mode, true);
        System.out.println("[host] Pressed " + args[1] + " mode " + mode + (pressed ? "" : ": it cannot be activated"));
    }

    /** kill <uuid>: the vanilla command, damage that bypasses invulnerability. */
    private void kill(String[] args) {
        Entity target = entity(args[1]);
        target.kill();
        System.out.println("[host] Killed " + describe(target));
    }

    /** drop [x y z]: the player's drop key, throwing the held stack to land at x y z (at the feet when none). */
    private void drop(String[] args) {
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty())
            throw new IllegalArgumentException("Nothing in hand");
        Vec3 pos = args.length >= 4 ? position(args, 1) : player.position();
        // Unlike the game's drop key, which throws the stack from the player's eyes with some
        // speed and records the player as its thrower, the item is placed still at the position,
        // with no thrower.
        var item = new net.minecraft.world.entity.item.ItemEntity(player.level(), pos.x, pos.y, pos.z, stack.copy());
        item.setDefaultPickUpDelay();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.level().addFreshEntity(item);
        System.out.println("[host] Dropped " + stack + " as " + describe(item));
    }

    /** setblock x y z <block>: the vanilla command (which fails on a block that is already that one). */
    private void setblock(String[] args) {
        BlockPos pos = BlockPos.containing(position(args, 1));
        var block = net.minecraft.world.level.block.Block.byName(args[4]);
        if (block == null)
            throw new IllegalArgumentException("Unknown block " + args[4]);
        if (player.level().getBlockState(pos).is(block))
            throw new IllegalArgumentException("Could not set the block: it is already " + block.getName());
        // Only the block's default state is placed; the game's setblock also takes block state
        // properties and a replace, destroy or keep mode.
        player.level().setBlockAndUpdate(pos, block.defaultBlockState());
        System.out.println("[host] Changed the block at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " to " + block.getName());
    }

    /**
     * data get entity <uuid> | data merge entity <uuid> {Key:value,...}: the vanilla command on an entity's
     * saved data (a compound of numbers, true/false, "text", [I;a,b,c,d] and nested compounds, which merge
     * into the entity's own).
     */
    private void data(String[] args) {
        Entity target = entity(args[3]);
        net.minecraft.nbt.CompoundTag tag = target.saveWithoutId(new net.minecraft.nbt.CompoundTag());
        if (!args[1].equals("merge")) {
            System.out.println("[host] " + describe(target) + " has the following entity data: " + tag);
            return;
        }
        if (target instanceof net.minecraft.world.entity.player.Player)
            throw new IllegalArgumentException("Unable to modify player data");
        // The tokenizer reads only a subset of the game's text format: it has no lists other than
        // int arrays, no byte or long arrays, no single-quoted strings and no escapes inside
        // strings.
        var tokens = java.util.regex.Pattern.compile("[{}:,]|\\[I;[^\\]]*\\]|\"[^\"]*\"|[^{}:,\\s]+")
                .matcher(String.join(" ", Arrays.copyOfRange(args, 4, args.length)));
        tokens.find(); // the opening {
        merge(tag, tokens);
        // The game's data merge keeps the entity's UUID across the load and reports an error when
        // nothing changed; neither happens here, so a UUID key in the merge replaces the entity's
        // own.
        target.load(tag);
        System.out.println("[host] Modified entity data of " + describe(target));
    }

    /** Puts each Key:value up to the closing } into tag; a nested compound merges into tag's own. */
    private static void merge(net.minecraft.nbt.CompoundTag tag, java.util.regex.Matcher tokens) {
        while (tokens.find() && !tokens.group().equals("}")) {
            if (tokens.group().equals(","))
                continue;
            String key = tokens.group();
            tokens.find(); // the :
            tokens.find();
            String value = tokens.group(), number = value.substring(0, value.length() - 1);
            switch (value.equals("{") ? 'C' : value.startsWith("[I;") ? 'I' : value.startsWith("\"") ? 'T' : value.charAt(value.length() - 1)) {
                case 'C' -> {
                    net.minecraft.nbt.CompoundTag nested = tag.getCompound(key);
                    merge(nested, tokens);
                    tag.put(key, nested);
                }
                case 'I' -> tag.putIntArray(key, Arrays.stream(value.substring(3, value.length() - 1).split(","))
                        .mapToInt(n -> Integer.parseInt(n.strip())).toArray());
                case 'T' -> tag.putString(key, value.substring(1, value.length() - 1));
                case 'e' -> tag.putBoolean(key, value.equals("true"));
                case 'b', 'B' -> tag.putByte(key, Byte.parseByte(number));
                case 's', 'S' -> tag.putShort(key, Short.parseShort(number));
                case 'l', 'L' -> tag.putLong(key, Long.parseLong(number));
                case 'f', 'F' -> tag.putFloat(key, Float.parseFloat(number));
                case 'd', 'D' -> tag.putDouble(key, Double.parseDouble(number));
                default -> {
                    if (value.contains(".")) tag.putDouble(key, Double.parseDouble(value));
                    else tag.putInt(key, Integer.parseInt(value));
                }
            }
        }
    }

    /** rebirth: the Rebirth screen's key (client start): its prestige checklist, each boss as the screen names it. */
    private void rebirth() {
        if (clientTick == null)
            throw new IllegalArgumentException("The Rebirth screen needs the client start (--client)");
        var killed = com.trrebirth.data.PrestigeStore.get(server, player.getUUID()).killedBosses;
        com.trrebirth.config.RebirthConfigs.prestige().bossesByPrestige.forEach((level, bosses) -> bosses.forEach(id ->
                System.out.println("[client] Rebirth prestige " + level + ": " + com.trrebirth.client.RebirthScreen.bossName(id)
                        + (killed.contains(id) ? " (killed)" : ""))));
    }

    /** sneak [on|off]: the player holds down (or lets go of) the sneak key. */
    private void sneak(String[] args) {
        player.setShiftKeyDown(args.length < 2 || args[1].equals("on"));
        System.out.println("[host] " + player.getScoreboardName() + (player.isShiftKeyDown() ? " sneaks" : " stands up"));
    }

    /** perspective <first|third>: the client's view key (F5); in third person the player's body is drawn. */
    private void perspective(String[] args) throws ReflectiveOperationException {
        if (clientTick == null)
            throw new IllegalArgumentException("No client side: start with --client");
        clientTick.getDeclaringClass().getMethod("perspective", String.class).invoke(null, args[1]);
        System.out.println("[host] Perspective " + args[1]);
    }

    /** gamemode <survival|creative|adventure|spectator>: the vanilla command, on the player. */
    private void gamemode(String[] args) {
        net.minecraft.world.level.GameType mode = net.minecraft.world.level.GameType.byName(args[1]);
        if (!mode.getName().equals(args[1]))
            throw new IllegalArgumentException("Unknown game mode " + args[1]);
        player.setGameMode(mode);
        System.out.println("[host] Game mode of " + player.getScoreboardName() + " = " + mode.getName());
    }

    /** attribute <uuid | @s> <attribute> base set <value>: the vanilla command, on the entity or the player. */
    private void attribute(String[] args) {
        LivingEntity living = args[1].equals("@s") ? player : (LivingEntity) entity(args[1]);
        var attribute = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(args[2]))
                .orElseThrow(() -> new IllegalArgumentException("Unknown attribute " + args[2]));
        if (!args[3].equals("base") || !args[4].equals("set") || living.getAttribute(attribute) == null)
            throw new IllegalArgumentException("Usage: attribute <uuid | @s> <attribute> base set <value>");
        living.getAttribute(attribute).setBaseValue(Double.parseDouble(args[5]));
        System.out.println("[host] " + args[2] + " of " + describe(living) + " = " + living.getAttributeValue(attribute));
    }

    /** tick <n> | sprint <n>: runs n ticks at once (sprint also says how long they took). */
    private void ticks(String[] args) {
        int count = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        long start = System.nanoTime();
        for (int i = 0; i < count && server.isRunning(); i++)
            tick(Long.MAX_VALUE);
        System.out.println("[host] Ran " + count + " ticks" + (args[0].equalsIgnoreCase("sprint")
                ? " in " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + " ms" : ""));
    }

    private void list() {
        for (ServerLevel level : server.getAllLevels())
            for (Entity entity : level.getAllEntities())
                System.out.println("[host] " + level.dimension().location() + " " + describe(entity));
    }

    private static String describe(Entity entity) {
        String text = String.format(Locale.ROOT, "%s %s at %.2f %.2f %.2f", EntityType.getKey(entity.getType()),
                entity.getUUID(), entity.getX(), entity.getY(), entity.getZ());
        if (entity instanceof LivingEntity living)
            text += String.format(Locale.ROOT, " health %.1f/%.1f", living.getHealth(), living.getMaxHealth());
        if (entity instanceof net.minecraft.world.entity.item.ItemEntity item)
            text += " item " + item.getItem();
        if (entity.getCustomName() != null)
            text += " named " + entity.getCustomName().getString();
        return entity.isRemoved() ? text + " (removed)" : text;
    }

    private Entity entity(String uuid) {
        UUID id = UUID.fromString(uuid);
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity != null)
                return entity;
        }
        throw new IllegalArgumentException("No entity " + uuid);
    }

    /** An id without a namespace is looked up in the loaded mods' namespaces too. */
    private static ResourceLocation id(String text) {
        if (text.contains(":"))
            return ResourceLocation.parse(text);
        for (String namespace : ModList.get().getMods().stream().map(mod -> mod.getModId()).toList())
            if (BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath(namespace, text))
                    || BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.fromNamespaceAndPath(namespace, text)))
                return ResourceLocation.fromNamespaceAndPath(namespace, text);
        return ResourceLocation.parse(text);
    }

    private static Item item(String text) {
        ResourceLocation id = id(text);
        if (!BuiltInRegistries.ITEM.containsKey(id))
            throw new IllegalArgumentException("Unknown item " + text);
        return BuiltInRegistries.ITEM.get(id);
    }

    /** x y z, each a number or ~ / ~n relative to the player. */
    private Vec3 position(String[] args, int from) {
        double[] base = {player.getX(), player.getY(), player.getZ()};
        double[] out = new double[3];
        for (int i = 0; i < 3; i++) {
            String arg = args[from + i];
            out[i] = arg.startsWith("~") ? base[i] + (arg.length() > 1 ? Double.parseDouble(arg.substring(1)) : 0)
                    : Double.parseDouble(arg);
        }
        return new Vec3(out[0], out[1], out[2]);
    }
}
