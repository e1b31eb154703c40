/*
 * Preloads one asset bundle on a background thread, queued behind other such preloads through the
 * shared AssetsBundleManager.pendingTasks list.
 */
package com.taltavik.ext_gamemanager.assetbundles;

import com.badlogic.gdx.Gdx;

class QueuedBundlePreloadTask implements Runnable{
    public String bundleName;

    @Override
    public void run() {
        // Tasks run one at a time. Only the first is started here. Later tasks wait in
        // pendingTasks until a finishing task removes itself and starts the head of the list.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try{
                    try{
                        if (!AssetsBundleManager.isPreloaded(bundleName)) {

                            AssetsBundleManager.preloadBlocking(bundleName, true);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // this is the inner task, the same object added to pendingTasks, so the remove
                    // below finds it.
                    Runnable runnable=this;
                    // The list update and the next start run on the libGDX application thread.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {

                            AssetsBundleManager.pendingTasks.remove(runnable);
                            if(AssetsBundleManager.pendingTasks.size()>0){
                                // The finished task is already removed, so the head is the oldest
                                // waiting one.
                                new Thread((Runnable) AssetsBundleManager.pendingTasks.get(0)).start();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        // An empty list means no queued preload is running, so this one starts at once.
        if(AssetsBundleManager.pendingTasks.size()==0){
            AssetsBundleManager.pendingTasks.add(task);
            new Thread(task).start();
        }else{
            AssetsBundleManager.pendingTasks.add(task);
        }
    }
}
