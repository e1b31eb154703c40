package com.taltavik.newgameproject.cafe;

/**
 * Callback that receives a result object once an operation is complete.
 */
public interface IGeneralListener {

    /**
     * Called when the operation is complete.
     *
     * @param response The result of the operation.
     */
    void onComplete(Object response);

}
