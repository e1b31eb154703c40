package com.taltavik.gamemanager;

/**
 * A face of an entity's 3D model: the indices of its corner vertices. Plain entities have none
 * (GameEntity.getFaces).
 */
public class Face {
    public int[] vertexIndices;
}
