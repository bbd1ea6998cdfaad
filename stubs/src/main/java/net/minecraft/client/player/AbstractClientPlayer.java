// Stand-in for Minecraft's AbstractClientPlayer: not the game, only what syrevel-relics calls.
// A player as a client sees it: its game mode (from the server's player info), its skin (the
// default wide skin) and the skin layers it shows (all, by default).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(
            new ClientAsset.ResourceTexture(Identifier.withDefaultNamespace("entity/player/wide/steve")), null, null, PlayerModelType.WIDE, true);
    private GameType gameMode = GameType.SURVIVAL;
    private PlayerSkin skin = DEFAULT_SKIN;
    private int shownModelParts = 0x7F;

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override public ClientLevel level() { return (ClientLevel) super.level(); }

    public GameType gameMode() { return gameMode; }
    public void setGameMode(GameType gameMode) { this.gameMode = gameMode; }

    public PlayerSkin getSkin() { return skin; }
    public void setSkin(PlayerSkin skin) { this.skin = skin; }

    public boolean isModelPartShown(PlayerModelPart part) { return (shownModelParts & part.getMask()) == part.getMask(); }
    public void setModelPartShown(PlayerModelPart part, boolean shown) {
        shownModelParts = shown ? shownModelParts | part.getMask() : shownModelParts & ~part.getMask();
    }

    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }
}
