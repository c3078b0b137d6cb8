/*
 * Background startup task that initialises ImageScanner with the app context.
 */
package app.startup.task;

import app.AppContext;
import app.gallery.ImageScanner;

public class ExtraInitTask implements Runnable {

    @Override
    public void run() {
        //刷新图片扫描结果
        ImageScanner.init(AppContext.context);
    }
}
