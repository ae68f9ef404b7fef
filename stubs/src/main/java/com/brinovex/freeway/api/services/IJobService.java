// Stand-in for the hosting platform's API: only what this project calls.
package com.brinovex.freeway.api.services;

import java.util.Collection;
import java.util.Map;

/**
 * Starts and stops the jobs installed on the host, by name.
 */
public interface IJobService {

    Collection<String> getAllJobs();

    /**
     * Starts the job with its own variables, overridden by the given ones.
     */
    void startJob(String name, Map<String, String> variables);

    void stopJob(String name);
}
