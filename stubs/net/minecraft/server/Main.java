// Stand-in for the dedicated server and its mod loaders, written for this project: loads one
// edition of the mod through its loader's files, then reads console lines from standard input.
//   Main fabric|forge [game directory, default: run]
package net.minecraft.server;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.server.ServerLifecycleHooks;

public class Main {
    public final MinecraftServer server = new MinecraftServer();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<Method> forgeListeners = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        if (args.length == 0 || !List.of("fabric", "forge").contains(args[0])) {
            System.err.println("Usage: Main fabric|forge [game directory, default: run]");
            System.exit(2);
        }
        Main host = new Main(args[0], Path.of(args.length > 1 ? args[1] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            host.handle(line);
        }
    }

    public Main(String edition, Path gameDirectory) throws Exception {
        ServerLifecycleHooks.currentServer = server;
        if (edition.equals("fabric")) {
            startFabric();
        } else {
            startForge(gameDirectory);
        }
    }

    private void startFabric() throws Exception {
        JsonObject mod;
        try (Reader reader = reader(resource("fabric.mod.json"))) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        loadLanguage(mod.get("id").getAsString());
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }
        // Fabric's registry access argument is passed as null here, where a real server passes a
        // command build context.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, Commands.CommandSelection.DEDICATED);
    }

    private void startForge(Path gameDirectory) throws Exception {
        URL modsToml = resource("META-INF/mods.toml");
        String modId;
        try (Reader reader = reader(modsToml)) {
            List<Config> mods = new TomlParser().parse(reader).get("mods");
            modId = mods.get(0).get("modId");
        }
        loadLanguage(modId);
        // Classes are looked for beside META-INF, in the folder the mod was compiled to.
        Path classes = Path.of(modsToml.toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = classes.relativize(file).toString().replace(File.separatorChar, '.');
                Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, getClass().getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    type.getDeclaredConstructor().newInstance();
                }
                if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                    for (Method method : type.getMethods()) {
                        if (method.isAnnotationPresent(SubscribeEvent.class)) {
                            forgeListeners.add(method);
                        }
                    }
                }
            }
        }
        // Only the server config is loaded; a Forge server also loads common configs from the
        // config folder.
        ModLoadingContext.get().configs.get(ModConfig.Type.SERVER)
                .load(gameDirectory.resolve("world/serverconfig/" + modId + "-server.toml"));
        postForge(new RegisterCommandsEvent(dispatcher));
    }

    /** Runs one console line and returns what it printed. */
    public List<String> handle(String line) throws Exception {
        int start = server.log.size();
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        String[] args = rest.split("\\s+");
        try {
            switch (words[0]) {
                case "" -> {
                }
                // No join event is fired here, neither Fabric's JOIN nor Forge's
                // PlayerLoggedInEvent, though a real server fires them for each join.
                case "join" -> server.getPlayerList().add(new ServerPlayer(rest, server.level("overworld")));
                case "leave" -> {
                    ServerPlayer player = player(rest);
                    // Forge's PlayerLoggedOutEvent is not posted when a player leaves.
                    ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ServerGamePacketListenerImpl(player), server);
                    server.getPlayerList().remove(player);
                }
                case "console" -> command(new CommandSourceStack(server, null), rest);
                case "move" -> {
                    ServerPlayer player = player(args[0]);
                    player.m_8999_(server.level(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]),
                            Double.parseDouble(args[4]), player.getYRot(), player.getXRot());
                }
                // The damage is only posted as a Forge event, and the player takes none of it.
                case "hurt" -> postForge(new LivingDamageEvent(player(args[0]), Float.parseFloat(args[1])));
                case "wait" -> {
                    for (long i = Math.round(Double.parseDouble(rest) * 20); i > 0; i--) {
                        tick();
                        Thread.sleep(50);
                    }
                }
                case "tick" -> {
                    for (int i = Integer.parseInt(rest); i > 0; i--) {
                        tick();
                    }
                }
                case "where" -> {
                    ServerPlayer p = player(rest);
                    server.print(rest + " is in " + p.level().name + " at " + MinecraftServer.number(p.getX()) + " "
                            + MinecraftServer.number(p.getY()) + " " + MinecraftServer.number(p.getZ()) + " facing "
                            + MinecraftServer.number(p.getYRot()) + " " + MinecraftServer.number(p.getXRot()));
                }
                default -> {
                    ServerPlayer player = player(words[0]);
                    if (rest.startsWith("/")) {
                        command(new CommandSourceStack(server, player), rest);
                    } else {
                        chat(player, rest);
                    }
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            server.print("Cannot do that: " + line);
        }
        return new ArrayList<>(server.log.subList(start, server.log.size()));
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name);
        }
        return player;
    }

    private void command(CommandSourceStack source, String command) throws Exception {
        try {
            dispatcher.execute(command.replaceFirst("^/", ""), source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.literal(e.getMessage()));
        }
    }

    private void chat(ServerPlayer player, String text) {
        // No Forge ServerChatEvent is posted here, and accepted text reaches each player as a
        // system message rather than as player chat, unlike in Minecraft.
        if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(new PlayerChatMessage(text), player,
                new ChatType.Bound(player.getName()))) {
            for (ServerPlayer each : server.getPlayerList().getPlayers()) {
                each.sendSystemMessage(Component.literal("<" + player.getName().getString() + "> " + text));
            }
        }
    }

    /**
     * Fabric's START_SERVER_TICK event is not fired, unlike on a Fabric server, and no levels or
     * players are ticked.
     */
    private void tick() throws Exception {
        postForge(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        server.tickCount++;
        postForge(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    /**
     * Calls each static subscriber method found at load whose parameter fits the event, in
     * discovery order, whatever bus or priority it declares; Forge's event bus honours both.
     */
    private void postForge(Object event) throws Exception {
        for (Method listener : forgeListeners) {
            if (listener.getParameterTypes()[0].isInstance(event)) {
                listener.invoke(null, event);
            }
        }
    }

    private void loadLanguage(String modId) throws Exception {
        URL lang = resource("assets/" + modId + "/lang/en_us.json");
        if (lang != null) {
            try (Reader reader = reader(lang)) {
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                    MutableComponent.LANGUAGE.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
    }

    private URL resource(String name) {
        return getClass().getClassLoader().getResource(name);
    }

    private static Reader reader(URL url) throws Exception {
        return new InputStreamReader(url.openStream(), StandardCharsets.UTF_8);
    }
}
