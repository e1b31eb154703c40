package com.taltavik.newgameproject;

/**
 * Hands the play result to the callback on the application thread. An id of -1 means nothing
 * played.
 */
class SoundManager$4$1 implements Runnable {

    public final SoundManager$4 this$0;
    public final long val$finalInstanceId;

    public SoundManager$4$1(SoundManager$4 outer, long finalInstanceId) {
        this.this$0 = outer;
        this.val$finalInstanceId = finalInstanceId;
    }

    @Override
    public void run() {
        SoundManager$4 outer = this$0;
        SoundCallBack callBack = outer.callBack;
        if (callBack != null)
            callBack.onSoundEvent(outer.soundId, val$finalInstanceId, -1.0f);
    }
}
