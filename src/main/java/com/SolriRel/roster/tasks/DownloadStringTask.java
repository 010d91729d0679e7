/*
 * Groundy background task that downloads a URL given as ParamUrl and returns the body as text
 * under RETURNED_STRING.
 */
package com.SolriRel.roster.tasks;

import com.SolriRel.roster.common.utils.NetworkUtils;
import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;

public class DownloadStringTask extends GroundyTask {
    public static final String PARAM_URL= "ParamUrl";
    public static final String RETURNED_STRING = "ReturnedString";

    @Override
    protected TaskResult doInBackground() {
        // GET THE PARAM
        try {
            String paramURL = getStringArg(PARAM_URL);
            String returnedString = NetworkUtils.getStringFromUrl(paramURL);

            // Don't continue if the task has been cancelled
            if (isQuitting()) {
                return cancelled();
            }

            return succeeded().add(RETURNED_STRING, returnedString);
        } catch (Exception e) {
            // Any exception, including a failed fetch, ends as a failure with no text.
            return failed();
        }
    }
}
