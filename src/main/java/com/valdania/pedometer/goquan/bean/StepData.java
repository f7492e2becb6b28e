package com.valdania.pedometer.goquan.bean;

/** One day's step count, kept in the "basepedo" database; today (yyyy-MM-dd) is its key. */
public class StepData {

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
