// Stand-in for the hosting platform's API: only what this project calls.
package com.brinovex.freeway.api;

import com.brinovex.freeway.api.services.IJobService;

import java.util.Arrays;

/**
 * Base class of every job. The host calls install once, begin on start, then onTimer on each
 * tick and end on stop; variables and services are reached through the container.
 */
public abstract class AbstractJob {

    protected IContainer container;

    public void install(IJobSetup setup) {
    }

    public void begin(IContainer container) {
        this.container = container;
    }

    public void end(IContainer container) {
    }

    public void onTimer() {
    }

    protected void stopJob(String message) {
        container.stopJob(message);
    }

    protected void failJob(String message) {
        container.failJob(message);
    }

    protected void log(String message) {
        container.log(message);
    }

    protected void notify(String message) {
        log(message);
    }

    protected void notify(String message, IContainer.NotifyLevel level) {
        log(level + ": " + message);
    }

    protected double getDoubleVar(String varName) {
        return Double.parseDouble(container.getVariable(varName).trim());
    }

    protected int getIntVar(String varName) {
        return Integer.parseInt(container.getVariable(varName).trim());
    }

    protected boolean getBooleanVar(String varName) {
        return Boolean.parseBoolean(container.getVariable(varName).trim());
    }

    protected String getStringVar(String varName) {
        return container.getVariable(varName);
    }

    protected void setVariable(String varName, String value) {
        container.setVariable(varName, value);
    }

    protected int[] getIntArrayVar(String varName) {
        return Arrays.stream(getStringArrayVar(varName)).mapToInt(value -> Integer.parseInt(value.trim())).toArray();
    }

    protected double[] getDoubleArrayVar(String varName) {
        return Arrays.stream(getStringArrayVar(varName)).mapToDouble(value -> Double.parseDouble(value.trim()))
                .toArray();
    }

    protected String[] getStringArrayVar(String varName) {
        return container.getVariable(varName).split(",");
    }

    protected IJobService jobs() {
        return container.getJobService();
    }
}
