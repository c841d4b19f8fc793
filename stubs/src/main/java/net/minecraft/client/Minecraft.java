// Stand-in (stubs/) for Minecraft's Minecraft: only the members the mod calls; see README.md.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

/** The client: its level and player, options, sounds, buffers, render target and renderers. */
public class Minecraft {
    /**
     * The stub fixes this at false, whereas Minecraft sets it from the operating system the client
     * runs on.
     */
    public static final boolean ON_OSX = false;
    private static Minecraft instance;

    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    public final Options options = new Options();
    public final Font font = new Font();
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget = new TextureTarget(854, 480, true, ON_OSX);
    private final SkinManager skinManager = new SkinManager();
    private final ResourceManager resourceManager = new ResourceManager(Minecraft.class.getClassLoader());
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    @Nullable
    private ClientPacketListener connection;

    /**
     * This stub builds the client lazily on first call, whereas Minecraft sets the instance when
     * the real client is constructed at startup.
     */
    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** The integrated server never pauses here: there is no pause screen. */
    public boolean isPaused() {
        return false;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(@Nullable ClientPacketListener connection) {
        this.connection = connection;
    }
}
