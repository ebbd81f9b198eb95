// Stand-in host part: the README's run command. Starts the host in ./run, then reads lines from standard
// input: "/command" runs as the first player's command; the other verbs stand in for a player's keyboard
// and mouse. Chat and action-bar text comes back as plain lines.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.manasmods.manascore.keybind.api.ManasKeybinding;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.client.TensuraKeybinds;
import io.github.manasmods.tensura.handler.client.OverlayHandler;
import io.github.manasmods.tensura.race.RaceAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.util.client.ScreenHelper;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;

public final class Console {
    private static final String HELP = String.join(System.lineSeparator(),
            "/<command>                   run a command as the current player",
            "as <player>                  type commands and verbs as another joined player (the client stays with the first)",
            "join <name> | leave <name>   another player joins or leaves",
            "tick [n]                     advance n game ticks (default 1)",
            "press <skill id|slot> [mode] press a skill key: a skill by id, or Tensura ability slot 1-3",
            "release <skill id|slot> [mode]   release it (held for the ticks since the press)",
            "hold <skill id|slot> <ticks> [mode]   press, wait the ticks, release",
            "scroll <delta> [shift]       turn the mouse wheel (goes to the held skill keys, if any)",
            "sneak on|off                 hold or let go of the sneak key (the server player sneaks with it)",
            "look <entity>                look at an entity (selector, name or entity id)",
            "use <entity>                 right-click an entity",
            "scroll <delta> at <x> <y>    turn the mouse wheel with the mouse at a point of the open screen",
            "attack <entity>              hit an entity with the held item",
            "equip head|chest|legs|feet   move the held stack into that armour slot",
            "race <race id>               choose a race, as a player does on first joining (e.g. tensura:high_orc)",
            "block <x y z>                print the block there",
            "spawn <entity> <x y z> <reason>   spawn an entity as the game does for that reason (NATURAL, SPAWNER, ...)",
            "key <key mapping>            press and release a key mapping, e.g. tensura.keybinding.main_menu",
            "keydown <key mapping>        press a key mapping and hold it (across ticks) until keyup",
            "keyup <key mapping>          let go of a held key mapping",
            "tab <n>                      open Tensura's screen at tab n",
            "click <text>                 click the open screen's widget with that text",
            "click <x> <y> [button]       click at a point of the open screen (button 0 left, 1 right)",
            "screen                       print the open screen (or the HUD, boss bars and the entities drawn)",
            "close                        close the open screen",
            "/stop                        save and quit");

    private final Host host;
    private final PrintStream out;
    private ServerPlayer current;
    /** Skill keys pressed and not yet released, per player: the key (skill id or slot) with the mode and game time pressed. */
    private final Map<UUID, Map<String, long[]>> held = new HashMap<>();

    private Console(Host host, ServerPlayer current, PrintStream out) {
        this.host = host;
        this.current = current;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        PrintStream out = System.out;
        ChatLog.setPrinter(line -> out.println((line.actionBar() ? "[action bar] " : "[chat] ") + "<" + line.player() + "> " + line.text()));
        Network.clientLines = out::println;
        Host host = Host.start(gameDir.resolve("world"));
        Host.REPORT.forEach(out::println);
        Console console = new Console(host, host.join("Dev", true), out);
        out.println("Dev joined. Type /commands, 'help' for the host's verbs, '/stop' or end of input to quit.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.equals("/stop")) {
                break;
            }
            if (!line.isEmpty()) {
                try {
                    console.run(line);
                } catch (Exception e) {
                    out.println("Error: " + e);
                }
            }
        }
        host.stop();
        out.println("Saved and stopped.");
    }

    private void run(String line) throws Exception {
        if (current != null && current.isRemoved()) {
            // After a respawn the player goes on as a new player object.
            current = host.server.getPlayerList().getPlayer(current.getUUID());
        }
        if (line.startsWith("/")) {
            host.command(current, line);
            return;
        }
        String[] a = line.split("\\s+");
        Minecraft mc = Minecraft.getInstance();
        switch (a[0]) {
            case "help" -> out.println(HELP);
            case "as" -> current = player(a[1]);
            case "join" -> {
                ServerPlayer joined = host.join(a[1], false);
                if (current == null) {
                    current = joined;
                }
                out.println(a[1] + " joined.");
            }
            case "leave" -> {
                ServerPlayer leaving = player(a[1]);
                host.leave(leaving);
                if (leaving == current) {
                    current = host.clientOwner;
                }
                out.println(a[1] + " left.");
            }
            case "tick" -> host.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "press" -> press(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 0);
            case "release" -> release(a[1]);
            case "hold" -> {
                press(a[1], a.length > 3 ? Integer.parseInt(a[3]) : 0);
                host.tick(Integer.parseInt(a[2]));
                release(a[1]);
            }
            case "scroll" -> {
                if (a.length > 4 && a[2].equals("at")) {
                    mc.mouseHandler.onMove(mc.getWindow().getWindow(), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                    mc.mouseHandler.onScroll(mc.getWindow().getWindow(), 0, Double.parseDouble(a[1]));
                } else {
                    scroll(Double.parseDouble(a[1]), a.length > 2 && a[2].equals("shift"));
                }
            }
            case "sneak" -> {
                // The game tells the server when the sneak key goes down or up.
                if (current == host.clientOwner) {
                    keyPress(mc.options.keyShift, a[1].equals("on"));
                }
                current.setShiftKeyDown(a[1].equals("on"));
            }
            case "look" -> look(target(a[1]));
            case "use" -> {
                Entity target = target(a[1]);
                look(target);
                out.println("Right-click " + target.getName().getString() + ": "
                        + target.interact(current, InteractionHand.MAIN_HAND));
            }
            case "attack" -> {
                Entity target = target(a[1]);
                look(target);
                float health = target instanceof LivingEntity living ? living.getHealth() : 0.0F;
                current.attack(target);
                current.swing(InteractionHand.MAIN_HAND);
                out.println("Attack " + target.getName().getString() + (target instanceof LivingEntity living
                        ? ": health " + health + " -> " + living.getHealth() + (living.isDeadOrDying() ? " (dead)" : "") : ""));
            }
            case "equip" -> {
                EquipmentSlot slot = EquipmentSlot.byName(a[1]);
                if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) {
                    throw new IllegalArgumentException("Not an armour slot: " + a[1]);
                }
                ItemStack worn = current.getItemBySlot(slot);
                current.setItemSlot(slot, current.getMainHandItem());
                current.setItemInHand(InteractionHand.MAIN_HAND, worn);
                out.println("Wearing " + current.getItemBySlot(slot) + " on " + a[1]);
            }
            case "race" -> {
                ManasRace race = io.github.manasmods.manascore.race.api.RaceAPI.getRaceRegistry().get(ResourceLocation.parse(a[1]));
                if (race == null) {
                    throw new IllegalArgumentException("No race " + a[1]);
                }
                RaceAPI.getRaceFrom(current).setRace(race.createDefaultInstance());
                out.println(current.getName().getString() + " is now of the race " + race.getRegistryName());
            }
            case "block" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                out.println("Block at " + a[1] + " " + a[2] + " " + a[3] + ": "
                        + BuiltInRegistries.BLOCK.getKey(host.level().getBlockState(pos).getBlock()));
            }
            case "spawn" -> spawn(a);
            case "key", "keydown", "keyup" -> {
                KeyMapping mapping = KeyMapping.get(a[1]);
                if (mapping == null) {
                    out.println("No key mapping " + a[1]);
                    return;
                }
                if (!a[0].equals("keyup")) {
                    keyPress(mapping, true);
                }
                if (!a[0].equals("keydown")) {
                    keyPress(mapping, false);
                }
            }
            case "tab" -> ScreenHelper.openScreen(Integer.parseInt(a[1]));
            case "click" -> {
                if (a.length > 2 && a[1].matches("-?\\d+") && a[2].matches("-?\\d+")) {
                    // The game's path: the mouse moves there, then the button goes down and up.
                    int button = a.length > 3 ? Integer.parseInt(a[3]) : 0;
                    mc.mouseHandler.onMove(mc.getWindow().getWindow(), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                    mc.mouseHandler.onPress(mc.getWindow().getWindow(), button, 1, 0);
                    mc.mouseHandler.onPress(mc.getWindow().getWindow(), button, 0, 0);
                } else {
                    click(line.substring(line.indexOf(' ') + 1));
                }
            }
            case "screen" -> printScreen(mc);
            case "close" -> {
                if (mc.screen != null) {
                    mc.screen.onClose();
                }
            }
            default -> out.println("Unknown verb: " + a[0] + " (type help)");
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = host.server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name);
        }
        return player;
    }

    /** Creates the entity at the position and spawns it as the game does for the reason (a MobSpawnType). */
    private void spawn(String[] a) {
        Entity entity = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(a[1])).map(type -> type.create(host.level()))
                .orElseThrow(() -> new IllegalArgumentException("No entity type " + a[1]));
        entity.moveTo(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), entity.getYRot(), entity.getXRot());
        MobSpawnType reason = MobSpawnType.valueOf(a[5].toUpperCase(Locale.ROOT));
        out.println(Spawning.spawn(host.level(), entity, reason)
                ? "Spawned " + entity.getName().getString() + " (" + entity.getId() + ") as " + reason
                : "The " + reason + " spawn of " + a[1] + " was cancelled");
    }

    /**
     * A selector (@e[type=...], @p...), a player name or an entity id; of several, the nearest to the player. The verbs
     * stand in for the player's mouse, so selectors work here for a player who is no operator.
     */
    private Entity target(String text) throws CommandSyntaxException {
        if (text.matches("\\d+")) {
            Entity entity = host.level().getEntity(Integer.parseInt(text));
            if (entity == null) {
                throw new IllegalArgumentException("No entity " + text);
            }
            return entity;
        }
        EntitySelector selector = EntitySelector.parse(new StringReader(text), true);
        List<? extends Entity> found = selector.findEntities(current.createCommandSourceStack().withPermission(2));
        return found.stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(current))).orElseThrow(
                () -> new IllegalArgumentException("No entity was found"));
    }

    /** The player turns to the entity (the client's player on both sides, the crosshair on the client's copy of it). */
    private void look(Entity target) {
        current.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        out.println("Looking at " + target.getName().getString() + " (" + target.getId() + ")");
        if (current != host.clientOwner) {
            return;
        }
        host.clientPlayer.setYRot(host.clientOwner.getYRot());
        host.clientPlayer.setXRot(host.clientOwner.getXRot());
        host.clientPlayer.setYHeadRot(host.clientOwner.getYHeadRot());
        Minecraft.getInstance().crosshairPickEntity = Minecraft.getInstance().level.getEntity(target.getId());
        if (Minecraft.getInstance().crosshairPickEntity == null) {
            out.println("The client does not see " + target.getName().getString());
        }
    }

    private static ManasKeybinding slotKey(String slot) {
        return switch (slot) {
            case "1" -> TensuraKeybinds.ABILITY_SLOT_1;
            case "2" -> TensuraKeybinds.ABILITY_SLOT_2;
            case "3" -> TensuraKeybinds.ABILITY_SLOT_3;
            default -> null;
        };
    }

    private Map<String, long[]> held() {
        return held.computeIfAbsent(current.getUUID(), player -> new HashMap<>());
    }

    /**
     * A slot key goes through the keyboard and Tensura's key binding; a skill id is ManasCore's skill key packet.
     * Another player has no client here: what its client would send reaches the server's handler straight.
     */
    private void press(String key, int mode) {
        held().put(key, new long[] {mode, host.level().getGameTime()});
        ManasKeybinding slot = slotKey(key);
        if (current != host.clientOwner) {
            skillKey(key, mode, -1);
        } else if (slot != null) {
            keyPress(slot, true);
        } else {
            SkillAPI.skillActivationPacket(ResourceLocation.parse(key), 0, mode);
        }
    }

    private void release(String key) {
        long[] pressed = held().remove(key);
        if (pressed == null) {
            out.println(key + " is not pressed");
            return;
        }
        int ticks = (int) (host.level().getGameTime() - pressed[1]);
        ManasKeybinding slot = slotKey(key);
        if (current != host.clientOwner) {
            skillKey(key, (int) pressed[0], ticks);
        } else if (slot != null) {
            slot.release(ticks * 50L);
        } else {
            SkillAPI.skillReleasePacket(ResourceLocation.parse(key), 0, (int) pressed[0], ticks);
        }
    }

    /** What another player's client sends for a skill key: pressed (heldTicks -1) or released after heldTicks. */
    private void skillKey(String key, int mode, int heldTicks) {
        ResourceLocation id;
        int keyNumber = 0;
        if (slotKey(key) != null) {
            keyNumber = Integer.parseInt(key) - 1;
            AbilitySlot abilitySlot = TensuraStorages.getAbilityFrom(current).getAbilitySlot(keyNumber);
            if (abilitySlot.getSkill() == null) {
                return;
            }
            id = abilitySlot.getSkill().getRegistryName();
            mode = abilitySlot.getMode();
        } else {
            id = ResourceLocation.parse(key);
        }
        if (heldTicks < 0) {
            SkillStorage.of(current).handleSkillPress(id, keyNumber, mode);
        } else {
            SkillStorage.of(current).handleSkillRelease(id, keyNumber, mode, heldTicks);
        }
    }

    /**
     * With a skill key held, the wheel goes to that skill; otherwise to the game (with shift held if asked). Another
     * player's wheel, with no skill key held, moves its hotbar slot.
     */
    private void scroll(double delta, boolean shift) {
        if (current != host.clientOwner) {
            boolean toSkill = false;
            for (Map.Entry<String, long[]> entry : held().entrySet()) {
                if (slotKey(entry.getKey()) == null) {
                    SkillStorage.of(current).handleSkillScroll(ResourceLocation.parse(entry.getKey()), delta, (int) entry.getValue()[0]);
                    toSkill = true;
                }
            }
            if (!toSkill && delta != 0) {
                int slot = Math.floorMod(current.getInventory().selected - (int) Math.signum(delta), 9);
                current.connection.handleSetCarriedItem(new ServerboundSetCarriedItemPacket(slot));
            }
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        KeyMapping shiftKey = mc.options.keyShift;
        if (shift) {
            keyPress(shiftKey, true);
        }
        boolean toSkill = false;
        for (Map.Entry<String, long[]> entry : held().entrySet()) {
            if (slotKey(entry.getKey()) == null) {
                SkillAPI.skillScrollPacket(ResourceLocation.parse(entry.getKey()), delta, (int) entry.getValue()[0]);
                toSkill = true;
            }
        }
        if (!toSkill) {
            mc.mouseHandler.onScroll(mc.getWindow().getWindow(), 0, delta);
        }
        if (shift) {
            keyPress(shiftKey, false);
        }
    }

    private static void keyPress(KeyMapping mapping, boolean down) {
        Minecraft mc = Minecraft.getInstance();
        mc.keyboardHandler.keyPress(mc.getWindow().getWindow(), mapping.getKey().getValue(), 0, down ? 1 : 0, 0);
    }

    private void click(String text) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen == null) {
            out.println("No screen is open");
            return;
        }
        for (var child : mc.screen.children()) {
            if (child instanceof AbstractWidget widget && widget.getMessage().getString().equals(text)) {
                mc.screen.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0);
                return;
            }
        }
        out.println("No widget \"" + text + "\" on " + mc.screen.getClass().getSimpleName());
    }

    /**
     * The open screen, or the HUD when none is open, drawn once with the mouse where it last was: its class, widgets
     * and what it drew, with screen positions; with no screen, also the boss bars and the entities the client sees.
     */
    private void printScreen(Minecraft mc) {
        GuiGraphics.standinFrameText().clear();
        GuiGraphics.standinFrame().clear();
        GuiGraphics graphics = new GuiGraphics(mc);
        if (mc.crosshairPickEntity != null && mc.crosshairPickEntity.isRemoved()) {
            mc.crosshairPickEntity = null;
        }
        if (mc.screen == null) {
            out.println("No screen is open; the HUD:");
            OverlayHandler.render(graphics, mc.getTimer());
        } else {
            out.println("Screen " + mc.screen.getClass().getName() + ": " + mc.screen.getTitle().getString());
            for (var child : mc.screen.children()) {
                if (child instanceof AbstractWidget widget) {
                    out.println("  widget " + widget.getClass().getSimpleName() + " \"" + widget.getMessage().getString()
                            + "\" at " + widget.getX() + "," + widget.getY() + " to " + (widget.getX() + widget.getWidth()) + ","
                            + (widget.getY() + widget.getHeight()) + (widget.active ? "" : " (inactive)"));
                }
            }
            mc.screen.renderWithTooltip(graphics, (int) mc.mouseHandler.xpos(), (int) mc.mouseHandler.ypos(), 0.0F);
        }
        GuiGraphics.standinFrame().forEach(drawn -> out.println("  " + drawn));
        if (mc.screen == null && mc.level != null) {
            for (BossEvent bar : mc.gui.getBossOverlay().standinEvents()) {
                out.println("  boss bar \"" + bar.getName().getString() + "\" " + Math.round(bar.getProgress() * 100) + "% "
                        + bar.getColor().getName() + " " + bar.getOverlay().getName());
            }
            printEntities(mc);
        }
    }

    /** Each entity of the client's level (those its player sees, itself included) through its renderer. */
    private void printEntities(Minecraft mc) {
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        Entity camera = mc.getCameraEntity();
        List<Entity> entities = new ArrayList<>();
        mc.level.getAllEntities().forEach(entities::add);
        entities.sort(Comparator.comparingInt(Entity::getId));
        for (Entity entity : entities) {
            EntityRenderer.standinDrawn().clear();
            dispatcher.render(entity, entity.getX() - camera.getX(), entity.getY() - camera.getY(), entity.getZ() - camera.getZ(),
                    entity.getYRot(), 1.0F, new PoseStack(), new MultiBufferSource() { }, 0xF000F0);
            List<String> drawn = new ArrayList<>();
            for (EntityRenderer.Drawn d : EntityRenderer.standinDrawn()) {
                drawn.add((d.entity() == entity ? "" : "as " + EntityType.getKey(d.entity().getType()) + " by " + name(d.renderer()) + ", ")
                        + "texture " + d.texture() + ", model " + (d.renderer() instanceof LivingEntityRenderer<?, ?> living
                        ? living.getModel().getClass().getSimpleName() + (living.getModel() instanceof PlayerModel<?> p && p.isSlim() ? " (slim)" : "")
                        : "none"));
            }
            out.println("  entity " + EntityType.getKey(entity.getType()) + " " + entity.getId() + " \"" + entity.getName().getString()
                    + "\" size " + entity.getBbWidth() + "x" + entity.getBbHeight() + " renderer " + name(dispatcher.getRenderer(entity)) + ": " + (drawn.isEmpty() ? "nothing drawn" : String.join("; ", drawn)));
        }
    }

    private static String name(EntityRenderer<?> renderer) {
        String name = renderer.getClass().getSimpleName();
        return name.isEmpty() ? "none registered" : name;
    }
}
