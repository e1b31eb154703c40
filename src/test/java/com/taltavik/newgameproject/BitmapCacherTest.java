/*
 * Fills the static customer pool with one skeleton resource holding a texture atlas, then calls
 * disposeAssets. The atlas must end up null, which shows that pooled customer skeletons are
 * released even though they are not in the skeleton cache.
 */
package com.taltavik.newgameproject;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Shared assets: what disposeAssets releases. */
class BitmapCacherTest {

    /**
     * The headless application is created once for the class, before any atlas is built.
     */
    private static HeadlessApplication app;

    @BeforeAll
    static void startGdx() {
        app = new HeadlessApplication(new ApplicationAdapter() {});
    }

    @AfterAll
    static void stopGdx() {
        app.exit();
    }

    @Test
    void customerSkeletonsFromLoadCustomersAreDisposed() {
        // loadCustomers puts the skeletons it builds in the pool only, not in customerSkeletonCache.
        SkeletonResources customer = new SkeletonResources();
        // An empty atlas is enough. What is checked is only that disposeAssets clears the
        // reference.
        customer.atlas = new TextureAtlas();
        // The static pool is replaced by one that holds only this customer, and the pool is not
        // restored afterwards.
        BitmapCacher.customerPool = new NumberPool<>(new Object[] {customer});

        BitmapCacher.disposeAssets();
        assertNull(customer.atlas);
    }
}
