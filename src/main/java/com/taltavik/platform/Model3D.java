package com.taltavik.platform;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;

/**
 * A 3D model placed for an entity: its instance (drawn in GameGDX's 3D pass) and the controller
 * that plays the model's animations by name.
 */
public class Model3D {
    public static ArrayList models = new ArrayList();

    public Model model;
    public ModelInstance instance;
    public AnimationController controller;

    public Model3D(Model model) {
        this.model = model;
        instance = new ModelInstance(model);
        controller = new AnimationController(instance);
        models.add(this);
    }

    /** Plays the named animation loopCount times (-1 loops). */
    public void playAnimation(String name, int loopCount) {
        controller.setAnimation(name, loopCount);
    }

    public boolean isComplete() {
        return controller.current == null || (controller.current.loopCount == 0 && controller.current.time >= controller.current.duration);
    }

    public static void deallocateStatic() {
        for (int i = 0; i < models.size(); i++) {
            ((Model3D) models.get(i)).model.dispose();
        }
        models = new ArrayList();
    }
}
