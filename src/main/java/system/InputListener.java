package system;

/**
 * Receives the pointer events GameGDX handles, in UI coordinates, plus one update per fixed step.
 */
public interface InputListener {

    void onPointerDown(int pointer);

    void onPointerMoved(int pointer, int x, int y);

    void onPointerUp(int pointer);

    void update();
}
