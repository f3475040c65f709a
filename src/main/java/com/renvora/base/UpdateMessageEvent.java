/*
 * Carries either a download percentage or a download result to EventBus subscribers. The progress
 * constructor leaves downloadResult true, and the result constructor leaves progress at 0.
 */
package com.renvora.base;

public class UpdateMessageEvent {

    int progress;
    boolean downloadResult=true;

    public UpdateMessageEvent(int progress){
        super();
        this.progress = progress;
    }



    public UpdateMessageEvent(boolean downloadResult){
        super();
        this.downloadResult = downloadResult;
    }

    public int getProgress() {
        return progress;
    }


    public boolean getDownloadResult() {
        return downloadResult;
    }

}
