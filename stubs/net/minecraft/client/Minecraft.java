// Stand-in for the host (Minecraft): the client - screens, ticks, resources, sound and the world it plays in.
package net.minecraft.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.RegistryAccess;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    /**
     * Fixed GUI size; Minecraft takes it from the window's GUI-scaled size.
     */
    private final int width = 427;
    private final int height = 240;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final PackRepository resourcePackRepository = new PackRepository();
    private ResourceManager resourceManager;
    private IntegratedServer singleplayerServer;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    /** Null until the first resource load. */
    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public boolean isPaused() {
        // Minecraft also keeps a world that is opened to LAN running; there is no such check here.
        return singleplayerServer != null && screen != null && screen.isPauseScreen();
    }

    /** Runs the task on the client thread at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Rebuilds the resources from the selected packs, reloads sounds and language, then runs the reload listeners. */
    public CompletableFuture<Void> reloadResourcePacks() {
        resourcePackRepository.reload();
        resourceManager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, resourcePackRepository.openAllSelected());
        soundManager.reload(resourceManager);
        Language.inject(new Language(loadLanguage(resourceManager)));
        // Only ResourceManagerReloadListener entries run, one after another on this thread, and
        // other listeners are skipped; Minecraft reloads every listener in the background.
        for (PreparableReloadListener listener : reloadListeners) {
            if (listener instanceof ResourceManagerReloadListener simple) {
                simple.onResourceManagerReload(resourceManager);
            }
        }
        // The future is already complete on return, unlike Minecraft, whose future finishes when
        // the background reload does.
        return CompletableFuture.completedFuture(null);
    }

    private static Map<String, String> loadLanguage(ResourceManager manager) {
        Map<String, String> strings = new HashMap<>();
        for (String namespace : manager.getNamespaces()) {
            // Only en_us is read; Minecraft also loads the selected language over it.
            for (Resource resource : manager.getResourceStack(ResourceLocation.fromNamespaceAndPath(namespace, "lang/en_us.json"))) {
                try (InputStreamReader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        strings.put(entry.getKey(), entry.getValue().getAsString());
                    }
                } catch (Exception e) {
                    System.err.println("Skipped language file of " + resource.sourcePackId() + ": " + e);
                }
            }
        }
        return strings;
    }

    /** Closes the current screen and opens the next (the title screen when null and no world is loaded). */
    public void setScreen(Screen next) {
        if (screen != null) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(screen));
        }
        if (next == null && level == null) {
            next = new TitleScreen();
        }
        screen = next;
        if (next != null) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(next));
            next.init(this, width, height);
        }
    }

    /** The user presses a key: with no screen open, every registered mapping bound to it gets a click. */
    public void pressKey(int keyCode) {
        if (screen != null) {
            return;
        }
        for (KeyMapping mapping : options.keyMappings) {
            if (mapping.getKey() == keyCode) {
                mapping.click();
            }
        }
    }

    /** Starts a single-player world of one biome and joins it: the server player's packets reach this client. */
    public void joinWorld(ResourceLocation biome) {
        RegistryAccess registries = new RegistryAccess();
        singleplayerServer = new IntegratedServer(new ServerLevel(Level.OVERWORLD, registries, biome));
        ServerPlayer serverPlayer = new ServerPlayer(singleplayerServer.overworld());
        serverPlayer.setPos(0, 64, 0);
        serverPlayer.connection = this::execute;
        singleplayerServer.addPlayer(serverPlayer);
        level = new ClientLevel(Level.OVERWORLD, registries, biome);
        player = new LocalPlayer(level);
        // In single-player both copies of the player carry the user's UUID.
        player.setUUID(serverPlayer.getUUID());
        player.setPos(0, 64, 0);
        level.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        setScreen(null);
    }

    /** Leaves the world and goes back to the title screen. */
    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        singleplayerServer = null;
        level = null;
        player = null;
        setScreen(null);
    }

    public void tick() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        if (!isPaused()) {
            if (singleplayerServer != null) {
                // The integrated server ticks here on the client thread, unlike Minecraft, where
                // it runs on a thread of its own.
                singleplayerServer.tickServer();
            }
            if (level != null) {
                level.tickTime();
            }
        }
        musicManager.tick();
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** One frame: the HUD (in a world) and the current screen; returns what was drawn. */
    public List<String> render() {
        GuiGraphics graphics = new GuiGraphics();
        if (level != null) {
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        }
        if (screen != null) {
            screen.render(graphics, 0, 0, 0f);
        }
        return graphics.drawnStrings();
    }
}
