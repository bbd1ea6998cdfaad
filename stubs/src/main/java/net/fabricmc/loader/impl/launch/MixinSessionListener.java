// Stand-in for Fabric Loader's JUnit support: tests are found and run inside the mixin class loader,
// so the game, the mod and the tests load with the mixins applied, as in the game.
package net.fabricmc.loader.impl.launch;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public final class MixinSessionListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(MixinClassLoader.get());
    }
}
