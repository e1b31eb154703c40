package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.RIRecorder.utils.RecorderConfig;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shipped remote-config defaults (android/assets/remote_config_defaults.json) as
 * Game.applyRemoteConfig reads them: every key parses, so no setting falls back to a printed
 * exception and no parse throws out of the apply.
 */
class RemoteConfigDefaultsTest {

    static HeadlessApplication app;

    @BeforeAll
    static void startGdx() {
        app = new HeadlessApplication(new ApplicationAdapter() {});
        Storage.init();
    }

    @AfterAll
    static void stopGdx() {
        app.exit();
    }

    @Test
    void everyShippedKeyParses() {
        Game.remoteConfigValues = RemoteConfigManager.getAllValues();
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            // The recorder's key, which the first apply of a session hands to RecorderConfig.
            assertTrue(RecorderConfig.applyConfig(new JSONObject(Game.getRemoteConfigString("ri_recorder_config"))));
            // The rest, past the recorder's first-apply set-up; a parse outside a try throws here.
            Game.isRemoteConfigLoaded = true;
            new Game().applyRemoteConfig();
        } finally {
            System.setErr(err);
        }
        assertEquals("", printed.toString(), "exceptions printed while parsing the shipped keys");
    }
}
