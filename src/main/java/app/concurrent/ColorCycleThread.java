/*
 * Calls the listener's onTick on its own thread and then sleeps intervalMillions milliseconds,
 * repeating until cancel() sets the flag or the thread is interrupted; a null listener only skips
 * the call.
 */
package app.concurrent;

/**
 * 按固定间隔反复回调监听器，直到被取消或中断
 */
public class ColorCycleThread extends Thread{

    public interface ColorTickListener{
        public void onTick();
    }

    public long intervalMillions = 100 ;

    public boolean cancelled;


    public ColorCycleThread(long intervalMillis) {
        this.intervalMillions = intervalMillis;
        this.cancelled = false;
    }

    public void cancel(){
        this.cancelled = true;
    }
    public ColorTickListener clod;

    public void setListener(ColorTickListener listener){
        this.clod = listener;
    }

    @Override
    public void run() {
        while (!cancelled && !Thread.currentThread().isInterrupted()){
            try {
                if(clod != null){
                    clod.onTick();
                }
                Thread.sleep(intervalMillions);
            } catch (InterruptedException e) {
                // sleep clears the interrupt status when it throws, so the status is set again,
                // and cancelled is set so the loop test ends the loop.
                Thread.currentThread().interrupt();
                cancelled = true;
            } catch (Exception e){
                // Any other failure from onTick is only printed, and ticking goes on.
                e.printStackTrace();
            }
        }
    }
}
