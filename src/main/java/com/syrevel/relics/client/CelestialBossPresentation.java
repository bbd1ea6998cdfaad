/*
 * Themes the boss bars the server marks as celestial and plays a looping theme while one is on
 * screen. Bar packets fill the themed and golden id sets that the query methods read. Each client
 * tick starts, fades and retires one ThemeSound according to hasVisibleBoss, and a disconnect or
 * leaving the level resets everything. render draws the bar sprite and re-darkens the empty part
 * of its tube past the progress boundary. For golden bars it also paints a gold gradient and
 * sparkles through drawSprite, using the themeTint that render sets first.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.network.CelestialBossBarPayload;
import com.syrevel.relics.network.CelestialSkyPayload;
import com.syrevel.relics.sound.DivinitySounds;
import com.syrevel.relics.worldgen.CelestialSkyCycle;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;

/** Client-side theming and music for celestial boss bars. */
public final class CelestialBossPresentation {
	private static final Set<UUID> THEMED_BARS = new HashSet<>();
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
			"syrevel-relics",
			"textures/gui/celestial_boss_bar.png"
	);
	/**
	 * A subset of the themed ids: an id is only added while its bar is tracked.
	 */
	private static final Set<UUID> GOLDEN = new HashSet<>();
	/** Access to the boss overlay's bars by id. */
	public interface BarAccess {
		/**
		 * hasVisibleBoss casts the boss overlay to this interface, so the overlay must implement
		 * it or the cast throws.
		 */
		Map<UUID, LerpingBossEvent> divinity$getBars();
	}

	/**
	 * render sets this before any drawSprite call; drawSprite uses it in place of white and adds
	 * the gold layer whenever it is not white.
	 */
	private static int themeTint = -1;
	private static ThemeSound music;
	/**
	 * Ticks to wait before a silent theme is dropped or a new one is started.
	 */
	private static int retryDelay;

	private CelestialBossPresentation() {}

	public static void initialize() {
		ClientPlayNetworking.registerGlobalReceiver(CelestialSkyPayload.ID, (payload, context) -> {
			if (context.client().level != null) CelestialSkyCycle.receive(context.client().level, payload.elapsed());
		});
		// An untracked packet removes the id from both sets; a tracked but non-golden packet
		// clears only the golden flag.
		ClientPlayNetworking.registerGlobalReceiver(CelestialBossBarPayload.ID, (payload, context) -> {
			if (payload.tracked()) THEMED_BARS.add(payload.uuid());
			else THEMED_BARS.remove(payload.uuid());
			if (payload.tracked() && payload.golden()) GOLDEN.add(payload.uuid());
			else GOLDEN.remove(payload.uuid());
		});
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset(client));
		ClientTickEvents.END_CLIENT_TICK.register(CelestialBossPresentation::tick);
	}

	public static boolean isThemed(BossEvent bar) {
		return THEMED_BARS.contains(bar.getId());
	}

	public static boolean isGolden(BossEvent bar) {
		return GOLDEN.contains(bar.getId());
	}

	/** True while any themed boss bar is shown. */
	public static boolean hasVisibleBoss() {
		Minecraft client = Minecraft.getInstance();
		return client.level != null
				&& ((BarAccess) client.gui.getBossOverlay()).divinity$getBars().values().stream().anyMatch(CelestialBossPresentation::isThemed);
	}

	/** Vanilla music stays off while a themed bar is shown or the theme is still playing or fading out. */
	public static boolean suppressVanillaMusic() {
		return hasVisibleBoss() || music != null;
	}

	public static boolean isThemePlaying() {
		return music != null && Minecraft.getInstance().getSoundManager().isActive(music);
	}

	private static void reset(Minecraft client) {
		THEMED_BARS.clear();
		GOLDEN.clear();
		if (music != null) client.getSoundManager().stop(music);
		music = null;
		retryDelay = 0;
	}

	private static void tick(Minecraft client) {
		// While no level exists, every tick resets the state and stops the theme.
		if (client.level == null) {
			reset(client);
			return;
		}
		boolean active = hasVisibleBoss();
		if (retryDelay > 0) retryDelay--;
		if (music != null) {
			// Fading is decided again every tick, so a boss that reappears during the fade brings
			// the volume back up.
			music.fadingOut = !active;
			// A sound the manager reports inactive is only dropped once the delay has run out,
			// since a sound that was just played may not be active yet.
			if (music.isStopped() || (!client.getSoundManager().isActive(music) && retryDelay == 0)) {
				client.getSoundManager().stop(music);
				music = null;
			}
		}
		if (active && music == null && retryDelay == 0) {
			// Vanilla music is stopped before the theme starts; suppressVanillaMusic then reports
			// true for as long as music is set.
			client.getMusicManager().stopPlaying();
			music = new ThemeSound();
			client.getSoundManager().play(music);
			// give the sound time to start before it is checked again
			retryDelay = 40;
		}
	}

	/** Draws the complete HUD-space bar and returns its on-screen height. */
	public static int render(GuiGraphicsExtractor context, BossEvent bar, int y) {
		themeTint = isGolden(bar) ? 0xffffd34d : 0xffffffff;
		// Width is capped at 252 with a 12-pixel margin on each side; height follows the 512×45
		// texture with a minimum of 16, so a 252-wide bar is round(22.15) = 22 tall.
		int width = Math.min(252, context.guiWidth() - 24);
		int height = Math.max(16, Math.round(width * 45f / 512f));
		int x = (context.guiWidth() - width) / 2;
		drawSprite(context, x, y, width, height, 0xffffffff);

		float percent = Math.clamp(bar.getProgress(), 0f, 1f);
		// The fill runs from texture column 28 to 484; at 50% progress the boundary is column 256,
		// which is x + 126 on a 252-wide bar.
		int boundary = x + Math.round(width * (28f + 456f * percent) / 512f);
		// Segment masks keep the curved empty tube continuous below the fill line.
		shadeEmpty(context, x, y, width, height, boundary, 35, 478, 14, 18);
		shadeEmpty(context, x, y, width, height, boundary, 28, 484, 18, 28);
		shadeEmpty(context, x, y, width, height, boundary, 35, 478, 28, 32);
		return height;
	}

	private static void shadeEmpty(
			GuiGraphicsExtractor context, int x, int y, int width, int height,
			int boundary, int u0, int u1, int v0, int v1
	) {
		// Starts at the boundary or at the segment's left edge, whichever is further right, and
		// draws nothing once the fill has passed the segment.
		int left = Math.max(boundary, x + Math.round(width * u0 / 512f));
		int right = x + Math.round(width * u1 / 512f);
		if (left >= right) return;
		context.enableScissor(left, y + Math.round(height * v0 / 45f), right, y + Math.round(height * v1 / 45f));
		// The whole sprite is redrawn in slate through the scissor, so only the empty part
		// darkens, and the gold layer stays clipped as well.
		drawSprite(context, x, y, width, height, 0xff586579);
		context.disableScissor();
	}

	private static void drawSprite(GuiGraphicsExtractor context, int x, int y, int width, int height, int color) {
		context.blit(
				RenderPipelines.GUI_TEXTURED, TEXTURE,
				x, y, 0, 0, width, height, 512, 45, 512, 45,
				color == 0xffffffff ? themeTint : color
		);
		// Golden bars get a gold band over texture rows 14 to 32. It spans columns 28..484 in
		// middle rows 18 to 28 and the narrower 35..478 above and below, matching the shadeEmpty
		// segments.
		if (themeTint != 0xffffffff) {
			int left = x + Math.round(width * 28f / 512f);
			int right = x + Math.round(width * 484f / 512f);
			int top = y + Math.round(height * 14f / 45f);
			int bottom = y + Math.round(height * 32f / 45f);
			// The shadeEmpty pass passes a non-white colour, so the empty tube gets the darker
			// gold pair.
			boolean dark = color != 0xffffffff;
			for (int row = top; row < bottom; row++) {
				boolean middle = row >= y + Math.round(height * 18f / 45f)
						&& row < y + Math.round(height * 28f / 45f);
				int bandLeft = middle ? left : x + Math.round(width * 35f / 512f);
				int bandRight = middle ? right : x + Math.round(width * 478f / 512f);
				// t runs from 0 on the first row to 1 on the last; a 9-row band steps by 1/8.
				float t = (row - top) / (float) Math.max(1, bottom - top - 1);
				int start = dark ? 0x6c552a : 0xffe89b;
				int end = dark ? 0x8a703c : 0xefc050;
				int red = Math.round(((start >> 16) & 0xff) * (1f - t) + ((end >> 16) & 0xff) * t);
				int green = Math.round(((start >> 8) & 0xff) * (1f - t) + ((end >> 8) & 0xff) * t);
				int blue = Math.round((start & 0xff) * (1f - t) + (end & 0xff) * t);
				context.fill(bandLeft, row, bandRight, row + 1, 0xff000000 | (red << 16) | (green << 8) | blue);
			}
			// 28 sparkle discs, placed with fixed strides of 37 and 7 pixels wrapped inside the
			// band, have radii 2 to 4 and are clipped row by row to the band shape.
			for (int i = 0; i < 28; i++) {
				int cx = left + (i * 37) % Math.max(1, right - left);
				int cy = top + (i * 7) % Math.max(1, bottom - top);
				int r = 2 + i % 3;
				for (int dy = -r; dy <= r; dy++) {
					int span = (int) Math.sqrt(r * r - dy * dy);
					int yy = cy + dy;
					if (yy < top || yy >= bottom) continue;
					boolean middle = yy >= y + Math.round(height * 18f / 45f)
							&& yy < y + Math.round(height * 28f / 45f);
					int lo = middle ? left : x + Math.round(width * 35f / 512f);
					int hi = middle ? right : x + Math.round(width * 478f / 512f);
					int a = Math.max(lo, cx - span);
					int b = Math.min(hi, cx + span + 1);
					if (a < b) context.fill(a, yy, b, yy + 1, dark ? 0xff9b8251 : 0xfffff3c7);
				}
			}
		}
	}

	private static final class ThemeSound extends AbstractTickableSoundInstance {
		private boolean fadingOut;

		ThemeSound() {
			super(DivinitySounds.CELESTIAL_THEME, SoundSource.MUSIC, RandomSource.create());
			// Relative placement with no attenuation keeps the theme at a constant level wherever
			// the player stands.
			this.relative = true;
			this.attenuation = Attenuation.NONE;
			this.looping = true;
			this.delay = 0;
			// The theme starts almost silent, and canStartSilent lets it play anyway.
			this.volume = 0.01f;
		}

		@Override
		public boolean canStartSilent() {
			return true;
		}

		@Override
		public void tick() {
			// Volume moves by 0.015 per tick within 0..0.6, so a full fade in or out takes about
			// 40 ticks; at zero during a fade-out the sound stops itself, and tick sees this
			// through isStopped.
			volume = Math.clamp(volume + (fadingOut ? -0.015f : 0.015f), 0f, 0.6f);
			if (fadingOut && volume <= 0f) stop();
		}
	}
}
