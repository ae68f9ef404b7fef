// Stand-in for the hosting platform's API: only what this project calls.
package com.brinovex.freeway.api;

/**
 * Given to a job's install method to declare the variables the job reads.
 */
public interface IJobSetup {

    void addVariable(String name, String description, String type, String defaultValue);
}
