package com.gq.hp.downloadlib.parentscenter;

/**
 * The running countdown, saved as JSON: type 0 use, 1 rest; leftTime in ms.
 */
public class TimeUseBean {
    /**
     * The field names are the keys of the saved JSON count; renaming them loses counts already
     * saved.
     */
    private int type;
    private long leftTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }
}
