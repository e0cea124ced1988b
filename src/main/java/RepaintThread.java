/**
 * Polls the current screen in an endless loop. Every 200 ms it calls update() and repaints when
 * something changed. After more than 10 idle polls, or while no screen is current, it slows to 300
 * ms, and any change brings it back to 200 ms.
 */
public class RepaintThread extends Thread {
    public void run() {
        int idleCount = 0;
        long delay = 200L;

        while(true) {
            try {
                Thread.sleep(delay);
                Panel screen = ImageLoader.currentScreen;
                if(screen != null) {
                    if(screen.update()) {
                        screen.repaint();
                        idleCount = 0;
                        delay = 200L;
                    } else if(++idleCount > 10) {
                        delay = 300L;
                        idleCount = 0;
                    }
                } else {
                    delay = 300L;
                }
            } catch (InterruptedException e) {
            } catch (Exception e) {
            }
        }
    }
}
