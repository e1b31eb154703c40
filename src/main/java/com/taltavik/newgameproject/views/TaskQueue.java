/*
 * Runs queued tasks one at a time from the head, doing one step per update while running is true.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.platform.ArrayList;

public class TaskQueue {
   public ArrayList tasks = new ArrayList();
   public Task currentTask;
   public boolean running;

   public void stop() {
      this.running = false;
   }

   public void update() {
      if (this.running) {
         if (this.tasks.size() > 0) {
            this.currentTask = (Task)this.tasks.get(0);
            // Beginning and finishing happen on separate updates, so each task spans at least two
            // calls. A task whose state is null stays at the head.
            if (this.currentTask.state == Task.status.WAITING) {
               this.currentTask.begin();
               this.currentTask.setState(Task.status.ONGOING);
            } else if (this.currentTask.state == Task.status.ONGOING && this.currentTask.isFinished()) {
               this.tasks.remove(this.currentTask);
               this.currentTask = null;
            }
         }

      }
   }
}
