package com.valdania.pedometer.goquan.bean;

import com.valdania.pedometer.goquan.utils.DbUtils;

/** One day's step count, kept in the "basepedo" database, by its day (yyyy-MM-dd). */
public class StepData {

    @DbUtils.Key
    private String today;
    private String step;

    public void setToday(String today) {
        this.today = today;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }
}
