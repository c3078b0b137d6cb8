/*
 * Plain holder for one day's date, step count and goal.
 */
package app.steps.model;

/**
 * 单日步数信息
 */
public class StepItem {
    public String date;

    public int steps;

    public int goal;
}
