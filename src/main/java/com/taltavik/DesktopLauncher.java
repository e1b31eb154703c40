package com.taltavik;

import com.badlogic.gdx.Graphics.DisplayMode;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.taltavik.gamemanager.ExtensionGameClientInterface;
import com.taltavik.platform.GameGDX;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the game in a desktop window at the 720x1280 design size, scaled down to fit the monitor.
 * The game reads its files relative to the working directory, which must be android/assets.
 */
public class DesktopLauncher {

    public static void main(String[] args) throws Exception {
        File assets = new File("android/assets");
        // Started from the project root (e.g. by mvn exec:java): run again with android/assets as
        // the working directory, since a running JVM cannot change its own.
        if (!new File("").getAbsoluteFile().getName().equals("assets") && assets.isDirectory()) {
            List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-cp", classPath(), DesktopLauncher.class.getName()));
            // The server.url and ads.fill settings given to this JVM (e.g. mvn exec:java -Dserver.url=...) go on.
            if (System.getProperty("server.url") != null) command.add(1, "-Dserver.url=" + System.getProperty("server.url"));
            if (System.getProperty("ads.fill") != null) command.add(1, "-Dads.fill=" + System.getProperty("ads.fill"));
            command.addAll(Arrays.asList(args));
            System.exit(new ProcessBuilder(command).directory(assets).inheritIO().start().waitFor());
        }

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Cafe Story");
        // Leaves 100 pixels of the monitor's height for the title bar and task bar.
        DisplayMode mode = Lwjgl3ApplicationConfiguration.getDisplayMode();
        float scale = Math.min(1f, Math.min(mode.width / 720f, (mode.height - 100) / 1280f));
        config.setWindowedMode(Math.round(720 * scale), Math.round(1280 * scale));
        new Lwjgl3Application(new GameGDX(new ExtensionGameClientInterface()), config);
        // The game's executor threads would keep the JVM running after the window has closed.
        System.exit(0);
    }

    /**
     * The class path this class came from, as absolute paths: the URLs of the class loader that
     * mvn exec:java sets up, or java.class.path when started by java itself.
     */
    public static String classPath() throws Exception {
        List<String> entries = new ArrayList<>();
        ClassLoader loader = DesktopLauncher.class.getClassLoader();
        if (loader instanceof URLClassLoader) {
            for (URL url : ((URLClassLoader) loader).getURLs()) {
                entries.add(new File(url.toURI()).getAbsolutePath());
            }
        } else {
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                entries.add(new File(entry).getAbsolutePath());
            }
        }
        return String.join(File.pathSeparator, entries);
    }
}
