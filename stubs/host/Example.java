// The example host: does the game's part and no more. It reads fabric.mod.json, calls the
// entrypoints it names as Fabric would, starts a singleplayer hardcore world for a local player who
// has the mod (a dedicated server with the argument "dedicated"; the title screen and no world with
// "title"), fires the lifecycle, command and connection events, and then takes typed lines (see
// README) until the input ends, printing every chat message each player receives.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

public final class Example {
	public static final String LOCAL_PLAYER = "Steve";
	private static final Map<String, Object> ENTRYPOINTS = new LinkedHashMap<>();

	private final PrintStream out;
	private final MinecraftServer server;
	private final Path gameDir;
	/** What the world keeps of a player who left (mode and items), as the game's player data does. */
	private final Map<UUID, ServerPlayer> playerData = new LinkedHashMap<>();
	/** Who types the next line: a player's name, or null for the dedicated server's console. */
	private String current;

	private Example(Path gameDir, PrintStream out, String mode) {
		this.gameDir = gameDir;
		this.out = out;
		FabricLoader.getInstance().setGameDir(gameDir);
		initialize();
		if ("title".equals(mode)) {
			server = null;
			ClientSide.titleScreen();
			out.println("Title screen, no world.");
			return;
		}
		boolean dedicated = "dedicated".equals(mode);
		server = new MinecraftServer(gameDir.resolve("saves").resolve("world"), true,
			dedicated ? null : profile(LOCAL_PLAYER));
		server.setChatListener((player, message) -> out.println("[" + player.getGameProfile().name() + "] " + message.getString()));
		server.setConsoleListener((console, message) -> out.println("[console] " + message.getString()));
		CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(), new CommandBuildContext() {},
			dedicated ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED);
		ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
		out.println(dedicated ? "Dedicated hardcore server started." : "Singleplayer hardcore world started.");
		if (!dedicated) {
			ClientSide.sendCommandsTo(command -> runCommand(LOCAL_PLAYER, command));
			ClientSide.showChatWith(message -> out.println("[" + LOCAL_PLAYER + " client] " + message.getString()));
			join(LOCAL_PLAYER, true);
			current = LOCAL_PLAYER;
		}
	}

	/** Starts the host in a game folder, printing to out; mode is null, "dedicated" or "title". */
	public static Example start(Path gameDir, PrintStream out, String mode) {
		return new Example(gameDir, out, mode);
	}

	public static void main(String[] args) throws IOException {
		Example example = start(Path.of("run"), System.out, args.length > 0 ? args[0] : null);
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = input.readLine(); line != null; line = input.readLine()) {
			example.line(line);
		}
		example.stop();
	}

	/** Reads fabric.mod.json and calls its main and client entrypoints, once per process. */
	private static void initialize() {
		if (!ENTRYPOINTS.isEmpty()) {
			return;
		}
		try (Reader reader = new InputStreamReader(Example.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
			JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
			for (Map.Entry<String, JsonElement> kind : entrypoints.entrySet()) {
				for (JsonElement name : kind.getValue().getAsJsonArray()) {
					// A later class of the same kind replaces the earlier one, and only plain
					// class names with a no-argument constructor work; Fabric Loader keeps and
					// calls every listed entrypoint.
					ENTRYPOINTS.put(kind.getKey(), Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
				}
			}
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot load the mod's entrypoints", e);
		}
		((ModInitializer) ENTRYPOINTS.get("main")).onInitialize();
		((ClientModInitializer) ENTRYPOINTS.get("client")).onInitializeClient();
	}

	/** The entrypoint object the host made for a kind named in fabric.mod.json. */
	public static Object entrypoint(String kind) {
		return ENTRYPOINTS.get(kind);
	}

	/** Offline-mode accounts: the id follows from the name. */
	public static GameProfile profile(String name) {
		return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
	}

	public MinecraftServer server() {
		return server;
	}

	public ServerPlayer player(String name) {
		return server.getPlayerList().getPlayerByName(name);
	}

	/** Runs one typed line. */
	public void line(String line) {
		String trimmed = line.strip();
		if (trimmed.isEmpty() || trimmed.startsWith("#")) {
			return;
		}
		String[] words = trimmed.split(" ", 2);
		String rest = words.length > 1 ? words[1] : "";
		try {
			switch (words[0]) {
				case "as" -> current = rest.equals("console") ? null : rest;
				case "join" -> join(rest.split(" ")[0], !rest.endsWith(" vanilla"));
				case "leave" -> leave(rest);
				case "lan" -> out.println(server.publishServer(25565) ? "Opened to LAN on port " + server.getPort() + "." : "Could not open to LAN.");
				case "key" -> ClientSide.key();
				case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
				case "show" -> show();
				case "click" -> ClientSide.click(Double.parseDouble(rest.split(" ")[0]), Double.parseDouble(rest.split(" ")[1]));
				case "type" -> ClientSide.type(rest);
				case "press" -> ClientSide.press(rest);
				case "slot" -> slot(Integer.parseInt(rest.split(" ")[0]), rest.endsWith("shift"));
				case "close" -> close();
				case "modmenu" -> ClientSide.modmenu((ModMenuApi) entrypoint("modmenu"));
				case "complete" -> complete(current, line.stripLeading().substring(words[0].length()).replaceFirst("^ /?", ""));
				default -> {
					if (trimmed.startsWith("/")) {
						runCommand(current, trimmed.substring(1));
					} else {
						out.println("Unknown line: " + trimmed);
					}
				}
			}
		} catch (RuntimeException e) {
			out.println("Error: " + e);
		}
	}

	/** Runs a command as a player, or as the console when name is null. */
	public void runCommand(String name, String command) {
		server.getCommands().performPrefixedCommand(source(name), command);
	}

	/** Prints each completion the server's dispatcher offers for a line typed by a player (or the console). */
	public void complete(String name, String text) {
		CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
		dispatcher.getCompletionSuggestions(dispatcher.parse(text, source(name))).join().getList().forEach(suggestion -> out.println(suggestion.getText()));
	}

	/** A player's command source, or the console's when name is null. */
	private CommandSourceStack source(String name) {
		return name == null ? server.createCommandSourceStack() : player(name).createCommandSourceStack();
	}

	/** A player connects; the local player's client connects with it. */
	public void join(String name, boolean modded) {
		GameProfile profile = profile(name);
		server.services().profileResolver().register(profile);
		server.services().nameToIdCache().add(new NameAndId(profile));
		ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, modded);
		// Saved players live only in this map, so they are gone when the process ends; the game
		// keeps player data in the world folder.
		ServerPlayer saved = playerData.remove(profile.id());
		if (saved != null) {
			player.setGameMode(saved.gameMode.getGameModeForPlayer());
			for (int slot = 0; slot < saved.getInventory().getContainerSize(); slot++) {
				player.getInventory().setItem(slot, saved.getInventory().getItem(slot));
			}
		}
		server.getPlayerList().getPlayers().add(player);
		boolean local = name.equals(LOCAL_PLAYER) && !server.isDedicatedServer();
		if (local) {
			ClientSide.joinWorld(profile);
			ClientPlayNetworking.connect(player);
		}
		out.println(name + " joined" + (modded ? "" : " without the mod") + ".");
		PacketSender toClient = payload -> ServerPlayNetworking.send(player, payload);
		ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerGamePacketListenerImpl(player), toClient, server);
		if (local) {
			Minecraft client = Minecraft.getInstance();
			ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.player.connection, ClientPlayNetworking::send, client);
		}
	}

	public void leave(String name) {
		ServerPlayer player = player(name);
		if (player == null) {
			out.println(name + " is not online.");
			return;
		}
		player.closeContainer();
		if (name.equals(LOCAL_PLAYER) && ClientPlayNetworking.connection() != null) {
			Minecraft client = Minecraft.getInstance();
			ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.player.connection, client);
			ClientPlayNetworking.connect(null);
			ClientSide.leaveWorld();
		}
		ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ServerGamePacketListenerImpl(player), server);
		server.getPlayerList().getPlayers().remove(player);
		player.disconnect();
		playerData.put(player.getUUID(), player);
		out.println(name + " left.");
	}

	/** N game ticks: the server runs its tasks and tick listeners, then the client ticks. */
	public void tick(int count) {
		for (int i = 0; i < count; i++) {
			if (server != null) {
				// No levels or entities tick and no start-of-tick event fires; only queued tasks
				// and the end-tick listeners run.
				server.runTasks();
				ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
			}
			ClientSide.tick();
		}
	}

	/** The chest menu the current player has open, else what the local client's screen draws. */
	private void show() {
		ServerPlayer player = current == null || server == null ? null : player(current);
		if (player != null && player.containerMenu != player.inventoryMenu) {
			out.println("== " + player.menuTitle().getString());
			List<Slot> slots = player.containerMenu.slots;
			for (int index = 0; index < slots.size(); index++) {
				Slot slot = slots.get(index);
				if (slot.hasItem() && slot.container != player.getInventory()) {
					out.println("slot " + index + ": " + describe(slot.getItem()));
				}
			}
		} else if (server != null && !LOCAL_PLAYER.equals(current) || !ClientSide.show(out)) {
			out.println("Nothing open.");
		}
	}

	/** Count, id, name and lore of a stack in a chest. */
	private static String describe(ItemStack stack) {
		StringBuilder text = new StringBuilder(stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem())
			+ " \"" + stack.getHoverName().getString() + "\"");
		ItemLore lore = stack.get(DataComponents.LORE);
		if (lore != null) {
			lore.lines().forEach(line -> text.append(" | ").append(line.getString()));
		}
		return text.toString();
	}

	private void slot(int index, boolean shift) {
		ServerPlayer player = player(current);
		player.containerMenu.clicked(index, 0, shift ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, player);
		player.containerMenu.broadcastChanges();
	}

	private void close() {
		ServerPlayer player = current == null ? null : player(current);
		if (player != null && player.containerMenu != player.inventoryMenu) {
			player.closeContainer();
		} else {
			Minecraft.getInstance().setScreen(null);
		}
	}

	/** The server stops: its data is saved and the mod's stop listeners run. */
	public void stop() {
		if (server == null) {
			return;
		}
		for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
			leave(player.getGameProfile().name());
		}
		ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
		server.overworld().getDataStorage().saveAndJoin();
		ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
		out.println("Server stopped.");
	}
}
