/*
 * Runs startRace on a worker thread, then clears the game's loading flag once that call returns.
 */
package game;

final class LoadingTask implements Runnable {
   private CityRunGame gameCanvas;

   /**
    * 构造函数
    */
   LoadingTask(CityRunGame gameCanvas) {
      this.gameCanvas = gameCanvas;
   }

   /**
    * 工作线程
    */
   public final void run() {
      this.gameCanvas.startRace();
      this.gameCanvas.loading = false;
   }
}
