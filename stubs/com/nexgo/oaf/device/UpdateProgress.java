// Stand-in for the Nexgo OAF SDK's update progress report (com.nexgo.oaf.device.UpdateProgress):
// state 0 while all goes well (anything else: failed) and the percentage done.
package com.nexgo.oaf.device;

public class UpdateProgress {

    private int state;
    private int progress;

    public UpdateProgress() {
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
